/*
 * Shared LiveData holders for provisioning, key-binding and Wi-Fi binding status, observed across
 * the module.
 */
package com.ixlaren.lib_link_internal

import androidx.lifecycle.MutableLiveData

object LinkStatusManager {
    val provisionStatusLiveData = MutableLiveData<Int>()

    var bindKeyResult = MutableLiveData<Int>()
    var bindWifiSuccess = MutableLiveData<Boolean>()
}
