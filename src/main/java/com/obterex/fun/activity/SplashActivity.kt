/*
 * Chooses what follows app launch: the privacy agreement, a birthday page, cached image ads, a
 * cached splash video guide, or the RN page directly. Once privacy is accepted, startAdFlow starts
 * two POSTs together. One refreshes the on-disk ad cache, which is the "splashCache" internal file
 * or a downloaded video tracked by SPLASH_VIDEO_* prefs. The other asks for birthday data, and its
 * reply reaches the main thread through the Handler as message 3, or message 2 on failure. Only
 * then is the current cache shown. Each open* helper finishes this activity after starting the
 * next one.
 */
package com.obterex.`fun`.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.TextView
import com.obterex.`fun`.R

import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funbase.view.BannerLayout
import com.obterex.`fun`.model.AppHomePageBannerModel
import com.obterex.`fun`.model.AppSplashBirthdayModel
import com.obterex.`fun`.rn.RNActivity
import com.google.gson.reflect.TypeToken
import com.zhuge.AuthInterceptor
import com.zhuge.CommonUtils
import com.zhuge.JsonUtils
import com.zhuge.LogUtils
import com.zhuge.PrefsCache
import com.zhuge.Router
import com.zhuge.RxSchedulers
import com.zhuge.StatusBarUtils
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class SplashActivity : Activity() {
    private var pendingReload = false
    /**
     * Set when an ad opens a web page; onResume then sends the user on to the RN page after they
     * return.
     */
    private var adClicked = false
    private var countdownDisposable: Disposable? = null
    /**
     * Holds each cached ad's picture in list order; its size decides which banner page counts as
     * the last.
     */
    private val imageUrls: ArrayList<String> = ArrayList()
    /**
     * The Handler runs on the main looper, so OkHttp callbacks can pass birthday results to code
     * that touches views.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) { msg -> this.handleMessage(msg) }

    /**
     * What 2 means the birthday request failed, and what 3 carries the response body as a String
     * in obj. Any other value does nothing.
     */
    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == 2) {
            // 开屏广告加载
            showCachedAds()
        } else if (msg.what == 3) {
            //生日信息加载
            try {
                val obj = msg.obj
                val result =
                        JsonUtils.fromJson<HttpResult<AppSplashBirthdayModel>>(
                                obj?.toString() ?: "",
                                object : TypeToken<HttpResult<AppSplashBirthdayModel>>() {

                                }.type
                        )
                // Only leaseFlag == 1 with non-null data opens the birthday page; for example
                // leaseFlag 0 falls back to the ads. A parse exception also falls back, so every
                // message 3 leads to some page.
                if (result?.data == null || result?.data?.leaseFlag != 1) {
                    //如果没有返回生日信息的数据，则走开屏广告流程
                    showCachedAds()
                } else {
                    //直接进入生日信息页
                    openBirthdayPage(result.data)
                }
            } catch (e: java.lang.Exception) {
                showCachedAds()
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This flag means the launch only brought an existing task forward, so this instance
        // finishes without running the splash again.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        checkPrivacyAndProceed()
    }

    private fun checkPrivacyAndProceed() {
        // The default of false sends a first launch to PrivacyAgreementActivity with request code
        // 1, which onActivityResult handles.
        val privacyAccepted = PrefsCache.getInstance().getBoolean("SHOW_APP_PRIVACY", false)
        if (privacyAccepted) {
            startSplashFlow()
        } else {
            val intent = Intent(this, PrivacyAgreementActivity::class.java)
            startActivityForResult(intent, 1)
        }
    }

    private fun startSplashFlow() {
        startAdFlow()
    }

    private fun openRnPage() {
        val intent =  Intent(this,RNActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun openVideoGuide() {
        val intent =  Intent(this,VideoGuidePageActivity::class.java)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun openBirthdayPage(data: AppSplashBirthdayModel?) {
        val intent =  Intent(this,BirthdayPageActivity::class.java)
        val name = data?.name ?: ""
        val liveDays = data?.days.toString()
        // Missing name or birthUrl become "", and an empty bgUrl makes BirthdayPageActivity use
        // its built-in background.
        val bgUrl = data?.birthUrl ?: ""
        intent.putExtra("name",name)
        intent.putExtra("liveDays",liveDays)
        intent.putExtra("bgUrl",bgUrl)
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Back skips super.onKeyDown, where Activity begins tracking the key that later triggers
     * onBackPressed, so Back does not leave the splash.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Navigation hangs on the birthday request alone. The ad request only rewrites the cache that
     * showCachedAds reads on this launch or a later one.
     */
    private fun startAdFlow() {
        requestSplashAds()
        requestBirthday()
    }

    private fun requestSplashAds() {
        val params = HashMap<String, String>()
        params["location"] = "START"
        params["type"] = "5"

        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

        val url = buildUrl("fun/homepage/advertising")

        // A base URL not starting with "http", such as an empty debug_base_url, means no ad
        // request; the RN page opens at once.
        if (url.startsWith("http")) {

            val request =
                    Request.Builder()
                            .url(url)
                            .post(JsonUtils.toJsonOrNull(params).toRequestBody(mediaType))
                            .build()

            OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.MILLISECONDS)
                    .readTimeout(1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(1000, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            // The cached ads or the birthday page already lead on to the RN page;
                            // a failed refresh only keeps the old cache.
                        }

                        override fun onResponse(call: Call, response: Response) {
                            try {
                                val bodyStr = response.body?.string() ?: ""
                                val result =
                                        JsonUtils.fromJson<HttpResult<ArrayList<AppHomePageBannerModel>?>>(
                                                bodyStr,
                                                HttpAdListTypeToken().type
                                        )
                                // Only the first ad decides the cache kind. An image deletes any
                                // video and stores the whole list as JSON, and a video clears
                                // splashCache and starts a download. An empty or null list clears
                                // both, so showCachedAds goes straight to the RN page.
                                if (result.data != null && result.data!!.size > 0) {
                                    val ad = result.data!![0]
                                    if (ad.isImage) {
                                        deleteSplashVideo()
                                        CommonUtils.writeInternalFile(
                                                "splashCache",
                                                JsonUtils.toJsonOrNull(
                                                        result.data!!
                                                )
                                        )
                                    } else if (ad.isVideo) {
                                        CommonUtils.deleteInternalFile(
                                                "splashCache"
                                        )
                                        downloadSplashVideo(
                                                ad,
                                                fileNameFromUrl(ad.video ?: "")
                                        )
                                    }
                                } else {
                                    deleteSplashVideo()
                                    CommonUtils.deleteInternalFile("splashCache")
                                }
                            } catch (ignored: Exception) {

                            }
                        }
                    })
        } else {
            openRnPage()
        }
    }

    private fun downloadSplashVideo(ad: AppHomePageBannerModel, fileName: String) {
        // The download is skipped when the URL is empty or the stored version equals
        // ad.videoVersion. For example, stored 3 and ad 3 skips, while ad 4 downloads; the default
        // -1 makes the first video download unless its own version is -1.
        val prevVer = PrefsCache.getInstance().getInt("SPLASH_VIDEO_VERSION", -1)
        val videoUrl = ad.video ?: ""
        if (!TextUtils.isEmpty(videoUrl) && prevVer != ad.videoVersion) {
            val file = File(getExternalFilesDir("/SplashVideo"), fileName)
            val client = OkHttpClient()
            val request = Request.Builder().url(videoUrl).build()
            client.newCall(request).enqueue(
                AdVideoDownloadCallback(file, ad.videoVersion, fileName, ad)
            )
        }
    }

    private fun getSplashVideoFile(): File {
        // SPLASH_VIDEO_NAME is written by AdVideoDownloadCallback only after a download finishes.
        val name = PrefsCache.getInstance().getString("SPLASH_VIDEO_NAME")
        return File(getExternalFilesDir("/SplashVideo"), name)
    }

    /**
     * The prefs are reset only when the file exists.
     */
    private fun deleteSplashVideo() {
        val file = getSplashVideoFile()
        if (file.exists()) {
            file.delete()
            PrefsCache.getInstance().putString("SPLASH_VIDEO_NAME", "")
            PrefsCache.getInstance().putInt("SPLASH_VIDEO_VERSION", -1)
            PrefsCache.getInstance().putString("SPLASH_VIDEO_LINK", "")
            PrefsCache.getInstance().putString("SPLASH_VIDEO_LINK_NAME", "")
        }
    }

    /**
     * Keeps the text after the last slash, so "a/b/clip.mp4" gives "clip.mp4". A URL with no slash
     * gives lastIndexOf -1, so substring(0) returns the whole string.
     */
    private fun fileNameFromUrl(url: String): String {
        return url.substring(url.lastIndexOf("/") + 1)
    }

    /**
     * The path is appended with no separator, so the base URL has to end with "/". Dev builds take
     * the base from the debug_base_url pref.
     */
    private fun buildUrl(path: String): String {
        val baseUrl =
                if (CommonUtils.isDevBuild())
                    PrefsCache.getInstance().getString("debug_base_url")
                else
                    CommonUtils.getPmsBaseUrl()
        return baseUrl + path
    }

    /**
     * The branches run in priority order: cached image ads show the ad pager, otherwise a recorded
     * video name opens the guide if its file exists, and otherwise the RN page opens.
     */
    private fun showCachedAds() {
        // 读取开屏广告缓存
        val cachedAds = CommonUtils.readInternalFile("splashCache")
        val videoFile = PrefsCache.getInstance().getString("SPLASH_VIDEO_NAME")

        if (!TextUtils.isEmpty(cachedAds)) {
            val ads = JsonUtils.fromJson<ArrayList<AppHomePageBannerModel>>(
                    cachedAds,
                    AdListTypeToken().type
            )
            // The layout is set only here, since onCreate sets none; the ad layout appears only
            // when the cache holds ads.
            StatusBarUtils.setFullScreen(this)
            setContentView(R.layout.layout_app_ad)
            val tvSkipAd = findViewById<TextView>(R.id.tv_skip_ad)
            val banner = findViewById<BannerLayout>(R.id.banner_ad)

            imageUrls.clear()
            for (i in ads.indices) {
                imageUrls.add(ads[i].picture)
            }
            // Without looping, the countdown starts when the last page is selected. With 3 ads
            // that is position 2; with a single ad no page change occurs, so the countdown starts
            // directly below.
            banner.setLoop(false)
            banner.setViewUrlsNormal(imageUrls)
            banner.setOnBannerItemClickListener { position ->
                val ad = ads[position]
                // Clicks on ads without a link do nothing. A click with a link cancels the
                // countdown so the RN page doesn't open over the web page, and onResume opens it
                // after the user comes back.
                if (!TextUtils.isEmpty(ad.link)) {
                    adClicked = true
                    cancelCountdown()
                    Router.openWeb(
                            ad.link,
                            ad.name,
                            true,
                            true
                    )
                }
            }
            banner.setOnPageChangeListener(object : BannerLayout.PageChangeListener {
                override fun onPageSelected(position: Int) {
                    if (position == imageUrls.size - 1) {
                        startCountdown(tvSkipAd, 3)
                    }
                }

                override fun onLoopReset() {
                    openRnPage()
                }
            })
            tvSkipAd.setOnClickListener { openRnPage() }
            if (imageUrls.size == 1) {
                startCountdown(tvSkipAd, 3)
            }
        } else if (!TextUtils.isEmpty(videoFile)) {
            val file = getSplashVideoFile()
            // 视频不存在 直接跳过引导页面
            if (file.exists()) {
                openVideoGuide()
            } else {
                openRnPage()
            }

        } else {
            openRnPage()
        }
    }

    private fun requestBirthday() {
        // Logged-out users skip the request and see the cache at once.
        if (CommonUtils.isLoggedIn()) {
            val url = buildUrl("mp-living/room/query/lease-order/birth")

            val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
            val request =
                    Request.Builder()
                            .url(url)
                            .post("{}".toRequestBody(mediaType))
                            .build()

            // Only this client adds AuthInterceptor. The 1000 ms timeouts bound how long the blank
            // splash waits before message 2 arrives.
            OkHttpClient.Builder()
                    .addInterceptor(AuthInterceptor())
                    .connectTimeout(1000, TimeUnit.MILLISECONDS)
                    .readTimeout(1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(1000, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            handler.sendEmptyMessage(2)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // The body is read on the OkHttp thread, and only the String crosses
                            // to the main thread. A failed read counts as a failed request.
                            val bodyStr = try {
                                response.body?.string() ?: ""
                            } catch (e: IOException) {
                                handler.sendEmptyMessage(2)
                                return
                            }
                            val msg = handler.obtainMessage()
                            msg.what = 3
                            msg.obj = bodyStr
                            handler.sendMessage(msg)
                        }
                    })
        } else {
            showCachedAds()
        }
    }

    /**
     * Cancelling first means selecting the last page again restarts the three seconds rather than
     * running two timers.
     */
    fun startCountdown(tvSkipAd: TextView, duration: Int) {
        // 每秒计数一次，共计duration次，计数结束后进入RN页面
        // An earlier countdown is cancelled, so coming back to the last page restarts it.
        cancelCountdown()
        countdownDisposable = Flowable.intervalRange(0L, duration.toLong(), 0L, 1L, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThread())
                .doOnComplete {
                    openRnPage()
                }
                .subscribe()
    }

    private fun cancelCountdown() {
        countdownDisposable?.dispose()
        countdownDisposable = null
    }

    /**
     * After the user returns from an ad's web page, adClicked moves them on to the RN page.
     */
    override fun onResume() {
        super.onResume()
        if (pendingReload) {
            pendingReload = false
            startSplashFlow()
        }
        if (adClicked) {
            openRnPage()
        }
    }

    /**
     * Only request code 1 with RESULT_OK is handled. An "isFinish" extra of true closes the
     * activity, and any other OK result starts the splash flow; other results leave the activity
     * as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null && data.getBooleanExtra("isFinish", false)) {
                    finish()
                } else {

                    startSplashFlow()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelCountdown()
    }

    /**
     * These TypeToken subclasses keep the generic list types for Gson at runtime, which a plain
     * class literal loses to erasure.
     */
    internal class AdListTypeToken : TypeToken<ArrayList<AppHomePageBannerModel>>()

    internal class HttpAdListTypeToken : TypeToken<HttpResult<ArrayList<AppHomePageBannerModel>>>()

    /**
     * The prefs are updated only after the whole body is written. A failure before then leaves the
     * earlier version recorded, so the next launch downloads again.
     */
    internal class AdVideoDownloadCallback(
        private val file: File,
        private val videoVersion: Int,
        private val fileName: String,
        private val ad: AppHomePageBannerModel
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {

        }

        override fun onResponse(call: Call, response: Response) {
            val buff = ByteArray(1024)
            var downloadSize: Long = 0
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                inputStream = response.body?.byteStream()
                // An error status carries no video, so nothing is written or recorded.
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                val fileSize = response.body?.contentLength() ?: 0L
                outputStream = FileOutputStream(file)
                while (true) {
                    val readSize: Int = inputStream?.read(buff) ?: 0
                    if (readSize == -1) {
                        break
                    }
                    outputStream!!.write(buff, 0, readSize)
                    downloadSize += readSize.toLong()

                    // The progress is the percent of contentLength read so far; for example, 512
                    // of 2048 bytes logs 25.
                    LogUtils.debug(
                            "splash progress:%s",
                            (downloadSize * 1.0f / fileSize * 100).toInt()
                    )
                }
                outputStream!!.flush()
                PrefsCache.getInstance().putInt("SPLASH_VIDEO_VERSION", videoVersion)
                PrefsCache.getInstance().putString("SPLASH_VIDEO_NAME", fileName)
                PrefsCache.getInstance().putString("SPLASH_VIDEO_LINK", ad.link)
                PrefsCache.getInstance().putString("SPLASH_VIDEO_LINK_NAME", ad.name)
            } catch (e: Exception) {
                LogUtils.error(e)
            } finally {
                // The finally block closes both streams, whether the copy succeeds or throws.
                inputStream?.close()
                outputStream?.close()
            }
        }
    }

}
