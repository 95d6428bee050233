/*
 * Bundles endpoint, bucket, directory and temporary credentials with one file path for an
 * object-storage upload.
 */
package com.belderix.bta.widget.upload.bean

data class OssUploadReq(
    val endPoint: String,
    val bucktName: String,
    val dir: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    var uploadFilePath: String
) {

    /**
     * Takes the text after the last dot as the extension, so "a.jpg" at 100 s with dir "p/" gives
     * "p/100.jpg".
     */
    fun getObjectKey(): String {
        val list = uploadFilePath.split(".")
        val s = list.get(list.size - 1)
        val l = System.currentTimeMillis() / 1000
        return dir + l + "." + s
    }

    fun getImgRootUrl(): String {
        return "https://" + bucktName + "." + endPoint.replace("https://", "") + "/"
    }
}
