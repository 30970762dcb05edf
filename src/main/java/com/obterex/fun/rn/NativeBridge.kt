/*
 * Exposes the app's native actions to the React Native layer as one process-wide singleton, mostly
 * by reading fields from a JSONObject and handing them to routers, utilities or activities. Image
 * picking spans two calls: chooseImage stores the callback and opens BridgeActivity, and
 * onImagesSelected later delivers the chosen paths to it. showLoading and hideLoading share one
 * cached dialog. BridgeActivity is started for both navigation and image choice, with the
 * BRIDGE_TYPE extra set to 0 or 1 to tell the requests apart.
 */
package com.obterex.`fun`.rn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.obterex.`fun`.R
import com.obterex.`fun`.funbase.activity.BaseVideoPlayActivity
import com.obterex.`fun`.funbase.debug.BaseDebugDialog
import com.obterex.`fun`.funbase.model.WebScaleImageModel
import com.obterex.`fun`.funbase.model.WebShareModel
import com.obterex.`fun`.funbase.route.ServiceRouter
import com.obterex.`fun`.funbase.view.LoadingDialog
import com.obterex.`fun`.funbase.view.ShareDialog
import com.obterex.`fun`.rn.model.RNUploadImageModel
import com.alibaba.android.arouter.launcher.ARouter
import com.zhuge.CommonUtils
import com.zhuge.JsonUtils
import com.zhuge.LogUtils
import com.zhuge.NetworkUtils
import com.zhuge.PrefsCache
import com.zhuge.Router
import com.zhuge.SingleResultCallback
import com.zhuge.StatusBarUtils
import com.zhuge.StatusResultCallback
import com.zhuge.ToastUtils
import com.zhuge.WebShareFacade
import com.zhuge.ZhugeTracker
import org.json.JSONObject

object NativeBridge {
    /**
     * Holds only the latest chooseImage callback; a second request before a result replaces the
     * first, and the callback stays set after it is invoked.
     */
    private var imageCallback: SingleResultCallback<ArrayList<String>, Unit>? = null
    private var loadingDialog: LoadingDialog? = null

    fun launchMiniProgram(obj: JSONObject?) {
        // The elvis fallback covers only a null obj; org.json's getString throws JSONException
        // when the key is missing, as in the other readers below.
        val url = obj?.getString("url") ?: ""
        CommonUtils.openMiniProgram(CommonUtils.getAppContext(), url)
    }

    /**
     * With type "native", payMethod picks the payment path and an unknown method does nothing; any
     * other type, null included, opens the cashier with billId.
     */
    fun startPay(activity: Activity?, type: String?, obj: JSONObject?) {
        if (activity == null) return
        if (type == "native") {
            val payMethod = obj?.getString("payMethod") ?: ""
            when (payMethod) {
                "WEIXIN_APP" -> {
                    //微信app="WEIXIN_APP"
                    ServiceRouter.startPayment(activity, obj?.getString("paymentNo"))
                }
                "unionpay_weixin", "unionpay_alipay", "unionpay_quick_pass" -> {
                    // The payMethod value itself is forwarded, so the router receives which of the
                    // three unionpay variants was chosen.
                    ServiceRouter.startPaymentWithMethod(activity, obj?.getString("payMethod") ?: "", obj?.getString("payStr") ?: "")
                }
                else -> {
                }
            }
        } else {
            Router.openCashierNeedLogin(activity, obj?.getString("billId"))
        }
    }

    /**
     * All five fields are passed as strings, and a null obj sends five empty strings; the outcome
     * arrives through the callback, not a return value.
     */
    fun addFingerprint(obj: JSONObject?, callback: StatusResultCallback<Int, String, String, Unit>) {
        val huid = obj?.getString("huid") ?: ""
        val pid = obj?.getString("pid") ?: ""
        val lockMac = obj?.getString("lockMac") ?: ""
        val startTime = obj?.getString("startTime") ?: ""
        val endTime = obj?.getString("endTime") ?: ""
        ServiceRouter.addFingerprint(huid, pid, lockMac, startTime, endTime, callback)
    }

    fun getLocation(callback: SingleResultCallback<AMapLocation, Unit>) {
        ServiceRouter.requestLocation(callback)
    }

    /**
     * callbackId is forwarded unchanged and may be null.
     */
    fun openNavigation(context: Context, obj: JSONObject?, callbackId: String?) {
        val longitude = obj?.getString("longitude") ?: ""
        val latitude = obj?.getString("latitude") ?: ""
        val name = obj?.getString("name") ?: ""
        val address = obj?.getString("address") ?: ""
        val intent = Intent(context, BridgeActivity::class.java)
        intent.putExtra("BRIDGE_TYPE", 0)
        intent.putExtra("longitude", longitude)
        intent.putExtra("latitude", latitude)
        intent.putExtra("name", name)
        intent.putExtra("address", address)
        intent.putExtra("callbackId", callbackId)
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun setAnalyticsUserId(obj: JSONObject?) {
        val userId = obj?.getString("userId") ?: ""
        // A null obj yields "", so identify is skipped rather than called with an empty id.
        if (!TextUtils.isEmpty(userId)) {
            ZhugeTracker.identify(userId)
        }
    }

    fun trackEvent(context: Context?, obj: JSONObject?) {
        val eventName = obj?.getString("eventName") ?: ""
        // Removing the name leaves only the event's properties in obj; this mutates the caller's
        // object.
        obj?.remove("eventName")
        ZhugeTracker.trackWithJson(context, eventName, obj)
    }

    fun showToast(obj: JSONObject?) {
        val str = obj?.getString("message") ?: ""
        ToastUtils.showToast(str)
    }

    fun saveToken(token: String) {
        // Stored encoded, as every reader decodes it.
        PrefsCache.getInstance().putEncodedString("client_jwt", token)
    }

    fun chooseImage(context: Context, obj: JSONObject?, callback: SingleResultCallback<ArrayList<String>, Unit>) {
        imageCallback = callback
        // count falls back to 0 only for a null obj; the three string options become null in that
        // case.
        val count = obj?.getInt("count") ?: 0
        val sizeType = obj?.getString("sizeType")
        val imageType = obj?.getString("imageType")
        val sourceType = obj?.getString("sourceType")
        val intent = Intent(context, BridgeActivity::class.java)
        intent.putExtra("BRIDGE_TYPE", 1)
        intent.putExtra("count", count)
        intent.putExtra("sizeType", sizeType)
        intent.putExtra("imageType", imageType)
        intent.putExtra("sourceType", sourceType)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Does nothing if chooseImage was never called.
     */
    fun onImagesSelected(images: ArrayList<String>) {
        imageCallback?.invoke(images)
    }

    fun previewScaleImage(type: String?, json: String?) {
        // Strips the "params=" text, so "params={...}" becomes "{...}" before parsing.
        val paramsJson = json?.replace("params=", "")
        val scaleModel = JsonUtils.fromJson(paramsJson, WebScaleImageModel::class.java)
        if (type != null && type != "native") {
            // Local images are handed over separately and replaced by a base64 prefix
            val base64List: ArrayList<String> = ArrayList()
            for (i in scaleModel.data.indices) {
                for (j in scaleModel.data[i].imgList.indices) {
                    if (!scaleModel.data[i].imgList[j].lower.startsWith("http")) {
                        // Entries are added in loop order, data index first, then image index.
                        base64List.add(scaleModel.data[i].imgList[j].lower)
                        scaleModel.data[i].imgList[j].lower = "data:image/jpeg;base64,"
                    }
                }
            }
            // The list is written before navigation starts, so the file exists by the time the
            // scale screen opens.
            CommonUtils.writeInternalFile("base64Image", JsonUtils.toJsonOrNull(base64List))
        }
        ARouter.getInstance().build("/funLive/scaleImage")
                .withParcelableArrayList("IMAGE_URL", scaleModel.data).navigation()
    }

    fun uploadImage(model: RNUploadImageModel?, callback: StatusResultCallback<Int, ArrayList<String>, String, Unit>) {
        // A null model or null data uploads an empty list; the result comes back through the
        // callback.
        ServiceRouter.uploadFiles(model?.data?.images ?: ArrayList(), callback)
    }

    /**
     * Every value is put as a string; the status bar height is converted from pixels to dp first,
     * and the callback is invoked synchronously before return.
     */
    fun getDeviceInfo(activity: Activity?, callback: SingleResultCallback<WritableMap?, Unit>) {
        val params = Arguments.createMap()
        params.putString("UDID", CommonUtils.getDeviceUuid(activity))
        params.putString("StatusBarHeight", CommonUtils.pxToDp(activity, StatusBarUtils.getStatusBarHeight(activity).toFloat()).toString())
        params.putString("ScreenWidth", CommonUtils.getScreenWidth(activity).toString())
        params.putString("ScreenHeight", CommonUtils.getScreenHeight(activity).toString())
        params.putString("PhoneModel", Build.MODEL)
        params.putString("PhoneVersion", Build.VERSION.RELEASE)
        // A null activity puts a null AppName.
        params.putString("AppName", activity?.resources?.getString(R.string.app_name))
        params.putString("AppVersion", CommonUtils.getVersionName(activity))
        params.putString("NetworkType", NetworkUtils.getNetworkType(activity).toString())
        callback.invoke(params)
    }

    fun showShareDialog(activity: Activity?, json: String?) {
        val paramsJson = json?.replace("params=", "")
        val shareModel = JsonUtils.fromJson(paramsJson, WebShareModel::class.java)
        val shareDialog = ShareDialog(activity)
        // The share target chosen in the dialog is passed as type, together with the model parsed
        // when the dialog was created.
        shareDialog.setShareListener { type ->
            WebShareFacade.share(activity, shareModel, type)
        }
        shareDialog.show()
    }

    fun showLoading(activity: Activity?) {
        try {
            // One dialog is created lazily, from a non-null activity, and reused on later calls,
            // even from other activities, until the activity it was made for has finished; then it
            // is made again from the given one. A null activity leaves nothing to show.
            val owner = loadingDialog?.ownerActivity
            if (owner == null || owner.isFinishing || owner.isDestroyed) {
                // setOwnerActivity records which activity the cached dialog belongs to, which is
                // what the finishing and destroyed check above reads on later calls.
                loadingDialog = if (activity == null) null else LoadingDialog(activity).apply { setOwnerActivity(activity) }
                loadingDialog?.window?.setDimAmount(0.0f)
            }
            loadingDialog?.showDialog(loadingDialog)
        } catch (e: Exception) {
            LogUtils.logError(e)
        }
    }

    fun hideLoading(activity: Activity?) {
        // The activity argument is unused; the dialog stays cached for the next showLoading.
        loadingDialog?.dismissDialog(loadingDialog)
    }

    fun openContinueRent(dataJson: JSONObject) {
        // All three keys must be present, since getString throws on a missing one.
        ARouter.getInstance().build("/funLive/continueRent")
                .withString("ORDER_NUMBER", dataJson.getString("orderNo"))
                .withString("ROOM_DES", dataJson.getString("apartmentInfo"))
                .withString("EXPIRE_DATE", dataJson.getString("checkoutDate"))
                .navigation()
    }

    fun playVideo(activity: Activity?, dataJson: JSONObject) {
        // With a null activity no player is opened.
        if (activity != null) {
            val intent = Intent(activity, BaseVideoPlayActivity::class.java)
            intent.putExtra("videoUrl", dataJson.getString("videoUrl"))
            intent.putExtra("imageUrl", dataJson.getString("poster"))
            activity.startActivity(intent)
        }
    }
    
    fun showDebugDialog(activity: Activity?) {
        // The dialog is shown only when CommonUtils.isUatEnv() is true, under the fragment tag
        // "debug".
        if(CommonUtils.isUatEnv()) {
            var debugDialog = BaseDebugDialog()
            if(!debugDialog.isVisible) {
                debugDialog.show(activity?.fragmentManager, "debug")
            }
        }
    }
    
    fun getBrowserScheme(): String {
        return PrefsCache.getInstance().getString("BrowserScheme")
    }
    
    fun clearBrowserScheme() {
        // Writes an empty string instead of removing the key, so the stored value afterwards is
        // "".
        PrefsCache.getInstance().putValue("BrowserScheme", "")
    }
}
