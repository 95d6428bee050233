/*
 * Lets the user assign one room, or none, to a mesh group and save that choice. onCreate sets up
 * the navigation bar, the Save button and the list adapter, then reads the group id and current
 * room id from the intent, registers two observers and requests the home's rooms. The selection
 * lives in the `order` field of the `RoomData` items shared with the adapter: 1 marks the selected
 * room and 0 the rest. Save sends the first selected room to `updateGroup`, and a type-1 result
 * with code 0 reports success, posts `UpdateGroupEvent` and closes the screen.
 */
package com.belderix.bta.page.device.room.manager.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.belderix.bta.BaseActivity
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.group.mesh.UpdateGroupEvent
import com.belderix.bta.page.device.group.mesh.vm.GroupViewModel
import com.belderix.bta.page.device.room.data.RoomData
import com.belderix.bta.page.device.room.manager.adapter.GroupRoomListAdapter
import com.belderix.bta.page.device.room.manager.viewmodel.GroupRoomManagerViewModel
import com.belderix.bta.utils.view.nav.MxUIBarItem
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import org.greenrobot.eventbus.EventBus

class GroupRoomManagerActivity : BaseActivity() {
    /**
     * Both view models are built directly with `application` rather than through a ViewModel
     * provider, so each activity instance gets its own fresh pair.
     */
    private val groupRoomManagerViewModel by lazy {
        GroupRoomManagerViewModel(application)
    }
    private var myListAdapter: GroupRoomListAdapter? = null
    private var groupId: String? = null
    /**
     * Used only to preselect the matching room each time the room list arrives.
     */
    private var oldRoomId: String? = null
    private val groupViewModel by lazy {
        GroupViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.device_group_manage)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<MxUINavigationBar>(R.id.nav).setTitle(R.string.device_home_room_management)
        findViewById<MxUINavigationBar>(R.id.nav).setNavigationBackAction(object : MxUIBarItem.Action {
            override fun invoke(view: View) {
                onBackPressed()
            }
        })

        // 添加保存按钮
        findViewById<MxUINavigationBar>(R.id.nav).addItem(
            MxUINavigationBar.MxUIBarButtonItem(
                getString(R.string.home_save),
                object : MxUIBarItem.Action {
                    override fun invoke(view: View) {
                        // Before the room list has loaded the adapter has no list, so Save does
                        // nothing.
                        val dataList = myListAdapter?.dataList ?: return
                        // If no row has `order == 1`, these empty defaults are what gets sent to
                        // `updateGroup`.
                        var roomId: String = ""
                        var roomName: String = ""
                        dataList.let {
                            for (i in it) {
                                if (i.order == 1) {
                                    roomId = i.roomId
                                    roomName = i.name
                                    break
                                }
                            }
                        }

                        // With no group id in the intent, no request is made and no toast appears.
                        groupId?.let {
                            groupViewModel.updateGroup(it, null, roomId, roomName)
                        }
                    }

                })
        )

        myListAdapter = GroupRoomListAdapter()
        myListAdapter!!.setOnItemClickListener(object : GroupRoomListAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                if (myListAdapter?.dataList != null) {
                    // Tapping the selected row clears it, so nothing is selected, for example
                    // [0,1,0] tapping 1 gives [0,0,0]. Tapping any other row resets all rows and
                    // marks that one, for example [0,1,0] tapping 2 gives [0,0,1]. This keeps at
                    // most one row selected.
                    if (myListAdapter!!.dataList!![pos].order == 1) {
                        myListAdapter!!.dataList!![pos].order = 0
                    } else {
                        for ((index, item) in myListAdapter!!.dataList!!.withIndex()) {
                            item.order = 0
                            if (index == pos) {
                                item.order = 1
                            }
                        }
                    }

                    // A full refresh is used because up to two rows change state.
                    myListAdapter!!.notifyDataSetChanged()
                }
            }

        })


        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = myListAdapter
    }

    private fun initData() {
        groupId = intent.getStringExtra("panel_group_id")
        oldRoomId = intent.getStringExtra("panel_device_room_id")

        groupViewModel.groupResult.observe(this, androidx.lifecycle.Observer {
            // Results without a `type` key, or whose type is not an Int, are ignored.
            if (it == null || !it.containsKey("type")) return@Observer

            val type = it["type"]
            if (type is Int) {
                // Only type 1, the group update, is handled here; other types fall through
                // silently.
                if (type == 1) {
                    // 更新分组
                    if (it.containsKey("code")) {
                        val code = it["code"]
                        if (code == 0) {
                            ToastUtils.showShort(R.string.update_success)
                            // The event is posted before leaving so subscribers can reload the
                            // group. A missing or non-zero code keeps the user on this screen.
                            EventBus.getDefault().post(UpdateGroupEvent())
                            onBackPressed()
                        } else {
                            ToastUtils.showShort(R.string.update_failed)
                        }
                    } else {
                        ToastUtils.showShort(R.string.update_failed)
                    }
                }
            }
        })


        // Each delivery resets every row's `order` from `oldRoomId`, which drops any selection the
        // user made earlier. If `oldRoomId` is null or matches no room, nothing starts selected.
        groupRoomManagerViewModel.homeRoomDatas.observe(this, androidx.lifecycle.Observer {
            // a failed request posts null
            if (it == null) return@Observer
            for (i in it) {
                if (oldRoomId == i.roomId) {
                    i.order = 1
                } else {
                    i.order = 0
                }
            }
            myListAdapter?.setDataList(it)
            myListAdapter?.notifyDataSetChanged()
        })

        // Called after both observers are registered, so the posted list reaches the observer.
        groupRoomManagerViewModel.findRoomDataByHomeId()
    }
}
