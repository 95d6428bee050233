/*
 * Callback that receives an activity result: request code, result code, returned Intent.
 */
package com.belderix.bta.widget.upload.photo

import android.content.Intent

interface IOnResultListener {
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
}
