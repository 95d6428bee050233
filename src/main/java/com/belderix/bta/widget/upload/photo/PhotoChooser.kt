/*
 * Lets the user take a photo with the camera, pick an image, or pick an image or video, and hands
 * the resulting local file path to onResult. Each path first installs a result listener on the
 * BaseActivity through setListener. It then asks for a runtime permission with RxPermissions
 * before launching a system activity under its own request code. The listener dispatches on that
 * code. Camera and crop results compress the file at currentPhotoPath, gallery results turn the
 * returned Uri into a File before compressing, and image-or-video picks pass the absolute path on
 * uncompressed. currentPhotoPath is shared state set by createImageFile, so a camera or crop
 * launch must come before its result arrives.
 */
package com.belderix.bta.widget.upload.photo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.belderix.bta.BaseActivity
import com.belderix.bta.widget.upload.dialog.DialogFunction
import com.belderix.bta.widget.upload.util.FileUtil
import com.belderix.bta.widget.upload.util.NewFileUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class PhotoChooser(private val needClip: Boolean, private val onResult: (String) -> Unit) {
    /**
     * Absolute path of the latest file made by createImageFile, overwritten on each call; the
     * camera and crop result branches read it.
     */
    private var currentPhotoPath: String? = null
    /**
     * Content Uri given to the camera as EXTRA_OUTPUT; callers can also read or replace it through
     * the accessors below.
     */
    private var photoURI: Uri? = null
    /**
     * File Uri that cropImageUri gives the crop activity as its output target.
     */
    private var outputUri: Uri? = null
    /**
     * Pending permission subscription, cleared by dispose once the permission answer arrives.
     */
    private var disposable: Disposable? = null


    companion object {
        /**
         * The four request codes 0x101 to 0x104 must stay distinct, because setListener tells
         * results apart only by these values.
         */
        private const val CAMERA_REQUEST_CODE = 0x101

        //图库获取图片
        private const val ALBUM_REQUEST_CODE = 0x102
        private const val ALBUM_REQUEST_VIDEO_CODE = 0x104

        //裁剪照片
        private const val CROP_IMAGE = 0x103

        //图库获取图片类型
        private const val IMAGE_TYPE = "image/*"
        /**
         * Wildcard intent type, narrowed to images and videos by EXTRA_MIME_TYPES in
         * choosePhotoAndVideo.
         */
        private const val IMAGE_VIDEO_TYPE = "*/*"
        /**
         * Authority passed to FileProvider.getUriForFile; it must match the authority the provider
         * is registered under, or the Uri cannot be built.
         */
        const val FILE_PROVIDER_PATH = "com.chuchu.cookingfuture.fileprovider"
    }


    fun show(baseActivity: BaseActivity) {
        val dialog = DialogFunction(listOf("相册", "拍照")) { clickedStatus, _ ->
            setListener(baseActivity)
            // Indices follow the list order: 0 is the album entry and 1 is the camera entry; any
            // other index does nothing.
            when (clickedStatus) {
                0 -> {
                    openAlbum(false, baseActivity)
                }
                1 -> {
                    openCamera(baseActivity)
                }
            }
        }
        dialog.show(baseActivity.supportFragmentManager, "showPhotoDialog")

    }

    /**
     * Skips the dialog and goes straight to the combined image and video picker.
     */
    fun openAlbumAndVideo(baseActivity: BaseActivity) {
        setListener(baseActivity)
        openAlbum(true, baseActivity)
    }

    /**
     * The anonymous listener captures this chooser and baseActivity; results with any request code
     * not listed here are ignored.
     */
    private fun setListener(baseActivity: BaseActivity) {
        baseActivity.setOnResultListener(object : IOnResultListener {
            override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
                when (requestCode) {
                    CAMERA_REQUEST_CODE -> {
                        // On success the photo is already in the file behind currentPhotoPath,
                        // because EXTRA_OUTPUT pointed the camera at it.
                        if (resultCode != Activity.RESULT_OK) return
                        currentPhotoPath?.let {
                            FileUtil.compress(baseActivity, it) { result ->
                                onResult(result)
                            }
                        }
                    }
                    ALBUM_REQUEST_CODE -> {
                        // A null Intent means nothing was picked, so no callback fires.
                        data ?: return
                        data.data?.let {
                            // The path argument is null here and the picked image is passed as a
                            // File resolved from the content Uri instead.
                            FileUtil.compress(
                                baseActivity,
                                null,
                                NewFileUtil.getFileFromUri(it, baseActivity)
                            ) { result ->
                                onResult(result)
                            }
                        }
                    }
                    ALBUM_REQUEST_VIDEO_CODE -> {
                        data ?: return
                        data.data?.let {
                            // If the Uri cannot be resolved to a file, onResult is not called.
                            NewFileUtil.getFileFromUri(it, baseActivity)?.absolutePath?.let {
                                onResult(it)
                            }
                        }

                    }

                    // This branch does not check resultCode; it compresses the file that
                    // createImageFile made when cropImageUri built outputUri.
                    CROP_IMAGE -> {
                        currentPhotoPath?.let {
                            FileUtil.compress(baseActivity, it) { result ->
                                onResult(result)
                            }
                        }
                    }
                }
            }


        })
    }

    private fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    private fun openCamera(baseActivity: BaseActivity) {
        val rxPermission = RxPermissions(baseActivity)
        disposable =
            rxPermission.request(android.Manifest.permission.CAMERA).subscribe { isPermission ->
                if (isPermission) {
                    takePhoto(baseActivity)
                }
                dispose()
            }
    }

    private fun openAlbum(videoAndImage: Boolean, baseActivity: BaseActivity) {
        val rxPermission = RxPermissions(baseActivity)
        // Same pattern as openCamera, with read access to external storage gating both album
        // modes.
        disposable = rxPermission.request(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { isPermission ->
                if (isPermission) {
                    if (videoAndImage) {
                        choosePhotoAndVideo(baseActivity)
                    } else {
                        choosePhoto(baseActivity)
                    }
                }
                dispose()
            }

    }

    private fun takePhoto(baseActivity: BaseActivity) {
        // If no app can handle image capture, nothing is launched and no result will arrive.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // 确保有相机活动来处理意图
            takePictureIntent.resolveActivity(baseActivity.packageManager)?.also {
                // 创建应该去图片存放的文件
                val photoFile: File? = try {
                    createImageFile(baseActivity)
                } catch (ex: IOException) {
                    // A failed file creation still launches the camera, but without EXTRA_OUTPUT.
                    null
                }
                // 如果文件创建成功
                photoFile?.also {
                    // Wraps the private file in a content Uri under FILE_PROVIDER_PATH so the
                    // camera app can write to it.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        baseActivity,
                        FILE_PROVIDER_PATH,
                        it
                    )
                    this.photoURI = photoURI
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                }

                baseActivity.startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
            }
        }
    }

    private fun choosePhoto(baseActivity: BaseActivity) {
        try {
            // ACTION_PICK on the external images collection returns the chosen item's Uri in
            // data.data.
            val intent = Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE
            )
            baseActivity.startActivityForResult(intent, ALBUM_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    private fun choosePhotoAndVideo(baseActivity: BaseActivity) {
        try {
            // GET_CONTENT with EXTRA_MIME_TYPES lets a single picker offer both images and videos.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = IMAGE_VIDEO_TYPE
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(IMAGE_TYPE, "video/*"))
            baseActivity.startActivityForResult(intent, ALBUM_REQUEST_VIDEO_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getPhotoURI(): Uri? {
        return photoURI
    }

    fun setPhotoURI(photoURI: Uri?) {
        this.photoURI = photoURI
    }


    fun getOutputUri(): Uri? {
        return outputUri
    }

    fun setOutputUri(outputUri: Uri?) {
        this.outputUri = outputUri
    }

    /**
     * uri路径方式裁剪图片
     *
     * @param oriUri 原始图片的Uri地址
     */
    @Throws(IOException::class)
    fun cropImageUri(baseActivity: BaseActivity, oriUri: Uri) {
        val intent = Intent("com.android.camera.action.CROP") //com.android.camera.action.CROP这个action是用来裁剪图片用的
        //设置数据
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 授予临时读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 授予临时读取权限
        }
        intent.setDataAndType(oriUri, "image/*")
        //设置裁剪
        intent.putExtra("crop", "true")
        //下面两个参数加起来就是裁剪框的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        //输出高宽
        intent.putExtra("outputX", 200)
        intent.putExtra("outputY", 200)
        //缩放
        intent.putExtra("scale", true)
        // A plain file Uri from Uri.fromFile, unlike the content Uri used for the camera.
        outputUri = Uri.fromFile(createImageFile(baseActivity))
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri) //输出路径
        intent.putExtra("return-data", true)
        baseActivity.startActivityForResult(intent, CROP_IMAGE)
    }

    /**
     * File names look like JPEG_<yyyyMMdd_HHmmss>_<random digits>.jpg. createTempFile adds the
     * random part, so two calls in the same second do not collide. If getExternalFilesDir returns
     * null, createTempFile falls back to the default temporary directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(baseActivity: BaseActivity): File {
        // 创建文件的名字，格式是： JPEG_yyyyMMdd_HHmmss_
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        //这个getExternalFilesDir可以查看文件系统
        val storageDir: File? = baseActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
            // 保存文件路径
            currentPhotoPath = absolutePath
        }
    }
}
