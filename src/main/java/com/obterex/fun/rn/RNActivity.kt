/*
 * Hosts the React Native component SceAppRN and passes launch intents into it. Each launch or new
 * intent stores its data URI under BrowserScheme, and for push intents it emits openPushMessageUrl
 * with the url. On first creation it also starts an UpdateThread whose handler may offer a
 * VersionUpdateDialog, and the thread is told to exit when the activity is destroyed.
 */
package com.obterex.`fun`.rn

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.obterex.`fun`.funbase.model.UpdateModel
import com.obterex.`fun`.funbase.update.UpdateThread
import com.obterex.`fun`.funbase.view.VersionUpdateDialog
import com.zhuge.PrefsCache
import com.zhuge.ReactEventEmitter

/**
 * RN入口Activity
 */
class RNActivity : ReactActivity() {

    companion object {
        /**
         * Static flag other code can read; it turns true on resume and goes false only on destroy,
         * not on pause.
         */
        @JvmField
        var isResumed = false
    }

    override fun getMainComponentName(): String {
        return "SceAppRN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        saveBrowserScheme(intent)
        handlePushUrl(intent)
        checkUpdate()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        saveBrowserScheme(intent)
        handlePushUrl(intent)
    }

    override fun onResume() {
        super.onResume()
        RNActivity.isResumed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        RNActivity.isResumed = false
        updateThread?.exit()
    }

    private var updateThread: UpdateThread? = null

    /** Asks the server for a newer version; "S" and "F" answers offer it in VersionUpdateDialog. */
    private fun checkUpdate() {
        // The handler is set before start, and the update check is issued only after waitForReady
        // returns.
        val thread = UpdateThread(this)
        updateThread = thread
        thread.setHandler { model -> showUpdateDialog(thread, model) }
        thread.start()
        thread.waitForReady()
        thread.checkUpdateState()
    }

    private fun showUpdateDialog(thread: UpdateThread, model: UpdateModel) {
        val force = UpdateThread.UPDATE_TYPE_FORCE == model.updateType
        // Any update type other than force or select shows nothing, and so does a finishing
        // activity.
        if ((!force && UpdateThread.UPDATE_TYPE_SELECT != model.updateType) || isFinishing) {
            return
        }
        val dialog = VersionUpdateDialog(this, force, model.updateDescription, model.version)
        dialog.setUpdateClickListener(object : VersionUpdateDialog.UpdateClickListener {
            override fun onForceUpdate() = thread.downloadApk()
            override fun onConfirmUpdate() = thread.downloadApk()
            override fun onCancelUpdate() {}
        })
        dialog.show()
    }

    private fun saveBrowserScheme(intent: Intent?) {
        // Overwrites the value on every intent, passing null when the intent has no data.
        PrefsCache.getInstance()
            .putValue("BrowserScheme", intent?.data?.toString())
    }

    private fun handlePushUrl(intent: Intent?) {
        val url = intent?.getStringExtra("url")
        // Comparing with true treats a null intent as not a push.
        if (true == intent?.getBooleanExtra("isPush", false) && null != url) {
            ReactEventEmitter
                .emitEvent(
                    "openPushMessageUrl",
                    "url" to url
                )
        }
    }
}
