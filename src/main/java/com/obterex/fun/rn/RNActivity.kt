package com.obterex.`fun`.rn

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.zhuge.PrefsCache
import com.zhuge.ReactEventEmitter

/**
 * RN入口Activity
 */
class RNActivity : ReactActivity() {

    companion object {
        @JvmField
        var isResumed = false
    }

    override fun getMainComponentName(): String {
        return "SceAppRN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportBrowserScheme(intent)
        handlePushUrl(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        reportBrowserScheme(intent)
        handlePushUrl(intent)
    }

    override fun onResume() {
        super.onResume()
        RNActivity.isResumed = true
    }

    override fun onDestroy() {
        super.onDestroy()
        RNActivity.isResumed = false
    }

    private fun reportBrowserScheme(intent: Intent?) {
        // Overwritten on every launch, with null when the intent has no data.
        PrefsCache.getInstance()
            .putValue("BrowserScheme", intent?.data?.toString())
    }

    private fun handlePushUrl(intent: Intent?) {
        val url = intent?.getStringExtra("url")
        // Emits only when isPush is true and a url is present.
        if (true == intent?.getBooleanExtra("isPush", false) && null != url) {
            ReactEventEmitter
                .emitEvent(
                    "openPushMessageUrl",
                    "url" to url
                )
        }
    }
}
