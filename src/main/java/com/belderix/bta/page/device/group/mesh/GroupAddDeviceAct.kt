/*
 * Lets the user pick devices from the current home and either create a mesh group around a master
 * device or add devices to an existing group, depending on whether a group id arrives in the
 * intent. Home devices are fetched page by page through GroupViewModel, filtered, grouped by room
 * and shown in GroupListAdapter. On save, the selected rows become MxGroupNode objects. In create
 * mode a group address is requested first, then nodes are added and the group is saved. In edit
 * mode the stored address is used, and the group is updated with old plus new nodes. Results come
 * back through LiveData observers, which drive each next step.
 */
package com.belderix.bta.page.device.group.mesh

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.belderix.bta.BaseActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.bean.GroupItemBean
import com.belderix.bta.page.device.group.mesh.adapter.GroupListAdapter
import com.belderix.bta.page.device.group.mesh.vm.GroupViewModel
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceDataCenter
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import org.greenrobot.eventbus.EventBus

class GroupAddDeviceAct : BaseActivity() {
    /**
     * Built by calling the factory's create directly, so the instance is not kept in this
     * activity's ViewModelStore and a recreated activity gets a fresh one.
     */
    private val groupViewModel by lazy {
        ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(
            GroupViewModel::class.java
        )
    }
    /**
     * Read once when the activity is constructed; a home switch while this screen is open is not
     * picked up.
     */
    private var currentHomeId:String = MXPreference.getCurrentHomeId()
    private var groupId :String? = null//传值 groupId == "" 创建
    private var masterIotId :String? = null
    private var masterProductKey :String? = null
    private var categoryKey :String? = null
    private var roomId :String? = null
    private var roomName :String? = null
    private var pageNo = 1
    private var myListAdapter: GroupListAdapter? = null
    var mxDialog: MxAlertDialog? = null
    /**
     * Rebuilt from the adapter on every save tap. In create mode the master node is also inserted
     * at index 0, so the list holds the master plus the chosen devices.
     */
    private val selectedNodes: ArrayList<MxGroupNode> = ArrayList()
    private val oldNodes: ArrayList<MxGroupNode> by lazy { arrayListOf() }
    /**
     * Filled by the addDeviceGroupResult observer, one entry per node reported as added. It is
     * cleared at the start of each save.
     */
    private val addDeviceToGroupSuccessList: ArrayList<MxGroupNode> by lazy { arrayListOf() }
    /**
     * In create mode this is set from the type 3 groupResult reply. In edit mode it comes from
     * getGroup's mesh_address.
     */
    private var groupAddress: Int? = null  //更新组需先获取 Address
    private var pageStatus: Int = 0
    private var successSlaveNodeCount = 0
    /**
     * initView must run before initData because it reads groupId and categoryKey from the intent,
     * and initData's observers and loading depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_group_create)
        setAppBarColorWhite()
        initView()
        initData()
    }

    private fun initView(){
        nav.setNavigationBackAction { onBackPressed() }
        nav.addItem(MxUINavigationBar.MxUIBarButtonItem(getString(R.string.home_save)) {
            // Only rows with isSelected set become nodes. Each slave node gets 0 as the last
            // MxGroupNode argument, while the master gets 1.
            myListAdapter?.dataList?.let {
                selectedNodes.clear()
                addDeviceToGroupSuccessList.clear()
                it.forEach { bean ->
                    if (bean.isSelected) {
                        selectedNodes.add(
                            MxGroupNode(
                                bean.iotId,
                                MXPreference.getUUIDByIotId(bean.iotId),
                                bean.productKey,
                                0
                            )
                        )
                    }
                }
            }
            if (selectedNodes.size > 0) {
                showProgress()
                if (groupId.isNullOrBlank()){//创建
                    // Requires the panel_iotid and panel_product_key extras. The double-bang calls
                    // throw if create mode was opened without them.
                    selectedNodes.add(
                        0, MxGroupNode(
                            masterIotId!!,
                            MXPreference.getUUIDByIotId(masterIotId!!),
                            masterProductKey!!,
                            1
                        )
                    )
                    // The flow continues in the groupResult observer, which takes the returned
                    // address and starts addDeviceToGroup with selectedNodes.
                    groupViewModel.getValidGroupAddress(currentHomeId)
                }else{//编辑
                    val address = groupAddress
                    // A save tapped before getGroup has delivered the mesh address fails with the
                    // save-failed toast instead of updating.
                    if (address == null) {
                        result(getString(R.string.home_save_fail))
                    } else {
                        groupViewModel.updateSlaveDeviceToGroup(address,selectedNodes)
                    }
                }
            }else{
                ToastUtils.showLong(getString(R.string.group_slave_choose_one_at_least))

            }

        })
        // Only rows whose itemStatus is 1 follow the check-all state. Room headers and other rows
        // are left as they are.
        ivCheckAll.setOnClickListener { view ->
            view.isSelected = !view.isSelected
            myListAdapter?.dataList?.let {
                for (temp in it) {
                    if (temp.itemStatus == 1) {
                        temp.isSelected = view.isSelected
                    }
                }
            }
            myListAdapter?.notifyDataSetChanged()
        }
        myListAdapter = GroupListAdapter()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = myListAdapter

        //groupId参数
        groupId = intent.getStringExtra("panel_group_id")
        categoryKey = intent.getStringExtra("panel_device_category_key")
        // An absent or blank panel_group_id means create mode. Edit mode hides the group-name row,
        // because the name is neither edited nor sent there.
        if (groupId.isNullOrBlank()){
            initCreateGroup()
        } else{
            cl_groups.visibility = View.GONE
        }
    }

    private fun initCreateGroup(){
        //传值
        masterIotId = intent.getStringExtra("panel_iotid")
        masterProductKey = intent.getStringExtra("panel_product_key")
        roomId = intent.getStringExtra("panel_device_room_id")
        roomName = intent.getStringExtra("panel_device_room_name")
        val masterName = intent.getStringExtra("masterName")
        tv_group.text = masterName
        cl_groups.setOnClickListener {
            // The dialog is built on the first tap and reused afterwards, with input limited to 15
            // characters.
            if (mxDialog == null) {
                mxDialog =
                    MxAlertDialog.Builder(this).setType(1).setTitle(getString(
                                R.string.home_group_name
                            )).setInputMaxLength(15)
                        .setInputHint(getString(R.string.home_group_name_input_hint))
                        .setPositiveButton(getString(R.string.component_ok)) { dialog ->
                            val inputText: String = dialog.inputText
                            // Returning before dismiss keeps the dialog open when the input is
                            // empty.
                            if (inputText.isEmpty()) {
                                ToastUtils.showShort(R.string.home_input_is_empty)
                                return@setPositiveButton
                            }
                            dialog.dismiss()
                            tv_group.text = dialog.inputText
                        }.setNegativeButton(getString(R.string.component_cancel)) { dialog ->
                            dialog?.dismiss()
                        }.create()
            }
            mxDialog?.show()
        }
    }

    private fun initData() {
        // Local to initData but captured by the observer, so it keeps accumulating across every
        // page until an empty page arrives.
        val groupItemDatas = HashMap<String, ArrayList<GroupItemBean>>()
        groupViewModel.homeDeviceDatas.observe(this) {
            if (it != null) {
                //将数据进行初步合并
                for (temp in it) {
                    // masterIotId is only set in create mode, so in edit mode no row is skipped by
                    // this check.
                    if (temp.iotId.equals(masterIotId)){//过滤中心设备
                        continue
                    }
                    //已加入子组、主设备
                    if (DeviceDataCenter.getInstance().groupNodeIotIdList.contains(temp.iotId)){
                        continue
                    }
                    // Devices without a room name are collected under a shared defaultRoom key
                    // with a localized name.
                    if (temp.roomName.isNullOrEmpty()) {
                        temp.roomId = "defaultRoom"
                        temp.roomName = getString(R.string.group_manage_default_room_name)
                    }
                    // The last argument is 1 when the device's UUID is reported online and 4
                    // otherwise.
                    val item = GroupItemBean(
                        1,
                        temp.roomName,
                        temp.iotId,
                        temp.productImage,
                        if (temp.nickName.isNullOrEmpty())
                            temp.productName
                        else
                            temp.nickName,
                        temp.productKey,
                        if (DeviceDataCenter.getInstance()
                                .isDeviceOnline(MXPreference.getUUIDByIotId(temp.iotId))
                        ){
                            1
                        } else{
                            4
                        }
                    )
                    if (groupItemDatas.containsKey(temp.roomId)) {
                        val roomItems = groupItemDatas[temp.roomId]!!
                        roomItems.add(item)
                    } else {
                        val roomItems = ArrayList<GroupItemBean>()
                        roomItems.add(item)
                        groupItemDatas[temp.roomId!!] = roomItems
                    }
                }
                // An empty page marks the end of paging. For example, if pages 1 and 2 return
                // devices and page 3 is empty, all rooms are rendered after the third request.
                // Each room gets a header row built from its first item's title, followed by its
                // items. Room order follows HashMap iteration and is not fixed.
                if (it.isEmpty()) {
                    //组装数据
                    myListAdapter?.run {
                        for (item in groupItemDatas.entries) {
                            appendData(GroupItemBean(0, item.value[0].title))
                            appendDataList(item.value)
                        }
                        notifyDataSetChanged()
                    }
                    disProgress()
                } else {
                    // categoryKey is non-null here, because paging only starts from the call
                    // guarded by the let below.
                    pageNo++
                    groupViewModel.findHomeDevice(
                        this.currentHomeId,
                        this.categoryKey!!,
                        pageNo
                    )
                }
            } else {
                // A null page stops paging without rendering anything gathered so far.
                disProgress()
            }
        }

        // With no category key in the intent, no devices are requested and the list stays empty.
        this.categoryKey?.let {
            groupViewModel.findHomeDevice(this.currentHomeId, it, pageNo)
            showProgress()
        }

        if (!groupId.isNullOrBlank()){
            // Existing nodes are kept so that the later updateGroup call can send the whole
            // membership, old nodes plus new ones.
            groupViewModel.groupInfoData.observe(this,Observer{
                groupAddress = it.mesh_address
                oldNodes.addAll(it.nodes)
            })
            groupViewModel.getGroup(groupId!!)
        }

        groupViewModel.addDeviceGroupResult.observe(this){
            // A null value signals that adding has finished. Any other value is one node that was
            // added successfully.
            if (it == null){//添加结束
                if (groupId.isNullOrBlank()){//创建
                    // More than one success is needed because the master counts as one entry. For
                    // example, a master and three slaves that succeed give a size of 4, which is
                    // stored as 3 slave successes.
                    if (addDeviceToGroupSuccessList.size>1) {//创建调用方法
                        successSlaveNodeCount = addDeviceToGroupSuccessList.size - 1
                        val groupName = tv_group.text.toString()
                        groupViewModel.saveGroup(
                            roomId,
                            roomName,
                            groupName,
                            currentHomeId,
                            categoryKey!!,
                            groupAddress!!,
                            addDeviceToGroupSuccessList
                        )
                    }else{
                        Log.e(TAG,"组控指令成功设备不足2个")
                        result(getString(R.string.home_save_fail))
                    }
                }else{//编辑调用方法
                    // In edit mode no master is in the list, so every success counts as a slave.
                    successSlaveNodeCount = addDeviceToGroupSuccessList.size
                    //更新成功的
                    if (addDeviceToGroupSuccessList.size > 0){
                        val temp = ArrayList<MxGroupNode>()
                        temp.addAll(oldNodes)
                        temp.addAll(addDeviceToGroupSuccessList)
                        //更新组内信息
                        groupViewModel.updateGroup(groupId!!,null,null,null,temp)
                    }else{
                        // When nothing was added, no update is sent and the result dialog shows
                        // zero successes.
                        disProgress()
                        showResultDialog()
                    }
                }
            }else{
                addDeviceToGroupSuccessList.add(it)
            }
        }



        // Expects a map with a code key. Code 0 with type 3 carries the new group address in data.
        // Code 0 of any other type means the group was saved or updated. A non-zero code shows the
        // message held under msg.
        groupViewModel.groupResult.observe(this) {
            if (it == null) {
                result(getString(R.string.home_save_fail))
            } else if (it.containsKey("code")) {
                if (it["code"] == 0)
                {
                    if (it["type"] is Int && it["type"] == 3){//查询获得组AID
                        groupAddress = it["data"] as Int
                        groupViewModel.addDeviceToGroup(groupAddress!!, selectedNodes)
                    } else {
                        disProgress()
                        pageStatus = 0
                        // Other screens listening on EventBus are told the group changed before
                        // the summary dialog appears.
                        EventBus.getDefault().post(UpdateGroupEvent())
                        showResultDialog()
                    }
                } else {
                    pageStatus = 0
                    result(it["msg"] as String)
                }
            } else {
                result(getString(R.string.home_save_fail))
            }
        }
    }

    /**
     * Shared failure path: it hides progress, resets pageStatus and shows the given text as a
     * toast.
     */
    private fun result(msg: String) {
        disProgress()
        pageStatus = 0
        ToastUtils.showShort(msg)
    }

    private fun showResultDialog(){
        // The second count is selectedNodes.size minus successSlaveNodeCount, so it is derived
        // from the nodes selected at the last save.
        MxAlertDialog.Builder(this).setTitle(getString(R.string.device_group_add_finish)).
        setMessage(String.format(getString(R.string.device_group_add_result_num),
        successSlaveNodeCount,selectedNodes.size-successSlaveNodeCount)).setPositiveButton(getString(R.string.component_ok)){
            it.dismiss()
            // After creating, the stack is cleared through BaseApplication.clearActivity with
            // MainAty. After editing, it just goes back.
            if (groupId.isNullOrBlank()){
                BaseApplication.clearActivity("MainAty")
            }else{
                onBackPressed()
            }
        }.create().show()
    }

}

/**
 * Each of these properties calls findViewById on every access, so no view reference is cached.
 */
private val GroupAddDeviceAct.cl_groups get() = findViewById<android.view.View>(R.id.cl_groups)
private val GroupAddDeviceAct.ivCheckAll get() = findViewById<android.view.View>(R.id.ivCheckAll)
private val GroupAddDeviceAct.nav get() = findViewById<MxUINavigationBar>(R.id.nav)
private val GroupAddDeviceAct.recycler_view get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
private val GroupAddDeviceAct.tv_group get() = findViewById<android.widget.TextView>(R.id.tv_group)
