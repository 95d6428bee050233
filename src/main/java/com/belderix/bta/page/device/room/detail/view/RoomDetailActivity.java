/*
 * Screen for editing one room. It shows the devices already in the room and those that could be
 * added, and lets the user move devices between the two lists, reorder the room's devices by
 * long-press drag, and rename the room. Room and home identifiers arrive as intent extras, and
 * RoomDetailPresenter loads the lists and performs the rename and save, calling back into the
 * IRoomDetailView methods here. The activity owns both lists and passes them to
 * RoomAddDeviceAdapter after each change, while mUpdate records unsaved edits so that leaving asks
 * whether to save. A successful save or rename is announced to other screens with a
 * RoomUpdateEvent posted on EventBus.
 */
package com.belderix.bta.page.device.room.detail.view;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.room.data.RoomData;
import com.belderix.bta.page.device.room.detail.adapter.RoomAddDeviceAdapter;
import com.belderix.bta.page.device.room.detail.presenter.RoomDetailPresenter;
import com.belderix.bta.page.device.room.manager.view.RoomManagerActivity;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

import org.greenrobot.eventbus.EventBus;

public class RoomDetailActivity extends BaseActivity implements IRoomDetailView {

    private static final String TAG = "RoomDetailActivity";

    /**
     * Holds only the room's id and current name. The name is replaced after a successful rename,
     * so later result bundles and dialogs use the new one.
     */
    private RoomData mRoomData = new RoomData();
    private RoomDetailPresenter mRoomDetailPresenter;
    private RecyclerView mDeviceAdd;
    private String mHomeId;
    private String mHomeName;
    private MxUINavigationBar mTopBar;
    private MxUINavigationBar.MxUIBarButtonItem mBarButtonItemSave;
    /**
     * Tag that identifies the save button to the navigation bar; it is used when refreshing the
     * button with updateItem after enabling it.
     */
    private final int BARITEMTAG = 10;
    private LinkStatusView mLinkStatusView;
    /**
     * Devices currently in the room, in display order. Both save paths send iotIds in this list's
     * order, so a drag reorder is saved too.
     */
    private List<DeviceData> mAddDeviceDataList = new ArrayList<>();
    /**
     * Candidates not yet in the room. Both lists are replaced wholesale in
     * getRoomDeviceListSuccess, so the adapter is handed the current references through notifyData
     * after every change.
     */
    private List<DeviceData> mNotAddDeviceDataList = new ArrayList<>();
    private RoomAddDeviceAdapter roomAddDeviceAdapter;
    /**
     * Maps each sub-device iotId to its gateway, built only from gateways in the not-added list. A
     * device found here is a sub-device whose gateway is outside the room, and that decides
     * whether moving it is allowed.
     */
    private Map<String, DeviceData> deviceMap = new HashMap<>();

    /**
     * Dirty flag. Every add, remove or reorder sets it, and only a successful save clears it. Back
     * navigation checks it to choose between the save prompt and leaving directly.
     */
    private boolean mUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_room_detail);
        initAppBar();
        setAppBarColorWhite();
        initView();
    }

    private void initView(){
        // Room and home values come from intent extras. mHomeId is later the receiver of equals()
        // in the item handlers, so it is expected to be present.
        mRoomData.setRoomId(getIntent().getStringExtra("RoomId"));
        mRoomData.setName(getIntent().getStringExtra("RoomName"));
        mHomeId = getIntent().getStringExtra("HomeId");
        mHomeName = getIntent().getStringExtra("HomeName");

        // The presenter gets the home id and is attached before any load request, so its callbacks
        // can reach this view.
        mRoomDetailPresenter = new RoomDetailPresenter();
        mRoomDetailPresenter.setCurrentHomeId(mHomeId);
        mRoomDetailPresenter.attachView(this);

        mDeviceAdd = findViewById(R.id.rv_device_add);
        mLinkStatusView = findViewById(R.id.link_status_view);

        mTopBar = findViewById(R.id.top_bar);
        mTopBar.setTitle(mRoomData.getName());
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                // Unsaved edits open the save-or-discard sheet; otherwise the room data is
                // returned and the screen closes.
                if(mUpdate){
                    showBootomDialog();
                } else {
                    setResult();
                }
            }
        });

        // The save button is enabled in getRoomDeviceListSuccess and disabled again in
        // showErrorView. With no edits it just returns the room data instead of calling the
        // presenter.
        mBarButtonItemSave = new MxUINavigationBar.MxUIBarButtonItem(BARITEMTAG, getResources().getString(R.string.home_save), false, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                if(mUpdate){
                    // Only iotIds are sent, in current list order. The screen closes in
                    // updateDeviceListSuccess, not here.
                    List<String> deviceList = new ArrayList<>();
                    for(DeviceData deviceData : mAddDeviceDataList){
                        deviceList.add(deviceData.getIotId());
                    }
                    mRoomDetailPresenter.updateRoomDevice(mHomeId, mRoomData.getRoomId(), deviceList);
                } else {
                    setResult();
                }
            }
        });

        // Retry repeats the same initial load that initView issues at its end.
        mLinkStatusView.setDefaultErrorView(R.string.device_load_error, R.string.device_again, new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View v) {
                mRoomDetailPresenter.getRoomDeviceListInfo(mHomeId, mRoomData.getRoomId());
            }
        });

        mTopBar.addItem(mBarButtonItemSave);

        // The drag helper is a field initialized during construction, so it already exists here.
        // It is used only for reordering the room's devices.
        itemTouchHelper.attachToRecyclerView(mDeviceAdd);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        mDeviceAdd.setLayoutManager(linearLayoutManager);

        // The adapter starts with the initial empty lists; later changes are pushed with
        // notifyData.
        roomAddDeviceAdapter = new RoomAddDeviceAdapter(mAddDeviceDataList, mNotAddDeviceDataList, mRoomData.getRoomId(), mHomeId, mRoomData.getName());

        mDeviceAdd.setAdapter(roomAddDeviceAdapter);
        roomAddDeviceAdapter.setOnItemClickListener(new RoomAddDeviceAdapter.OnItemClickListener() {
            @Override
            public void onDeleteItem(View v, int position) {
                // Negative positions are ignored.
                if(position>-1) {
                    DeviceData deviceData = mAddDeviceDataList.get(position);

                    // Removal is allowed unless the device is a sub-device of a not-added gateway
                    // and belongs to another home; in that case the gateway dialog explains the
                    // link instead.
                    if (deviceMap.get(deviceData.getIotId()) == null || mHomeId.equals(deviceData.getHomeId())) {
                        // A gateway from another home takes its sub-devices with it. Each listed
                        // sub-device still in the room moves to the front of the not-added list
                        // first. Example: gateway G with subs A and B, all in the room, and G's
                        // home differs; A goes to index 0, then B, then G, giving G, B, A.
                        if (!mHomeId.equals(deviceData.getHomeId()) && deviceData.getNodeType().equals("GATEWAY")) {
                            List<String> list = deviceData.getSubDeviceIotIdList();
                            if (list != null) {
                                for (String iotId : list) {
                                    for (DeviceData data : mAddDeviceDataList) {
                                        if (iotId.equals(data.getIotId())) {
                                            mAddDeviceDataList.remove(data);
                                            mNotAddDeviceDataList.add(0, data);
                                            // Breaking right after the removal leaves the loop
                                            // before the iterator advances over the changed list.
                                            // It also means only the first match per iotId is
                                            // moved.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Removed by object rather than index, after the sub-devices, so the
                        // earlier removals cannot shift it.
                        mAddDeviceDataList.remove(deviceData);
                        mNotAddDeviceDataList.add(0, deviceData);
                        roomAddDeviceAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                        mUpdate = true;
                    } else {
                        //应该提示用户网关子设备相关的dialog
                        showDeviceGateWayDialog(deviceMap.get(deviceData.getIotId()), deviceData.getHomeName());
                    }

                }
            }

            @Override
            public void addItemListener(View view, int position) {
                if(position > -1){
                    // Three outcomes follow. A sub-device of a not-added gateway from another home
                    // is blocked with a dialog. A device with no home or this home, and no room or
                    // this room, moves straight in. Anything else, meaning another room or home,
                    // asks for confirmation through showDeviceListDialog.
                    DeviceData mDeviceData = mNotAddDeviceDataList.get(position);

                    if (deviceMap.get(mDeviceData.getIotId()) != null && !mHomeId.equals(mDeviceData.getHomeId())) {
                        //应该提示用户网关子设备相关的dialog
                        showDeviceGateWayDialog(deviceMap.get(mDeviceData.getIotId()), mHomeName);
                    } else if((TextUtils.isEmpty(mDeviceData.getHomeId()) || mHomeId.equals(mDeviceData.getHomeId())) && (TextUtils.isEmpty(mDeviceData.getRoomId()) || mDeviceData.getRoomId().equals(mRoomData.getRoomId()))){

                        // Removed by index before the sub-device loop, because position refers to
                        // this list as it was when tapped.
                        mNotAddDeviceDataList.remove(position);
                        mAddDeviceDataList.add(mDeviceData);
                        // Sub-devices of a gateway from another home follow it into the room,
                        // appended after it in the order of getSubDeviceIotIdList.
                        if (mDeviceData.getNodeType().equals("GATEWAY") && !mHomeId.equals(mDeviceData.getHomeId())) {
                            List<String> list = mDeviceData.getSubDeviceIotIdList();
                            if (list != null) {
                                for (String iotId : list) {
                                    for (DeviceData data : mNotAddDeviceDataList) {
                                        if (iotId.equals(data.getIotId())) {
                                            mNotAddDeviceDataList.remove(data);
                                            mAddDeviceDataList.add(data);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        roomAddDeviceAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
                        mUpdate = true;

                    } else {
                        //提示用户设备存在互斥关系弹窗
                        showDeviceListDialog(position);
                    }
                }
            }

            @Override
            public void onRoomNameListener(View view) {
                updateRoomDialog();
            }
        });

        // Initial load; the result arrives in getRoomDeviceListSuccess or showErrorView.
        mRoomDetailPresenter.getRoomDeviceListInfo(mHomeId, mRoomData.getRoomId());
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        disProgress();
    }

    @Override
    public void showToast(String msg) {
        LinkToast.makeText(this, msg).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void showErrorView() {
        mLinkStatusView.showErrorView();
        // Saving is blocked while the error view is shown, since the lists were not loaded.
        mBarButtonItemSave.setEnable(false);
    }

    /**
     * Returns the possibly renamed room to the caller with UPDATE_ROOM_SUCCESS and closes. It is
     * used whenever the screen is left without a pending save.
     */
    private void setResult(){
        Bundle bundle = new Bundle();
        bundle.putString("RoomName", mRoomData.getName());
        bundle.putString("RoomId", mRoomData.getRoomId());
        setResult(RoomManagerActivity.UPDATE_ROOM_SUCCESS, new Intent().putExtra("RoomData", bundle));
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRoomDetailPresenter.uninitPresenter();
        mRoomDetailPresenter.detachView();
    }

    @Override
    public void updateNameSuccess(String name) {
        // Runs after the presenter renames the room. The local name, the adapter's copy and the
        // title all change, and a ROOM_UPDATE event for this home lets other screens refresh.
        mRoomData.setName(name);
        roomAddDeviceAdapter.notifyDataName(name);
        mTopBar.setTitle(mRoomData.getName());

        RoomUpdateEvent roomUpdateEvent = new RoomUpdateEvent();
        roomUpdateEvent.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
        roomUpdateEvent.setHomeId(mHomeId);
        EventBus.getDefault().post(roomUpdateEvent);
    }

    @Override
    public void getRoomDeviceListSuccess(List<DeviceData> AddDeviceList, List<DeviceData> NotAddDeviceList) {
        // A successful load shows the content and enables saving; updateItem refreshes the button
        // by its tag.
        mLinkStatusView.showContentView();
        mBarButtonItemSave.setEnable(true);
        mTopBar.updateItem(BARITEMTAG);
        // Null lists become empty, so the adapter and the item handlers always have lists to work
        // on.
        if(AddDeviceList == null){
            AddDeviceList = new ArrayList<>();
        }
        if(NotAddDeviceList == null){
            NotAddDeviceList = new ArrayList<>();
        }
        // Both fields now refer to the lists passed in, so later edits change those lists in
        // place.
        mAddDeviceDataList = AddDeviceList;
        mNotAddDeviceDataList = NotAddDeviceList;
        roomAddDeviceAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);

        // deviceMap is rebuilt only when the not-added list is non-empty. With an empty list the
        // previous entries stay. Example: gateway G listing subs A and B yields A to G and B to G.
        if (NotAddDeviceList != null && NotAddDeviceList.size() != 0) {
            deviceMap.clear();
            for (DeviceData deviceData : mNotAddDeviceDataList) {
                if (deviceData.getNodeType().equals("GATEWAY")) {
                    List<String> list = deviceData.getSubDeviceIotIdList();
                    if (list != null) {
                        for (String iotId : list) {
                            deviceMap.put(iotId, deviceData);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void getNotRoomDeviceListSuccess(long total, List<DeviceData> deviceDataList) {
        // Appends another batch of not-added devices to the end of the list and redraws.
        if (deviceDataList != null && deviceDataList.size() != 0) {
            mNotAddDeviceDataList.addAll(deviceDataList);
        }
        if(mNotAddDeviceDataList == null){
            mNotAddDeviceDataList = new ArrayList<>();
        }
        roomAddDeviceAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
    }

    @Override
    public void updateDeviceListSuccess() {
        // Clears the dirty flag, returns UPDATE_ROOM_SUCCESS without data and closes. It then
        // posts a DEVICE_UPDATE event carrying the room id, the name and the saved iotIds in
        // order. finish() only schedules closing, so the event code after it still runs.
        mUpdate = false;

        setResult(RoomManagerActivity.UPDATE_ROOM_SUCCESS);
        finish();
        RoomUpdateEvent roomUpdateEvent = new RoomUpdateEvent();
        roomUpdateEvent.setType(RoomUpdateEvent.TYPE.DEVICE_UPDATE);
        roomUpdateEvent.setHomeId(mHomeId);
        roomUpdateEvent.setRoomId(mRoomData.getRoomId());
        roomUpdateEvent.setRoomName(mRoomData.getName());
        List<String> list = new ArrayList<>();
        for (DeviceData data : mAddDeviceDataList) {
            list.add(data.getIotId());
        }
        roomUpdateEvent.setDeviceIotIdList(list);
        EventBus.getDefault().post(roomUpdateEvent);
    }


    private void updateRoomDialog() {
        // Rename dialog prefilled with the current name, with input limited to 15 characters.
        new MxAlertDialog.Builder(this)
                .setTitle(getString(R.string.device_roomname))
                .setType(1)
                .setInput(mRoomData.getName())
                .setInputMaxLength(15)
                .setNegativeButton(getString(R.string.component_cancel), dialog -> {
                    dialog.clearFocus();
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.component_save), dialog -> {
                    // Input is trimmed. An empty result keeps the dialog open and shows a toast,
                    // and an unchanged name just closes it. Only a different name is sent to the
                    // presenter, which reports back through updateNameSuccess.
                    String roomValue = dialog.getInputText().trim();
                    if (TextUtils.isEmpty(roomValue)) {
                        LinkToast.makeText(this, R.string.home_input_is_empty).setGravity(Gravity.CENTER).show();
                    } else {
                        if (!roomValue.equals(mRoomData.getName())) {//不相等
                            mRoomDetailPresenter.updateRoom(mHomeId, mRoomData.getRoomId(), roomValue);
                        }
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * Confirmation for moving a device that already belongs to another room or home; deviceItem is
     * its index in the not-added list.
     */
    private void showDeviceListDialog(int deviceItem) {
        DeviceData deviceData = mNotAddDeviceDataList.get(deviceItem);

        String hintMessage = getResources().getString(R.string.device_move_tips1);
        // The message names the device's current room, prefixed with its home when that home
        // differs. Example: home "Flat" and room "Kitchen" give "Flat Kitchen". A null room name
        // becomes empty.
        String deviceAreaAddr = deviceData.getRoomName() == null ?"" :deviceData.getRoomName();
        if(!mHomeId.equals(deviceData.getHomeId())){
            hintMessage = getResources().getString(R.string.device_move_tips2);
            deviceAreaAddr = deviceData.getHomeName() + " " + deviceAreaAddr;
        }
        MxAlertDialog deldialog = new MxAlertDialog.Builder(this)
                .setMessage(String.format(hintMessage, deviceAreaAddr))
                .setNegativeButton(getResources().getString(R.string.home_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.home_confirm), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();

                        // On confirm, the same move as the direct add path runs, including pulling
                        // in a cross-home gateway's sub-devices. The index used is the one
                        // captured when the dialog opened.
                        mNotAddDeviceDataList.remove(deviceItem);
                        mAddDeviceDataList.add(deviceData);
                        if (deviceData.getNodeType().equals("GATEWAY") && !mHomeId.equals(deviceData.getHomeId())) {
                            List<String> list = deviceData.getSubDeviceIotIdList();
                            if (list != null) {
                                for (String iotId : list) {
                                    for (DeviceData data : mNotAddDeviceDataList) {
                                        if (iotId.equals(data.getIotId())) {
                                            mNotAddDeviceDataList.remove(data);
                                            mAddDeviceDataList.add(data);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        roomAddDeviceAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);

                        mUpdate = true;
                    }
                })
                .create();

            // The message view is restyled after create(): 16sp text, fake bold, and 16dp top and
            // 13dp bottom padding converted to pixels for this screen's density.
            TextView tv = deldialog.getMessageView();
            tv.setTextSize(16);
            TextPaint tp = tv.getPaint();
            tp.setFakeBoldText(true);
            tv.setPadding(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16 , this.getResources().getDisplayMetrics()),
                    0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,13 , this.getResources().getDisplayMetrics()));
            deldialog.show();

    }

    /**
     * Informational dialog shown when a move is blocked by a gateway link. deviceData is the
     * gateway, and deviceAreaAddr is the home name the caller passes in.
     */
    private void showDeviceGateWayDialog(DeviceData deviceData, String deviceAreaAddr) {
        // The gateway's nickname is preferred, falling back to its product name when the nickname
        // is null.
        String deviceName = deviceData.getNickName() == null ? deviceData.getProductName() : deviceData.getNickName();
        String hintMessage = String.format(getResources().getString(R.string.device_network_device_delete), deviceName, deviceAreaAddr);
        MxAlertDialog deldialog = new MxAlertDialog.Builder(this)
                .setMessage(hintMessage)
                .setNegativeButton(getResources().getString(R.string.component_know), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create();

        TextView tv = deldialog.getMessageView();
        tv.setTextSize(16);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);
        tv.setPadding(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16 , this.getResources().getDisplayMetrics()),
                0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,13 , this.getResources().getDisplayMetrics()));
        deldialog.show();

    }

    /**
     * Sheet shown when leaving with unsaved edits. The user can save, which works like the save
     * button and closes on success, leave without saving, or cancel to stay.
     */
    private void showBootomDialog() {
        int defaultColor = ContextCompat.getColor(this, R.color.theme_main_color);
        MxBottomDialog bottomDialog = new MxBottomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.scene_create_scene_back_title_tips))
                .addItem(getResources().getString(R.string.scene_create_scene_back_save_back), defaultColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String item, int position) {
                        List<String> deviceList = new ArrayList<>();
                        for(DeviceData deviceData : mAddDeviceDataList){
                            deviceList.add(deviceData.getIotId());
                        }
                        mRoomDetailPresenter.updateRoomDevice(mHomeId, mRoomData.getRoomId(), deviceList);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.scene_create_scene_back_back), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        // setResult() returns the unchanged room and already finishes the
                        // activity, so the edits are dropped.
                        setResult();
                        dialog.dismiss();
                        RoomDetailActivity.this.finish();
                    }
                })
                .setPositiveButtonColor(defaultColor)
                .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(getResources().getColor(R.color.theme_negative_text_color))
                .create();
        bottomDialog.show();
    }


    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the navigation back action.
        if (mUpdate) {
            showBootomDialog();
        } else {
            setResult();
        }
    }

    /**
     * Drag support for the room's devices: vertical long-press drag only, with no swiping. Only
     * rows at adapter positions 1 to the list size can move, and the code maps these to list
     * indices 0 to size-1.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public boolean isLongPressDragEnabled() {
            // 是否可拖拽
            if (mAddDeviceDataList.size() < 2) {
                // With fewer than two devices there is nothing to reorder, so long-press drag is
                // off.
                return false;
            } else {
                return super.isLongPressDragEnabled();
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // 是否可滑动
            return super.isItemViewSwipeEnabled();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 拖拽的标志
            if (viewHolder == null || mAddDeviceDataList.size() <= 0 || viewHolder.getAdapterPosition() <= 0 || viewHolder.getAdapterPosition() > mAddDeviceDataList.size()) {
                // Position 0 and any row past the room's devices get no movement flags, so they
                // cannot be picked up.
                return makeMovementFlags(0, 0);
            } else {
                // 支持上下拖拽，不支持滑动
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int initPosition = viewHolder.getAdapterPosition();
            int targePosition = target.getAdapterPosition();
            // Both ends must be room-device rows, so a drop on position 0 or on a later row is
            // refused.
            if (mAddDeviceDataList.size() <= 0 || initPosition <= 0 || initPosition > mAddDeviceDataList.size() || targePosition <= 0 || targePosition > mAddDeviceDataList.size()) {
                return false;
            } else {
                // Adjacent swaps shift every item between the two positions by one, like a remove
                // and insert. Example: dragging from adapter position 1 to 3 swaps list indices 0
                // and 1, then 1 and 2, so the item at index 0 ends at index 2.
                if (initPosition < targePosition) {
                    for (int i = initPosition - 1; i < targePosition - 1; i++) {
                        // 改变list中的数据顺序
                        Collections.swap(mAddDeviceDataList, i, i + 1);
                    }
                } else {
                    // Moving up walks downward. Example: from position 3 to 1, indices 2 and 1 are
                    // swapped, then 1 and 0.
                    for (int i = initPosition - 1; i > targePosition - 1; i--) {
                        Collections.swap(mAddDeviceDataList, i, i - 1);
                    }
                }

                // 交换数据
                roomAddDeviceAdapter.notifyItemMoved(initPosition, targePosition);
                // A reorder counts as an edit, since the saved list keeps this order.
                mUpdate = true;
                return true;
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) { // 拖拽状态改变时
                // 震动
                Vibrator vb = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                // A 70 ms vibration on pickup, after which the holder is notified through
                // onItemSelected.
                vb.vibrate(70);
                if(viewHolder instanceof RoomAddDeviceAdapter.RoomAddDeviceViewHolder){
                    ((RoomAddDeviceAdapter.RoomAddDeviceViewHolder) viewHolder).onItemSelected();
                }
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // When the drag ends, the whole adapter is refreshed with the reordered list,
                // after the item-by-item notifyItemMoved calls made during the drag.
                roomAddDeviceAdapter.notifyData(mAddDeviceDataList, mNotAddDeviceDataList);
            }
        }


        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The holder is notified through onItemClear when the helper releases it.
            if(viewHolder instanceof RoomAddDeviceAdapter.RoomAddDeviceViewHolder){
                ((RoomAddDeviceAdapter.RoomAddDeviceViewHolder) viewHolder).onItemClear();
            }
        }

    });
}
