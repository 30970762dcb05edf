/*
 * Shows the agreement and reports the choice back to the screen that started it, always with
 * RESULT_OK, so the caller can tell a refusal only by the isFinish extra being true.
 */
package com.obterex.`fun`.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import com.obterex.`fun`.R
import com.zhuge.PrefsCache

/**
 * 隐私协议页面: agreeing stores SHOW_APP_PRIVACY and lets the splash flow go on; refusing returns
 * isFinish so the splash screen closes the app.
 */
class PrivacyAgreementActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_agreement)
        findViewById<TextView>(R.id.tv_privacy_agree).setOnClickListener { agree() }
        findViewById<TextView>(R.id.tv_privacy_refuse).setOnClickListener { refuse() }
    }

    private fun agree() {
        // The flag is written before finish, so it is already stored by the time the caller
        // handles the result.
        PrefsCache.getInstance().putBoolean("SHOW_APP_PRIVACY", true)
        setResult(RESULT_OK, Intent())
        finish()
    }

    private fun refuse() {
        setResult(RESULT_OK, Intent().putExtra("isFinish", true))
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back counts as refusing: the app cannot be used without the agreement.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            refuse()
            // Consuming the key keeps the default back handling from also running and replacing
            // the result set by refuse.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
