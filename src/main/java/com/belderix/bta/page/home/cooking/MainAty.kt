/*
 * Hosts the main screen: a bottom navigation bar swaps four tab fragments, and the class reacts to
 * device messages, login and logout events, and Bluetooth mesh state. Device messages arrive
 * through the mobile channel listener registered in initAli. They become EventBus posts or direct
 * calls on the home fragment. Login and logout arrive as EventBus events and drive home loading,
 * product downloads and account clearing. On each resume while logged in, mesh setup runs on an IO
 * coroutine: it registers a Bluetooth listener, requests location and syncs local mesh nodes with
 * the server list. The avatar flow goes from album or camera to a clip page and then to
 * MineInfoVM, linked by request codes 9, 10 and 11.
 */
package com.belderix.bta.page.home.cooking

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belderix.bta.BaseActivity
import com.belderix.bta.R
import com.belderix.bta.aep.oa.OAUIInitHelper
import com.belderix.bta.aep.oa.page.cooking.LoginOneKeyVM
import com.belderix.bta.aep.util.MyLogUtil
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.NickNameEvent
import com.belderix.bta.bean.RefreshMyDeviceItem
import com.belderix.bta.event.AliUserInfoInvalidEvent
import com.belderix.bta.event.OAEventMessage
import com.belderix.bta.event.RefreshMyDeviceEvent
import com.belderix.bta.page.device.home.UserHomeCallback
import com.belderix.bta.page.device.home.UserHomePresenter
import com.belderix.bta.page.device.home.guide.presenter.HomeGuidePresenter
import com.belderix.bta.page.device.home.guide.view.IHomeGuideView
import com.belderix.bta.page.home.cooking.fragment.MainFragment
import com.belderix.bta.page.home.cooking.fragment.MainMenuFragment
import com.belderix.bta.page.home.cooking.fragment.MainMineFragment
import com.belderix.bta.page.home.cooking.fragment.MainStoreFragment
import com.belderix.bta.page.home.cooking.fragment.vm.MainVM
import com.belderix.bta.page.home.cooking.mine.MineInfoVM
import com.belderix.bta.utils.BreezeHelper
import com.belderix.bta.utils.GuideUtil
import com.belderix.bta.utils.LocationUtil
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.MxBottomDialog
import com.belderix.bta.utils.SpUtil
import com.belderix.bta.utils.UserHomeCachHelper
import com.belderix.bta.widget.dialog.DialogAty
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import belderix.sdk.ilop.belderix_component.http.bean.ForwardEvent
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.ilop.bean.MeshConnectedEvent
import belderix.sdk.ilop.belderix_component.utils.DateUtil
import belderix.sdk.ilop.belderix_component.utils.JsonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.BooleanCallback

/**
 * Implements IHomeGuideView so homePresenter can report loading, toasts and home creation back to
 * this activity once attachView has been called.
 */
class MainAty : BaseActivity(), IHomeGuideView {
    /**
     * Created in onCreate, released after a successful login, and its account is cleared in
     * onDestroy and on account logout.
     */
    var mLoginKeyVM: LoginOneKeyVM? = null
    /**
     * Performs the avatar upload. Its update result is observed in initView, so it must be
     * assigned before initView runs.
     */
    private lateinit var mMainVM: MineInfoVM
    /**
     * Only its personInfo is used here, and it is set to null on account logout.
     */
    private lateinit var mVM: MainVM
    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var fragment: FrameLayout
    /**
     * The fragment switchContent treats as visible. It stays null after a restore from saved state
     * until a tab is picked.
     */
    private var curFragment: Fragment? = null
    /**
     * The four tab fragments are created on first selection and then kept, so later switches reuse
     * the same instances.
     */
    private var main: MainFragment? = null
    private var mainMenu: MainMenuFragment? = null
    private var mainMine: MainMineFragment? = null
    private var mainStore: MainStoreFragment? = null
    /**
     * Holds the camera-permission subscription until its first result arrives, when dispose clears
     * it.
     */
    private var disposable: Disposable? = null
    /**
     * Has three states. It is null by default and takes the success flag of a FISH_LOGOUT_OTHER1
     * event. The FISH_LOGOUT_ACCOUNT branch skips account re-init only when the value is false,
     * then resets it to null.
     */
    private var otherLoginConfirm: Boolean? = null
    /**
     * Starts true so that downloadMxProduct runs at most once per activity instance, while the
     * attribute config downloads on every downloadProduct call.
     */
    private var isUpgradedProductConfig: Boolean = true
    /**
     * The last avatar string returned by the clip page. The update-result observer hands it to the
     * mine fragment.
     */
    private var avatar: String? = null
    /**
     * At most one pending status record, shared across all devices, and used only by the
     * /thing/status branch.
     */
    private var refreshItemDevice: RefreshMyDeviceItem? = null
    private val homePresenter = HomeGuidePresenter()
    /**
     * Set in onCreate when already logged in, because onCreate has already queried the home count.
     * The first initHome from onResume then skips a second query, and initHome always resets the
     * flag.
     */
    private var isFirstLoadHome = false
    /**
     * Set by openCamera and read when request 10 returns. On API 24 and later it is the MediaStore
     * content Uri rather than the file Uri.
     */
    private var cameraUri: Uri? = null

    /**
     * Created on first access. Its callback, added in onCreate, downloads the mesh after every
     * successful home query.
     */
    val presenter: UserHomePresenter by lazy {
        UserHomePresenter()
    }

    /**
     * Both dialogs are built on first need and reused afterwards, so repeated checks never create
     * a second instance.
     */
    private var bleDialog: MxAlertDialog? = null
    private var locationDialog: MxAlertDialog? = null
    
    /**
     * Registered in initAli and removed in onDestroy with the same object reference.
     */
    private val downstreamListener = object : IMobileDownstreamListener {
        // Topics are matched by exact string equality, so only these five are accepted and any
        // variant or suffixed topic is rejected.
        override fun shouldHandle(topic: String): Boolean {
            return ("/thing/properties" == topic || "/thing/status" == topic
                    || "/thing/events" == topic
                    || "/ota/device/forward" == topic
                    || "/_thing/event/notify" == topic) //特别注意，这里需要添加设备上下线属性变更的topic，否则，无法收到消息
        }

        // Every parse step runs inside one try block. A payload missing a field it dereferences,
        // such as "value", "status" or "items", throws and is logged, and that message is dropped.
        override fun onCommand(method: String, event: String?) {
            Log.d(TAG, "接收到Topic = $method, data=$event")
            try {
                val jsonObject = JSON.parseObject(event)
                // The notify topic carries iotId inside "value" rather than at the top level, so
                // it must be handled before the top-level iotId check below.
                if ("/_thing/event/notify" == method) {
                    Log.d(TAG, "event notify:" + JsonUtil.toJson(jsonObject))
                    val operation = jsonObject.getJSONObject("value").getString("operation")
                    val notifyIotId = jsonObject.getJSONObject("value").getString("iotId")
                    Log.d(TAG, "operation--$operation")
                    // Only the "Unbind" operation produces an event, a delete refresh for that
                    // iotId. Every other operation is logged and ignored.
                    if (TextUtils.equals(operation, "Unbind")) {
                        EventBus.getDefault().post(
                            RefreshMyDeviceEvent().apply {
                                isDelete = true
                                iotID = notifyIotId
                            }
                        )
                    }
                    return
                }
                // The other three topics need a top-level iotId. A missing or empty one ends
                // handling with no post.
                val iotid = jsonObject.getString("iotId")
                if (TextUtils.isEmpty(iotid)) {
                    return
                }
                when (method) {
                    "/thing/status" -> {
                        val statusJsonObj = jsonObject.getJSONObject("status")
                        // Status messages are handled in pairs. The first message is stored in
                        // refreshItemDevice. The next one for the same device is compared with it
                        // and then clears it.
                        // If the newer arrival carries an earlier time, the stored status wins.
                        // Example: stored time 2000 with status 1, then time 1500 with status 0
                        // arrives, so status 1 is posted with time 1500.
                        var status = statusJsonObj.getIntValue("value")
                        val time = statusJsonObj.getLong("time")
                        // apply returns its receiver, so the run branch runs only when takeIf
                        // yields null: nothing is pending, or the pending entry belongs to another
                        // device. In that case this message replaces the pending entry.
                        refreshItemDevice?.takeIf { it.iotID == iotid }?.apply {
                            // A stored record with no time counts as 0, so only a negative
                            // incoming time could make the stored status win.
                            if (time < this.time ?: 0L) {
                                status = this.status ?: 0
                            }
                            refreshItemDevice = null
                        } ?: run {
                            refreshItemDevice = RefreshMyDeviceItem(
                                iotID = iotid,
                                status = status,
                                time = time
                            )
                        }
                        // Posted for both messages of a pair, using the status chosen above. A
                        // lone first message is posted with its own status.
                        EventBus.getDefault().post(
                            RefreshMyDeviceItem(
                                iotID = iotid,
                                status = status,
                                time = time
                            )
                        )
                    }
                    "/thing/properties" -> {
                        val iotId = jsonObject.getString("iotId")
                        val propertiesObj = jsonObject.getJSONObject("items")
                        // A properties message without PowerSwitch gives a null powerObj and
                        // value, so nothing is forwarded. A missing "items" throws instead and is
                        // caught below.
                        val powerObj = propertiesObj.getJSONObject("PowerSwitch")
                        val value = powerObj?.getIntValue("value")
                        // Reaches the home fragment only if it has been created. Otherwise the
                        // switch value is dropped.
                        value?.let { switchValue ->
                            main?.propertiesChanged(iotId, switchValue)
                        }
                    }
                    "/ota/device/forward" -> {
                        event?.let {
                            // The raw payload, not the parsed object, is mapped into ForwardEvent
                            // and posted to EventBus subscribers.
                            val forwardEvent = JsonUtil.`object`(it, ForwardEvent::class.java)
                            EventBus.getDefault().post(forwardEvent)
                            forwardEvent.isSuccess()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "topic parse error:$e")
            }
        }
    }
    private val mLocationUtil = LocationUtil()

    /**
     * Only logs channel state changes. Nothing reacts to a disconnect here.
     */
    private val connectListener = object : IMobileConnectListener {
        override fun onConnectStateChange(state: MobileConnectState) {
            Log.d(TAG, "通道状态变化，state=$state")
        }

    }

    /**
     * Order matters: both view models must exist before initView observes mMainVM, and initAli
     * registers channel listeners before permissions are requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_main)
        mLoginKeyVM = LoginOneKeyVM(this)
        mMainVM = ViewModelProvider(this).get(MineInfoVM::class.java)
        mVM = ViewModelProvider(this).get(MainVM::class.java)
        initView()
        initFragment(savedInstanceState)
        initClick()
        initAli()
        requestPermission()
        OAUIInitHelper.getRegisterId()
        // Every successful home list query triggers a mesh rule download. A failed query does
        // nothing.
        presenter.addCallback(object : UserHomeCallback {
            override fun queryHomeSuccess() {
                MXIlopHelper.downloadMesh()
            }

            override fun queryHomeFailed() {
            }

        })
        //初次打开app时（不是登录，而是app拉起）记录是否为home页，home页会在initHome()请求一次homeList
        if (HttpHelper.isLogin()) {
            // See isFirstLoadHome: this query stands in for the one initHome would otherwise make
            // on the first resume.
            isFirstLoadHome = true
            homePresenter.attachView(this)
            homePresenter.getHomeNum()
        }
    }

    /**
     * If any one of the eight permissions is missing, all eight are requested together under
     * request code 1.
     */
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_NETWORK_STATE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_WIFI_STATE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_ADMIN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                ),
                1
            )
        }
    }

    /**
     * Runs on every resume. The home is initialised each time, and while logged in mesh setup is
     * launched again on an IO coroutine.
     */
    override fun onResume() {
        super.onResume()
        initHome()
        val isLogin = HttpHelper.isLogin()
        Log.d(TAG, "onCreate: isLogin = $isLogin")
        if (isLogin) {
            GlobalScope.launch(Dispatchers.IO) {
                initMesh()
            }
        }
    }

    /**
     * Wires up token invalidation, downloads product data when logged in, and registers both
     * mobile channel listeners.
     */
    private fun initAli() {
        val iotCredentialManageImpl: IoTCredentialManageImpl =
            IoTCredentialManageImpl.getInstance(AApplication.getInstance() as Application)
        // Both the toast and the logout are posted to the UI thread. Logout happens only if a
        // login is still recorded.
        iotCredentialManageImpl.setIotTokenInvalidListener(IoTTokenInvalidListener {
            runOnUiThread { ToastUtils.showToast(R.string.app_account_identify_invalid) }
            if (HttpHelper.isLogin()) {
                runOnUiThread {
                    MXIlopHelper.logout()
                }
            }
        })
        if (HttpHelper.isLogin()) {
            downloadProduct()
        }

        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener)
        MobileChannel.getInstance()
            .registerConnectListener(true, connectListener)
    }

    /**
     * Removes every listener this activity registered, so the channel, Bluetooth helper and
     * credential manager no longer hold this instance.
     */
    override fun onDestroy() {
        mLoginKeyVM?.clearAccount()
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener)
        MobileChannel.getInstance().unRegisterConnectListener(connectListener)
        BreezeHelper.getInstance().removeListener(mBreezeOrWifiEnableListener)
        IoTCredentialManageImpl.getInstance(AApplication.getInstance() as Application)
            .setIotTokenInvalidListener(null)
        super.onDestroy()
    }

    /**
     * Does nothing while logged out, apart from clearing isFirstLoadHome. With no selected home id
     * it asks for the home count, which can lead to creating a home. Otherwise it loads the mesh
     * for the selected home.
     */
    private fun initHome() {
        if (HttpHelper.isLogin()) {
            if (UserHomeCachHelper.userSelectHomeId().isNullOrEmpty()) {
                //初次打开app时（不是登录，而是app拉起）已经请求一次homeList，避免2次请求
                if (!isFirstLoadHome) {
                    homePresenter.attachView(this)
                    homePresenter.getHomeNum()
                }
            } else {
                presenter.loadMesh()
            }
            //每天若为第一次连接上网络即使用应用统计，若非当天，传入lastDate，更新lastDate为当前时间，使得每天只用调用一次这个接口
            if (!DateUtil.mIsToday(this)) {
                // lastDate is written only in the userStat callback, so if that call never calls
                // back, the stat is attempted again on the next resume.
                MXIlopHelper.userStat {
                    SpUtil.putLong(this, "lastDate", System.currentTimeMillis())
                }
            }
        }
        // Cleared on every path so only the first resume after onCreate skips the home query.
        isFirstLoadHome = false
    }

    /**
     * Called from initAli and after each successful login. The product config downloads once per
     * instance, and the attribute config downloads every time.
     */
    private fun downloadProduct() {
        if (isUpgradedProductConfig) {
            isUpgradedProductConfig = false
            MXIlopHelper.downloadMxProduct()
        }
        MXIlopHelper.downloadAttrConfig()
    }


    /**
     * Uses the default thread mode, so it runs on the posting thread. Each created fragment gets
     * the event, and only a non-null nickname overwrites the cached person info.
     */
    @Subscribe
    fun infoChanged(event: NickNameEvent) {
        main?.let {
            it.infoChanged(event)
        }
        mainMine?.let {
            it.infoChanged(event)
        }
        //个人信息更新
        MXPreference.getPersonInfo()?.apply {
            event.nickName?.let {
                nickname = it
            }
        }

    }

    /**
     * Runs on the main thread and logs out only if a login is still recorded, so a second
     * invalid-user event after logout does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun aliUserInfoInvalidEvent(event: AliUserInfoInvalidEvent?) {
        if (HttpHelper.isLogin()) {
            runOnUiThread {
                MXIlopHelper.logout()
            }
        }
    }

    /**
     * Dispatches on the event type string. Unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventThread(OAEvent: OAEventMessage) {
        if (OAEvent.type == "FISH_LOGIN_ACT") {
            // The progress indicator opened by LOGIN_ALI is dismissed whether the login succeeded
            // or not.
            disProgress()
            if (OAEvent.success) {
                MyLogUtil.e(
                    "登录成功~~~mLoginKeyVM not null is:${mLoginKeyVM != null},main not null is:${main != null}"
                )
                // After a successful login, device and profile data refresh first, then product
                // config downloads, then home loading runs, and only then is the login view model
                // released.
                main?.refreshDeviceAndMine(true)
                downloadProduct()
                initHome()
                mLoginKeyVM?.release()
            }
        } else if ("FISH_LOGOUT_ACCOUNT" == OAEvent.type) {
//            登出后通过viewModel清空个人信息
            Log.d(
                TAG,
                "触发登出event，销毁activity,mainMine is null==" + (mainMine == null)
            )
            // postValue is used, so observers see the cleared info on the main thread after this
            // handler returns.
            mVM.personInfo.postValue(null)
            // Clears activities through BaseApplication by the simple class name.
            BaseApplication.clearActivity(MainAty::class.java.simpleName)
            // True and null both run this step. Only an explicit false from FISH_LOGOUT_OTHER1
            // skips re-initialising verification and clearing the account.
            if (otherLoginConfirm != false) {
                mLoginKeyVM?.initUMVerify()
                mLoginKeyVM?.clearAccount()
            }
            otherLoginConfirm = null
        } else if ("FISH_LOGOUT_OTHER" == OAEvent.type) {
//            被挤下线，弹框提示
            Log.d(
                TAG,
                "触发被挤event，清除数据，销毁activity（保留homeActivity弹框提示）"
            )
            showOtherLoginDialog()
        } else if ("FISH_LOGOUT_OTHER1" == OAEvent.type) {
            // The stored flag is consumed by the FISH_LOGOUT_ACCOUNT branch, which then resets it
            // to null.
            otherLoginConfirm = OAEvent.success
            MXIlopHelper.logout()
        } else if ("LOGIN_ALI" == OAEvent.type) {
            showLoading()
        } else if ("NEED_DOWN_MESH_RULE" == OAEvent.type) {
            MXIlopHelper.downloadMesh()
        }
    }

    /**
     * Opens DialogAty with title, content and button texts as string extras. It is started as a
     * separate activity rather than shown inside this one.
     */
    private fun showOtherLoginDialog() {
        var intent = Intent(this, DialogAty::class.java)
        intent.putExtra("title", "您的账号在另一台设备登录了\n请重新操作")
        intent.putExtra("content", "")
        intent.putExtra("cancelText", "我知道了")
        intent.putExtra("ensureText", "重新登录")
        this.startActivity(intent)
    }

    /**
     * Binds the content frame and bottom navigation, and installs the tab listener and the avatar
     * update observer.
     */
    private fun initView() {
        fragment = findViewById(R.id.fl_content)
        bottomNavigation = findViewById(R.id.bottom_navigate_view)
        // A null tint list makes the navigation icons draw in their own drawable colors instead of
        // the theme tint.
        bottomNavigation.itemIconTintList = null
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        //屏蔽底部导航栏长按
        bottomNavigation.findViewById<View>(R.id.main_main).setOnLongClickListener { true }
        bottomNavigation.findViewById<View>(R.id.main_main1).setOnLongClickListener { true }
        bottomNavigation.findViewById<View>(R.id.main_main2).setOnLongClickListener { true }
        bottomNavigation.findViewById<View>(R.id.main_main3).setOnLongClickListener { true }
        // On every avatar update result, the progress indicator is dismissed and the stored avatar
        // is pushed to the mine fragment, if it exists.
        mMainVM.getUpdateResult().observe(this, Observer {
            disProgress()
            mainMine?.infoChanged(NickNameEvent(null, avatar))
        })
    }

    /**
     * Adds the home fragment only on a fresh start. After a restore nothing is added, and
     * curFragment stays null until a tab is chosen.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            if (main == null) {
                main = MainFragment()
            }
            curFragment = main
            // replace is used so any fragment already in the container is removed before the home
            // fragment goes in.
            transaction.replace(R.id.fl_content, curFragment!!).commit()
        }
    }

    /**
     * Fragments are added once and afterwards only hidden or shown, so their state survives tab
     * switches. When from is null, every other fragment in the manager is hidden.
     */
    private fun switchContent(from: Fragment?, to: Fragment) {
        // Selecting the tab that is already current does nothing, so no empty transaction is
        // committed.
        if (curFragment != to) {
            curFragment = to
            val transaction = supportFragmentManager.beginTransaction()
            // 隐藏当前的fragment
            (from?.let { listOf(it) } ?: supportFragmentManager.fragments.filter { it != to })
                .forEach { transaction.hide(it) }
            if (!to.isAdded) { // 先判断是否被add过
                transaction.add(R.id.fl_content, to).commit() // add下一个到Activity中
            } else {
                transaction.show(to).commit() // 显示下一个
            }
        }
    }

    /**
     * Each known tab id creates its fragment on first use and returns true so the item shows as
     * selected. Any other id returns false.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.main_main -> {
                    if (main == null) {
                        main = MainFragment()
                    }
                    switchContent(curFragment, main!!)
                    return true
                }
                R.id.main_main1 -> {
                    if (mainMenu == null) {
                        mainMenu = MainMenuFragment()
                    }
                    switchContent(curFragment, mainMenu!!)
                    return true
                }
                R.id.main_main2 -> {
                    if (mainStore == null) {
                        mainStore = MainStoreFragment()
                    }
                    switchContent(curFragment, mainStore!!)
                    return true
                }
                R.id.main_main3 -> {
                    if (mainMine == null) {
                        mainMine = MainMineFragment()
                    }
                    switchContent(curFragment, mainMine!!)
                    return true
                }
            }
            return false
        }
    }

    /**
     * Acts only when the mine tab is current and the home fragment exists. Setting selectedItemId
     * also runs the selection listener, which calls switchContent and moves curFragment to the
     * home fragment.
     */
    fun showMainFragment() {
        curFragment?.apply {
            val transaction = supportFragmentManager.beginTransaction()
            if (curFragment is MainMineFragment) {
                if (null != main) {
                    transaction.hide(mainMine!!).show(main!!).commit()
                    bottomNavigation.selectedItemId = R.id.main_main
                }
            }

        }

    }

    /**
     * Offers two choices. Camera goes through the permission request, and album opens a picker
     * chooser under request code 9. Both choices dismiss the sheet first.
     */
    fun open() {
        val color = ContextCompat.getColor(this, R.color.white)
        val dialog = MxBottomDialog.Builder(this)
            .addItem(getString(R.string.page_me_take_photo), color) { dialog, _, _ ->
                dialog.dismiss()
                reqPermissionCamera(this@MainAty)
            }
            .addItem(getString(R.string.page_me_photo_album), color) { dialog, _, _ ->
                dialog.dismiss()
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(Intent.createChooser(intent, "choose_picture"), 9)
            }
            .setNegativeButton(resources.getString(R.string.component_cancel)) { dialog -> dialog.dismiss() }
            .setNegativeButtonColor(ContextCompat.getColor(this, R.color.theme_main_color))
            .create()
        dialog.show()
    }

    /**
     * Disposes any live subscription and always nulls the field afterwards.
     */
    private fun dispose() {
        disposable?.apply {
            disposable!!.dispose()
        }
        disposable = null
    }

    @SuppressLint("CheckResult")
    private fun reqPermissionCamera(baseActivity: BaseActivity) {
        // Opens the camera only if permission is granted. The subscription is disposed after the
        // first result in either case.
        disposable = RxPermissions(baseActivity).request(Manifest.permission.CAMERA).subscribe { b ->
            if (b!!) {
                openCamera()
            }
            dispose()
        }
    }

    /**
     * Writes the photo to a timestamped file in the external cache, so each capture gets a new
     * name.
     */
    private fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val androidContext = OpenAccountSDK.getAndroidContext()
        val outputImage = File(androidContext.externalCacheDir, "cropped_avatar${System.currentTimeMillis()}.jpg")
        // cameraUri keeps the Uri the camera writes to, and that Uri is what request 10 passes
        // to the clip page.
        cameraUri = Uri.fromFile(outputImage)
        // Below API 24 the file Uri is handed to the camera directly. From API 24 on, a MediaStore
        // row is inserted with the file path, and its content Uri is handed over instead.
        if (Build.VERSION.SDK_INT < 24) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DATA, cameraUri!!.path)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // If the insert returns null, cameraUri becomes null, and the later clip step returns
            // without opening the clip page.
            cameraUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            cameraIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                cameraUri
            )
        }
        startActivityForResult(cameraIntent, 10)
    }

    /**
     * Request codes are 9 for album, 10 for camera and 11 for the clip page. Any result other than
     * RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            9 -> {
                if (resultCode == RESULT_OK) {
                    gotoClipActivity(data?.data)
                }
            }
            10 -> {
                if (resultCode == RESULT_OK) {
                    gotoClipActivity(cameraUri)
                }
            }
            11 -> {
                if (resultCode == RESULT_OK) {
                    // The clip page returns the cropped image as a "uri" string extra. It is
                    // stored so the update-result observer can pass it on, then uploaded.
                    avatar = data?.getStringExtra("uri")
                    mMainVM.updateAvatar(avatar)
                }
            }
        }
    }

    private fun updateAvatar(avatar: String?) {
        if (avatar != null) {
            EventBus.getDefault().post(NickNameEvent(null, avatar))
            showProgress()
            mMainVM.updateAvatar(avatar)
        }
    }

    /**
     * A null Uri ends the flow. Otherwise the clip page is opened through the router with request
     * code 11, so its result returns to onActivityResult.
     */
    private fun gotoClipActivity(uri: Uri?) {
        if (uri == null) {
            return
        }
        val bundle = Bundle().apply {
            putParcelable("uri", uri)
        }
        Router.getInstance().toUrl(this, "https://com.belderix.bta/page/me/account/clip/image", bundle, 11)
    }

    override fun showErrorView() {
    }

    override fun showLoading() {
        showProgress()
    }

    override fun hideLoading() {
        disProgress()
    }

    /**
     * A null toast text shows nothing.
     */
    override fun showToast(toastText: String?) {
        toastText?.apply {
            ToastUtils.showToast(toastText)
        }
    }

    /**
     * Marks the home as created, then requeries the home list, whose success in turn downloads the
     * mesh.
     */
    override fun addHomeSuccess(homeId: String?) {
        GuideUtil.setHomeCreated(this)
        presenter.homeListQuery()
    }


    override fun updateNameSuccess(name: String?) {
    }

    /**
     * Requeries the home list, which feeds the same mesh download callback.
     */
    override fun showHomeInfo() {
        presenter.homeListQuery()
    }

    /*******************************mesh***************************/

    private fun initMesh() {
        /**breeze注册*/
        BreezeHelper.getInstance().breezeRegister()
        // Runs on the IO coroutine started in onResume, so it is registered again on each resume
        // while logged in.
        BreezeHelper.getInstance().addBreezeOrWifiEnableListener(mBreezeOrWifiEnableListener)
        // Location is requested with the application context, so it is not tied to this activity.
        mLocationUtil.requestLocation(applicationContext)
        /**设备uuid与iotid同步**/
        syncDeviceUUIDWithIotId()
    }

    /**
     * Runs on the main thread after mesh provisioning reports a connection, and subscribes to the
     * status of every mesh device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMeshConnected(meshConnectedEvent: MeshConnectedEvent?) {
        Log.d(TAG, "===>-mesh-配网成功，现在开始订阅和获取所有设备状态")
        UserHomePresenter.Companion.subscribeMeshDevice()
    }

    /**
     * 同步已经请求的绑定的meshUUID与iotId
     * 如果发现SDK保存的meshUUID没有对应的iotId请直接删掉
     */
    private fun syncDeviceUUIDWithIotId() {
        // With no local provisioned nodes there is nothing to compare, so the server is never
        // queried.
        val provisionedMeshNodeList = MeshHelper.getProvisionNode() ?: run {
            Log.e(TAG, "syncDeviceUUIDWithIotId() --> provisionedMeshNodeList is null")
            return
        }
        // On success, every server pair of iotid and uuid is saved locally first. Then each local
        // node with a non-empty uuid not in the response is removed. Example: local nodes A and B,
        // server returns only A, so B is removed. On failure no node is touched.
        MXIlopHelper.findDeviceUUIDs(object : ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>() {
            override fun onSuccess(response: List<DeviceIotIdWithUUIDBean>) {
                for (bean in response) {
                    MXPreference.setIotIdBindUUID(bean.iotid, bean.uuid)
                }
                for (provisionedMeshNode in provisionedMeshNodeList) {
                    provisionedMeshNode?.let { p ->
                        if (TextUtils.isEmpty(p.uuid)) return@let
                        // A node is kept only if some response entry has the same uuid. The scan
                        // stops at the first match.
                        var isNeedRemove = true
                        val iterator = response.iterator()
                        while (iterator.hasNext()) {
                            val deviceBindBean = iterator.next()
                            if (p.uuid == deviceBindBean.uuid) {
                                isNeedRemove = false
                                break
                            }
                        }
                        if (isNeedRemove) {
                            Log.d(TAG, "===>-mesh-准备删除节点的uuid:" + p.uuid)
                            MeshSDK.removeProvisionedNode(p.uuid)
                        }
                    }
                }
            }

            override fun onFail(code: Int, msg: String) {
            }
        })
    }

    /**
     * The Wi-Fi callback is ignored. Bluetooth turning on triggers a reconnect check after 500 ms,
     * and Bluetooth turning off tears down the mesh connection.
     */
    private val mBreezeOrWifiEnableListener = object : BreezeHelper.BreezeOrWifiEnableListener {
        override fun isWifiEnable(isEnable: Boolean): Boolean {
            return false
        }

        override fun isBreezeEnable(isEnable: Boolean): Boolean {
            if (isEnable) {
                Log.d(TAG, "===>-mesh-监测到蓝牙连接了,现在去尝试重连")
                Handler().postDelayed({
                    checkPermissionAndBleConnectStatus()
                }, 500)
            } else {
                blueToothOff()
            }
            return false
        }
    }

    /**
     * Delegates straight to permissionGranted.
     */
    @SuppressLint("NewApi")
    internal fun checkPermissionAndBleConnectStatus() {
        permissionGranted()
    }

    /**
     * 此处检测是否连接上蓝牙
     */
    private fun permissionGranted() {
        // Checks run in order: location service first, then Bluetooth, then the mesh connection.
        // Only the first failing check shows its dialog.
        if (!mLocationUtil.isLocationEnabled(applicationContext)) {
            locationDialog()
        } else if (!BreezeHelper.getInstance().breezrIsEnable()) {
            bleDialog()
        } else {
            checkConnect()
        }
    }

    /**
     * Stops scanning, disconnects, clears the shared connecting flag, and marks every device
     * offline so the UI does not show stale states.
     */
    fun blueToothOff() {
        MeshSDK.stopScan()
        MeshSDK.disConnect()
        UserHomePresenter.IS_IN_CONNECT = false
        UserHomePresenter.Companion.notifyAllDeviceOffline()
    }

    /**
     * 提醒打开定位服务
     */
    private fun locationDialog() {
        // The dialog is built once with its buttons. Setup opens the system location settings
        // through LocationUtil before dismissing.
        if (null == locationDialog) {
            val title = AApplication.getInstance().getString(R.string.component_unopened_location_service)
            val content = AApplication.getInstance().getString(R.string.component_unopened_location_service_des)
            locationDialog = MxAlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(AApplication.getInstance().getString(R.string.component_set_up)) { dialog ->
                    mLocationUtil.remindStartLocateService(applicationContext)
                    dialog.dismiss()
                }.setNegativeButton(AApplication.getInstance()
                    .getString(R.string.component_cancel)) { dialog -> dialog.dismiss() }
                .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(),
                    R.color.theme_negative_text_color))
                .create()
        }
        // Shows the dialog only if it is not already visible, so repeated checks never stack it.
        if (!locationDialog?.isShowing!!) {
            locationDialog!!.show()
        }
    }

    /**
     * 提醒打开蓝牙
     */
    private fun bleDialog() {
        // Built once. The open button asks the system to enable Bluetooth before dismissing.
        if (null == bleDialog) {
            val title = AApplication.getInstance().getString(R.string.component_unopened_ble_service)
            val content = AApplication.getInstance().getString(R.string.component_unopened_ble_service_des)
            bleDialog = MxAlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(AApplication.getInstance().getString(R.string.component_open_up)) { dialog ->
                    BreezeHelper.getInstance().openBluetoothBySystem(this)
                    dialog.dismiss()
                }.setNegativeButton(AApplication.getInstance()
                    .getString(R.string.component_cancel)) { dialog -> dialog.dismiss() }
                .setNegativeButtonTextColor(ContextCompat.getColor(AApplication.getInstance(),
                    R.color.theme_negative_text_color))
                .create()
        }
        // Like the location dialog, it is shown only when not already visible.
        if (!bleDialog!!.isShowing) {
            bleDialog!!.show()
        }
    }

    /**
     * 检查连接状态
     */
    private fun checkConnect() {
        // When already connected to a proxy, only the subscription is verified. Otherwise, after
        // 600 ms, the mesh is reloaded only if no scan or connect is in progress, so a second
        // connection attempt is not started.
        if (MeshHelper.isConnectedToProxy()) {
            checkDeviceSubscribe()
        } else {
            Handler().postDelayed({
                if (!MeshHelper.isScanning() && !MeshSDK.isConnecting().get()) {
                    presenter.loadMesh()
                }
            }, 600)
        }
    }

    /**
     * 保险起见，检测设备是否真正连接到了代理节点，是否已经订阅过
     */
    private fun checkDeviceSubscribe() {
        // Asks the SDK asynchronously. Only a confirmed proxy connection with no successful status
        // subscription leads to subscribing and fetching all device statuses.
        MeshSDK.isConnectedToProxy(object : BooleanCallback() {
            override fun onResult(result: Boolean) {
                if (result) {
                    if (!MeshSDK.isSubscribeDeviceStatusSuccess()) {
                        UserHomePresenter.Companion.subscribeMeshDevice()
                        MeshSDK.fetchAllDeviceStatus()
                    }
                }
            }
        })
    }

    /**
     * Called from onCreate and currently sets up no click handlers.
     */
    private fun initClick() {
    }
}
