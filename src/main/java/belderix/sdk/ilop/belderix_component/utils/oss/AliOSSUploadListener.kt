/*
 * Callbacks of an OSS upload: current and total size for progress, request and result on success,
 * code and message on failure.
 */
package belderix.sdk.ilop.belderix_component.utils.oss

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

interface AliOSSUploadListener {
    fun onUploadProcess(currentSize: Long, totalSize: Long)

    fun onUploadSuccess(request: PutObjectRequest, result: PutObjectResult)

    fun onFailure(code: String, message: String)
}
