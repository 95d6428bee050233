/*
 * Loads the room list for the current home, whose id comes from `MXPreference`, through
 * `RoomManagerModel` and publishes it in `homeRoomDatas`. On success with `total` above 0, the
 * `data` field is parsed into `RoomData` objects. Otherwise an empty list is published. A failed
 * request posts null, so observers can tell failure apart from a home with no rooms. `postValue`
 * is used so the callback can publish from any thread.
 */
package com.belderix.bta.page.device.room.manager.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.page.device.room.data.RoomData
import com.belderix.bta.page.device.room.model.RoomManagerModel
import belderix.sdk.ilop.belderix_component.utils.MXPreference

class GroupRoomManagerViewModel(application: Application) :
    AndroidViewModel(application) {

    val homeRoomDatas = MutableLiveData<List<RoomData>>()

    /**
     * 根据家庭id查找房间列表
     */
    fun findRoomDataByHomeId() {
        val homeId = MXPreference.getCurrentHomeId()
        RoomManagerModel.getInstance()
            .getRoomListInfo(homeId, object : ApiDataCallBack<Any>() {
                override fun onSuccess(result: Any?) {
                    if (result != null) {
                        // A non-null result is assumed to be a fastjson `JSONObject`; any other
                        // type would fail this cast.
                        val jsonObject = result as JSONObject
                        val total = jsonObject.getInteger("total")
                        if (total > 0) {
                            val listStr = jsonObject["data"]
                            // `data` is turned back into JSON text and parsed as a `RoomData`
                            // array. A null parse result is replaced by an empty list.
                            var list = JSONObject.parseArray(
                                listStr.toString(),
                                RoomData::class.java
                            )
                            if (list == null) {
                                list = ArrayList()
                            }
                            homeRoomDatas.postValue(list)
                        } else {
                            homeRoomDatas.postValue(ArrayList())
                        }
                    } else {
                        homeRoomDatas.postValue(ArrayList())
                    }
                }

                override fun onFail(code: Int, errMsg: String?) {
                    homeRoomDatas.postValue(null)
                }
            })
    }
}
