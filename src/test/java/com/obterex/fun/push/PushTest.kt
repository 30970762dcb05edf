/*
 * Robolectric tests of push handling. MessageReceiver turns a JPush notification into an
 * RNActivity launch, that launch hands its url to JavaScript once React starts, and
 * LocalBroadCastReceiver keeps the push alias in step with the user. Broadcasts are delivered by
 * calling onReceive directly, or synchronously through LocalBroadcastManager, and launches are
 * read back from the application's shadow.
 */
package com.obterex.`fun`.push

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableMap
import com.zhuge.ReactEventEmitter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obterex.`fun`.LocalBroadCastReceiver
import com.obterex.`fun`.rn.RNActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun openedNotificationOpensTheRnPageWithItsUrl() {
        // The url comes from the JSON under "cn.jpush.android.EXTRA".
        val opened = Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
            .putExtra("cn.jpush.android.EXTRA", """{"url":"sce://native/bill?id=9"}""")
        MessageReceiver().onReceive(app, opened)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(RNActivity::class.java.name, page.component!!.className)
        assertEquals("sce://native/bill?id=9", page.getStringExtra("url"))
        assertEquals(true, page.getBooleanExtra("isPush", false))
        // NEW_TASK is needed to start an activity from the application context the receiver is
        // given, and CLEAR_TOP removes anything above an RNActivity that is already in the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, page.flags)
        // Without a url the page opens as a plain launch; a received notification opens nothing.
        MessageReceiver().onReceive(app, Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"))
        assertFalse(shadowOf(app).nextStartedActivity.hasExtra("isPush"))
        MessageReceiver().onReceive(app, Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun pushUrlReachesJavaScriptOnAColdStart() {
        // There is no React context yet, as on a cold start, so the url cannot be emitted at once
        // and has to wait for the page.
        ReactEventEmitter.setReactContext(null)
        MessageReceiver().onReceive(app, Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
            .putExtra("cn.jpush.android.EXTRA", """{"url":"sce://native/notice"}"""))
        // Building the page from the receiver's intent and then idling lets React start and the
        // held url be sent.
        val page = Robolectric.buildActivity(RNActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val react = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        // Exactly one call reaches JavaScript. Its first three entries are the module, method and
        // event name, and its fourth, a ReadableMap, is turned into a map for comparison.
        assertEquals(listOf("RCTDeviceEventEmitter", "emit", "openPushMessageUrl", mapOf("url" to "sce://native/notice")),
            react.sentToJs.single().let { it.take(3) + (it[3] as ReadableMap).toHashMap() })
        // The React context's current activity is the page itself.
        assertSame(page, react.currentActivity)
    }

    @Test
    fun aliasFollowsTheUser() {
        val manager = LocalBroadcastManager.getInstance(app)
        // The manager is made once per test JVM and hands its first application to the receivers.
        val context = LocalBroadcastManager::class.java.getDeclaredField("mAppContext").apply { isAccessible = true }.get(manager) as Context
        // The alias is kept in the "jpush" preferences of that first application, so it is read
        // through that context.
        val jpush = context.getSharedPreferences("jpush", Context.MODE_PRIVATE)
        // sendBroadcastSync runs the receiver before it returns, and the id 1024 is stored as the
        // text "1024".
        manager.sendBroadcastSync(Intent("setAlias").putExtra("userId", 1024L))
        assertEquals("1024", jpush.getString("alias", null))
        // Having handled an action, the receiver stops listening (ShareHelper.unregisterReceiver).
        LocalBroadCastReceiver().onReceive(context, Intent("deleteAlias").putExtra("userId", 1024L))
        // Deleting the alias for the same user clears it.
        assertNull(jpush.getString("alias", null))
    }
}
