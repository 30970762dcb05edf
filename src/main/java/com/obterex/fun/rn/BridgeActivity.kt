/*
 * Either lets the user pick images from the album or camera, or opens a map share dialog, chosen
 * by the BRIDGE_TYPE extra. The source dialog leads to AlbumSelectActivity (request 1) or, after
 * storage and then camera permission, to the system camera writing into a new MediaStore entry
 * (request 2). onActivityResult turns the result into paths, compressed copies or base64 data URIs
 * and passes the list to NativeBridge.onImagesSelected. The activity finishes when a dialog is
 * dismissed without a choice, on the resume that follows a choice, or when the map dialog closes,
 * each time with a fade transition.
 */
package com.obterex.`fun`.rn

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.obterex.`fun`.R
import com.obterex.`fun`.funbase.activity.AlbumSelectActivity
import com.obterex.`fun`.funbase.activity.BasePermissionActivity
import com.obterex.`fun`.funbase.model.WebMapModel
import com.obterex.`fun`.funbase.view.ChooseImageDialog
import com.obterex.`fun`.funbase.view.MapShareDialog
import com.zhuge.CommonUtils
import com.zhuge.ImageUtils

/**
 * 打开相机或相册
 * 打开地图
 */
class BridgeActivity : BasePermissionActivity() {

    /**
     * -1 means no type was given; onCreate finishes at once for any value other than 0 or 1.
     */
    private var bridgeType = -1
    /**
     * Set only after storage permission is granted, and the camera is launched only once this is
     * true.
     */
    private var cameraPermissionGranted = false
    /**
     * Content URI of the empty MediaStore row the camera writes into; it is read back for request
     * code 2.
     */
    private var cameraImageUri: Uri? = null
    private var maxImageCount = 0
    private val selectedImages = ArrayList<String>()
    /**
     * Marks that a source was chosen. This keeps the dismiss listener from finishing and makes the
     * next onResume finish instead.
     */
    private var chooseSourceSelected = false
    private var shouldCompress = false
    private var imageSizeType: String? = ""
    private var imageFormat: String? = ""
    private var chooseSourceDialog: ChooseImageDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_app_bridge
    }

    override fun initViews() {
        super.initViews()
        setAnchorView(window.decorView);
    }

    override fun setListeners() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bridgeType = intent.getIntExtra("BRIDGE_TYPE", -1)
        when (bridgeType) {
            1 -> showChooseSourceDialog()
            0 -> showMapShareDialog()
            else -> finish()
        }
    }

    /**
     * When returning from the album or camera, onActivityResult runs before onResume, so results
     * reach NativeBridge before this finish.
     */
    override fun onResume() {
        super.onResume()
        if (chooseSourceSelected) {
            finish()
        }
    }

    private fun showMapShareDialog() {
        val longitude = intent.getStringExtra("longitude")
        val latitude = intent.getStringExtra("latitude")
        val name = intent.getStringExtra("name")
        val address = intent.getStringExtra("address")
        val callbackId = intent.getStringExtra("callbackId")
        val webMapModel = WebMapModel()
        val data = WebMapModel.DataBean()
        data.longitude = longitude
        data.latitude = latitude
        data.name = name
        data.address = address
        webMapModel.data = data
        webMapModel.callbackId = callbackId
        val dialog = MapShareDialog(this, webMapModel)
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    private fun showChooseSourceDialog() {
        maxImageCount = intent.getIntExtra("count", 0)
        imageSizeType = intent.getStringExtra("sizeType")
        imageFormat = intent.getStringExtra("imageType")
        val sourceType = intent.getStringExtra("sourceType")
        if (chooseSourceDialog == null) {
            chooseSourceDialog = ChooseImageDialog(this)
        }
        chooseSourceDialog?.let {
            it.setOnItemClickListener { sourceType ->
                chooseSourceSelected = true

                // The album path dismisses the dialog right away, while the camera path dismisses
                // it only after permissions arrive, in onPermissionGranted.
                if ("CAMERA" == sourceType) {
                    requestCameraPermissions()
                } else if ("ALBUM" == sourceType) {
                    openAlbum()
                    chooseSourceDialog?.dismiss()
                }
            }

            it.setOnDismissListener {
                if (!chooseSourceSelected) {
                    finish()
                }
            }
            it.mode = sourceType
            it.show()
        }
    }

    private fun requestCameraPermissions() {
        // CAMERA is asked for once WRITE_EXTERNAL_STORAGE is granted: a request made while another
        // is pending would be dropped.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun openAlbum() {
        val intent = Intent(this, AlbumSelectActivity::class.java)
        // The limit is the requested count minus images already held, so count 9 with none held
        // allows 9.
        intent.putExtra("limit", maxImageCount - selectedImages.size)
        intent.putExtra("shouldCompress", false)
        startActivityForResult(intent, 1)
    }

    override fun onPermissionGranted(permission: String) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission) {
            cameraPermissionGranted = true
            requestPermission(Manifest.permission.CAMERA)
        } else if (Manifest.permission.CAMERA == permission && cameraPermissionGranted) {
            val cameraIntent = Intent()
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
            val values = ContentValues()
            // Inserting empty ContentValues creates a new image entry whose URI goes in
            // EXTRA_OUTPUT, so the camera writes the full photo there instead of returning a
            // thumbnail.
            cameraImageUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            startActivityForResult(cameraIntent, 2)
            chooseSourceDialog?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Compression applies only when sizeType was "compressed".
        shouldCompress = "compressed" == imageSizeType
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                //相册选择
                1 -> {
                    // Cleared on each result, so every delivery carries just the newest selection.
                    selectedImages.clear()
                    val selectImageUrls = data?.getStringArrayListExtra("selectImageUrls")
                        ?: ArrayList()
                    for (url in selectImageUrls) {
                        var compressUrl = url
                        if (shouldCompress) {
                            compressUrl = ImageUtils.compressImageFile(
                                this, compressUrl, CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this)
                            )
                        }
                        addImagePath(url, compressUrl)
                    }
                }
                //拍照选择
                2 -> {
                    selectedImages.clear()
                    val path = ImageUtils.getFilePath(this, cameraImageUri)
                    // A compressed copy is always produced but used only when shouldCompress is
                    // set.
                    val compressPath = ImageUtils.compressImageFile(
                        this, path, CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this)
                    )
                    addImagePath(path, if (shouldCompress) compressPath else path)
                }
            }
            // Runs for any OK result; cancelled results send nothing.
            NativeBridge.onImagesSelected(selectedImages)
        }
    }

    private fun addImagePath(url: String?, compressUrl: String) {
        // For base64, the image is encoded from the original path with the compress flag passed
        // through, so compressUrl is not used.
        if ("base64" == imageFormat) {
            selectedImages.add(
                "data:image/jpeg;base64," + ImageUtils.compressToBase64(
                    url,
                    CommonUtils.getScreenWidth(this),
                    CommonUtils.getScreenHeight(this),
                    shouldCompress
                )
            )
        } else {
            selectedImages.add(compressUrl)
        }
    }

    override fun finish() {
        super.finish()
        // Applied on every finish, including those from dismiss listeners and onResume.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

}
