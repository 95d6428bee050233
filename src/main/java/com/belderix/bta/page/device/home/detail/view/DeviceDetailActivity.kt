/*
 * Shows one device's detail page: nickname, model, image, device id, join date, room, mesh group
 * state and firmware version, with actions for renaming, moving rooms, sharing, OTA upgrade,
 * feedback, group setup and unbinding. onCreate reads the intent extras in initView, wires
 * LiveData observers in inject, then starts the device and OTA fetches in initData. onResume asks
 * again for an OTA update each time the page returns. Three OTA observers share hasOtaUpdate,
 * newVersion and needOtaUpgrade. When the current firmware version is missing they request it by
 * UUID, and its result is compared in the otaVersion observer. Room changes arrive as
 * RoomUpdateEvent and are mirrored into MXPreference.
 */
package com.belderix.bta.page.device.home.detail.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.link.ui.component.LinkToast
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.data.find.ProductConfig
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.ota.OTAData
import com.belderix.bta.page.device.bean.ota.OTADeviceInfo
import com.belderix.bta.page.device.home.detail.vm.DeviceDetailViewModel
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.MxBottomDialog
import com.belderix.bta.utils.PluginUnitUtils
import com.belderix.bta.utils.view.nav.MxUIBarItem

import java.text.SimpleDateFormat


import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.utils.ClipboardManager
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.OTAUpdateHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qk.sdk.mesh.meshsdk.callback.MapCallback

class DeviceDetailActivity : BaseActivity() {
    /**
     * Created on first access, so it is built during inject and initData in onCreate, after
     * setContentView.
     */
    private val deviceDetailVM by lazy { ViewModelProvider(this).get(DeviceDetailViewModel::class.java) }

    /**
     * Formats join times as year-month-day in the default locale; built on first use.
     */
    private val formatter by lazy {
        SimpleDateFormat("yyyy-MM-dd")
    }

    private lateinit var iotId: String
    private lateinit var productKey: String
    /**
     * Set only by setJoinTime(OTAData) and kept for the page's lifetime.
     */
    private var otaInfo: OTAData? = null
    private lateinit var isOwner: String
    /**
     * Stays null until the deviceInfo observer fires; unbind, group-add, OTA and copy-id clicks do
     * nothing while it is null.
     */
    private var deviceInfo: DeviceData? = null
    /**
     * Target firmware version from otaUpdateInfoNew, read later by the otaVersion observer when
     * the current version had to be fetched separately.
     */
    private var newVersion: String? = null
    /**
     * Decides whether tapping the OTA row opens the upgrade page or only shows an already-newest
     * toast.
     */
    private var needOtaUpgrade = false
    /**
     * A non-blank value means this device joined another device's group; it changes the group row
     * text and triggers group removal after unbinding.
     */
    private var masterDeviceNikeName: String? = null
    /**
     * Seeded from the stored current room, then replaced or cleared by roomUpdateEvent.
     */
    private var roomId: String? = MXPreference.getCurrentRoomId()
    private var roomName: String? = MXPreference.getCurrentRoomName()
    // 是否有OTA更新
    private var hasOtaUpdate: Boolean = false
    // 组id
    private var groupId: String? = null
    // 重置组配网弹框
    private var resetGroupConfigDialog: MxAlertDialog? = null
    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to resume unbinding.
         */
        private const val RESULT_PERMISSION = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_activity_device_detail)
        initAppBar(true)
        initTopbar()
        initView()
        inject()
        // initView must run before inject and initData because it assigns iotId, productKey and
        // isOwner, which the observers and fetches read.
        initData()
    }

    private fun initTopbar() {
        top_bar.apply {
            setTitle(getString(R.string.page_device_device_detail))
            setNavigationBackAction(MxUIBarItem.Action {
                finish()
            })
        }
    }

    private fun initView() {
        // 传递过来的参数 product key
        val bundle = this.intent.extras
        bundle?.let {
            // The caller must supply productKey, iotId and isOwner; the !! throws if any of them
            // is missing. With no extras bundle at all, none of the listeners are wired and the
            // lateinit fields stay unset.
            productKey = it.getString("productKey")!!
            iotId = it.getString("iotId")!!
            // 获取组id
            groupId = intent.getStringExtra("panel_group_id")
            // 获取组的主设备
            masterDeviceNikeName = intent.getStringExtra("panel_group_master")
            isOwner = it.getString("isOwner")!!
            cl_modify_nick_name.setOnClickListener {
                // Only isOwner equal to "1" may edit; any other value, including an empty string,
                // makes the tap a no-op.
                if (isOwner != "1") {return@setOnClickListener}
                deviceDetailVM.modifyNickName(this, iotId, tv_modify_device_name.text.toString())
            }
            cl_room_location.setOnClickListener {
                if (isOwner != "1") {return@setOnClickListener}
                val bundle = Bundle()
                bundle.putString("homeId", MXPreference.getCurrentHomeId())
                Router.getInstance().toUrl(this,"belderix://com.belderix.bta/page/device/manage_room", bundle)
            }
            // 针对mesh设备，显示配网组修改
            val mxProduct = ProductConfig.getMxProductByProductKey(productKey)
           // Only products whose category_id text starts with "1001" get the group rows. For
           // example 100105 passes, while 2001 or an unknown product key hides both group rows.
           if (mxProduct != null && mxProduct.category_id.toString().startsWith("1001")){
               if (groupId != null && !TextUtils.isEmpty(groupId)){
                   // A blank master name means this device owns the group, so it gets the
                   // manage-group entry and its unbind button is hidden.
                   if (masterDeviceNikeName.isNullOrBlank()) {
                       tv_group.text = getString(R.string.page_device_manager_group)
                       btn_unbind.visibility = View.GONE
                       cl_groups.setOnClickListener {
                           if (isOwner != "1") {return@setOnClickListener}
                           val bundle = Bundle()
                           bundle.putString("panel_group_id", groupId)
                           // The current nickname text is passed as the group master, so this
                           // reads whatever setDeviceData last put on screen.
                           bundle.putString("panel_group_master", tv_nick_name.text.toString())
                           Router.getInstance().toUrl(this,"belderix://com.belderix.bta/page/device/group_info", bundle)
                       }
                   } else {
                       tv_group.text = String.format(getString(R.string.page_device_grouped_with), masterDeviceNikeName)
                   }
                   cl_clear_config.visibility = View.GONE
               } else {
                   // No group id, or an empty one, means the device can start a new group or reset
                   // its group configuration.
                   tv_group.text = getString(R.string.page_device_no_group)
                   // 没有配网组的设备才有重置配网组
                   cl_clear_config.visibility = View.VISIBLE
                   cl_clear_config.setOnClickListener {
                       if (isOwner != "1") {return@setOnClickListener}
                       resetGroupConfigDialog()
                   }
                   cl_groups.setOnClickListener {
                       if (isOwner != "1") {return@setOnClickListener}
                       deviceInfo?.let { info ->
                           val bundle = Bundle()
                           bundle.putString("panel_product_key", productKey)
                           bundle.putString("panel_device_category_key",intent.getStringExtra("panel_device_category_key"))
                           bundle.putString("panel_group_id", groupId)
                           bundle.putString("panel_device_room_id", roomId)
                           bundle.putString("panel_device_room_name", roomName)
                           bundle.putString("panel_iotid", iotId)
                           bundle.putString(
                               "masterName",
                               if (deviceInfo!!.nickName.isNullOrEmpty()) {
                                   deviceInfo!!.productName
                               } else {
                                   deviceInfo!!.nickName
                               }
                           )
                           Router.getInstance().toUrl(this, "belderix://com.belderix.bta/page/device/group_device_add", bundle)
                       }
                   }
               }
           } else {
               cl_groups.visibility = View.GONE
               cl_clear_config.visibility = View.GONE
           }
            btn_unbind.setOnClickListener {
                // Unbinding waits for the device info fetch, because unbindDeviceHint passes
                // deviceInfo with !!.
                if(deviceInfo == null){return@setOnClickListener}
                checkPermission()
            }

            cl_share.setOnClickListener {
                if(isOwner != "1") {
                    ToastUtils.showShort(getString(R.string.device_not_share_owner))
                    return@setOnClickListener
                }
                val mxProduct = ProductConfig.getMxProductByProductKey(productKey)
                // Sharing opens only when the product config marks share_type as 1; unknown
                // products and other values show a not-shareable toast.
                if(mxProduct != null && mxProduct.share_type == 1){
                    val bundle = Bundle()
                    bundle.putString("iotId", iotId)
                    PluginUnitUtils.OpenPluginUnit(this,"https://com.belderix.bta/page/share/adduser", bundle)
                }else{
                    ToastUtils.showShort(getString(R.string.device_not_share))
                }

            }


            cl_ota_update.setOnClickListener {
                if(isOwner != "1") {
                    return@setOnClickListener
                }

                // needOtaUpgrade is set only by the version comparison in isNeedUpdateOta; until
                // then the tap only shows the already-newest toast.
                if (!needOtaUpgrade) {
                    LinkToast.makeText(this, getString(R.string.page_device_upgraged_newest)).show()
                    return@setOnClickListener
                }

                if (deviceInfo == null) {
                    return@setOnClickListener
                }

                // A device with an empty netType never reaches the upgrade page; the tap only
                // logs.
                if (TextUtils.isEmpty(deviceInfo!!.netType)
                ) {
                    Log.d("OTAListActivity", "status or netType is empty.")
                    return@setOnClickListener
                }
                val bundle = Bundle()
                bundle.putString("iotId", iotId)
                bundle.putString("deviceImg", deviceInfo!!.categoryImage)
                // Passes nickName as is, without the product-name fallback used elsewhere.
                bundle.putString("deviceName", deviceInfo!!.nickName)
                bundle.putString("productKey", deviceInfo!!.productKey)
                bundle.putBoolean("isOwnServerOtaUpgrade", true)
                Router.getInstance()
                    .toUrl(this, "https://com.belderix.bta/page/device/upgrateOTA", bundle)
            }
            cl_feedback.setOnClickListener {
                Router.getInstance().toUrl(this,"https://com.belderix.bta/page/feedback")
            }
            // 复制设备id
            cl_device_id.setOnClickListener {
                // Copies deviceName, the same value shown as the device id in setDeviceData.
                deviceInfo?.let { info ->
                    ClipboardManager.setTextToClip(this, info.deviceName)
                    ToastUtils.showShort(R.string.copy_success)
                }
            }

            // Shows the room read from preferences at construction; roomUpdateEvent calls this
            // again after changes.
            setRoomInfo()
        }
    }

    /**
     * 设置房间信息
     */
    private fun setRoomInfo() {
        // 房间信息
        if (roomName.isNullOrEmpty()) {
            // Null and empty room names both show the not-set label.
            tv_room_location.text = getString(R.string.page_device_non_setting)
        } else {
            tv_room_location.text = roomName
        }
    }

    private fun initData() {
        deviceDetailVM.fetchDeviceInfo(iotId)
        deviceDetailVM.fetchOTAInfo(iotId)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so returning from the
        // upgrade page refreshes the OTA state.
        deviceDetailVM.fetchOTAUpdate(iotId)
    }

    private fun inject() {
        deviceDetailVM.otaUpdateInfo.observe(this, {
            // With no update record, the current version is fetched by UUID and the otaVersion
            // observer fills the label. Non-owners also lose the OTA row.
            if (it == null) {
                deviceDetailVM.fetchOTACurrentVersion(MXPreference.getUUIDByIotId(iotId))
                if (isOwner != "1") {
                    cl_ota_update.visibility = View.GONE
                }
            } else {
                // An update that needs no confirmation, or a firmware record that reports no
                // update, is shown as up to date with the current version, and the red dot is
                // hidden.
                if (!it.otaUpgradeDTO.needConfirm) {
                    needOtaUpgrade = false
                    tv_point.visibility = View.GONE
                    tv_ota_version.text = "已最新(${it.otaFirmwareDTO!!.currentVersion})"
                } else if (!it.otaFirmwareDTO.needUpdate()) {
                    needOtaUpgrade = false
                    tv_point.visibility = View.GONE
                    tv_ota_version.text = "已最新(${it.otaFirmwareDTO!!.currentVersion})"
                } else {
                    // Otherwise the label and dot depend on how the current version compares with
                    // the offered one.
                    isNeedUpdateOta(
                        it.otaFirmwareDTO.currentVersion,
                        it.otaFirmwareDTO.version
                    )
                }
            }
        })

        deviceDetailVM.deviceInfo.observe(this, {
            if (it != null) {
                deviceInfo = it
                setDeviceData(it)
                // The device record's gmtModified fills the join-time label; a later otaInfo
                // emission overwrites it with the OTA record's time.
                setJoinTime(it)
            }
        })

        deviceDetailVM.otaUpdateInfoNew.observe(this) { otaInfo ->
            if (otaInfo.data == null) {
                return@observe
            }
            // Code 0 means an update is on offer. Its target version is remembered so a separately
            // fetched current version can still be compared.
            if (otaInfo.code == 0) {
                hasOtaUpdate = true
                newVersion = otaInfo.data!!.version
                // Both the isEmpty and isBlank checks must pass. A current_version of "  "
                // therefore takes the fetch path, as null or "" does.
                if (!TextUtils.isEmpty(otaInfo.data!!.current_version) && !otaInfo.data!!.current_version!!.isBlank()) {
                    isNeedUpdateOta(otaInfo.data!!.current_version!!, otaInfo.data!!.version)
                } else {
                    deviceDetailVM.fetchOTACurrentVersion(
                        MXPreference.getUUIDByIotId(iotId)
                    )
                }
            } else {
                // Any non-zero code clears hasOtaUpdate, so a later otaVersion result is shown as
                // up to date.
                hasOtaUpdate = false
                if (!TextUtils.isEmpty(otaInfo.data!!.current_version) && !otaInfo.data!!.current_version!!.isBlank()) {
                    tv_ota_version.text = "已最新(${otaInfo.data!!.current_version})"
                } else {
                    deviceDetailVM.fetchOTACurrentVersion(
                        MXPreference.getUUIDByIotId(iotId)
                    )
                }
            }
        }

        deviceDetailVM.otaInfo.observe(this, {
            if (it != null) {
                setJoinTime(it)
            }
        })

        deviceDetailVM.otaVersion.observe(this, {
            // Every fetched version is first handed to OTAUpdateHelper under this iotId, before
            // the label is set.
            OTAUpdateHelper.updateOTAVersion(this, iotId, it)
            if (hasOtaUpdate) {
                // hasOtaUpdate is set true only together with newVersion, so newVersion is
                // non-null whenever this branch runs.
                isNeedUpdateOta(it, newVersion!!)
            } else {
                tv_ota_version.text = "已最新(${it})"
            }
        })

        deviceDetailVM.unbindState.observe(this, {
            // A null unbind state means success; any non-null value is an error and is only
            // logged.
            if(it == null) {
                // 删除配网组中的主设备id
                if (!masterDeviceNikeName.isNullOrBlank()) {
                    val uuid = MXPreference.getUUIDByIotId(iotId)
                    MeshSDK.delDeviceGroup(uuid, "00", object :  MapCallback(){
                        override fun onResult(data: HashMap<String, Any>) {
                            // 不做操作
                        }
                    })
                }
                // Other pages listening for room updates are told to refresh before the activities
                // are cleared.
                EventBus.getDefault().post(RoomUpdateEvent().apply {
                    type = RoomUpdateEvent.TYPE.ROOM_UPDATE
                })
                //页面关闭
                BaseApplication.clearActivity("MainAty")
            } else {
                //错误提示
                Log.d(TAG, "解绑失败: $it")
            }
        })
    }

    private fun checkPermission() {
        // Unbinding goes ahead only once WRITE_EXTERNAL_STORAGE is granted. The request is always
        // made; a toast is shown first when a rationale should be shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.common_storage, Toast.LENGTH_LONG).show()
            }
            // 该结果在 onRequestPermissionsResult() 中进行处理
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), RESULT_PERMISSION)
        } else {
            unbindDeviceHint()
        }
    }

    private fun unbindDeviceHint() {
        MxBottomDialog.Builder(this)
            .setTitle("是否要删除此设备？")
            .setPositiveButton("删除") { dialog ->
                dialog.dismiss()
                val mxProduct = ProductConfig.getMxProductByProductKey(productKey)
                // Products missing from the config send -1 as the category. deviceInfo is non-null
                // here because the unbind button returns early without it.
                deviceDetailVM.unbindDevice(mxProduct?.category_id ?: -1, deviceInfo!!)
            }
            .setNegativeButton(resources.getString(R.string.home_cancel)) { dialog -> dialog.dismiss() }
            .create()
            .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission name is compared without regard to case. getOrNull keeps empty result
        // arrays from an interrupted request from throwing and simply skips unbinding.
        if (requestCode == RESULT_PERMISSION && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions.getOrNull(0), true) &&
            grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
        ) {
            unbindDeviceHint()
        }
    }

    private fun setDeviceData(it: DeviceData) {
        tv_nick_name.text = it.nickName
        tv_device_id.text = it.deviceName
        // The editable name shows the product name when the nickname is null or empty, but
        // tv_nick_name shows the raw nickname.
        tv_modify_device_name.text =
            if (it.nickName.isNullOrEmpty()) {
                it.productName
            } else {
                it.nickName
            }
        tv_device_model.text = it.productName
        Glide.with(this)
            .load(it.productImage)
            .into(iv_device_icon)
    }

    private fun setJoinTime(it: OTAData) {
        otaInfo = it
        // Stores the OTA record and overwrites the join-time label set from the device record.
        tv_device_add_time.text =
            getString(R.string.page_device_join_time) + formatter.format(it.gmtModified)
    }

    private fun setJoinTime(it: DeviceData) {
        tv_device_add_time.text =
            getString(R.string.page_device_join_time) + formatter.format(it.gmtModified)
    }

    private fun isNeedUpdateOta(otaInfo: OTADeviceInfo) {
        val curVersion = otaInfo.otaFirmwareDTO.currentVersion
        val serverVersion = otaInfo.otaFirmwareDTO.version
        needOtaUpgrade = OTAVersionUtil.compare(curVersion, serverVersion) > 0
        if (needOtaUpgrade) {
            // 有新版本，显示新版本号
            tv_ota_version.text = String.format(
                    getString(R.string.page_device_new_version),
                newVersion
            )
            tv_ota_version.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.base_text_secondary_color
                )
            )
        } else {
            tv_ota_version.text = String.format(
                getString(R.string.page_device_up_to_date),
                curVersion
            )
        }
    }

    private fun isNeedUpdateOta(currentVersion: String, serverVersion: String) {
        // An upgrade is flagged only when OTAVersionUtil.compare(current, server) returns a
        // positive value; zero or negative shows the up-to-date text.
        needOtaUpgrade = OTAVersionUtil.compare(currentVersion, serverVersion) > 0
        if (needOtaUpgrade) {
            // 有新版本，显示新版本号
            tv_ota_version.text = String.format(
                getString(R.string.page_device_new_version),
                serverVersion
            )
            // The secondary text colour is applied only on the upgrade path, and the else branch
            // never resets it.
            tv_ota_version.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.base_text_secondary_color
                )
            )

            // tv_point is the red dot on the OTA row; it tracks needOtaUpgrade on both paths.
            tv_point.visibility = View.VISIBLE
        } else {
            tv_ota_version.text = String.format(
                getString(R.string.page_device_up_to_date),
                currentVersion
            )
            tv_point.visibility = View.GONE
        }
    }

    /**
     * Delivered on the main thread, because it updates views through setRoomInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun roomUpdateEvent(roomUpdateEvent: RoomUpdateEvent) {
        // If this device's current room was updated and no longer lists the device, the room is
        // cleared in memory and preferences. For example, room r1 with an updated list lacking
        // iotId clears it.
        if (roomId == roomUpdateEvent.roomId) {
            if (!roomUpdateEvent.deviceIotIdList.contains(iotId)) {
                roomId = ""
                roomName = ""
                MXPreference.setCurrentRoomId("")
                MXPreference.setCurrentRoomName("")
                setRoomInfo()
            }
        } else {
            // For any other room, the device moves there only if its iotId is in that room's list.
            // For example, an event for r2 listing iotId makes r2 current.
            if (roomUpdateEvent.deviceIotIdList != null && roomUpdateEvent.deviceIotIdList
                    .size > 0 && roomUpdateEvent.deviceIotIdList.contains(iotId)) {
                roomId = roomUpdateEvent.roomId
                roomName = roomUpdateEvent.roomName
                MXPreference.setCurrentRoomId(roomUpdateEvent.roomId)
                MXPreference.setCurrentRoomName(roomUpdateEvent.roomName)
                setRoomInfo()
            }
        }
    }

    private fun resetGroupConfigDialog() {
        // The dialog is built once and reused on later taps.
        if (resetGroupConfigDialog == null) {
            resetGroupConfigDialog = MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.device_group_config_clear))
                .setNegativeButton(
                    getString(R.string.component_cancel),
                    object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            dialog.dismiss()
                        }
                    })
                .setPositiveButton(
                    getString(R.string.component_ok),
                    object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            dialog.dismiss()
                            val uuid = MXPreference.getUUIDByIotId(iotId)
                            // Resets the group configuration of this device's mesh node by UUID;
                            // the success toast appears for any callback result.
                            MeshSDK.resetDeviceGroupConfig(uuid, object :  MapCallback(){
                                override fun onResult(data: HashMap<String, Any>) {
                                    ToastUtils.showShort(R.string.excute_success)
                                }
                            })
                        }
                    }).create()
        }
        resetGroupConfigDialog?.show()
    }
}

/**
 * These extension properties look up views by id on every access, so each use calls findViewById
 * on the activity's current layout.
 */
private val DeviceDetailActivity.btn_unbind get() = findViewById<android.view.View>(R.id.btn_unbind)
private val DeviceDetailActivity.cl_clear_config get() = findViewById<android.view.View>(R.id.cl_clear_config)
private val DeviceDetailActivity.cl_device_id get() = findViewById<android.view.View>(R.id.cl_device_id)
private val DeviceDetailActivity.cl_feedback get() = findViewById<android.view.View>(R.id.cl_feedback)
private val DeviceDetailActivity.cl_groups get() = findViewById<android.view.View>(R.id.cl_groups)
private val DeviceDetailActivity.cl_modify_nick_name get() = findViewById<android.view.View>(R.id.cl_modify_nick_name)
private val DeviceDetailActivity.cl_ota_update get() = findViewById<android.view.View>(R.id.cl_ota_update)
private val DeviceDetailActivity.cl_room_location get() = findViewById<android.view.View>(R.id.cl_room_location)
private val DeviceDetailActivity.cl_share get() = findViewById<android.view.View>(R.id.cl_share)
private val DeviceDetailActivity.top_bar get() = findViewById<com.belderix.bta.utils.view.nav.MxUINavigationBar>(R.id.top_bar)
private val DeviceDetailActivity.tv_device_add_time get() = findViewById<android.widget.TextView>(R.id.tv_device_add_time)
private val DeviceDetailActivity.tv_device_id get() = findViewById<android.widget.TextView>(R.id.tv_device_id)
private val DeviceDetailActivity.tv_device_model get() = findViewById<android.widget.TextView>(R.id.tv_device_model)
private val DeviceDetailActivity.tv_group get() = findViewById<android.widget.TextView>(R.id.tv_group)
private val DeviceDetailActivity.tv_modify_device_name get() = findViewById<android.widget.TextView>(R.id.tv_modify_device_name)
private val DeviceDetailActivity.tv_nick_name get() = findViewById<android.widget.TextView>(R.id.tv_nick_name)
private val DeviceDetailActivity.tv_ota_version get() = findViewById<android.widget.TextView>(R.id.tv_ota_version)
private val DeviceDetailActivity.tv_point get() = findViewById<android.view.View>(R.id.tv_point)
private val DeviceDetailActivity.tv_room_location get() = findViewById<android.widget.TextView>(R.id.tv_room_location)
private val DeviceDetailActivity.iv_device_icon get() = findViewById<android.widget.ImageView>(R.id.iv_device_icon)
