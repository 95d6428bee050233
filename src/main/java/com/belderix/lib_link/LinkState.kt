/*
 * Exposes LinkStatusManager's provisioning, key-binding and Wi-Fi-binding LiveData. It clears them
 * with postValue(null), which applies asynchronously on the main thread.
 */
package com.belderix.lib_link

import com.ixlaren.lib_link_internal.LinkStatusManager

object LinkState {

    /*开启mesh配网后的配网状态查询*/
    val provisionStatuLiveData = LinkStatusManager.provisionStatusLiveData


    /**
     * Reassigning this var changes only LinkState's reference, not LinkStatusManager's.
     */
    var bindKeyResult = LinkStatusManager.bindKeyResult


    var bindWifiSuccess = LinkStatusManager.bindWifiSuccess

    /**
     * 重置所有状态
     */
    fun resetAll(){
        provisionStatuLiveData.postValue(null)
        bindKeyResult.postValue(null)
        bindWifiSuccess.postValue(null)
    }
    /**
     * 重置mesh配网和添加删除节点的状态
     */
    fun reset(){
        provisionStatuLiveData.postValue(null)
        bindKeyResult.postValue(null)
    }
}
