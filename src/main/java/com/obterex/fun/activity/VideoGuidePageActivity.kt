/*
 * Plays a cached video and then hands over to RNActivity. Every exit goes through openRnPage:
 * completion, a playback error, skip, or coming back from the link page. The isFinishing check
 * there lets only the first of these start the next screen. linkOpened is the state shared between
 * the link click and onResume.
 */
package com.obterex.`fun`.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.obterex.`fun`.R
import com.obterex.`fun`.funbase.view.CustomerVideoView
import com.obterex.`fun`.rn.RNActivity
import com.zhuge.PrefsCache
import com.zhuge.Router
import java.io.File

/**
 * 开屏视频引导页: plays the splash video cached by SplashActivity, offers its link as a web page,
 * then goes on to the RN page (when the video ends, on skip, or back from the link).
 */
class VideoGuidePageActivity : Activity() {
    private lateinit var videoView: CustomerVideoView
    private var linkOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_guide)
        videoView = findViewById(R.id.video_guide)
        val skip = findViewById<TextView>(R.id.tv_video_skip)
        val link = findViewById<TextView>(R.id.tv_video_link)

        val prefs = PrefsCache.getInstance()
        // The file name, link and label all come from PrefsCache, and the file is looked up in the
        // app's SplashVideo external files folder.
        val file = File(getExternalFilesDir("/SplashVideo"), prefs.getString("SPLASH_VIDEO_NAME"))
        val linkUrl = prefs.getString("SPLASH_VIDEO_LINK")
        val linkName = prefs.getString("SPLASH_VIDEO_LINK_NAME")

        skip.setOnClickListener { openRnPage() }
        if (TextUtils.isEmpty(linkUrl)) {
            link.visibility = View.GONE
        } else {
            // The label prefers the name, for example a link with the name "Open" shows "Open",
            // and a link with no name shows the URL itself.
            link.text = if (TextUtils.isEmpty(linkName)) linkUrl else linkName
            link.setOnClickListener {
                linkOpened = true
                // Playback stops before the web page opens, so the video's end cannot call
                // openRnPage while the user is away; onResume does that on return.
                videoView.stopPlayback()
                Router.openWeb(linkUrl, linkName, true, true)
            }
        }
        videoView.setOnCompletionListener { openRnPage() }
        videoView.setOnErrorListener { _, _, _ ->
            openRnPage()
            // Returning true marks the error as handled by this listener.
            true
        }
        videoView.setVideoPath(file.absolutePath)
        videoView.start()
    }

    override fun onResume() {
        super.onResume()
        // Back from the video's link page goes on to the RN page.
        if (linkOpened) {
            openRnPage()
        }
    }

    private fun openRnPage() {
        // Completion, skip and onResume can each reach this; after the first call finish() has
        // run, so later calls return here and no second RNActivity starts.
        if (isFinishing) {
            return
        }
        val intent = Intent(this, RNActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
