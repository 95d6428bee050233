/*
 * Pairs the view and presenter for the home screen's virtual button list. Both extend the shared
 * home device contract, so delete and rename results reach the view through the base view methods.
 */
package com.belderix.bta.page.device.home.virtualbtn

import com.belderix.bta.page.device.home.device.HomeDeviceContract

import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean

class UserHomeVirtualBtnContract {
    interface View : HomeDeviceContract.View {
        fun loadVirtualBtnList(datas: List<VirtualBtnBean>)
        fun updateVirtualBtnItem(viewPosition: Int)
        fun onMoreDataLoaded()
        fun virtualBtnClosed()
        fun virtualBtnOpened()
    }

    /**
     * Each action is asynchronous, and its result arrives later through a View method.
     */
    interface Presenter : HomeDeviceContract.Presenter<View> {
        fun getVirtualBtnList()
        fun deleteVirtualBtn(deviceList: List<VirtualBtnBean>)
        fun rename(virtualBtnBean: VirtualBtnBean)
    }
}
