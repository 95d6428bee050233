/*
 * Sends debug and error messages to the Android log under one fixed tag.
 */
package com.belderix.bta.aep.util

import android.util.Log

object MyLogUtil {

    const val tag = "CookingLog"

    fun d(msg: String) {
        Log.d(tag, msg)
    }

    fun e(msg: String) {
        Log.e(tag, msg)
    }
}
