package com.obterex.`fun`.rn

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.widget.TextView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.obterex.`fun`.R
import com.obterex.`fun`.funbase.activity.AlbumSelectActivity
import com.obterex.`fun`.funbase.activity.BaseVideoPlayActivity
import com.obterex.`fun`.funbase.view.LoadingDialog
import com.obterex.`fun`.funbase.view.MapShareDialog
import com.obterex.`fun`.funlive.activity.LiveScalePhotoActivity
import com.obterex.`fun`.funpay.activity.FunUnionPayActivity
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.obterex.`fun`.rn.bridge.BridgeModule
import com.obterex.`fun`.rn.bridge.BridgePackage
import com.obterex.stub.LiveGateway
import link.here.btprotocol.LockRig
import com.obterex.stub.StubServer
import com.zhuge.CommonUtils
import com.zhuge.PrefsCache
import com.zhuge.analysis.stat.ZhugeSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Drives the "RNBridge" module as JavaScript does: one URL per action through asyncPostMessage. */
@RunWith(RobolectricTestRunner::class)
class BridgeModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var module: BridgeModule
    private lateinit var activity: Activity
    private lateinit var context: ReactApplicationContext

    /**
     * Records what the module settles the promise with: the resolved value, or only the code of a
     * rejection. reply needs a resolved ReadableMap, and its cast fails on anything else, null
     * included.
     */
    private class Answer : Promise {
        var value: Any? = null
        var error: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, throwable: Throwable) { error = code }
        @Suppress("UNCHECKED_CAST")
        fun reply() = (value as ReadableMap).toHashMap()
    }

    @Before
    fun setUp() {
        StubServer.start()
        // ARouter is set up once per test JVM: point it at this test's application.
        for (router in listOf("com.alibaba.android.arouter.launcher._ARouter", "com.alibaba.android.arouter.core.LogisticsCenter")) {
            // mContext is a static field in both classes; writing this test's application into it
            // makes routes start from the current application.
            Class.forName(router).getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        }
        (Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providers")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Warehouse.providers has just been emptied so that providers cached against an earlier
        // application are made again. The module used here is the first one BridgePackage creates.
        context = ReactApplicationContext(app)
        module = BridgePackage().createNativeModules(context)[0] as BridgeModule
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // onHostResume makes activity the context's current activity, which the actions that open
        // screens or dialogs rely on.
        context.onHostResume(activity)
    }

    private fun post(action: String, params: String? = null, host: String = "native", wait: Boolean = false): Answer {
        val answer = Answer()
        module.asyncPostMessage("sce://$host/$action" + (params?.let { "?params=" + Uri.encode(it) } ?: ""), answer)
        val end = System.currentTimeMillis() + 40000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (wait) Thread.sleep(20)
        } while (wait && answer.value == null && answer.error == null && System.currentTimeMillis() < end)
        return answer
    }

    // ARouter runs its interceptors on its own thread before starting an activity on the main one.
    private fun nextStarted(): Intent {
        // Polls for up to 5 seconds, idling the main looper after each sleep; on timeout it
        // returns whatever the shadow holds.
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun dispatchRules() {
        // Without "sce" in the URL, and for an unknown action, the promise is left alone.
        val foreign = Answer()
        // An https URL lacks the sce scheme, so nothing answers it.
        module.asyncPostMessage("https://native/getToken?params={}", foreign)
        assertNull(foreign.value)
        assertNull(post("noSuchAction", """{"callbackId":"1"}""").value)
        // Params that are not JSON where an action needs its data reject the promise.
        assertEquals("E_TOKEN_ERROR", post("toast", "not json").error)
        // A failed action answers -1 and "fail", with the callbackId from the params.
        val empty = post("getToken", """{"callbackId":"7"}""").reply()
        // With no token saved, getToken still resolves, but with code -1, an empty token and the
        // message "fail".
        assertEquals(mapOf("code" to -1, "data" to mapOf("token" to ""), "message" to "fail", "callbackId" to "7"), empty)
        // The action is the decoded path without its slashes.
        PrefsCache.getInstance().putValue("BrowserScheme", "sce://home")
        // The path /%2FgetScheme%2F decodes to //getScheme/, and stripping the slashes leaves
        // getScheme; because BrowserScheme is set, it answers with code 200.
        assertEquals(200, post("%2FgetScheme%2F", """{"callbackId":"8"}""").reply()["code"])
    }

    @Test
    fun tokenIsSavedAndReadBack() {
        // Saving takes the token from data.token, and the read-back is a success that echoes its
        // own request's callbackId.
        post("saveToken", """{"callbackId":"1","data":{"token":"h.p.s"}}""")
        val reply = post("getToken", """{"callbackId":"2"}""").reply()
        assertEquals(mapOf("code" to 200, "data" to mapOf("token" to "h.p.s"), "message" to "success", "callbackId" to "2"), reply)
    }

    @Test
    fun systemInfoAndScheme() {
        // Every system info value comes back as a string, the screen width included.
        @Suppress("UNCHECKED_CAST")
        val info = post("getSystemInfo", """{"callbackId":"3"}""").reply()["data"] as Map<String, String>
        assertEquals(Build.MODEL, info["PhoneModel"])
        assertEquals(app.getString(R.string.app_name), info["AppName"])
        assertEquals(CommonUtils.getScreenWidth(activity).toString(), info["ScreenWidth"])
        // Starting RNActivity with a deep link stores that link as the scheme.
        Robolectric.buildActivity(RNActivity::class.java, Intent(app, RNActivity::class.java).setData(Uri.parse("sce://home/room?id=1"))).setup()
        assertEquals(mapOf("scheme" to "sce://home/room?id=1"), post("getScheme", "{}").reply()["data"])
        post("removeScheme", "{}")
        // After removeScheme there is nothing left to return, so the code is -1.
        assertEquals(-1, post("getScheme", "{}").reply()["code"])
        // A launch without a deep link leaves no scheme.
        Robolectric.buildActivity(RNActivity::class.java).setup()
        val none = post("getScheme", "{}").reply()
        assertEquals(-1, none["code"])
        assertEquals(mapOf("scheme" to ""), none["data"])
    }

    @Test
    fun toastLoadingAndDebug() {
        post("toast", """{"data":{"message":"saved"}}""")
        // The message comes from data.message and is shown in the app's own toast layout.
        assertEquals("saved", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_msg).text.toString())
        post("showLoading", "{}")
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        post("hideLoading", "{}")
        assertFalse(loading.isShowing)
        // The debug dialog is for the UAT environment only.
        post("showDebug", "{}")
        // The latest dialog is still the loading one, which shows that showDebug opened nothing
        // here.
        assertTrue(ShadowDialog.getLatestDialog() === loading)
        // Once its screen has finished, the next screen gets a spinner of its own.
        activity.finish()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(next)
        post("showLoading", "{}")
        // The next activity becomes current through onHostResume, and the new spinner is owned by
        // it rather than by the finished screen.
        assertTrue(ShadowDialog.getLatestDialog().ownerActivity === next && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun trackingReachesZhuge() {
        post("trackIdentify", """{"data":{"userId":"u42"}}""")
        post("track", """{"data":{"eventName":"open_door","room":"A1"}}""")
        // identify and track both go to ZhugeSDK, and the test reads its two newest events.
        val events = ZhugeSDK.getInstance().events
        val identify = events[events.size - 2]
        val track = events.last()
        assertEquals("identify:u42", identify.getString("type") + ":" + identify.getString("name"))
        assertEquals("open_door", track.getString("name"))
        // Every data field except eventName becomes a property of the event.
        assertEquals("""{"room":"A1"}""", track.getJSONObject("properties").toString())
    }

    @Test
    fun navigationOpensScreensAndLosesUnknownRoutes() {
        post("openNative", """{"data":{"routeUrl":"/funLive/scaleImage"}}""")
        // openNative routes the path through ARouter, which starts the activity from the
        // application, so the launch is read through nextStarted.
        assertEquals(LiveScalePhotoActivity::class.java.name, nextStarted().component!!.className)
        post("rentForm", """{"data":{"orderNo":"1","apartmentInfo":"A","checkoutDate":"2026-12-31"}}""")
        // rentForm starts nothing.
        assertNull(shadowOf(app).peekNextStartedActivity())
        post("launchMiniProgram", """{"data":{"url":"gh_abc://pages/home?miniprogramType=0"}}""")
        // Nothing here can open the mini program, so the action shows this toast instead.
        assertEquals("打开小程序需要安装微信哦～", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_msg).text.toString())
        post("playVideo", """{"data":{"videoUrl":"http://v/1.mp4","poster":"http://v/1.jpg"}}""")
        // The video player is started from the current activity rather than from the application,
        // with both URLs passed as extras.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(BaseVideoPlayActivity::class.java.name, video.component!!.className)
        assertEquals("http://v/1.mp4|http://v/1.jpg", video.getStringExtra("videoUrl") + "|" + video.getStringExtra("imageUrl"))
        post("navigatorMap", """{"callbackId":"m1","data":{"longitude":"121.4","latitude":"31.2","name":"Home","address":"Road 1"}}""")
        val map = nextStarted()
        // The map action opens BridgeActivity, passing on the request's callbackId.
        assertEquals("m1", map.getStringExtra("callbackId"))
        // With a map app package registered, starting BridgeActivity from that intent shows the
        // map choice dialog.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.autonavi.minimap"; applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
        })
        Robolectric.buildActivity(BridgeActivity::class.java, map).setup()
        assertTrue(ShadowDialog.getLatestDialog() is MapShareDialog)
    }

    @Test
    fun chosenImagesResolveTheAnswer() {
        val answer = post("chooseImage", """{"callbackId":"c","data":{"count":3,"sizeType":"original","imageType":"path","sourceType":"all"}}""")
        // chooseImage opens BridgeActivity, which shows a chooser dialog; picking the album option
        // starts AlbumSelectActivity for result, with count as its limit.
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, nextStarted()).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_base_choose_from_album).performClick()
        val album = shadowOf(bridge).nextStartedActivityForResult
        assertEquals(AlbumSelectActivity::class.java.name, album.intent.component!!.className)
        assertEquals(3, album.intent.getIntExtra("limit", 0))
        shadowOf(bridge).receiveResult(album.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("selectImageUrls", arrayListOf("/sdcard/a.jpg")))
        // The album's result resolves the original promise with the chosen paths, together with
        // callbackId "c".
        assertEquals(mapOf("code" to 200, "data" to listOf("/sdcard/a.jpg"), "message" to "success", "callbackId" to "c"), answer.reply())
    }

    @Test
    fun imageViewerGetsLocalImagesThroughTheFile() {
        // This is sent with host h5. The group's data: image is written to the internal
        // "base64Image" file, which LiveScalePhotoActivity reads back as PhotoViewerTest shows,
        // while only the group list goes into the intent.
        post("imgViewer", """{"data":[{"title":"Room","imgList":[{"lower":"data:image/png;base64,AAAA","active":true},{"lower":"http://img/1.jpg","active":false}]}]}""", host = "h5")
        val viewer = nextStarted()
        assertEquals(LiveScalePhotoActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getParcelableArrayListExtra<android.os.Parcelable>("IMAGE_URL")!!.size)
        assertEquals("[\"data:image/png;base64,AAAA\"]", CommonUtils.readInternalFile("base64Image"))
    }

    @Test
    fun uploadImageStoresOnOss() {
        val photo = File(app.cacheDir, "room.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Uploads a three-byte file, and the reply waits until the stub upload has finished.
        val reply = post("uploadImage", """{"callbackId":"u","data":{"images":["${photo.path}"]}}""", wait = true).reply()
        assertEquals(200, reply["code"])
        val url = (reply["data"] as List<*>).single() as String
        // The returned URL lies under LiveGateway.OSS_HOST with the live/type-5/file- prefix and a
        // .jpg ending, and the stored object holds the same three bytes.
        assertTrue(url, url.startsWith(LiveGateway.OSS_HOST + "/live/type-5/file-") && url.endsWith(".jpg"))
        assertEquals(listOf<Byte>(1, 2, 3), LiveGateway.objects[url.removePrefix(LiveGateway.OSS_HOST + "/")]!!.toList())
    }

    @Test
    fun payOpensTheCashier() {
        // With host h5, pay starts the cashier from the current activity with the bill id;
        // launchCashier does the same but for result, with request code 1.
        post("pay", """{"data":{"billId":"B1"}}""", host = "h5")
        val cashier = shadowOf(activity).nextStartedActivity
        assertEquals(FunUnionPayActivity::class.java.name, cashier.component!!.className)
        assertEquals("B1", cashier.getStringExtra("BILL_IDS"))
        post("launchCashier", """{"data":{"billIds":"B2,B3"}}""")
        val forResult = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, forResult.requestCode)
        assertEquals("B2,B3", forResult.intent.getStringExtra("BILL_IDS"))
        // Host "native" pays in the channel's app.
        post("pay", """{"data":{"payMethod":"unionpay_alipay","payStr":"tn=T1"}}""")
        // On host native, a payMethod with a payStr goes to UnifyPayPlugin, whose latest request
        // carries payStr as its payData.
        assertEquals("tn=T1", UnifyPayPlugin.getInstance(app).requests.last().payData)
    }

    @Test
    fun startLocationAnswersTheFix() {
        // The permission is granted, GPS is enabled and a last known fix is set, so startLocation
        // can answer from that fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2; longitude = 121.4; time = 1000
        })
        val reply = post("startLocation", """{"callbackId":"l"}""").reply()
        assertEquals(200, reply["code"])
        // The location is one string of key=value pairs joined by #, with latitude first.
        assertTrue((reply["data"] as Map<*, *>)["location"].toString().startsWith("latitude=31.2#longitude=121.4"))
    }

    @Test
    fun fingerprintIndexComesFromTheLock() {
        // The lock at LockRig.MAC is started and registered before the action needs it.
        LockRig.start()
        LockRig.register()
        val reply = post("execAddFingerPwd", """{"callbackId":"f","data":{"huid":"user-9","pid":"P-9","lockMac":"${LockRig.MAC}",""" +
            """"startTime":"2026-01-01 00:00:00","endTime":"2027-01-01 00:00:00"}}""", wait = true).reply()
        // The lock hands out index 1, which is returned as the string "1" and recorded in the
        // lock's indexes.
        assertEquals(mapOf("code" to 200, "data" to mapOf("index" to "1"), "message" to "success", "callbackId" to "f"), reply)
        assertTrue(LockRig.lock.indexes.contains(1))
        // A failure comes without data: -1 and the SDK's message.
        val failed = post("execAddFingerPwd", """{"callbackId":"g","data":{"huid":"user-9","pid":"P-9","lockMac":"00:00:00:00:00:01",""" +
            """"startTime":"","endTime":""}}""", wait = true).reply()
        // An unknown MAC with empty times fails, giving code -1 and no data.
        assertEquals(-1, failed["code"])
        assertNull(failed["data"])
    }

    @Test
    fun shareCopiesTheLink() {
        post("share", """{"data":{"url":"https://fun.example/room/1","title":"Room","text":"t","images":""}}""")
        // share opens a share dialog, and its copy-link option puts the url on the clipboard.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ll_base_share_copy_link).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://fun.example/room/1", clip.getItemAt(0).text.toString())
    }
}
