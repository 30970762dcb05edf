/*
 * Bridges messages from React Native JavaScript to native Android actions, exposed to JS as the
 * "RNBridge" module. JS calls asyncPostMessage with a URL. The URL's path names the action and its
 * query carries the callbackId and parameters. Each action is handed to NativeBridge, Router or
 * PrefsCache. Actions that return a result resolve the promise with a map of code, data, message
 * and callbackId, built by generatePromiseData or generateArrayPromiseData. Construction registers
 * activity-result and lifecycle listeners that only write log lines.
 */
package com.obterex.`fun`.rn.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.obterex.`fun`.rn.NativeBridge
import com.obterex.`fun`.rn.model.RNUploadImageModel
import com.zhuge.JsonUtils
import com.zhuge.LogUtils
import com.zhuge.PrefsCache
import com.zhuge.ReactEventEmitter
import com.zhuge.ResponseParser
import com.zhuge.Router

class BridgeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    private val mContext: Context = reactContext

    /**
     * Registered on the context in init, so every activity result the React context dispatches
     * reaches it.
     */
    private val mActivityEventListener: ActivityEventListener = ActivityResultListener()

    init {
        reactContext.addActivityEventListener(mActivityEventListener)
        reactContext.addLifecycleEventListener(this)
        ReactEventEmitter.setReactContext(reactContext)
    }

    // The URL path selects the action; the query carries the callbackId and the action's parameters.
    @ReactMethod
    fun asyncPostMessage(url: String, promise: Promise) {
        // An empty URL, or one without the substring "sce", returns early and the promise is
        // neither resolved nor rejected.
        if (TextUtils.isEmpty(url)) return
        if (!url.contains("sce")) return
        try {
            val uri = Uri.parse(url)
            // The authority is forwarded as the host argument to the imgViewer and pay actions.
            val host = uri.authority
            // For example, a URL whose decoded path is "/track" yields "track" and selects the
            // track branch.
            val pathName = getPathName(url)
            val query = uri.query
            // Each resolved map echoes this callbackId so JS can match the reply to its request.
            val callbackId = ResponseParser.extractField(query, "callbackId")
            // A path matching no branch does nothing. Branches that never call resolve, such as
            // share or pay, also leave the promise unsettled.
            when (pathName) {
                "launchMiniProgram" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.launchMiniProgram(paramsObj)
                }
                "startLocation" -> {
                    // The promise resolves inside the location callback, not before
                    // asyncPostMessage returns.
                    NativeBridge.getLocation { location ->
                        val code = if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                            SUCCESS_CODE
                        } else
                            FAIL_CODE
                        val map = Arguments.createMap()
                        // A null location is sent as an empty string, together with FAIL_CODE.
                        map.putString("location", location?.toStr() ?: "")
                        promise.resolve(generatePromiseData(code, map, callbackId))
                    }
                }
                "rentForm" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.openContinueRent(paramsObj)
                }
                "track" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.trackEvent(mContext, paramsObj)
                }
                "imgViewer" -> {
                    NativeBridge.previewScaleImage(host, query)
                }
                "getScheme" -> {
                    val map = Arguments.createMap()
                    val scheme = NativeBridge.getBrowserScheme()
                    map.putString("scheme", scheme)
                    // An empty or null scheme still sends the map, with FAIL_CODE.
                    promise.resolve(
                        generatePromiseData(
                            if (TextUtils.isEmpty(scheme)) FAIL_CODE else SUCCESS_CODE,
                            map,
                            callbackId
                        )
                    )
                }
                "share" -> {
                    NativeBridge.showShareDialog(currentActivity, query)
                }
                "pay" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.startPay(currentActivity, host, paramsObj)
                }
                "navigatorMap" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.openNavigation(mContext, paramsObj, callbackId)
                }
                "saveToken" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    val token = paramsObj.getString("token")
                    NativeBridge.saveToken(token)
                }
                "getToken" -> {
                    // The token is read from the "client_jwt" preference, and an empty result is
                    // reported as FAIL_CODE.
                    val token = PrefsCache.getInstance().getDecodedString("client_jwt")
                    val map = Arguments.createMap()
                    map.putString("token", token)
                    promise.resolve(
                        generatePromiseData(
                            if (TextUtils.isEmpty(token)) FAIL_CODE else SUCCESS_CODE,
                            map,
                            callbackId
                        )
                    )
                }
                "toast" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.showToast(paramsObj)
                }
                "showLoading" -> {
                    NativeBridge.showLoading(currentActivity)
                }
                "hideLoading" -> {
                    NativeBridge.hideLoading(currentActivity)
                }
                "trackIdentify" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.setAnalyticsUserId(paramsObj)
                }
                "execAddFingerPwd" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.addFingerprint(paramsObj) { code, message, index ->
                        var map: WritableMap? = null
                        if (code == SUCCESS_CODE) {
                            map = Arguments.createMap()
                            map.putString("index", index)
                        }
                        promise.resolve(generatePromiseData(code, map, callbackId, message))
                    }
                }
                "openNative" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    val routeUrl = paramsObj.getString("routeUrl")
                    Router.navigate(routeUrl)
                }
                "chooseImage" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.chooseImage(mContext, paramsObj) {
                        // A null image list is treated as empty, so this branch always resolves
                        // with SUCCESS_CODE, possibly with an empty array.
                        val images = it ?: java.util.ArrayList()
                        val wArray = Arguments.createArray()
                        for (k in images) {
                            wArray.pushString(k)
                        }
                        promise.resolve(generateArrayPromiseData(SUCCESS_CODE, wArray, callbackId))
                    }
                }
                "uploadImage" -> {
                    // The query is parsed as JSON after every "params=" substring is removed, not
                    // through ResponseParser like the other branches.
                    val imgModel =
                        JsonUtils.fromJson(
                            query?.replace("params=", ""),
                            RNUploadImageModel::class.java
                        )
                    NativeBridge.uploadImage(imgModel) { code, data, errorMsg ->
                        val wArray = if (code == SUCCESS_CODE) {
                            val wArray = Arguments.createArray()
                            for (k in data) {
                                wArray.pushString(k)
                            }
                            wArray
                        } else
                            null
                        promise.resolve(
                            generateArrayPromiseData(
                                code,
                                wArray,
                                callbackId,
                                errorMsg
                            )
                        )
                    }
                }
                "launchCashier" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    val billIds = paramsObj.getString("billIds")
                    // The destination class comes from the router path; request code 1 is later
                    // seen only by ActivityResultListener, which just logs it.
                    val intent = Intent(currentActivity, Router.getRouteDestination("/funPay/cashier/needLogin"))
                    intent.putExtra("BILL_IDS", billIds)
                    // With no current activity the safe call skips the launch silently.
                    currentActivity?.startActivityForResult(intent, 1)
                }
                "getSystemInfo" -> {
                    NativeBridge.getDeviceInfo(currentActivity) {
                        // The device-info map from the callback is passed straight through as the
                        // data field.
                        promise.resolve(generatePromiseData(SUCCESS_CODE, it, callbackId))
                    }
                }
                "playVideo" -> {
                    val paramsObj = ResponseParser.extractData(query)
                    NativeBridge.playVideo(currentActivity, paramsObj)
                }
                "showDebug" -> {
                    NativeBridge.showDebugDialog(currentActivity)
                }
                "removeScheme" -> {
                    NativeBridge.clearBrowserScheme()
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown before this method returns are caught; errors inside
            // callbacks that run later do not reach this reject.
            promise.reject(E_TOKEN_ERROR, e)
        }
    }

    /**
     * The message is always "success" when status is SUCCESS_CODE, whatever was passed. Otherwise
     * the passed message is used, or "fail" if it is empty. For example, (-1, map, "id", "") gives
     * code -1 with message "fail", and (200, null, "id", "x") gives message "success".
     */
    fun generatePromiseData(
        status: Int,
        data: WritableMap?,
        callbackId: String?,
        message: String = ""
    ): WritableMap {
        var msg = message
        if (status == SUCCESS_CODE) {
            msg = "success"
        } else {
            if (TextUtils.isEmpty(message)) msg = "fail"
        }
        val promiseMap = Arguments.createMap()
        promiseMap.putInt("code", status)
        promiseMap.putMap("data", data)
        promiseMap.putString("message", if (status == SUCCESS_CODE) "success" else msg)
        promiseMap.putString("callbackId", callbackId)
        return promiseMap
    }

    /**
     * Same rules as generatePromiseData, but data holds an array, as used for image lists.
     */
    fun generateArrayPromiseData(
        status: Int,
        wArray: WritableArray?,
        callbackId: String?,
        message: String = ""
    ): WritableMap {
        var msg = message
        if (status == SUCCESS_CODE) {
            msg = "success"
        } else {
            if (TextUtils.isEmpty(message)) msg = "fail"
        }
        val promiseMap = Arguments.createMap()
        promiseMap.putInt("code", status)
        promiseMap.putArray("data", wArray)
        promiseMap.putString("message", if (status == SUCCESS_CODE) "success" else msg)
        promiseMap.putString("callbackId", callbackId)
        return promiseMap
    }

    // Action name: the decoded URL's path with every "/" removed.
    private fun getPathName(url: String): String {
        // The URL is decoded and checked for "sce" again; without it "" is returned, which matches
        // no action.
        val pathUrl = Uri.decode(url)
        if (!TextUtils.isEmpty(pathUrl)) {
            if (pathUrl.contains("sce")) {
                return Uri.parse(pathUrl).path?.replace("/", "") ?: ""
            }
        }
        return ""
    }

    /**
     * JS reaches this module as NativeModules.RNBridge.
     */
    override fun getName(): String {
        return "RNBridge"
    }

    /**
     * The three lifecycle callbacks only log; no state is paused or released.
     */
    override fun onHostResume() {
        LogUtils.log("onHostResume")
    }

    override fun onHostPause() {
        LogUtils.log("onHostPause")
    }

    override fun onHostDestroy() {
        LogUtils.log("onHostDestroy")
    }

    /**
     * Logs every activity result, including the cashier's request code 1, without reading its
     * data.
     */
    internal class ActivityResultListener : BaseActivityEventListener() {

        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            LogUtils.log("onActivityResult")
        }
    }

    companion object {
        /**
         * SUCCESS_CODE and FAIL_CODE are the values sent to JS in the "code" field.
         */
        private const val SUCCESS_CODE = 200
        private const val E_TOKEN_ERROR = "E_TOKEN_ERROR"
        private const val FAIL_CODE = -1;
    }
}
