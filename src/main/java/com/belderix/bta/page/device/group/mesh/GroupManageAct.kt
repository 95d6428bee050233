/*
 * Shows the devices of one mesh group, grouped by room, and lets the user add devices or remove
 * them. Start-up first pages through every device in the current home for the given category,
 * collecting them in homeDeviceList. Once a page comes back empty, the group details are
 * requested. The group's nodes are then matched against that list to build room header rows and
 * device rows. A long press on a row whose isMaster is 0 opens a confirmation dialog. The view
 * model's groupResult then decides whether to reload the group or post a home refresh.
 */
package com.belderix.bta.page.device.group.mesh

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.iot.aep.component.router.Router
import com.blankj.utilcode.util.ToastUtils
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.event.UserHomeDataRefreshEvent
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.GroupItemBean
import com.belderix.bta.page.device.group.mesh.adapter.GroupListAdapter
import com.belderix.bta.page.device.group.mesh.vm.GroupViewModel
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupManageAct : BaseActivity() {

    // 群组id
    private var groupId: String? = null
    /**
     * Read once when the activity object is built, so a home switch made later is not picked up
     * here.
     */
    private var currentHomeId = MXPreference.getCurrentHomeId()
    /**
     * One-based page index for findHomeDevice. It is advanced after each non-empty page.
     */
    private var pageNo = 1
    /**
     * Accumulates every page of home devices. The group observer matches group nodes against it by
     * iotId.
     */
    private val homeDeviceList = ArrayList<DeviceData>()
    /**
     * Row index chosen by the last qualifying long press. The dialog's confirm action and the
     * delete-success branch both read it at the time they run.
     */
    private var delPosition = -1
    /**
     * Set after a single device is removed, so that leaving the page posts UpdateGroupEvent.
     */
    private var isRefreshPage = false
    private var categoryKey: String? = null
    private var groupAddress: Int = 0
    /**
     * Node count of the last loaded group. It picks the delete mode: above 2 removes one device,
     * otherwise the whole group is unbound.
     */
    private var groupNodeCount: Int = 0

    /**
     * Built on the first delete request and reused afterwards. Only its message text is reset on
     * each show.
     */
    private var deleteDialog: MxAlertDialog? = null

    private val groupViewModel: GroupViewModel by lazy {
        // Created lazily on first access, which happens in initData when the observers are
        // attached.
        ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(
            GroupViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_group_manage)
        setAppBarColorWhite()
        initView()
        initData()
    }

    private fun initView() {
        // Used only for the title. The group id and category key are read separately in initData.
        val groupName = intent.getStringExtra("groupName")
        nav.setTitle(groupName)

        nav.setNavigationBackAction {
            onBackPressed()
        }

        nav.addItem(
            MxUINavigationBar.MxUIBarButtonItem(
                getString(R.string.home_group_device_add),
                MxUIBarItem.Action {
                    // Hands the group id and category key to the device-add page.
                    val bundle = Bundle()
                    bundle.putString(
                        "panel_group_id",
                        groupId
                    )
                    bundle.putString(
                        "panel_device_category_key",
                        categoryKey
                    )
                    Router.getInstance().toUrl(
                        this@GroupManageAct, "belderix://com.belderix.bta/page/device/group_device_add", bundle
                    )
                })
        )

        myListAdapter.setOnItemClickListener(object : GroupListAdapter.OnItemClickListener {
            override fun onItemLongClick(pos: Int) {
                val item: GroupItemBean? = myListAdapter.dataList?.get(pos)
                // Rows whose isMaster is not 0 ignore long presses, so they can never be chosen
                // for deletion.
                if (item != null && item.isMaster == 0) {
                    delPosition = pos
                    showDeleteDialog()
                }
            }

            override fun onItemClick(pos: Int) {
            }
        })

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = myListAdapter
    }

    /**
     * Declared after initView, but the lazy delegate is set up during construction, so initView
     * can use it.
     */
    private val myListAdapter: GroupListAdapter by lazy {
        GroupListAdapter()
    }

    private fun initData() {
        categoryKey = intent.getStringExtra("panel_device_category_key")
        groupId = intent.getStringExtra("panel_group_id")

        groupViewModel.homeDeviceDatas.observe(this, Observer {
            if (it != null) {
                // An empty page means every page has been read, so the group itself is fetched
                // next. For example, pages 1 and 2 return devices and page 3 is empty, which
                // triggers getGroup.
                if (it.isEmpty()) {
                    if (!groupId.isNullOrBlank()) {
                        groupViewModel.getGroup(groupId!!)
                    } else {
                        disProgress()
                    }
                } else {
                    homeDeviceList.addAll(it)
                    pageNo += 1
                    // categoryKey must be in the intent; the non-null assertion throws otherwise.
                    groupViewModel.findHomeDevice(currentHomeId, categoryKey!!, pageNo)
                }

            } else {
                // A null result stops both paging and the group fetch.
                disProgress()
            }
        })

        groupViewModel.groupInfoData.observe(this, Observer {
            disProgress()
            if (it != null) {
                // Maps roomId to that room's device rows. HashMap iteration order is unspecified,
                // so the order of rooms on screen is not fixed.
                val map = HashMap<String, ArrayList<GroupItemBean?>>()
                groupAddress = it.mesh_address
                groupNodeCount = it.nodes.size
                for (i in homeDeviceList.indices) {
                    val deviceData = homeDeviceList[i]
                    for (j in it.nodes.indices) {
                        // The inner loop breaks at the first matching node, so each home device
                        // adds at most one row.
                        if (deviceData.iotId == it.nodes[j].iotid) {
                            // Devices without a room name are gathered under the shared
                            // "defaultRoom" key with a localized name.
                            if (deviceData.roomName.isNullOrEmpty()) {
                                deviceData.roomId = "defaultRoom"
                                deviceData.roomName =
                                    getString(R.string.group_manage_default_room_name)
                            }

                            val isDeviceOnline: Boolean = DeviceDataCenter.getInstance()
                                .isDeviceOnline(MXPreference.getUUIDByIotId(deviceData.iotId))

                            // 1 as the first argument marks a device row, which the delete dialog
                            // selects by type == 1. The status argument is 0 when the device is
                            // online and 5 otherwise.
                            val item = GroupItemBean(
                                1,
                                deviceData.roomName,
                                deviceData.iotId,
                                deviceData.productImage,
                                if (deviceData.nickName.isNullOrEmpty()) deviceData.productName else deviceData.nickName,
                                deviceData.productKey,
                                if (isDeviceOnline) 0 else 5,
                                false,
                                false,
                                it.nodes[j].is_master
                            )
                            if (map.containsKey(deviceData.roomId)) {
                                val itemList: MutableList<GroupItemBean?>? =
                                    map[deviceData.roomId]
                                itemList!!.add(item)
                            } else {
                                val itemList1 = ArrayList<GroupItemBean?>()
                                itemList1.add(item)
                                map[deviceData.roomId] = itemList1
                            }
                            break
                        }
                    }
                }
                val list = myListAdapter.list
                // The list is rebuilt from scratch, so reloads after a deletion do not duplicate
                // rows.
                list?.clear()
                val iterator: Iterator<Map.Entry<String?, List<GroupItemBean?>>> =
                    map.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    // room header row, remaining fields keep their defaults
                    myListAdapter.appendData(
                        GroupItemBean(
                            0, entry.value[0]!!.title
                        )
                    )
                    myListAdapter.appendDataList(entry.value as List<GroupItemBean>)
                }
                myListAdapter.notifyDataSetChanged()
            }
        })

        // Starts the paging chain. The observers above drive every later request.
        groupViewModel.findHomeDevice(currentHomeId, categoryKey!!, pageNo)
        showProgress()

        groupViewModel.groupResult.observe(this, Observer {
            disProgress()
            if (it != null) {
                if (it.containsKey("code")) {
                    // A code other than 0, or a missing code, only hides the progress indicator.
                    if (it["code"] == 0) {
                        // Type 4 follows removal of a single device. The row at delPosition is
                        // looked up before the group reload replaces the list.
                        if (it["type"] is Int && it["type"] == 4) {
                            ToastUtils.showShort(R.string.delete_success)
                            isRefreshPage = true
                            val item = myListAdapter.dataList?.get(delPosition)
                            item?.let {
                                DeviceDataCenter.getInstance().groupNodeIotIdList
                                    .remove(item.iotId)
                            }
                            groupId?.let {
                                groupViewModel.getGroup(it)
                            }
                        } else if (it["type"] is Int && it["type"] == 2) {
                            isRefreshPage = false
                            EventBus.getDefault().post(UserHomeDataRefreshEvent())
                            BaseApplication.clearActivity("MainAty")
                        }
                    }
                }
            }
        })
    }

    private fun showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.group_manage_device_delete))
                .setMessage("message")
                .setNegativeButton(getString(R.string.component_cancel)) {
                    it.dismiss()
                }.setPositiveButton(getString(R.string.component_ok)) {
                    it.dismiss()
                    // Both actions receive the same iotIdList built here. With more than 2 nodes
                    // it holds only the selected device. Otherwise it holds every device row, so a
                    // group of 2 sends both iotIds and is then unbound.
                    val iotIdList = ArrayList<String>()
                    if (myListAdapter.dataList != null) {
                        if (groupNodeCount > 2) {
                            iotIdList.add(myListAdapter.dataList?.get(delPosition)!!.iotId)
                        } else {
                            val iterator: Iterator<GroupItemBean?> =
                                myListAdapter.dataList!!.iterator()
                            while (iterator.hasNext()) {
                                val item: GroupItemBean? = iterator.next()
                                if (item != null && item.type == 1) {
                                    iotIdList.add(item.iotId)
                                }
                            }
                        }
                        groupViewModel.unbindDeviceFromGroup(iotIdList)
                        showProgress()
                        if (groupNodeCount > 2) {
                            groupViewModel.delDevice(
                                groupId!!,
                                myListAdapter.dataList?.get(delPosition)!!.iotId
                            )
                        } else {
                            groupViewModel.unbindGroup(groupId!!)
                        }
                    }
                }.create()
        }
        // The message is chosen on every show because groupNodeCount can change between deletions.
        if (myListAdapter.dataList != null) {
            if (groupNodeCount > 2) {
                deleteDialog?.messageView?.setText(R.string.group_manage_device_delete_msg)
            } else {
                deleteDialog?.messageView?.setText(R.string.group_manage_device_delete_msg2)
            }
        }
        deleteDialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGroupEvent(event: UpdateGroupEvent) {
        // Reloads the group only. The home device list gathered at start-up is not fetched again.
        groupId?.let { groupViewModel.getGroup(it) }
    }

    override fun onBackPressed() {
        if (isRefreshPage) {
            EventBus.getDefault().post(UpdateGroupEvent())
        }
        super.onBackPressed()
    }
}

/**
 * Looks the view up by id on every access rather than caching it.
 */
private val GroupManageAct.nav get() = findViewById<MxUINavigationBar>(R.id.nav)
private val GroupManageAct.recycler_view get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
