/*
 * Tracks the user's homes and the selected home, keeps both in memory and in a local cache keyed
 * by the logged-in user id, and drives child presenters for weather, scenes and rooms. A refresh
 * runs selectHomeQuery, then homeListQuery, which picks the current home and starts weather, scene
 * and room loading. Room loading is a chain: virtual-button check, then shared-device check, then
 * device-group load, then the room presenter's roomListQuery. Three load flags are cleared at the
 * start of a refresh and set by child callbacks, and stopViewRefreshing ends the refresh only when
 * all three are true. The companion holds process-wide mesh Bluetooth state: proxy connection,
 * device-status subscription and a 5-second heartbeat timer that reports silent devices as
 * offline.
 */
package com.belderix.bta.page.device.home

import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.alibaba.sdk.android.openaccount.OpenAccountService
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.aliyun.alink.linksdk.tools.ALog
import com.aliyun.alink.linksdk.tools.ThreadTools
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.google.gson.Gson
import com.belderix.bta.ILog
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.component.find.DeviceFindBusiness
import com.belderix.bta.data.model.SceneEventMessage
import com.belderix.bta.event.MeshMessageEvent
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.MeshDeviceNodeStatusBean
import com.belderix.bta.page.device.home.data.HomeData
import com.belderix.bta.page.device.home.device.HomeDeviceModel
import com.belderix.bta.page.device.home.model.HomeManagerModel
import com.belderix.bta.page.device.home.room.HomeRoomContract
import com.belderix.bta.page.device.home.scene.HomeSceneContract
import com.belderix.bta.page.device.home.weather.HomeWeatherContract
import com.belderix.bta.page.device.room.data.RoomData
import com.belderix.bta.utils.BreezeHelper
import com.belderix.bta.utils.LocationUtil
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import qk.sdk.mesh.meshsdk.callback.IDeviceMessageCallBack
import qk.sdk.mesh.meshsdk.callback.MapCallback
import qk.sdk.mesh.meshsdk.util.LogUtil
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * 首页家管理
 */
class UserHomePresenter : UserHomeContract.Presenter {
    /**
     * Held weakly, so every view call goes through view?.get() and is skipped once the reference
     * is cleared by detachView.
     */
    private var view: WeakReference<UserHomeContract.View>? = null
    /**
     * Entries are edited in place by the name, location, add and delete methods, so userSelectHome
     * is normally one of these same objects.
     */
    private var userHomeList: MutableList<HomeData>? = null
    /**
     * Set from the server list, from the local cache after a failed query, or by userHomeChange;
     * null means no home is known yet.
     */
    private var userSelectHome: HomeData? = null
    private var mDeviceFindBusiness: DeviceFindBusiness? = null
    /**
     * sceneLoadOver, weatherLoadOver and roomLoadOver are cleared by statusReset, set by the
     * upData*LoadStatus callbacks and read together in stopViewRefreshing.
     */
    private var sceneLoadOver = false
    private var weatherLoadOver = false
    /**
     * Rebuilt by loadTabs in a fixed order: all-devices tab, optional virtual-button tab, optional
     * shared-device tab, then the real rooms.
     */
    private var tabList: MutableList<RoomData>? = null
    private var roomLoadOver = false
    private var mIsEdit = false

    /**
     * Both flags are read by loadTabs to decide the extra tabs. They are set earlier in the room
     * chain, before roomListQuery runs.
     */
    private var existedVirtualBtns = false
    private var existedSharedDevices = false
    /**
     * Registered by addRoomPresenter; loadGroups calls its roomListQuery at the end of the room
     * chain.
     */
    private var homeRoomPresenter: HomeRoomContract.Presenter? = null

    /**
     * Each call to the scene and weather presenters is null-checked, so a missing child presenter
     * only skips that part of a refresh.
     */
    private var homeScenePresenter: HomeSceneContract.Presenter? = null

    private var homeWeatherPresenter: HomeWeatherContract.Presenter? = null
    /**
     * Only one listener is kept; addCallback replaces any earlier one.
     */
    private var userHomeCallback: UserHomeCallback? = null


    /**
     * Flags are cleared first, so the refresh indicator waits for fresh weather, scene and room
     * results instead of stale true values.
     */
    override fun selectHomeQuery() {
        statusReset()
        homeListQuery()
    }

    /**
     * 天气，场景，房间接口加载状态重置
     */
    private fun statusReset() {
        weatherLoadOver = false
        sceneLoadOver = false
        roomLoadOver = false
    }

    /**
     * 天气，场景，房间接口加载状态成功
     */
    private fun statusToTrue() {
        // Used when no child query will run (no homes), so stopViewRefreshing's all-true check can
        // pass.
        weatherLoadOver = true
        sceneLoadOver = true
        roomLoadOver = true
    }

    override fun hasUserHomeSelect(): Boolean {
        // A home picked as a fallback (list index 0 because none was flagged) returns false here
        // until homeListCurrentHomeReset flags it through userHomeChange.
        return userSelectHome != null && userSelectHome!!.isCurrentHome
    }

    /**
     * 获取用户id
     *
     * @return id
     */
    private fun getHomeUserId(): String {
        // If the account service or its session is null, the initial value is returned unchanged.
        var uid = ""
        if (OpenAccountSDK.getService(OpenAccountService::class.java) != null) {
            if (OpenAccountSDK.getService(OpenAccountService::class.java).session != null)
                uid = OpenAccountSDK.getService(OpenAccountService::class.java).session.userId
        }
        return uid
    }

    /**
     * 查询家列表
     */
    override fun homeListQuery() {
        HomeManagerModel.getInstance().getHomeListData(object : ApiDataCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                if (null != data) {
                    // The response's "data" field is turned back into text and reparsed by
                    // fastjson as a HomeData list.
                    val homeLoadData = JSON.parseArray("${(data as JSONObject)["data"]}", HomeData::class.java)

                    if (homeLoadData != null && homeLoadData.size > 0) {
                        //判断服务器原回传过来的是否有当前家如果没有默认第一个当前家
                        var isSelectHome = false
                        // The first flagged entry wins. For example, [A, B(current), C(current)]
                        // selects B; with no flagged entry, index 0 is used.
                        for (item in homeLoadData) {
                            //判是否有局当前家
                            if (item.isCurrentHome) {
                                userSelectHome = item
                                isSelectHome = true
                                break
                            }
                        }
                        if (!isSelectHome) {
                            userSelectHome = homeLoadData[0]
                        }

                        // Both cached entries are written only when logged in with a live session,
                        // and the session's user id is their key.
                        userHomeList = homeLoadData

                        //是否登入成功
                        if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null && OpenAccountSDK.getService(
                                OpenAccountService::class.java
                            ).session != null
                        ) {
                            //当前家缓存本地
                            HomeCachImp.getHomeCachImp()
                                .saveOrUpDataUserSelectHome(
                                    OpenAccountSDK.getService(OpenAccountService::class.java).session.userId,
                                    userSelectHome
                                )
                            //家列表缓存本地
                            HomeCachImp.getHomeCachImp().saveOrUpDataUserHomeList(
                                OpenAccountSDK.getService(OpenAccountService::class.java).session.userId,
                                userHomeList
                            )
                        }
                        // Switches the mesh network key and the stored current home id before the
                        // child queries; loadGroups later reads that stored home id.
                        saveHomeId(userSelectHome)
                        ThreadTools.runOnUiThread { view?.get()?.showHome(userSelectHome) }
                        // Weather is queried by location id, while scenes and rooms use the home
                        // id. The room call starts the virtual-button, shared-device and group
                        // chain.
                        if (userSelectHome != null) {
                            userHomeWeatherQuery(userSelectHome!!.getLocationId())
                            userHomeSceneListQuery(userSelectHome!!.getHomeId())
                            userHomeRoomListQuery(userSelectHome!!.getHomeId())
                        }
                    } else { //无家列表状态，所有状态显示成功
                        ALog.d("UserHomePresenter", "无家列表")
                        // No child query runs for an empty list, so all flags are forced true and
                        // the refresh is stopped directly.
                        statusToTrue()
                        view?.get()?.stopRefreshing()
                        view?.get()?.showNoHomeList()
                    }

                    // The listener hears success even when the list was empty.
                    if (userHomeCallback != null) {
                        userHomeCallback!!.queryHomeSuccess()
                    }
                } else {
                    ALog.d("UserHomePresenter", "无家列表 data=null")
                    // Null data is passed on as code 0, which shows the generic network-exception
                    // text in onFail.
                    onFail(0, null)
                }
            }

            // On failure, a home already selected from an earlier query is reloaded so the screen
            // keeps showing its weather, scenes and rooms.
            override fun onFail(code: Int, msg: String?) {
                if (userHomeCallback != null) {
                    userHomeCallback!!.queryHomeFailed()
                }
                //首页网络异常切换首页显示请求成功家天气列表场景列表
                if (userSelectHome != null) {
                    //获取天气列表并显示
                    userHomeWeatherQuery(userSelectHome!!.getLocationId())
                    //获取场景列表并显示
                    userHomeSceneListQuery(userSelectHome!!.getHomeId())
                    //获取房间列表并显示
                    userHomeRoomListQuery(userSelectHome!!.getHomeId())
                } else {
                    // With no home in memory, loads are marked done, weather shows its no-location
                    // state and scenes are reset before the cache is tried.
                    statusToTrue()
                    if (homeWeatherPresenter != null) {
                        ThreadTools.runOnUiThread { homeWeatherPresenter!!.showLocationNotWeather() }
                    }
                    if (homeScenePresenter != null) {
                        homeScenePresenter!!.homeSceneReset()
                    } //没有家展示为没有场景
                    if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null && OpenAccountSDK.getService(
                            OpenAccountService::class.java
                        ).session != null
                    ) {
                        // Cached selection for this user; it may still be null, in which case
                        // nothing further is shown.
                        userSelectHome = HomeCachImp.getHomeCachImp()
                            .userSelectHomeGet(OpenAccountSDK.getService(OpenAccountService::class.java).session.userId)
                        if (userSelectHome != null && view?.get() != null) {
                            ThreadTools.runOnUiThread { view?.get()?.showHome(userSelectHome) }
                        }
                    }
                    if (userSelectHome != null) {
                        // Only the room chain starts for a cached home; weather and scenes stay in
                        // the reset state set just above.
                        userHasVirtualBtn(userSelectHome!!.getHomeId())
                    }
                }

                // Code 0 (including the null-data path) shows the localized network-exception
                // string; any other code shows the server's message.
                if (code != 0) {
                    if (view?.get() != null) {
                        ThreadTools.runOnUiThread {
                            view?.get()?.showToast(msg)
                            view?.get()?.stopRefreshing()
                        }
                    }
                } else {
                    if (view?.get() != null) {
                        ThreadTools.runOnUiThread {
                            view?.get()?.showToast(
                                AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception)
                            )
                            view?.get()?.stopRefreshing()
                        }
                    }
                }
            }
        })
    }

    /**
     * 保存home Id
     */
    private fun saveHomeId(homeData: HomeData?) {
        homeData?.apply {
            // The key lookup uses this home's id, so a home with no stored key passes whatever
            // getNetKeyByHome returns for it.
            MeshSDK.setCurrentNetworkKey(MXPreference.getNetKeyByHome(this.homeId))
            MXPreference.setCurrentHomeId(this.homeId)
        }
    }

    /**
     * 获取当前家
     *
     * @return 选中的家没有为null
     */
    override fun homeselectGet(): HomeData? {
        // The cached fallback is returned but not stored back into userSelectHome.
        var mUserSelectHome = userSelectHome
        if (mUserSelectHome == null) {
            if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null && OpenAccountSDK.getService(
                    OpenAccountService::class.java
                ).session != null
            ) {
                mUserSelectHome = HomeCachImp.getHomeCachImp()
                    .userSelectHomeGet(OpenAccountSDK.getService(OpenAccountService::class.java).session.userId)
            }
        }
        return mUserSelectHome
    }

    /**
     * 获取家列表
     *
     * @return 家列表
     */
    override fun homeListGet(): MutableList<HomeData>? {
        // Returns the live list, so callers see later edits made here.
        return userHomeList
    }

    /**
     * 更新家名字
     *
     * @param homeID 家ID
     * @param name   家名字
     */
    override fun homeUpDataForName(homeID: String, name: String) {
        // Only the first matching entry is renamed; the view is redrawn only when that entry is
        // the selected home.
        userHomeList?.let {
            for (entity in it) {
                if (entity.getHomeId() == homeID) {
                    entity.setName(name)
                    if (homeID == userSelectHome?.getHomeId()) {
                        userSelectHome = entity
                        view?.get()?.showHome(userSelectHome)
                    }
                    return
                }
            }
        }

    }

    /**
     * 家位置信息更新
     */
    override fun homeUpDataForLocation(homeId: String, locationId: String) {
        // After changing the selected home's location id, weather is queried again with the new
        // id; other homes are only updated in memory.
        userHomeList?.let {
            for (entity in it) {
                if (entity.getHomeId() == homeId) {
                    entity.setLocationId(locationId)
                    if (homeId == userSelectHome?.getHomeId()) {
                        userSelectHome = entity
                        if (homeWeatherPresenter != null) {
                            homeWeatherPresenter!!.homeWeatherQuery(userSelectHome!!.getLocationId())
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * 添加家
     *
     * @param homeId   家ID
     * @param homeName 家名字
     */
    override fun homeUpDataForAdd(homeId: String, homeName: String) {
        // The list is created lazily. The new entry has only id and name set here and becomes the
        // selected home at once through userHomeChange.
        if (userHomeList == null) {
            userHomeList = ArrayList()
        }
        val home = HomeData()
        home.setHomeId(homeId)
        home.setName(homeName)
        userHomeList!!.add(home)
        userHomeChange(home)
    }

    /**
     * 删除家
     *
     * @param homeId 家ID
     */
    override fun homeUpDataForDel(homeId: String) {
        // 删除家 但是如果是默认家也要默认显示另外一个家
        //从列表中删除
        val iterator = userHomeList!!.iterator()
        // Only the first entry with a matching id is removed.
        while (iterator.hasNext()) {
            val temp = iterator.next()
            if (temp.getHomeId() == homeId) {
                iterator.remove()
                break
            }
        }
        //判读如果删除的家是当前家要默认显示第一个家
        if (userSelectHome!!.getHomeId() == homeId) {
            // Deleting the last home clears the selection and shows the empty state, without
            // touching the load flags.
            if (userHomeList!!.isEmpty()) {
                userSelectHome = null
                view?.get()?.showNoHomeList()
                return
            }
            // Example: list [A, B, C] with B current; deleting B leaves [A, C] and A becomes
            // current through userHomeChange.
            val indexHome = userHomeList!![0]
            userSelectHome = indexHome
            userHomeChange(indexHome)
        }
    }

    override fun starDeviceFind() {
        // The scan covers four discovery types: cloud enrollee, soft AP, local online and BLE
        // enrollee devices. When mDeviceFindBusiness is null, nothing is started.
        val find = EnumSet.of(
            DiscoveryType.CLOUD_ENROLLEE_DEVICE,
            DiscoveryType.SOFT_AP_DEVICE,
            DiscoveryType.LOCAL_ONLINE_DEVICE,
            DiscoveryType.BLE_ENROLLEE_DEVICE
        )
        mDeviceFindBusiness?.startOtherDeviceScan(AApplication.getInstance(), find)
    }

    override fun stopDeviceFind() {
        mDeviceFindBusiness?.stopScan(AApplication.getInstance())
    }

    fun addCallback(userHomeCallback: UserHomeCallback) {
        this.userHomeCallback = userHomeCallback
    }

    /**
     * 重置家列表默认家
     *
     * @param homeID 修改的家ID
     */
    private fun homeListCurrentHomeReset(homeID: String) {
        // Example: homes [h1, h2, h3] with homeID h2 give flags false, true, false.
        if (userHomeList != null && userHomeList!!.size > 0) {
            for (homeData in userHomeList!!) {
                // Every entry's flag is rewritten in this pass, so homes whose id is not
                // homeID lose the flag.
                homeData.isCurrentHome = homeData.getHomeId() == homeID
            }
        }
    }

    /**
     * 切换家home id
     *
     * @param homeData 新的home id
     */
    override fun userHomeChange(homeData: HomeData) {
        //修改家列表当前家
        homeListCurrentHomeReset(homeData.getHomeId())
        //修改内存保存的当前家
        userSelectHome = homeData
        //修改本地保存的当前家
        if (HttpHelper.isLogin() && OpenAccountSDK.getService(OpenAccountService::class.java) != null && OpenAccountSDK.getService(
                OpenAccountService::class.java
            ).session != null
        ) {
            // The cache is updated only when logged in with a session, the same rule homeListQuery
            // uses.
            HomeCachImp.getHomeCachImp()
                .saveOrUpDataUserSelectHome(
                    OpenAccountSDK.getService(OpenAccountService::class.java).session.userId,
                    userSelectHome
                )
        }
        // Flags are cleared before userHomeReset, which clears scene and weather again only when
        // those presenters exist and redraws the home header.
        statusReset()
        userHomeReset()
        userSelectHome?.apply {
            // Tells the server about the new selection; the result is only logged, so a failure
            // leaves the local switch in place.
            userProfileUpdate(this.homeId)
            userHomeWeatherQuery(this.locationId)
            // Scenes are refreshed here by an EventBus message, not through
            // homeScenePresenter.homeSceneQuery as in homeListQuery.
            sendUpDateScene()
            userHomeRoomListQuery(this.homeId)
        }
    }

    /**
     * 发送场景更新消息
     */
    private fun sendUpDateScene() {

        val sceneEventMessage = SceneEventMessage()
        // Posted on the default EventBus with type "update", message "edit scene" and no subType.
        sceneEventMessage.type = "update"
        sceneEventMessage.message = "edit scene"
        sceneEventMessage.subType = null
        EventBus.getDefault().post(sceneEventMessage)
    }


    override fun userProfileUpdate(homeId: String) {
        HomeManagerModel.getInstance().userProfileUpdate(homeId, object : ApiDataCallBack<Any>() {
            override fun onSuccess(data: Any?) {
                ILog.d("UserHomePresenter", "家切换成功")
            }

            override fun onFail(code: Int, msg: String) {
                ILog.d("UserHomePresenter", "家切换失败")
            }
        })
    }

    /**
     * Does nothing when no scene presenter is registered, and sceneLoadOver then stays at its last
     * value.
     */
    override fun userHomeSceneListQuery(homeId: String) {
        if (homeScenePresenter != null) {
            homeScenePresenter!!.homeSceneQuery(homeId)
        }
    }

    override fun userHomeWeatherQuery(locationId: String?) {
        if (homeWeatherPresenter != null) {
            homeWeatherPresenter!!.homeWeatherQuery(locationId)
        }
    }

    override fun upDataWeatherLoadStatus(status: Boolean) {
        // Each status setter stores its flag and rechecks all three; passing false keeps the
        // refresh indicator running.
        this.weatherLoadOver = status
        ALog.d("UserHomePresenter", "weatherLoadOver=$weatherLoadOver")
        stopViewRefreshing()
    }

    override fun upDataSceneLoadStatus(status: Boolean) {
        this.sceneLoadOver = status
        ALog.d("UserHomePresenter", "upDataSceneLoadStatus=$sceneLoadOver")
        stopViewRefreshing()
    }

    override fun userHomeRoomListQuery(homeId: String) {
        // Room loading does not query rooms directly; it starts the virtual-button check, which
        // leads through shared devices and groups to roomListQuery.
        userHasVirtualBtn(homeId)
    }

    override fun upDateRoomLoadStatus(status: Boolean) {
        this.roomLoadOver = status
        ALog.d("UserHomePresenter", "upDateRoomLoadStatus=$roomLoadOver")
        stopViewRefreshing()
    }

    override fun addRoomPresenter(presenter: HomeRoomContract.Presenter) {
        this.homeRoomPresenter = presenter
    }

    override fun loadTabs(roomList: List<RoomData>?) {
        // The same list object is cleared and reused, so a reference taken through tabsGet sees
        // the rebuilt tabs.
        if (tabList == null) {
            tabList = ArrayList()
        } else {
            if (tabList!!.size > 0) tabList!!.clear()
        }

        // Example: virtual buttons present, no shared devices, rooms [R1, R2] give tabs [ALL,
        // VIRTUAL, R1, R2].
        tabList!!.add(buildTabRoom(ALL_DEVICE_TAB_ROOM_ID))
        if (existedVirtualBtns) {
            tabList!!.add(buildTabRoom(VIRTUAL_BUTTON_TAB_ROOM_ID))
        }
        if (existedSharedDevices) {
            tabList!!.add(buildTabRoom(SHARE_DEVICE_TAB_ROOM_ID))
        }

        roomList?.let {
            if (!it.isEmpty())
                tabList!!.addAll(it)
        }

        view?.get()?.showTabs(tabList)
    }

    override fun tabsGet(): MutableList<RoomData>? {
        return tabList
    }

    override fun editStateGet(): Boolean {
        return mIsEdit
    }

    override fun upDataEditState(isEdit: Boolean) {
        mIsEdit = isEdit
    }

    /**
     * 是否有共享设备
     */
    override fun userHasShareDevice() {
        // Only the response's "total" and "data" fields are read. Shared devices count as present
        // when total is above zero and the array is non-empty.
        HomeDeviceModel.getInstance().userDevcieQuery(null, "SHARED", null, null, null, 1, 1,
                object : ApiDataCallBack<Any>() {
                    override fun onSuccess(data: Any?) {
                        if (null != data) {
                            val total = (data as JSONObject).getInteger("total")
                            val userDevices = data.getJSONArray("data")
                            existedSharedDevices = total.toInt() > 0 && null != userDevices && userDevices.size > 0
                            // Success and failure both continue to loadGroups, so the room chain
                            // still reaches roomListQuery.
                            loadGroups()
                        } else {
                            onFail(0, "")
                        }
                    }

                    override fun onFail(code: Int, msg: String) {
                        existedSharedDevices = false
                        loadGroups()
                    }
                })
    }

    /**
     * 加载Group
     */
    private fun loadGroups() {
        // The three shared maps are emptied before the request, so a failed request leaves them
        // empty rather than holding another home's groups.
        DeviceDataCenter.getInstance().groupNodeIotIdList.clear()
        DeviceDataCenter.getInstance().groupMasterNodeHashMap.clear()
        DeviceDataCenter.getInstance().groupHashMap.clear()

        // The home id comes from MXPreference, not userSelectHome, so it reflects the last
        // saveHomeId call.
        MXIlopHelper.findDeviceGroups(MXPreference.getCurrentHomeId(), object : ApiDataCallBack<List<MxDeviceGroup>>() {
            override fun onSuccess(data: List<MxDeviceGroup>?) {
                data?.let {
                    for (x in data) {
                        // Every node's iotid is recorded. Nodes with is_master equal to 1 also get
                        // their group's id, name and room copied onto them and are indexed by
                        // iotid.
                        for (y in x.nodes) {
                            DeviceDataCenter.getInstance().groupNodeIotIdList.add(y.iotid)
                            if (y.`is_master` == 1) {
                                y.groupId = x.group_id
                                y.groupName = x.name
                                y.groupRoomId = x.roomid
                                y.groupRoomName = x.room_name
                                DeviceDataCenter.getInstance().groupMasterNodeHashMap[y.iotid] = y
                            }
                        }
                        // Groups without a room id are filed under "defaultRoom", and their roomid
                        // is rewritten on the object. Example: G1(r1), G2(null), G3(r1) give {r1:
                        // [G1, G3], defaultRoom: [G2]}.
                        var key = x.roomid
                        if (key.isNullOrEmpty()) {
                            x.roomid = "defaultRoom"
                            key = "defaultRoom"
                        }
                        if (DeviceDataCenter.getInstance().groupHashMap.containsKey(key)) {
                            DeviceDataCenter.getInstance().groupHashMap[key]?.add(x)
                        } else {
                            val groups = arrayListOf<MxDeviceGroup>()
                            groups.add(x)
                            DeviceDataCenter.getInstance().groupHashMap[key] = groups
                        }
                    }
                }

                // The room query starts only after the group maps are filled.
                userSelectHome?.apply {
                    homeRoomPresenter?.roomListQuery(homeId)
                }

            }

            override fun onFail(code: Int, msg: String?) {
                //获取房间
                userSelectHome?.apply {
                    homeRoomPresenter?.roomListQuery(homeId)
                }
            }
        })
    }

    /**
     * 更新共享设备tab状态
     *
     * @param hasSharTab true 有
     */
    override fun upDataHasShareTab(hasSharTab: Boolean) {
        // Takes effect the next time loadTabs rebuilds the tabs.
        existedSharedDevices = hasSharTab
    }

    override fun checkSceneOffOnine(sceneId: String, position: Int) {
        if (homeScenePresenter != null) {
            homeScenePresenter!!.checkSceneOffOnine(sceneId, position)
        }
    }

    override fun updateHomeLocation(
        homeId: String?,
        locationId: String?,
        country: String?,
        province: String?,
        city: String?,
        district: String?,
        address: String?
    ) {
        // Local location and weather change only when the target is the selected home. The server
        // update is sent in every case, and its result is ignored.
        if (userSelectHome != null && userSelectHome!!.getHomeId() == homeId) {
            userSelectHome!!.setLocationId(locationId)
            //更新天气
            weatherLoadOver = false
            homeWeatherPresenter?.homeWeatherQuery(locationId)
        }
        HomeManagerModel.getInstance().updateHomeLocation(
            homeId,
            locationId,
            country,
            province,
            city,
            district,
            address,
            object : ApiDataCallBack<Any>() {
                override fun onSuccess(data: Any?) {
                }

                override fun onFail(code: Int, msg: String) {
                }

            })
    }

    override fun userHasVirtualBtn(homeId: String) {
        // When getService returns null, nothing runs and the chain stops before shared devices,
        // groups and rooms.
        HttpHelper.getService()?.getVirtualBtns(homeId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribeWith(object : BaseObserver<MXBaseListBean<VirtualBtnBean>>() {
                override fun onFinish(t: MXBaseListBean<VirtualBtnBean>) {
                    super.onFinish(t)
                    // True only for result code 0 with a non-empty list. The next step runs on the
                    // main thread because of ioToMain.
                    existedVirtualBtns = t.code == 0 && !t.data?.list.isNullOrEmpty()
                    userHasShareDevice()
                }
            })
    }

    /**
     * 构建tab房间
     *
     * @param roomID 房间ID
     * @return tab房间
     */
    private fun buildTabRoom(roomID: String): RoomData {
        val tabRoom = RoomData()
        tabRoom.setRoomId(roomID)
        return tabRoom
    }

    /**
     * 停止刷新
     */
    private fun stopViewRefreshing() {
        // Example: weather and rooms done but scenes still false leaves the indicator running
        // until upDataSceneLoadStatus(true).
        if (weatherLoadOver && sceneLoadOver && roomLoadOver) {
            view?.get()?.stopRefreshing()
        }
    }


    override fun userHomeReset() {
        // Each load flag is cleared only alongside the reset of its presenter.
        if (homeWeatherPresenter != null) {
            homeWeatherPresenter!!.homeWeatherReset()
            weatherLoadOver = false
        }
        if (homeScenePresenter != null) {
            homeScenePresenter!!.homeSceneReset()
            sceneLoadOver = false
        }

        view?.get()?.showHome(userSelectHome)
    }

    override fun addScenePresenter(presenter: HomeSceneContract.Presenter) {
        this.homeScenePresenter = presenter
    }

    override fun addWeatherPresenter(presenter: HomeWeatherContract.Presenter) {
        this.homeWeatherPresenter = presenter
    }

    /**
     * 执行场景
     *
     * @param sceneId 场景ID
     */
    override fun executeScene(sceneId: String, position: Int) {
        if (homeScenePresenter != null) {
            homeScenePresenter!!.executeScene(sceneId, position)
        }
    }


    override fun attachView(baseView: UserHomeContract.View) {
        view = WeakReference(baseView)
    }

    override fun detachView() {
        // The heartbeat timer is companion-level, so stopping it here stops it for the whole
        // process, not just this presenter.
        if (view != null && view!!.get() != null) {
            view!!.clear()
        }

        subscribeCallBack = null
        stopHeartBeatCheck()
    }

    override fun setNetworkKeyByHomeId(homeId: String) {

        // When no net key is stored for this home, it is fetched from the server. Otherwise the
        // stored key is reused right away.
        if (MXPreference.getNetKeyByHome(homeId).isEmpty()) {
            //house没有对应的netkey，重新获取
            Log.d(TAG, "===>-mesh-appkey 本地SP没有homeID:" + homeId + ",对应的netKey")
            // Without an HTTP service, it returns early and no mesh reload happens.
            val service = HttpHelper.getService() ?: return
            var meshNetwork = service.getMeshNetwork(homeId)
            if (meshNetwork != null) {

                meshNetwork.compose<MXBaseBean<GetMeshNetKey>>(SchedulerUtils.ioToMain<MXBaseBean<GetMeshNetKey>>()).subscribe(object : BaseObserver<MXBaseBean<GetMeshNetKey>>() {
                    override fun onFinish(arg: MXBaseBean<GetMeshNetKey>) {
                        super.onFinish(arg)
                        arg.data?.let {
                            //保存netkey
                            if (MeshSDK.createNetworkKey(it.network_key)) {
                                /**
                                 * 生成了新的netkey就重新生成appkey
                                 */
                                val appKey = MeshSDK.createApplicationKey(it.network_key.uppercase())
                                Log.d(TAG, "===>-mesh-appkey 创建新的netkey:" + it.network_key + ",以及对应的appKey:" + appKey)
                            } else {
                                Log.d(TAG, "===>-mesh-appkey 数据库中已找到networkKey，不创建appkey了")
                            }
                            reloadMesh(homeId, it.network_key)
                        }
                    }
                })
            }
        } else {
            reloadMesh(homeId, MXPreference.getNetKeyByHome(homeId))
        }
    }

    private fun reloadMesh(homeId: String, networkKey: String) {
        // Scanning and the current connection are stopped first, and the in-flight guard is
        // cleared so the reconnect in loadMesh is not refused.
        MeshSDK.stopScan()
        MeshSDK.disConnect()
        IS_IN_CONNECT = false

        //切换app下全局networkkey
        MeshSDK.setCurrentNetworkKey(networkKey)
        // The key is made global and bound to this home before reconnecting, because
        // connctDeviceAndGetStatus looks up the key for the stored current home.
        MXPreference.setNetKeyBindHome(homeId, networkKey)

        loadMesh()
    }

    override fun loadMesh() {
        // Reconnects using the checks and guard in connctDeviceAndGetStatus.
        connctDeviceAndGetStatus()
    }

    override fun initPresenter() {}

    override fun uninitPresenter() {

    }

    /**
     * Shared by all presenter instances, so mesh connection and heartbeat state are process-wide.
     */
    companion object {
        private const val TAG = "UserHomePresenter"
        const val ALL_DEVICE_TAB_ROOM_ID = "ALL_DEVICE_TAB_ROOM_ID"
        const val SHARE_DEVICE_TAB_ROOM_ID = "SHARE_DEVICE_TAB_ROOM_ID"
        const val VIRTUAL_BUTTON_TAB_ROOM_ID = "VIRTUAL_BUTTON_TAB_ROOM_ID"

        //mesh
        var IS_IN_CONNECT = false
        /**
         * A single timer; tryStartHeartBeatCheck does nothing while it exists.
         */
        private var mHeatBeatSubscription: Subscription? = null
        private var subscribeCallBack: MapCallback? = null
        var locationUtil = LocationUtil()
        /**
         * Records the receive time as the device's heartbeat. If a "0100" value is present, it is
         * stored in deviceSwitchMap. It then posts an Online status and a sticky event carrying
         * the whole map as JSON.
         */
        private fun parseMeshMessage(messageMap: HashMap<String, Any>) {
            messageMap["uuid"]?.apply {
                val uuid = this as String
                DeviceDataCenter.getInstance().deviceHeatBeatMap[uuid] = System.currentTimeMillis()
                var key0100: String? = null
                if (messageMap.containsKey("0100")) {
                    key0100 = messageMap["0100"] as String
                    DeviceDataCenter.getInstance().deviceSwitchMap[uuid] = key0100
                }
                EventBus.getDefault().post(MeshDeviceNodeStatusBean(uuid, "Online", key0100))
                // As a sticky post, EventBus keeps the latest MeshMessageEvent for subscribers
                // that register later.
                EventBus.getDefault().postSticky(MeshMessageEvent(uuid, Gson().toJson(messageMap)))
            }
        }

        @JvmStatic
        fun connctDeviceAndGetStatus() {
            // Connecting requires location enabled with permission, usable Bluetooth, no connect
            // already in flight, and a login; each failed check returns early.
            var locationpermission = locationUtil.isLocationEnabled(AApplication.getInstance()) && locationUtil.hasLocationPermission(AApplication.getInstance())
            if (!locationpermission) {
                Log.d(TAG, "===>-发现定位服务未打开,停止去连接");
                return
            }
            if (!BreezeHelper.getInstance().breezrIsEnable()) {
                Log.d(TAG, "===>-发现蓝牙不可用,停止去连接");
                return
            }
            if (IS_IN_CONNECT) {
                Log.d(TAG, "===>-发现正在连接，这次连接请求搁置");
                return
            }
            if (HttpHelper.isLogin()) {
                MeshSDK.isConnectedToProxy(object : BooleanCallback() {
                    override fun onResult(isConnected: Boolean) {
                        // A connect is attempted only when not already connected to a proxy.
                        if (!isConnected) {
                            Log.d(TAG, "===>-应用层开始连接蓝牙")
                            IS_IN_CONNECT = true
                            // The delayed reset frees the guard after 5 seconds even if neither
                            // connect callback arrives.
                            Handler().postDelayed({ IS_IN_CONNECT = false }, 5000)
                            // Login is checked again because the proxy check answers
                            // asynchronously.
                            if (HttpHelper.isLogin()) {
                                MeshSDK.connect(MXPreference.getNetKeyByHome(MXPreference.getCurrentHomeId()), object : MapCallback() {
                                    override fun onResult(hashMap: HashMap<String, Any>) {
                                        IS_IN_CONNECT = false
                                        // Each entry whose value equals 200 triggers the success
                                        // toast, the subscription and a status fetch, so two such
                                        // entries would trigger them twice.
                                        for ((key, value) in hashMap) {
                                            CommonUtil.printLog(TAG, "===>-mesh- 蓝牙连接结果 connect key:$key ,value:$value")
                                            if (value == 200) {
                                                if (HttpHelper.isLogin()) {
                                                    ToastUtils.showSingleToast(AApplication.getInstance().getResources().getString(R.string.bluetooth_connect_success), Toast.LENGTH_LONG)
                                                    subscribeMeshDevice()
                                                    MeshSDK.fetchAllDeviceStatus()
                                                }
                                            }
                                        }
                                    }

                                    override fun onError(msg: CallbackMsg) {
                                        super.onError(msg)
                                        // Errors clear the guard at once, so the next call can
                                        // retry without waiting out the 5-second reset.
                                        IS_IN_CONNECT = false
                                    }
                                })
                            }
                        }
                    }

                    override fun onError(msg: CallbackMsg) {
                        super.onError(msg)
                        IS_IN_CONNECT = false
                    }
                })
            }
        }

        @JvmStatic
        fun subscribeMeshDevice() {
            // The heartbeat timer is started before the already-subscribed check, so it runs even
            // when the subscription is skipped.
            tryStartHeartBeatCheck()
            Log.d(TAG, "===>-mesh- 开始 mesh订阅")
            if (MeshSDK.isSubscribeDeviceStatusSuccess()) {
                Log.e(TAG, "===>-mesh-已经mesh订阅，无需重复订阅")
                return
            }
            MeshSDK.subscribeDeviceStatus(object : IDeviceMessageCallBack {
                override fun onCommand(messageMap: HashMap<String, Any>) {

                    LogUtil.d(TAG, "===>-mesh- 订阅结果:$messageMap")
                    // Empty maps and maps without a "uuid" entry are ignored, so parseMeshMessage
                    // always has a device id.
                    if (messageMap.isEmpty()) {
                        Log.d(TAG, "===>-mesh- 订阅结果为空")
                        return
                    }

                    if (!messageMap.containsKey("uuid")) return
                    parseMeshMessage(messageMap)
                }
            })
        }

        fun stopHeartBeatCheck() {
            // Safe to call repeatedly; the field ends null, so a later tryStartHeartBeatCheck can
            // start a new timer.
            if (mHeatBeatSubscription != null) {
                mHeatBeatSubscription!!.unsubscribe()
            }
            mHeatBeatSubscription = null
        }

        private fun tryStartHeartBeatCheck() {
            if (mHeatBeatSubscription != null) {
                return
            }
            // The first tick runs immediately and then every 5000 ms on the computation scheduler.
            // A silent device is reported Offline on every tick until a new message refreshes its
            // time.
            mHeatBeatSubscription = rx.Observable.interval(0, 5 * 1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .subscribe {
                        for (uuid in DeviceDataCenter.getInstance().deviceHeatBeatMap.keys) {
                            var lastHeartBeatTime = DeviceDataCenter.getInstance().deviceHeatBeatMap[uuid] ?: 0L
                            // Example: a device last heard at time t is first reported offline on
                            // the first tick at or after t plus HEART_BEAT_CHECK_PERIOD.
                            if (System.currentTimeMillis() - lastHeartBeatTime >= DeviceDataCenter.HEART_BEAT_CHECK_PERIOD) {
                                Log.d(TAG, "===>-mesh-心跳超时，离线设备==uuid->" + uuid)
                                EventBus.getDefault().post(MeshDeviceNodeStatusBean(uuid, "Offline", null))
                            }
                        }
                    }
        }

        @JvmStatic
        fun notifyAllDeviceOffline() {
            for (uuid in DeviceDataCenter.getInstance().deviceHeatBeatMap.keys) {
                // A time of 0 makes every later heartbeat tick treat the device as timed out,
                // until a new mesh message updates its entry.
                DeviceDataCenter.getInstance().deviceHeatBeatMap[uuid] = 0
                EventBus.getDefault().post(MeshDeviceNodeStatusBean(uuid, "Offline", null))
            }
        }
    }
}
