package com.belderix.bta.pdf_viewer

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Response
import java.io.IOException

/**
 * Result of an Okhttp request: success gets the final URL (after redirects), errMessage the
 * failure.
 */
abstract class OkhttpCallBack : Callback {

    abstract fun success(url: HttpUrl?)

    abstract fun errMessage(errMsg: String)

    override fun onFailure(call: Call, e: IOException) {
        errMessage(e.message ?: e.toString())
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            if (it.isSuccessful) success(it.request().url()) else errMessage(it.code().toString())
        }
    }
}
