/*
 * Uploads one local file as an OSS object using temporary STS credentials carried in an
 * OssUploadReq. Every call builds a fresh OSSClient with 15-second timeouts, at most 5 concurrent
 * requests and 2 retries. It then issues putObject on the caller's thread with a generic binary
 * content type. The suspend variant returns the object key or null; the callback variant passes
 * the same value to its callback. ClientException and ServiceException are logged, not rethrown.
 */
package com.belderix.bta.widget.upload.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.belderix.bta.widget.upload.bean.OssUploadReq

class OssRepository {

    private val tag = "HttpManager"

    private val handler = Handler(Looper.getMainLooper())

    companion object {
        const val TYPE_VIDEO = 6

        const val TYPE_IMAGE = 7
    }

    /**
     * A new client is built per upload from the request's endpoint and its STS key id, secret and
     * token, so each request can carry its own credentials.
     */
    private fun ossClient(context: Context, req: OssUploadReq): OSSClient {
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15 * 1000 // 连接超时，15秒
            socketTimeout = 15 * 1000 // socket超时，15秒
            maxConcurrentRequest = 5 // 最大并发请求数，5个
            maxErrorRetry = 2 // 失败后最大重试次数，2次
        }
        return OSSClient(
            context,
            req.endPoint,
            //security token
            OSSStsTokenCredentialProvider(req.accessKeyId, req.accessKeySecret, req.securityToken),
            conf)
    }

    /**
     * 上传服务器
     */
    suspend fun upload(context: Context, req: OssUploadReq): String? {
        // The request's object key is both the upload target and the success result, so callers
        // receive the stored key rather than a URL.
        val objectKey = req.getObjectKey()
        val put = PutObjectRequest(req.bucktName, objectKey, req.uploadFilePath)
        val metaData = ObjectMetadata()
        // The content type is fixed as binary whatever the file actually holds.
        metaData.contentType = "application/octet-stream"
        put.metadata = metaData
        try {
            val putResult: PutObjectResult = ossClient(context,req).putObject(put)
            Log.d(tag, "OSS PutObject UploadSuccess")
            Log.d(tag, "OSS ETag:" + putResult.eTag)
            Log.d(tag, "OSS RequestId:" + putResult.requestId)
            // This is reached only when putObject returns without throwing.
            return objectKey
        } catch (e: ClientException) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (e: ServiceException) {
            // 服务异常
            Log.e(tag, "OSS RequestId" + e.requestId)
            Log.e(tag, "OSS ErrorCode" + e.errorCode)
            Log.e(tag, "OSS HostId" + e.hostId)
            Log.e(tag, "OSS RawMessage" + e.rawMessage)
        }
        // Null covers both caught exception kinds. Any other exception type propagates to the
        // caller.
        return null
    }

    /**
     * The callback is called once, with the key or null, unless an exception other than the two
     * caught kinds escapes.
     */
    fun upload(context: Context, req: OssUploadReq, callback: (String?) -> Unit) {
        val objectKey = req.getObjectKey()
        val put = PutObjectRequest(req.bucktName, objectKey, req.uploadFilePath)
        val metaData = ObjectMetadata()
        metaData.contentType = "application/octet-stream"
        put.metadata = metaData
        try {
            val putResult: PutObjectResult = ossClient(context,req).putObject(put)
            Log.d(tag, "OSS PutObject UploadSuccess")
            Log.d(tag, "OSS ETag:" + putResult.eTag)
            Log.d(tag, "OSS RequestId:" + putResult.requestId)
            callback(objectKey)
            // Returning here stops the callback(null) below from running after a success.
            return
        } catch (e: ClientException) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (e: ServiceException) {
            // 服务异常
            Log.e(tag, "OSS RequestId" + e.requestId)
            Log.e(tag, "OSS ErrorCode" + e.errorCode)
            Log.e(tag, "OSS HostId" + e.hostId)
            Log.e(tag, "OSS RawMessage" + e.rawMessage)
        }
        callback(null)
    }
}
