/*
 * Shows a full-screen birthday page built from the "name", "liveDays" and "bgUrl" Intent extras,
 * then opens the RN page when a five-second countdown ends. onCreate reads the extras before
 * initViews binds them to the views. The countdown's Disposable is the only state shared with
 * onDestroy, which disposes it so that a page closed early does not go on to open the RN page.
 */
package com.obterex.`fun`.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.obterex.`fun`.R
import com.obterex.`fun`.rn.RNActivity
import com.zhuge.ImageUtils
import com.zhuge.RxSchedulers
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 生日信息闪屏页面
 */
class BirthdayPageActivity : Activity() {
    private lateinit var userNameView: TextView
    private lateinit var liveDaysView: TextView
    private lateinit var bgView: SimpleDraweeView
    private var countdownDisposable: Disposable? = null
    private var userName: String? = ""
    private var liveDays: String? = ""
    //背景图的url地址
    private var bgUrl: String? = ""


    /**
     * The window feature and flags are set before super.onCreate and setContentView, because a
     * window feature has to be requested before any content is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //  没title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏幕
        window.setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_splash_app_birthday)

        readIntentExtras()
        initViews()
    }

    /**
     * A missing extra comes back as null and replaces the empty-string default; a null name or day
     * count shows as empty text.
     */
    private fun readIntentExtras() {
        userName = intent.getStringExtra("name")
        liveDays = intent.getStringExtra("liveDays")
        bgUrl = intent.getStringExtra("bgUrl")
    }

    private fun initViews() {
        userNameView = findViewById(R.id.tv_app_user_name)
        liveDaysView = findViewById(R.id.tv_app_user_live_days)
        bgView = findViewById(R.id.sdv_app_birthday_bg)
        userNameView.text = userName
        liveDaysView.text = liveDays
        //如果true：表示后台没有下发背景，使用默认背景，否则使用后台下发的背景
        if (TextUtils.isEmpty(bgUrl)) {
            ImageUtils.loadResImage(bgView, R.drawable.icon_app_birthday_bg)
        } else {
            ImageUtils.loadImage(bgView, bgUrl!!)
        }
        startCountdown(5);
    }

    /**
     * intervalRange(start 0, count duration, delay 0, period 1 s) emits at 0, 1, …, duration-1
     * seconds and completes right after the last value. For 5, it emits 0 to 4 and completes about
     * four seconds in, and observeOn puts openRnPage on the main thread.
     */
    fun startCountdown(duration: Int) {
        // 每秒计数一次，共计duration次，计数结束后进入RN页面
        countdownDisposable = Flowable.intervalRange(0L, duration.toLong(), 0L, 1L, TimeUnit.SECONDS)
            .observeOn(RxSchedulers.mainThread())
            .doOnComplete {
                openRnPage()
            }
            .subscribe()
    }

    /**
     * Nulling the field makes a second call, or a call before any countdown was started, a no-op.
     */
    private fun cancelCountdown() {
        countdownDisposable?.dispose()
        countdownDisposable = null
    }


    private fun openRnPage() {
        val intent = Intent(this, RNActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        // overridePendingTransition comes after startActivity and finish so the fade replaces the
        // default transition for this switch.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
    }
}
