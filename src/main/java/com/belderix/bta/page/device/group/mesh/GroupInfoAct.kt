/*
 * Shows one device group's name, creation date, room and member count, and lets the user rename
 * it, delete it, or open the room and member-management pages. On create, the group id and master
 * name come from the intent extras, and GroupViewModel.getGroup loads the group. The groupInfoData
 * observer fills the views and caches roomId, categoryKey and the member iot ids that the other
 * actions use. Rename and delete requests go through the view model and come back on groupResult
 * as a map: "type" tells which operation it was, and "code" 0 means success. An UpdateGroupEvent
 * delivered on the main thread reloads the group.
 */
package com.belderix.bta.page.device.group.mesh

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.aliyun.iot.aep.component.router.Router
import com.blankj.utilcode.util.ToastUtils
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.group.mesh.vm.GroupViewModel
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.view.nav.MxUINavigationBar

import belderix.sdk.ilop.belderix_component.utils.DateUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupInfoAct : BaseActivity() {

    private var groupId: String? = null
    private var roomId: String? = null
    private var categoryKey: String? = null
    private var masterDeviceNickeName: String? = null
    /**
     * Rebuilt from each groupInfoData update, and passed to unbindDeviceFromGroup once a delete
     * succeeds.
     */
    private var nodeIotIds: ArrayList<String> = ArrayList()
    /**
     * Rename and delete dialogs are built on their first click and reused on later clicks.
     */
    private var mxAlertDialog: MxAlertDialog? = null
    private var unBindAlertDialog: MxAlertDialog? = null


    /**
     * The factory's create is called directly instead of going through ViewModelProvider.get, so
     * this instance belongs only to this activity object.
     */
    private val groupViewModel: GroupViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(GroupViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_group_info)
        setAppBarColorWhite()
        // The observers are registered in initView before initData sends the first getGroup
        // request.
        initView()
        initData()
    }

    private fun initView() {
        findViewById<MxUINavigationBar>(R.id.nav).setNavigationBackAction {
            finish()
        }
        findViewById<ConstraintLayout>(R.id.clUpdateGroupName).setOnClickListener {
            // The input is capped at 15 characters, and dialog type 1 is the one whose inputText
            // and inputEt are read below.
            if (mxAlertDialog == null) {
                mxAlertDialog = MxAlertDialog.Builder(this)
                    .setType(1)
                    .setTitle(getString(R.string.home_group_name))
                    .setInputMaxLength(15)
                    .setInputHint(getString(R.string.home_group_name_input_hint))
                    .setPositiveButton(getString(R.string.component_ok), object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            val inputStr = dialog.inputText
                            // An empty name shows a toast and returns before dismiss, so the
                            // dialog stays open for another try.
                            if (inputStr.isEmpty()) {
                                ToastUtils.showShort(R.string.home_input_is_empty)
                                return
                            }
                            //更新设备组名称
                            if (null != groupId) groupViewModel.updateGroup(groupId!!, dialog.inputText)
                            // The dialog closes even when groupId is null and no request was sent.
                            dialog.dismiss()
                        }
                    })
                    .setNegativeButton(getString(R.string.component_cancel), object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            dialog.dismiss()
                        }
                    }).create()
            }
            // Pre-fills the input with the current name and puts the cursor at its end. If the
            // name is "Kitchen", the selection is set to 7.
            if (findViewById<TextView>(R.id.tvGroupName).text.isNotEmpty()) {
                mxAlertDialog?.inputEt?.setText(findViewById<TextView>(R.id.tvGroupName).text)
                mxAlertDialog?.inputEt?.setSelection(findViewById<TextView>(R.id.tvGroupName).text.length)
            }
            mxAlertDialog!!.show()
        }
        findViewById<ConstraintLayout>(R.id.clGroupRoom).run {
            setOnClickListener {
                // roomId is null until groupInfoData has arrived, so an early tap passes a null
                // room id.
                val bundle = Bundle()
                bundle.putString("panel_group_id", groupId)
                bundle.putString("panel_device_room_id", roomId)
                Router.getInstance()
                    .toUrl(this@GroupInfoAct, "belderix://com.belderix.bta/page/device/manage_room_group", bundle)
            }
        }
        findViewById<ConstraintLayout>(R.id.clGroupNodeCount).run {
            setOnClickListener {
                // Opens member management only after the group name has loaded, which also means
                // categoryKey has been set by the groupInfoData observer.
                if (!TextUtils.isEmpty(this@GroupInfoAct.findViewById<TextView>(R.id.tvGroupName).text)) {
                    val bundle = Bundle()
                    bundle.putString("panel_group_id", groupId)
                    bundle.putString("panel_group_master", masterDeviceNickeName)
                    bundle.putString("panel_device_category_key", categoryKey)
                    bundle.putString("groupName", this@GroupInfoAct.findViewById<TextView>(R.id.tvGroupName).text.toString())
                    Router.getInstance()
                        .toUrl(this@GroupInfoAct, "belderix://com.belderix.bta/page/device/group_manage", bundle)
                }
            }
        }
        findViewById<TextView>(R.id.tvUnbindGroup).setOnClickListener {
            if (unBindAlertDialog == null)
                unBindAlertDialog = MxAlertDialog.Builder(this)
                    .setTitle(getString(R.string.home_group_delete_title))
                    .setPositiveButton(getString(R.string.component_ok), object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            if (null != groupId) {
                                // The progress indicator is shown only when a request is actually
                                // sent, and it is hidden in the type 2 branch of the groupResult
                                // observer.
                                showProgress()
                                groupViewModel.unbindGroup(groupId!!)
                            }
                            dialog.dismiss()
                        }
                    })
                    .setNegativeButton(getString(R.string.component_cancel), object : MxAlertDialog.OnClickListener {
                        override fun onClick(dialog: MxAlertDialog) {
                            dialog.dismiss()
                        }
                    }).create()
            unBindAlertDialog?.show()
        }
        // A map with no "type" key is ignored, and so is a "type" other than 1 or 2.
        groupViewModel.groupResult.observe(this, Observer {
            if (it?.containsKey("type") == true) {
                // type 1: group renamed, type 2: group deleted
                if (it["type"] == 1) {
                    if (it.containsKey("code") == true) {
                        if (it["code"] == 0) {
                            ToastUtils.showShort(R.string.update_success)
                            EventBus.getDefault().post(UserHomeDataRefreshEvent())
                            // The new name shown is the text the user typed in the dialog, not a
                            // value sent back by the view model. Both name views are updated.
                            mxAlertDialog?.inputEt?.let {
                                findViewById<TextView>(R.id.tvGroupName).text = it.text
                                findViewById<TextView>(R.id.tvGroupName2).text = it.text
                            }
                        } else {
                            ToastUtils.showShort(R.string.update_failed)
                        }
                    } else {
                        ToastUtils.showShort(R.string.update_failed)
                    }

                } else if (it["type"] == 2) {
                    // The progress indicator is hidden before "code" is checked, so it goes away
                    // on success, on failure and when "code" is missing.
                    disProgress()
                    if (it.containsKey("code")) {
                        if (it["code"] == 0) {
                            ToastUtils.showShort(R.string.home_delete_group_success)
                            EventBus.getDefault().post(UserHomeDataRefreshEvent())
                            // Uses the member ids from the last loaded group, then calls
                            // BaseApplication.clearActivity with "MainAty".
                            groupViewModel.unbindDeviceFromGroup(nodeIotIds)
                            BaseApplication.clearActivity("MainAty")
                        } else {
                            ToastUtils.showShort(R.string.home_delete_group_fail)
                        }

                    } else {
                        ToastUtils.showShort(R.string.home_delete_group_fail)
                    }

                }

            }
        })
        groupViewModel.groupInfoData.observe(this, Observer {
            // A null value leaves the views and the cached fields unchanged.
            if (it != null) {
                findViewById<TextView>(R.id.tvGroupName).text = it.name
                findViewById<TextView>(R.id.tvGroupName2).text = it.name
                // ctime is formatted as a date only, for example "2023-05-14".
                findViewById<TextView>(R.id.tvGroupCreateTime).text = DateUtil.getFormatDate(it.ctime, "yyyy-MM-dd")
                roomId = it.roomid
                findViewById<TextView>(R.id.tvGroupRoom).text = it.room_name
                categoryKey = it.category_key
                // Clearing first means a reload replaces the list instead of adding to it.
                nodeIotIds.clear()
                for (node in it.nodes) {
                    nodeIotIds.add(node.iotid)
                }
                // The count comes from the size of the node list. Three nodes show as "3".
                findViewById<TextView>(R.id.tvGroupNodeCount).text = it.nodes.size.toString()
            }

        })
    }

    private fun initData() {
        // If the extra is missing, groupId stays null: nothing loads, and rename, delete and
        // reload all do nothing.
        groupId = intent.getStringExtra("panel_group_id")
        masterDeviceNickeName = intent.getStringExtra("panel_group_master")
        if (null != groupId)
            groupViewModel.getGroup(groupId!!)
    }

    /**
     * Re-runs getGroup so that edits made on other pages show up here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGroupEvent(event: UpdateGroupEvent) {
        if (null != groupId)
            groupViewModel.getGroup(groupId!!)
    }

}
