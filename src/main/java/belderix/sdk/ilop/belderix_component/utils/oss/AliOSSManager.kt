/*
 * Wraps the Alibaba Cloud OSS Android SDK in one shared object that uploads local files and
 * downloads objects to local paths. setProvider must run first: it builds the OSSClient from STS
 * credentials and the shared ClientConfiguration, and while oss is null every transfer method
 * reports code "-100" at once. Each transfer builds a request, passes progress to the caller's
 * listener and runs asynchronously. The completion callbacks report success, or an error code and
 * message, and the downloads write the received bytes to the given path before reporting success.
 */
package belderix.sdk.ilop.belderix_component.utils.oss

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import belderix.sdk.ilop.belderix_component.utils.CommonUtil.printLog

/**
 * Being an object, all callers share one client, one set of credentials and one token timestamp,
 * so a setProvider call from anywhere changes the client every later transfer uses.
 */
object AliOSSManager {

    private val configuration = ClientConfiguration()

    /**
     * Runs once, on first access to the object, so these limits are in place before setProvider
     * can pass the configuration to a client.
     */
    init {
        // This configuration is handed to the OSS client in setProvider
        configuration.connectionTimeout = 15000
        // Both timeouts are in milliseconds, so each is 15 seconds.
        configuration.socketTimeout = 15000
        configuration.maxConcurrentRequest = 5
        // Lets the SDK retry a failed request up to twice before the failure callback fires.
        configuration.maxErrorRetry = 2
        OSSLog.enableLog()
    }

    /**
     * Null until setProvider runs; every transfer method checks this first and fails with "-100"
     * instead of building a request.
     */
    var oss: OSSClient? = null
    var credentialProvider: OSSCredentialProvider? = null

    private var securityToken: String? = null

    /**
     * Time in epoch milliseconds when setProvider last built a client. It stays 0 until then, and
     * tokenInvalid compares against it.
     */
    private var mCurrentTokenMills = 0L

    /**
     * Read only when setProvider builds a client, so changing it has no effect until the
     * credentials next change and a new client is built.
     */
    var endpoint = "https://oss-cn-shanghai.aliyuncs.com"
    /**
     * The last credentials passed to setProvider, kept only to detect when a new client is needed.
     */
    private var accessKeyId: String? = null
    private var secretKeyId: String? = null

    fun setProvider(context: Context, access: String, secret: String, token: String) {
        // Rebuilds only when there is no client yet or any of the three credentials differs.
        // Repeating a call with the same values keeps the current client and does not reset the
        // timestamp.
        if (oss == null
            || access != accessKeyId
            || secret != secretKeyId
            || token != securityToken
        ) {
            credentialProvider = OSSStsTokenCredentialProvider(access, secret, token)
            oss = OSSClient(context, endpoint, credentialProvider, configuration)
            // Restarts the 30-minute window measured by tokenInvalid.
            mCurrentTokenMills = System.currentTimeMillis()
            accessKeyId = access
            secretKeyId = secret
            securityToken = token
        }

    }

    /**
     * True only while fewer than 30 × 60 × 1000 = 1,800,000 ms have passed since the last rebuild.
     * With a rebuild at time t, it is true at t+1,000,000 and false at t+2,000,000. Before any
     * rebuild the timestamp is 0, so the result is false.
     */
    val tokenInvalid: Boolean
        get() = System.currentTimeMillis() - mCurrentTokenMills < 30 * 60 * 1000

    fun uploadFile(path: String, key: String, objectKey: String, shouldDelete: Boolean, listener: AliOSSUploadListener? = null) {
        // Sends the upload to a fixed bucket name. Otherwise it is identical to the overload
        // below.
        uploadFile(path,"vbs9010-dev",key,objectKey,shouldDelete,listener)
    }

    fun uploadFile(path: String, bucketName: String, key: String, objectKey: String, shouldDelete: Boolean,
                   uploadListener: AliOSSUploadListener?) {
        // Makes the local file readable by all and writable before the SDK reads it from path.
        File(path).let {
            it.setReadable(true, false)
            it.setWritable(true)
        }
        if (oss == null) {
            if (uploadListener != null) {
                uploadListener.onFailure("-100", "oss is null")
            }
            return
        }
        // The object name is a plain concatenation with no separator added. An objectKey "logs/"
        // and a key "a.txt" give "logs/a.txt", while "logs" and "a.txt" give "logsa.txt".
        val put = PutObjectRequest(bucketName, objectKey + key, path)


        // 设置上传过程回调
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
            if (uploadListener != null) {
                uploadListener.onUploadProcess(currentSize,totalSize)
            }
        }
        // The SDK returns a task handle at once and calls the callbacks below later, off the
        // caller's thread.
        val task = oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                if (uploadListener != null) {
                    uploadListener.onUploadSuccess(request, result)
                }
                // The local file is removed only after a successful upload. On failure it stays,
                // so the caller can retry.
                if (shouldDelete){
                    val file = File(path)
                    file.delete()
                }
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                if (uploadListener != null) {
                    // The code comes from the service error if there is one, otherwise it is
                    // "-100". The message comes from the service raw message, then the client
                    // exception message, and is "null" if both are missing.
                    uploadListener.onFailure(serviceException?.errorCode ?: "-100",
                            serviceException?.rawMessage ?: clientException?.message
                            ?: "null")
                }
                clientException?.printStackTrace()
                if (clientException != null) {
                    // 本地异常如网络异常等
                    printLog(TAG, "clientExcepion message:${clientException.message}")
                }
                if (serviceException != null) {
                    // 服务异常
                    printLog(TAG, "serviceException.errorCode:${serviceException.errorCode}")
                    printLog(TAG, "serviceException.requestId:${serviceException.requestId}")
                    printLog(TAG, "serviceException.hostId:${serviceException.hostId}")
                    printLog(TAG, "serviceException.rawMessage:${serviceException.rawMessage}")
                }
            }
        })

        // This runs right after the request is queued, before the upload finishes.
        if (task != null) {
            printLog("PutObject", "UploadSuccess,take result:$task")
        };
    }

    /**
     * Reads the whole object into one byte array before writing it to path, so memory use grows
     * with the object size. downloadBigFile streams instead.
     */
    fun downLoadFile(context: Context,key: String, bucketName: String, downloadListener: AliOSSDownloadListener,path:String) {
        if (oss == null) {
            downloadListener.onFailure("-100", "oss is null")
            return
        }
        printLog("GetObjectRequest", "start download")
        val get = GetObjectRequest(bucketName, key)
        // Progress counts the bytes the SDK reports as received, before the file is written.
        get.setProgressListener(OSSProgressCallback<GetObjectRequest> { _, currentSize, totalSize ->
            downloadListener.let {
                it.onDownLoadProcess(currentSize, totalSize)
            }
        })

        oss?.asyncGetObject(get, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                val serverIn = result.objectContent
                // Sizes the buffer from the Content-Length the service returns, so the read loop
                // knows exactly how many bytes to expect.
                val byteSize = result.contentLength.toInt()
                val data = ByteArray(size = byteSize)
                printLog(AliOSSManager.javaClass.name, "download success,size:$byteSize")
                var count = 0
                try {
                    serverIn.use {
                        // A single read may return fewer bytes than asked for. With 5000 bytes
                        // expected, a first read of 2048 leaves count at 2048, and the next read
                        // asks for 2952 at that offset.
                        while (count < byteSize) {
                            val length = serverIn.read(data, count, byteSize - count)
                            // A stream that ends before Content-Length bytes arrive is turned into
                            // an IOException. The catch below then reports it as a failure instead
                            // of writing a truncated file.
                            if (length == -1) throw IOException("Unexpected end of stream")
                            count += length
                        }
                    }
                    // Writing starts only after the full body is in memory, and FileOutputStream
                    // replaces any existing file at path.
                    FileOutputStream(path).use { fos ->
                        fos.write(data)
                        fos.flush()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Local read and write errors use code "-1", which keeps them apart from SDK
                    // and service failures ("-100" or a service code). The full stack trace is
                    // passed as the message.
                    downloadListener.onFailure("-1", Log.getStackTraceString(e))
                    return
                }

                // Reached only when both the read and the write finished without an IOException.
                downloadListener.let { it.onDownloadSuccess(request, result) }
            }

            override fun onFailure(request: GetObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // Uses the same code and message fallback as the upload failure path.
                downloadListener.onFailure(serviceException?.errorCode ?: "-100",
                        serviceException?.rawMessage ?: clientExcepion?.message ?: "null")
                clientExcepion?.printStackTrace()
                if (serviceException != null) {
                    printLog("ErrorCode", serviceException.errorCode)
                    printLog("RequestId", serviceException.requestId)
                    printLog("HostId", serviceException.hostId)
                    printLog("RawMessage", serviceException.rawMessage)
                }
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    printLog("AliOSSManager", "clientExcepion message:${clientExcepion.message}")
                }
            }
        })
    }

    const val TAG = "AliOSSManager"

    /**
     * Closes without letting an IOException escape, so cleanup in a finally block cannot hide the
     * outcome already reported.
     */
    private fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Works like downLoadFile but can ask the service to convert the image before sending it.
     */
    fun downloadImage(context: Context, key: String, bucketName: String,suffix:String,
                      downloadListener: AliOSSDownloadListener,path:String) {
        if (oss == null) {
            downloadListener.onFailure("-100", "oss is null")
            return
        }
        printLog("GetObjectRequest", "start download")
        val get = GetObjectRequest(bucketName, key)
        // With an empty suffix no processing parameter is set, and the object comes back
        // unchanged.
        if (!TextUtils.isEmpty(suffix)){
            // Uses OSS image processing to convert the image on the server. A suffix of "png"
            // gives the parameter "image/format,png", so the bytes written to path are already in
            // that format.
            get.setxOssProcess("image/format,${suffix}")
        }
        get.setProgressListener(OSSProgressCallback<GetObjectRequest> { _, currentSize, totalSize ->
            downloadListener.let { it.onDownLoadProcess(currentSize, totalSize) }
        })

        oss?.asyncGetObject(get, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                val serverIn = result.objectContent

                // The length is that of the converted image the service sends back, not of the
                // stored object.
                val byteSize = result.contentLength.toInt()
                    val data = ByteArray(size = byteSize)
                    printLog(TAG, "download success,size:$byteSize")
                    var count = 0
                    try {
                        serverIn.use {
                            while (count < byteSize) {
                                val length = serverIn.read(data, count, byteSize - count)
                                if (length == -1) throw IOException("Unexpected end of stream")
                                count += length
                            }
                        }
                        FileOutputStream(path).use { fos ->
                            fos.write(data)
                            fos.flush()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // A local read or write error is reported with code "-1", as in
                        // downLoadFile.
                        downloadListener.onFailure("-1", Log.getStackTraceString(e))
                        return
                    }

                downloadListener.let { it.onDownloadSuccess(request, result) }
            }

            override fun onFailure(request: GetObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // Uses the same code and message fallback as the other failure callbacks.
                downloadListener.onFailure(serviceException?.errorCode ?: "-100",
                        serviceException?.rawMessage ?: clientExcepion?.message ?: "null")
                clientExcepion?.printStackTrace()
                if (serviceException != null) {
                    printLog("AliOSSManagerErrorCode", serviceException.errorCode)
                    printLog("AliOSSManagerRequestId", serviceException.requestId)
                    printLog("AliOSSManagerHostId", serviceException.hostId)
                    printLog("AliOSSManagerRawMessage", serviceException.rawMessage)
                }
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    printLog(TAG, "clientExcepion message:${clientExcepion.message}")
                }
            }
        })
    }

    /**
     * Streams the body to path in chunks, so memory use stays at one buffer whatever the object
     * size.
     */
    fun downloadBigFile(context: Context, key: String, bucketName: String,
                        downloadListener: AliOSSDownloadListener,path: String) {
        if (oss == null) {
            downloadListener.onFailure("-100", "oss is null")
            return
        }
        printLog("GetObjectRequest", "start download big file")
        val get = GetObjectRequest(bucketName, key)
        get.setProgressListener(OSSProgressCallback<GetObjectRequest> { _, currentSize, totalSize ->
            downloadListener.let {
                it.onDownLoadProcess(currentSize, totalSize)
            }
            printLog("GetObjectRequest", "big currentSize: $currentSize totalSize: $totalSize")
        })

        oss?.asyncGetObject(get, object : OSSCompletedCallback<GetObjectRequest, GetObjectResult> {
            override fun onSuccess(request: GetObjectRequest, result: GetObjectResult) {
                val serverIn = result.objectContent

                // Each read pulls at most 2048 bytes, and only the count actually read is written.
                val bytes  = ByteArray(2048)

                val fos = FileOutputStream(path)
                try {
                    // Loops until read returns -1 at end of stream. An object of 5000 bytes is
                    // written as chunks of 2048, 2048 and 904.
                    while (true) {
                        val read = serverIn?.read(bytes)
                        if (read == -1) {
                            break
                        } else {
                            fos.write(bytes, 0, read ?: 0)
                        }
                    }
                    // The success listener is called only after the file is flushed and closed. A
                    // caller that opens path from that callback therefore sees the complete file.
                    fos.flush()
                    fos.close()
                    downloadListener.let { it.onDownloadSuccess(request, result) }

                } catch (e: IOException) {
                    // A read or write error is reported with code "-1". The file at path may then
                    // hold only the bytes written before the error.
                    e.printStackTrace()
                    downloadListener.onFailure("-1", Log.getStackTraceString(e))
                } finally {
                    // Runs on both paths. After the explicit close above, closing the stream again
                    // has no effect.
                    closeQuietly(fos)
                    closeQuietly(serverIn)
                }
            }

            override fun onFailure(request: GetObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // Uses the same code and message fallback as the other downloads. This failure
                // path logs only service details, not the client exception message.
                downloadListener.onFailure(serviceException?.errorCode ?: "-100",
                        serviceException?.rawMessage ?: clientExcepion?.message ?: "null")
                clientExcepion?.printStackTrace()
                if (serviceException != null) {
                    printLog("ErrorCode", serviceException.errorCode)
                    printLog("RequestId", serviceException.requestId)
                    printLog("HostId", serviceException.hostId)
                    printLog("RawMessage", serviceException.rawMessage)
                }
            }
        })
    }
}
