/*
 * Result hook telling the caller whether querying the home succeeded or failed.
 */
package com.belderix.bta.page.device.home

interface UserHomeCallback {
    fun queryHomeSuccess()
    fun queryHomeFailed()
}
