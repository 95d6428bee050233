/*
 * Empties the plain onFail so implementers handle failures through the data-carrying overload.
 */
package com.belderix.bta.base

interface FailWithDataCallback<T> : DataCallBack<T> {

    override fun onFail(code: Int, msg: String?) {
    }

    fun onFail(code: Int, msg: String?, data: T?)
}
