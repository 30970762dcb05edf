/*
 * Implements ILiveService for the live module: adding a fingerprint index to a lock through
 * HereLinkAPI, one-shot location, binding an open id, and uploading photos. init stores the
 * context that the fingerprint, bind and upload paths read. uploadFiles turns paths into photo
 * models and fetches upload permission. uploadPhoto then posts each photo as a multipart form, and
 * each reply bumps uploadedCount or failedCount before calling reportUploadResult.
 * reportUploadResult answers the caller once the two counts add up to the batch size. The
 * counters, photo list, form buffers and result list are instance state shared by every upload.
 */
package com.obterex.`fun`.funlive.interface_

import android.content.Context
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.obterex.`fun`.funbase.ActivityLifeCycleEvent
import com.obterex.`fun`.funbase.model.HttpResult
import com.obterex.`fun`.funbase.route.ILiveService
import com.obterex.`fun`.funlive.AMapLocationListener
import com.obterex.`fun`.funlive.model.LiveCommunityMomentPhotoModel
import com.obterex.`fun`.funlive.model.LiveUploadPermissionModel
import com.zhuge.HttpResultObserver
import com.zhuge.JsonUtils
import com.zhuge.LiveRepository
import com.zhuge.LogUtils
import com.zhuge.SingleResultCallback
import com.zhuge.StatusResultCallback
import com.zhuge.CommonUtils
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.Date
import link.here.btprotocol.api.HereLinkAPI
import link.here.btprotocol.api.IndexTypeEnum
import link.here.btprotocol.http.api.bean.ProtocolNotifyResultBean
import link.here.btprotocol.utils.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Description: 直播相关route实现
 */
class LiveServiceImpl : ILiveService {
    /**
     * Created on the first locate call and kept afterward, so later calls only replace its
     * callback and start it again.
     */
    private var locationListener: AMapLocationListener? = null
    /**
     * Uploads in the current batch that got a 2xx reply; reset when permission arrives or its
     * request fails.
     */
    private var uploadedCount = 0
    /**
     * Uploads that failed; with uploadedCount it decides when the batch is finished.
     */
    private var failedCount = 0
    private lateinit var mContext: Context
    /**
     * Handed to each LiveRepository request as its lifecycle subject.
     */
    private val lifecycleSubject: PublishSubject<ActivityLifeCycleEvent> = PublishSubject.create()
    /**
     * Reused for every photo: uploadPhoto clears and refills it, and params, before building each
     * request.
     */
    private val parts = ArrayList<MultipartBody.Part>()
    private val params = HashMap<String, RequestBody>()
    /**
     * Photo models of the batch being uploaded; replaced at the start of each uploadFiles.
     */
    private val photos = ArrayList<LiveCommunityMomentPhotoModel>()
    /**
     * Result list handed to the upload callback; cleared and refilled only when every photo in a
     * batch succeeds.
     */
    private val uploadedFileNames = ArrayList<String>()
    /**
     * Incremented before each use, so the first generated name ends in s-10001.
     */
    private var fileSequence = 10000
    /**
     * Asks the protocol API to add a fingerprint index for the lock MAC and time window, with an
     * empty string and null as the other arguments, and relays the outcome through
     * reportFingerprintResult.
     */
    override fun addFingerprint(
        huid: String,
        pid: String,
        lockMac: String,
        startTime: String,
        endTime: String,
        callback: StatusResultCallback<Int, String, String, Unit>
    ) {
        HereLinkAPI.execAddIndex<ProtocolNotifyResultBean>(
            mContext,
            huid,
            pid,
            lockMac,
            startTime,
            endTime,
            "",
            null,
            IndexTypeEnum.Fingerprint
        ) { code, message, data ->
            reportFingerprintResult(callback, code, message, data)
        }
    }

    private fun reportFingerprintResult(
        callback: StatusResultCallback<Int, String, String, Unit>,
        code: Int,
        message: String,
        data: ProtocolNotifyResultBean?
    ) {
        // Only protocol code 1 maps to 200; every other code, including 1001, becomes -1. A failure
        // may come without data, and then without an index.
        callback.invoke(if (code == 1) 200 else -1, message, data?.index ?: "")
        LogUtils.log("execAddIndex code:%s", code)
        LogUtils.log("execAddIndex message:%s", message)
        LogUtils.log("execAddIndex data:%s", GsonUtil.createGsonString(data))
        // Only picks the log text; the code sent to the caller was already decided above.
        when (code) {
            // 操作成功
            1 -> LogUtils.log("操作成功")
            // 连接超时，请重新连接
            1001 -> LogUtils.log("蓝牙连接超时，请重新连接")
            else -> LogUtils.log(message)
        }
    }

    /**
     * Each call replaces the listener's callback and starts locating again, reusing the same
     * listener.
     */
    override fun locate(callback: SingleResultCallback<AMapLocation?, Unit>) {
        if (locationListener == null) {
            locationListener = AMapLocationListener()
            locationListener?.initLocationClient()
        }
        locationListener?.setLocationCallback { loc ->
            LogUtils.log(JsonUtils.toJson(loc))
            // 回调定位结果
            loc?.let {
                callback.invoke(it)
            } ?: kotlin.run {
                // A null location is still reported, so the caller gets null rather than no
                // answer.
                callback.invoke(null)
                LogUtils.log("定位失败，loc is null")
            }
        }
        locationListener?.startLocating()
    }

    /**
     * Does nothing when no user is logged in; otherwise the open-id status reply is dropped by
     * BooleanResultCallback.
     */
    override fun bindOpenId(openId: String) {
        if (CommonUtils.isLoggedIn()) {
            LiveRepository.getInstance().queryOpenIdStatus(
                openId, lifecycleSubject,
                BooleanResultCallback(mContext)
            )
        }
    }

    /**
     * A null or empty list is rejected with -1 and an empty list. Otherwise every path becomes a
     * photo marked uploading and not an add tile, so all of them pass the later filter.
     */
    override fun uploadFiles(
        list: ArrayList<String>?,
        callback: StatusResultCallback<Int, ArrayList<String>, String, Unit>
    ) {
        if ((list?.size ?: 0) <= 0) {
            callback.invoke(-1, arrayListOf(), "请选择图片")
            return
        }
        photos.clear()
        list?.forEach {
            photos.add(LiveCommunityMomentPhotoModel(it, false, true))
        }
        LiveRepository.getInstance().queryUploadPermission(
            lifecycleSubject,
            object : HttpResultObserver<LiveUploadPermissionModel>(mContext, false) {
                override fun onSuccess(result: HttpResult<LiveUploadPermissionModel>?) {
                    uploadedCount = 0
                    failedCount = 0
                    // The counters are reset here, at the start of the batch.
                    val permission = result?.data
                    if (permission != null) {
                        // 过滤所有需要上传的图片，即不等于添加图片的列表
                        val waitingForUploadPhotos =
                            photos.filter { !it.isShowAdd && it.isUploading == true }

                        uploadedCount = 0
                        failedCount = 0
                        // Every upload is started at once, and replies are counted in any order.
                        // With three photos, three requests are enqueued and the callback fires
                        // only after the third reply.
                        waitingForUploadPhotos.forEach {
                            uploadPhoto(permission, it, waitingForUploadPhotos, callback)
                        }
                    } else {
                        // A reply without data counts as a failure and returns an empty list.
                        callback.invoke(-1, arrayListOf(), "部分上传失败")
                    }
                }

                override fun onFailure(e: Throwable?) {
                    super.onFailure(e)
                    uploadedCount = 0
                    failedCount = 0
                    callback.invoke(-1, arrayListOf(), "部分上传失败")
                }
            })
    }

    /**
     * Builds one multipart form for the photo, with the file and the permission's key, policy,
     * access id and signature fields, and enqueues it asynchronously.
     */
    private fun uploadPhoto(
        permission: LiveUploadPermissionModel?,
        photo: LiveCommunityMomentPhotoModel,
        waitingForUploadPhotos: List<LiveCommunityMomentPhotoModel>,
        callback: StatusResultCallback<Int, ArrayList<String>, String, Unit>
    ) {
        parts.clear()
        params.clear()
        // 使用url字符串创建File对象
        val file = File(photo.imageUrl)
        // 创建RequestBody，MediaType为"image/"加文件扩展名
        val requestBody =
            RequestBody.create("image/${getFileExtension(photo.imageUrl)}".toMediaTypeOrNull(), file)
        // 创建MultipartBody.Part，使用RequestBody作为参数
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        parts.add(part)
        // 图片地址=dir/生成的文件名.扩展名
        val keyValue =
            if (TextUtils.isEmpty(
                    permission?.dir
                )
            ) "RNFunLiveApp/${generateFileName()}.${getFileExtension(photo.imageUrl)}" else
                "${permission?.dir}/${generateFileName()}.${getFileExtension(photo.imageUrl)}"
        // Null permission values become empty text parts through buildTextBody.
        params["key"] = buildTextBody(keyValue)
        params["policy"] = buildTextBody(permission?.policy)
        params["OSSAccessKeyId"] = buildTextBody(permission?.accessid)
        params["success_action_status"] = buildTextBody("200")
        params["signature"] = buildTextBody(permission?.signature)
        val call = LiveRepository.getInstance().uploadFileRequest(
            permission?.host,
            params,
            parts
        )
        call.enqueue(object : Callback<ResponseBody> {
            // 请求成功时返回
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Retrofit calls onResponse for any HTTP reply; only a 2xx status is an upload.
                if (!response.isSuccessful) {
                    // Non-2xx replies take the same path as network failures.
                    onFailure(call, retrofit2.HttpException(response))
                    return
                }
                uploadedCount++
                photo.isUploading = false
                // The key is stored without the host; reportUploadResult adds the host later.
                photo.uploadFileName = keyValue
                reportUploadResult(permission, waitingForUploadPhotos, callback)
            }

            // 请求失败时返回
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The photo stays flagged as uploading, which reportUploadResult reads as a failed
                // photo.
                failedCount++
                photo.isUploading = true
                photo.uploadFileName = keyValue
                reportUploadResult(permission, waitingForUploadPhotos, callback)
            }
        })
    }

    /**
     * Math.floor returns a Double, so the random part reads like 123.0. The rising fileSequence
     * keeps names from one instance distinct even within the same millisecond.
     */
    private fun generateFileName(): String {
        val timestamp = Date().time
        ++fileSequence
        return "file-${timestamp}-r-${Math.floor(Math.random() * 1000)}-s-${fileSequence}"
    }

    /**
     * A null value becomes an empty text/plain body.
     */
    private fun buildTextBody(value: String?): RequestBody {
        return RequestBody.create("text/plain".toMediaTypeOrNull(), value ?: "")
    }

    private fun getFileExtension(filePath: String): String {
        return if (TextUtils.isEmpty(filePath)) {
            "*"
        } else if (filePath.endsWith("jpg")) {
            "jpg"
        } else if (filePath.endsWith("png")) {
            "png"
        } else if (filePath.endsWith("jpeg")) {
            "jpeg"
        } else if (filePath.endsWith("gif")) {
            "gif"
        } else if (filePath.endsWith("svg")) {
            "svg"
        } else "*"
    }

    /**
     * Acts only on the last reply of a batch, when the two counters sum to the batch size; earlier
     * replies return without calling back.
     */
    private fun reportUploadResult(
        permission: LiveUploadPermissionModel?,
        waitingForUploadPhotos: List<LiveCommunityMomentPhotoModel>,
        callback: StatusResultCallback<Int, ArrayList<String>, String, Unit>
    ) {
        if (uploadedCount + failedCount == waitingForUploadPhotos.size) {
            // 判断是否全部没有正在上传的，如果都不是正在上传就都上传成功
            val res = waitingForUploadPhotos.find { it.isUploading == true }
            if (res == null) {
                uploadedFileNames.clear()
                photos.forEach {
                    if (it.isUploading == false && !it.isShowAdd) {
                        // 文件名中不含host时拼接host并加入结果列表
                        if (!it.uploadFileName.orEmpty().contains(permission?.host ?: "")) {
                            it.uploadFileName = "${permission?.host}/${it.uploadFileName}"
                            uploadedFileNames.add(it.uploadFileName)
                        }
                    }
                }
                callback.invoke(200, uploadedFileNames, "上传成功")
            } else {
                callback.invoke(-1, uploadedFileNames, "部分上传失败")
            }
        }
    }

    override fun init(context: Context) {
        // Must run before addFingerprint, bindOpenId or uploadFiles, since they read the lateinit mContext.
        this.mContext = context
    }
}
