/*
 * Shows the user's virtual buttons in a two-column grid and lets the user run, rename and delete
 * them. The presenter loads the list, and loadVirtualBtnList passes it to initRecyclerView, which
 * creates the adapter once and afterwards only swaps its data. A long press enters edit mode: the
 * adapter shows checkboxes, a shared DialogFromBottom offers delete and rename, and a
 * TabFragmentMessage with edit_flag true is posted on EventBus. The isCheck flag on each
 * VirtualBtnBean is shared state that the adapter, the presenter's list and the dialog's selection
 * all read, so every change to it is followed by an adapter notify.
 */
package com.belderix.bta.page.device.home.virtualbtn

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.aliyun.alink.linksdk.tools.ALog
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool
import com.aliyun.iot.link.ui.component.LinkToast
import com.belderix.bta.event.RoomUpdateEvent
import com.belderix.bta.event.VirtualDataRefreshEvent
import com.belderix.bta.page.device.R
import com.belderix.bta.page.device.home.device.AbsDeviceFragment
import com.belderix.bta.page.device.home.device.WrapContentLayoutManager
import com.belderix.bta.page.device.home.event.TabFragmentMessage
import com.belderix.bta.page.device.view.DialogFromBottom
import com.belderix.bta.utils.MxAlertDialog
import com.belderix.bta.utils.MxBottomDialog
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qk.sdk.mesh.meshsdk.callback.BooleanCallback
import java.util.Date

class UserHomeVirtualBtnFragment : AbsDeviceFragment<UserHomeVirtualBtnPresenter?>(),
    UserHomeVirtualBtnContract.View {
    var mVirtualBtnAdapter: UserHomeVirtualBtnListAdapter? = null
    /**
     * Incremented on every onResume with no reset or cap. onResume compares it with 2 before
     * reloading, so later reloads come only from VirtualDataRefreshEvent.
     */
    private var onCreateRefreshCount = 0
    /**
     * The adapter's callbacks. initRecyclerView attaches them only when it first creates the
     * adapter.
     */
    private val mListener = object : UserHomeVirtualBtnListAdapter.OnClickItemListener {
        override fun onClickSelect(data: VirtualBtnBean?, position: Int) {
            // Flips the flag on the bean itself, so allCheckedDeviceList rebuilds the selection
            // from it and the dialog gets the current set.
            data?.apply { isCheck = !isCheck }
            dialogFromBottom.hasSelectVirtualBtn(
                mVirtualBtnAdapter?.allCheckedDeviceList
            )
            mVirtualBtnAdapter?.notifyItemChanged(position)
        }

        override fun onEmptyAdd() {
        }

        // Opens the virtual button page through Router with virtual_id as a Long. A null item does
        // nothing.
        override fun onClickItem(data: VirtualBtnBean?, position: Int) {
            if (data != null) {
                val bundle = Bundle()
                bundle.putLong(
                    "virtual_id",
                    data.virtual_id
                )
                Router.getInstance().toUrl(
                    activity,
                    "https://com.belderix.bta/page/scene/belderix/virtualBtn",
                    bundle
                )
            }
        }

        override fun onClickLongItem(data: VirtualBtnBean?, position: Int) {
            // Long presses are ignored while the base class reports a refresh. Otherwise the
            // pressed item starts checked and the whole grid rebinds in editor mode.
            if (isRefresh) return
            openSort()
            data?.isCheck = true
            if (null != mVirtualBtnAdapter) {
                mVirtualBtnAdapter?.setEditor(true)
            }
            if (mVirtualBtnAdapter != null) mVirtualBtnAdapter?.notifyDataSetChanged()
            removeAnim()
            // Puts the list back at vertical offset 0 so edit mode starts with no leftover scroll
            // animation offset.
            if (rvDeviceDevice.y != 0f) rvDeviceDevice.y = 0f
            setAppBarColorWhite()
            // The bottom dialog is built on the first long press and reused. Later presses only
            // update its fragment type before showing it.
            if (null == dialogFromBottom) {
                dialogFromBottom = DialogFromBottom(context)
                dialogFromBottom.setFragmentType(fragmentType)
                dialogFromBottom.setBottomListener(object :
                    DialogFromBottom.BottomListenr {
                    // The HomeDevice callbacks of the shared dialog interface do nothing on this
                    // screen.
                    override fun delete(deviceList: List<HomeDevice>) {}
                    override fun remarkName(device: HomeDevice) {}
                    override fun share(deviceList: List<HomeDevice>) {}
                    // Deletion needs a confirmation. Only the positive button calls the presenter,
                    // and the result comes back through delDeviceSuccess.
                    override fun deleteVirtualBtn(list: List<VirtualBtnBean>?) {
                        if (null != list) {
                            MxBottomDialog.Builder(activity)
                                .setTitle(resources.getString(R.string.virtual_btn_confirm_delete))
                                .setPositiveButton(
                                    resources.getString(R.string.home_confirm)
                                ) { dialog: MxBottomDialog ->
                                    dialog.dismiss()
                                    presenter!!.deleteVirtualBtn(list)
                                }
                                .setPositiveButtonColor(
                                    ContextCompat.getColor(
                                        AApplication.getInstance(),
                                        R.color.theme_main_color
                                    )
                                )
                                .setNegativeButton(
                                    resources.getString(R.string.home_cancel)
                                ) { dialog: MxBottomDialog ->
                                    dialog.dismiss()
                                }
                                .setNegativeButtonColor(
                                    ContextCompat.getColor(
                                        AApplication.getInstance(),
                                        R.color.theme_negative_text_color
                                    )
                                )
                                .create()
                                .show()
                        }
                    }

                    override fun remarkName(device: VirtualBtnBean?) {
                        var name = ""
                        if (null != device) {
                            name = device.name
                            // A type 1 dialog takes text input and is prefilled with the button's
                            // current name.
                            MxAlertDialog.Builder(context)
                                .setType(1)
                                .setTitle(resources.getString(R.string.home_remrk_name))
                                .setInputHint("")
                                .setInput(name)
                                .setPositiveButton(
                                    getString(R.string.home_save)
                                ) { dialog: MxAlertDialog ->
                                    val text = dialog.inputText
                                    dialog.dismiss()
                                    // On empty input a centered toast is shown and the handler
                                    // returns before the bean is touched.
                                    if (null != activity && TextUtils.isEmpty(text)) {
                                        LinkToast.makeText(
                                            activity,
                                            R.string.home_input_is_empty
                                        )
                                            .setGravity(Gravity.CENTER)
                                            .show()
                                        return@setPositiveButton
                                    }
                                    // The new name is written to the bean before the presenter
                                    // call, so the grid shows it once renameSuccess rebinds.
                                    device.name = text
                                    presenter!!.rename(device)
                                }
                                .setNegativeButton(
                                    getString(R.string.home_cancel)
                                ) { dialog: MxAlertDialog ->
                                    dialog.dismiss()
                                }
                                .create().show()
                        }
                    }
                })
            } else {
                dialogFromBottom.setFragmentType(fragmentType)
            }
            dialogFromBottom.hasSelectVirtualBtn(mVirtualBtnAdapter?.allCheckedDeviceList)
            dialogFromBottom.show()
            mDialogShow = true
            // Tells other EventBus listeners that this fragment, identified by tag and type, is in
            // edit mode. delDeviceSuccess posts the same message with edit_flag false.
            val message = TabFragmentMessage()
            message.type = "MESSAGE_TYPE_EDIT"
            val map = HashMap<String, Any>()
            map["edit_flag"] = true
            map["fragment_tag"] = fragmentTag
            map["fragment_type"] = fragmentType
            message.extraData = map
            EventBus.getDefault().post(message)
        }

        override fun onClickAction(deviceData: VirtualBtnBean?, position: Int) {
            if (deviceData != null) {
                if (deviceData.action_exist) {
                    // The connection check is asynchronous. The button fires only when the mesh
                    // proxy is connected; otherwise a toast is shown.
                    MeshSDK.isConnectedToProxy(object : BooleanCallback() {
                        override fun onResult(b: Boolean) {
                            if (b) {
                                // Marks the item as running so the adapter can show it. The
                                // runnable below refers to the same captured position.
                                deviceData.isExecute = true
                                mVirtualBtnAdapter?.notifyItemChanged(position)

                                // The button's vid is converted to Int and used as the group
                                // message target.
                                MeshSDK.sendGroupMsg(deviceData.vid.toInt())
                                // clear the executing state again after one second
                                ThreadPool.MainThreadHandler.getInstance().post(Runnable {
                                    deviceData.isExecute = false
                                    mVirtualBtnAdapter?.notifyItemChanged(position)
                                }, 1_000)
                            } else {
                                // 提示先连接上网络
                                ToastUtils.showSingleToast(R.string.virtual_btn_ble_connect)
                            }
                        }
                    })

                } else {
                    // 提示没有添加动作
                    ToastUtils.showSingleToast(R.string.virtual_btn_no_action)
                }
            }
        }

    }

    override fun markFragmentTag(): String {
        // Appends the current millisecond time, so each call returns a different tag.
        return "virtualBtn" + Date().time
    }

    override fun initData() {
    }

    override fun onResume() {
        // The qualifier selects the AbsDeviceFragment implementation of onResume.
        super<AbsDeviceFragment>.onResume()
        // only the first two resumes reload the list
        if (onCreateRefreshCount < 2) {
            presenter!!.getVirtualBtnList()
        }
        onCreateRefreshCount++
    }

    override fun buildPresenter(): UserHomeVirtualBtnPresenter {
        return UserHomeVirtualBtnPresenter(this)
    }

    /**
     * Because the subscription is sticky, a refresh event posted before this subscriber registers
     * is still delivered when it registers, on the main thread.
     */
    @Subscribe(
        sticky = true,
        threadMode = ThreadMode.MAIN
    )
    fun onVirtualEvent(eventMessage: VirtualDataRefreshEvent) {
        presenter!!.getVirtualBtnList()
    }

    private fun initRecyclerView(datas: List<VirtualBtnBean?>?) {
        // A null list counts as empty; the recycler is hidden and rlEmpty is shown.
        if ((if (null == datas) 0 else datas.size) <= 0) {
            rvDeviceDevice.visibility = View.GONE
            rlEmpty.visibility = View.VISIBLE
        } else {
            rlEmpty.visibility = View.GONE
            rvDeviceDevice.visibility = View.VISIBLE
            // The first non-empty load builds the adapter, a two-column WrapContentLayoutManager
            // and the listener. Later loads only replace the data.
            if (null == mVirtualBtnAdapter) {
                mVirtualBtnAdapter = UserHomeVirtualBtnListAdapter(datas)
                mVirtualBtnAdapter?.setListener(mListener)
                rvDeviceDevice.setLayoutManager(
                    WrapContentLayoutManager(
                        context,
                        2
                    )
                )
                rvDeviceDevice.setAdapter(mVirtualBtnAdapter)
                // Posted so the offset reset runs after the recycler has been attached and laid
                // out.
                rvDeviceDevice.post { rvDeviceDevice.y = 0f }
            } else {
                mVirtualBtnAdapter?.setDevices(datas)
                mVirtualBtnAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun renameSuccess() {
        // Sets the base class flag. The rename itself is already on the bean, so rebinding is
        // enough here.
        isNeedUpData = true
        if (null != mVirtualBtnAdapter) mVirtualBtnAdapter!!.notifyDataSetChanged()
    }

    override fun delDeviceSuccess() {
        ToastUtils.showSingleToast(getString(R.string.virtual_btn_deleted))
        if (null != mVirtualBtnAdapter) {
            // If no buttons are left, edit mode is closed, a room update for the selected home is
            // posted, and edit mode off is broadcast. Otherwise the adapter receives the
            // presenter's remaining list.
            if (null != presenter && presenter!!.getBtnList().isEmpty()) {
                onClickFinish()
                val event = RoomUpdateEvent()
                event.type = RoomUpdateEvent.TYPE.ROOM_UPDATE
                event.homeId = presenter!!.userSelectHomeIdGet()
                EventBus.getDefault().post(event)
                val message = TabFragmentMessage()
                message.type = "MESSAGE_TYPE_EDIT"
                val map = HashMap<String, Any>()
                map["edit_flag"] = false
                map["fragment_tag"] = fragmentTag
                map["fragment_type"] = fragmentType
                message.extraData = map
                EventBus.getDefault().post(message)
            } else {
                mVirtualBtnAdapter!!.addDevices(presenter!!.getBtnList())
            }
        }
    }

    override fun virtualBtnOpened() {}

    override fun virtualBtnClosed() {}

    override fun updateVirtualBtnItem(viewPosition: Int) {}

    /**
     * Leaves edit mode: the base class handles its part, then checkboxes are hidden, every flag is
     * cleared and the grid rebinds.
     */
    override fun onClickFinish() {
        super.onClickFinish()
        if (null != mVirtualBtnAdapter) mVirtualBtnAdapter!!.setEditor(false)
        resetCheck()
        if (mVirtualBtnAdapter != null) mVirtualBtnAdapter!!.notifyDataSetChanged()
    }

    override fun onClickAll(isAll: Boolean) {
        ALog.e("AbsDeviceFragment", "全选")
        // Select all sets isCheck on every bean in the presenter's list and passes that list to
        // the dialog as the selection. Deselect clears the flags and passes an empty list.
        if (isAll) {
            if (presenter!!.deviceListGet() != null) {
                val selectList = presenter!!.getBtnList()
                for (selectDevice in selectList) {
                    selectDevice.isCheck = true
                }
                dialogFromBottom!!.hasSelectVirtualBtn(selectList)
            }
        } else {
            if (presenter!!.deviceListGet() != null) {
                val selectList = presenter!!.getBtnList()
                for (selectDevice in selectList) {
                    selectDevice.isCheck = false
                }
            }
            dialogFromBottom!!.hasSelectVirtualBtn(ArrayList())
        }
        if (null != mVirtualBtnAdapter) mVirtualBtnAdapter!!.notifyDataSetChanged()
    }

    /**
     * Clears isCheck on every bean, but only when deviceListGet is non-null.
     */
    fun resetCheck() {
        if (presenter!!.deviceListGet() != null) {
            val deviceList = presenter!!.getBtnList()
            for (selectDevice in deviceList) {
                selectDevice.isCheck = false
            }
        }
    }

    override fun onMoreDataLoaded() {}
    /**
     * Presenter callback for a loaded list. Empty or non-empty handling is decided in
     * initRecyclerView.
     */
    override fun loadVirtualBtnList(datas: List<VirtualBtnBean>) {
        initRecyclerView(datas)
    }
}
