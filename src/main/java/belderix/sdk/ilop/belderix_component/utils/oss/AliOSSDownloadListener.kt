/*
 * Callbacks of an OSS download: current and total size for progress, request and result on
 * success, code and message on failure.
 */
package belderix.sdk.ilop.belderix_component.utils.oss

import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult

interface AliOSSDownloadListener {
    fun onDownLoadProcess(currentSize: Long, totalSize: Long)

    fun onDownloadSuccess(request: GetObjectRequest, result: GetObjectResult)

    fun onFailure(code: String, message: String)
}
