/*
 * Shows and edits the room list of one home, whose id and name arrive as intent extras. User
 * actions (add, delete, open details, reorder) go to a RoomManagerPresenter that has this activity
 * attached as its view, and the IRoomManagerView callbacks update the local roomDataList, refresh
 * the adapter and post a RoomUpdateEvent. An Edit/Finish bar item toggles edit mode, and only in
 * edit mode can rows be long-press dragged. The isMove flag decides whether Finish sends the new
 * order to the presenter or just leaves edit mode. Leaving the screen by either back path always
 * sets a result and finishes.
 */
package com.belderix.bta.page.device.room.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.room.data.RoomData;
import com.belderix.bta.page.device.room.manager.adapter.RoomManagerAdapter;
import com.belderix.bta.page.device.room.manager.presenter.RoomManagerPresenter;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RoomManagerActivity extends BaseActivity implements IRoomManagerView {

    /**
     * Result code set on every exit in setResult, and also the result code expected back from the
     * room detail screen.
     */
    public static final int UPDATE_ROOM_SUCCESS = 8196;
    /**
     * Request code for the room detail screen, matched again in onActivityResult.
     */
    public static final int ROOM_DETAIL_QEQUEST = 8197;
    /**
     * Tag of the Edit/Finish bar item; updateItem must be called with it after any change to that
     * item, or the bar keeps showing the old state.
     */
    private final int BARITEMTAG = 10;
    private MxUINavigationBar mTopBar;
    private RecyclerView mRoomRecycle;
    private MxUINavigationBar.MxUIBarButtonItem mBarButtonItemEdit;
    private LinkStatusView mLinkStatusView;
    private RoomManagerAdapter roomManagerAdapter;
    /**
     * True while the list is in edit mode; it gates drag, the Finish action and opening room
     * details.
     */
    private boolean isEdit = false;
    /**
     * Room order shown on screen; drags swap entries in place, so its order is what sortList
     * sends.
     */
    private List<RoomData> roomDataList = new ArrayList<>();
    private String mHomeId;
    private String mHomeName;
    private MxUIBarItem.Action mSaveAction;
    private MxUIBarItem.Action mEditAction;
    /**
     * Set when the detail screen returned without data and the list was reloaded; it makes
     * setResult omit the room count.
     */
    private boolean mUpdate = false;
    private RoomManagerPresenter mRoomManagerPresenter;
    /**
     * Upper limit checked before offering the create-room dialog.
     */
    private final int ROOM_MAX_NUM = 20;
    /**
     * Set by any drag move and cleared by sortRoomSuccess; it tells Finish whether a sort request
     * is needed.
     */
    private boolean isMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activity_room_manager);
        initAppBar();
        setAppBarColorWhite();
        initView();
    }

    /**
     * 方法描述: 初始化界面
     */
    private void initView() {
        // Both values may be null if the caller did not supply them; they are passed on unchecked
        // to the presenter and the detail screen.
        mHomeId = getIntent().getStringExtra("homeId");
        mHomeName = getIntent().getStringExtra("homeName");
        mRoomManagerPresenter = new RoomManagerPresenter();
        mRoomManagerPresenter.attachView(this);
        mTopBar = findViewById(R.id.top_bar);
        mLinkStatusView = findViewById(R.id.link_status_view);
        mRoomRecycle = findViewById(R.id.device_room_manager_rv);
        mTopBar.setTitle(R.string.device_home_room_management);

        // Finish action: it does anything only in edit mode. If rows were moved, the new order
        // goes to the presenter; otherwise edit mode is left locally at once, with no request.
        mSaveAction = new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                if (isEdit) {
                    if (isMove) {
                        sortList();
                    } else {
                        sortRoomSuccess();
                    }
                }
            }
        };

        // Edit action: it switches the same bar item to the Finish title and mSaveAction, redraws
        // it, and puts the adapter into edit mode.
        mEditAction = new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                if (!isEdit) {
                    isEdit = true;
                    mBarButtonItemEdit.setTitle(getResources().getString(R.string.home_group_finish));
                    mBarButtonItemEdit.setAction(mSaveAction);
                    mTopBar.updateItem(BARITEMTAG);
                    roomManagerAdapter.setEditStatus(isEdit);
                }
            }
        };
        mBarButtonItemEdit = new MxUINavigationBar.MxUIBarButtonItem(BARITEMTAG, getResources().getString(R.string.home_group_edit),
                false, mEditAction);
        mTopBar.addItem(mBarButtonItemEdit);

        // The bar's back button and the system back key both go through setResult, so a result is
        // set before finishing.
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                setResult();
            }
        });

        mLinkStatusView.setDefaultErrorView(R.string.device_load_error,
                R.string.device_again, new AbstractStatusView.OnRetryListener() {
                    @Override
                    public void onRetry(View v) {
                        // Retry after a load error repeats the initial room-list request.
                        mRoomManagerPresenter.getRoomListInfo(mHomeId);
                    }
                });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        mRoomRecycle.setLayoutManager(layoutManager);
        // The adapter starts with the empty field list; showRoomList later replaces both the field
        // and the adapter data.
        roomManagerAdapter = new RoomManagerAdapter(isEdit, roomDataList);
        mRoomRecycle.setAdapter(roomManagerAdapter);
        roomManagerAdapter.setOnRoomManagerClick(new RoomManagerAdapter.OnRoomManagerClick() {
            @Override
            public void onDeleteRoomClick(View view, int pos) {
                // Negative positions are ignored, so a click on a row without a valid position
                // does nothing.
                if (pos > -1) {
                    showDeleteDialog(roomDataList.get(pos).getRoomId());
                }
            }

            @Override
            public void onItemClick(View view, int pos) {
                // Details open only outside edit mode; the room and home identifiers travel in the
                // bundle, and the result comes back in onActivityResult.
                if (pos > -1 && !isEdit) {
                    RoomData data = roomDataList.get(pos);
                    Bundle bundle = new Bundle();
                    bundle.putString("RoomName", data.getName());
                    bundle.putString("RoomId", data.getRoomId());
                    bundle.putString("HomeId", mHomeId);
                    bundle.putString("HomeName", mHomeName);
                    Router.getInstance().toUrlForResult(RoomManagerActivity.this,
                            "belderix://com.belderix.bta/page/device/get_room_details", ROOM_DETAIL_QEQUEST, bundle);
                }
            }
        });

        roomManagerAdapter.setOnRoomCreateClick(new RoomManagerAdapter.OnRoomCreateClick() {
            @Override
            public void onAddRoomClick(View view) {
                if (view.getId() == R.id.device_add_room_tv) {
                    // With 20 rooms already present a toast is shown instead of the dialog; at 19
                    // the dialog still opens.
                    if (roomDataList.size() >= ROOM_MAX_NUM) {
                        showToast(getResources().getString(R.string.device_room_up));
                    } else {
                        showSaveRoomDialog();
                    }
                }
            }
        });
        // The drag helper is attached before loading; its callbacks read roomDataList and isEdit
        // live, so later list replacements are picked up.
        getRecycleTouchHelper().attachToRecyclerView(mRoomRecycle);
        mRoomManagerPresenter.getRoomListInfo(mHomeId);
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
    public void showToast(String tips) {
        LinkToast.makeText(this, tips).setGravity(Gravity.CENTER).show();
    }

    @Override
    public void showErrorView() {
        // A failed load disables Edit, because there is no list to edit.
        mBarButtonItemEdit.setEnable(false);
        mTopBar.updateItem(BARITEMTAG);
        mLinkStatusView.showErrorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached before the presenter is uninitialised, so later presenter work no
        // longer reaches this activity.
        mRoomManagerPresenter.detachView();
        mRoomManagerPresenter.uninitPresenter();
    }

    @Override
    public void showRoomList(List<RoomData> roomDtos) {
        // A null list is ignored, which leaves the previous list, the Edit state and the status
        // view unchanged.
        if (roomDtos != null) {
            // The field now refers to the list that was passed in, so later adds, deletes and
            // drags change that list.
            roomDataList = roomDtos;
            roomManagerAdapter.notifyData(roomDtos);
            if (roomDataList.size() == 0) {
                mBarButtonItemEdit.setEnable(false);
            } else {
                mBarButtonItemEdit.setEnable(true);
            }
            mTopBar.updateItem(BARITEMTAG);
            mLinkStatusView.showContentView();
        }
    }

    @Override
    public void addRoomInfo(RoomData roomDto) {
        // The new room is appended at the end, and Edit is enabled because at least one room now
        // exists.
        roomDataList.add(roomDto);
        roomManagerAdapter.notifyData(roomDataList);
        RoomUpdateEvent event = new RoomUpdateEvent();
        event.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
        event.setHomeId(mHomeId);
        EventBus.getDefault().post(event);
        mBarButtonItemEdit.setEnable(true);
        mTopBar.updateItem(BARITEMTAG);
    }

    @Override
    public void deleteRoomInfo(String roomId) {
        showToast(getString(R.string.device_room_delete_success));
        // Only the first room with a matching id is removed; the break ends the loop right after
        // the removal, so the loop does not continue over the changed list. If no id matches, the
        // list stays as it was, but the toast and event still go out.
        for (RoomData roomData : roomDataList) {
            if (roomData.getRoomId().equals(roomId)) {
                roomDataList.remove(roomData);
                break;
            }
        }
        roomManagerAdapter.notifyData(roomDataList);
        RoomUpdateEvent event = new RoomUpdateEvent();
        event.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
        event.setHomeId(mHomeId);
        EventBus.getDefault().post(event);
    }

    @Override
    public void sortRoomSuccess() {
        // Runs both after a sort request and directly from Finish when nothing was moved. Either
        // way it restores the Edit title and action, leaves edit mode and posts an update event.
        isEdit = false;
        isMove = false;
        mBarButtonItemEdit.setTitle(getResources().getString(R.string.home_group_edit));
        mBarButtonItemEdit.setAction(mEditAction);
        mTopBar.updateItem(BARITEMTAG);
        roomManagerAdapter.setEditStatus(isEdit);
        RoomUpdateEvent event = new RoomUpdateEvent();
        event.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
        event.setHomeId(mHomeId);
        EventBus.getDefault().post(event);
        // Edit stays enabled only while rooms exist, so an emptied list cannot be put into edit
        // mode.
        if (roomDataList.size() == 0) {
            mBarButtonItemEdit.setEnable(false);
        } else {
            mBarButtonItemEdit.setEnable(true);
        }
        mTopBar.updateItem(BARITEMTAG);
    }

    @Override
    public void onBackPressed() {
        setResult();
    }

    private void setResult() {
        // After a reload caused by the detail screen, only the result code is returned. Otherwise
        // the current room count goes back in a "RoomData" bundle, for example RoomCnt 3 for three
        // rooms.
        if (mUpdate) {
            setResult(UPDATE_ROOM_SUCCESS);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("RoomCnt", roomDataList.size());
            setResult(UPDATE_ROOM_SUCCESS, new Intent().putExtra("RoomData", bundle));
        }
        finish();
    }

    private void showSaveRoomDialog() {
        new MxAlertDialog.Builder(this).setTitle(getResources().getString(R.string.device_roomname))
                .setInputHint("").setInputMaxLength(15).setType(1)
                .setNegativeButton(getResources().getString(R.string.home_cancel),
                        dialog -> dialog.dismiss())
                .setPositiveButton(getResources().getString(R.string.home_save), dialog -> {
                    // Surrounding spaces are trimmed, so an input of only spaces counts as empty.
                    // The early return keeps the dialog open so the user can correct it.
                    String roomName = dialog.getInputText().trim();
                    if (TextUtils.isEmpty(roomName)) {
                        LinkToast.makeText(this, R.string.home_input_is_empty).setGravity(Gravity.CENTER).show();
                        return;
                    }
                    dialog.dismiss();
                    mRoomManagerPresenter.createRoom(mHomeId, roomName);
                }).create().show();
    }

    private void showDeleteDialog(final String roomId) {
        new MxAlertDialog.Builder(this).setTitle(getResources().getString(R.string.componenet_alert_dialog_title_tips))
                .setMessage(getResources().getString(R.string.device_room_confirm_delete))
                .setNegativeButton(getResources().getString(R.string.component_cancel),
                        dialog -> dialog.dismiss())
                .setPositiveButton(getResources().getString(R.string.component_ok), dialog -> {
                    dialog.dismiss();
                    // The row is not removed here; the list changes only when deleteRoomInfo is
                    // called with this id.
                    mRoomManagerPresenter.deleteRoom(mHomeId, roomId);
                }).create().show();
    }

    private ItemTouchHelper getRecycleTouchHelper() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The adapter position equal to the room count is one past the last room; it gets
                // no drag flags, so it cannot be dragged. Every other row can be dragged up or
                // down, and swiping is never allowed.
                if (viewHolder.getAdapterPosition() == roomDataList.size()) {
                    return makeMovementFlags(0, 0);
                } else {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Entries are moved by adjacent swaps, so the dragged room lands on the target
                // slot and the rooms between shift by one.
                int srcPosition = source.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();
                if (srcPosition < targetPosition) {
                    // A downward target beyond the last room is clamped to the last room index, so
                    // the extra row past the rooms is never part of a swap.
                    if (targetPosition >= roomDataList.size()) {
                        targetPosition = roomDataList.size() - 1;
                    }
                    // Moving down from 1 to 3 swaps (1,2) and then (2,3), which leaves the dragged
                    // room at index 3.
                    for (int i = srcPosition; i < targetPosition; i++) {
                        if (i + 1 < roomDataList.size()) {
                            Collections.swap(roomDataList, i, i + 1);
                        }
                    }
                } else {
                    // Moving up from 3 to 1 swaps (3,2) and then (2,1).
                    for (int i = srcPosition; i > targetPosition; i--) {
                        Collections.swap(roomDataList, i, i - 1);
                    }
                }
                // The adapter is told about the move with the clamped target, so the view matches
                // the swapped list.
                roomManagerAdapter.notifyItemMoved(srcPosition, targetPosition);
                isMove = true;
                return true;
            }

            // Left empty because getMovementFlags never grants swipe directions.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // With fewer than two rooms there is nothing to reorder, so long-press drag is off
                // even in edit mode.
                if (roomDataList.size() < 2) {
                    return false;
                } else {
                    return isEdit;
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Starting a drag gives a 70 ms vibration. Returning to idle reloads the whole
                // adapter from the reordered list once the drag ends.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vib.vibrate(70L);
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    roomManagerAdapter.notifyData(roomDataList);
                }
                // When the state goes idle the holder passed in may be null; the instanceof check
                // skips it, and clearView handles the end of the drag.
                if (viewHolder instanceof RoomManagerAdapter.RoomManagerViewHolder) {
                    ((RoomManagerAdapter.RoomManagerViewHolder) viewHolder).onItemSelected();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof RoomManagerAdapter.RoomManagerViewHolder) {
                    ((RoomManagerAdapter.RoomManagerViewHolder) viewHolder).onItemClear();
                }
            }
        };
        return new ItemTouchHelper(callback);
    }

    /**
     * Collects the room ids in their on-screen order; edit mode stays on until sortRoomSuccess
     * runs.
     */
    private void sortList() {
        List<String> listRoomId = new ArrayList<>();
        for (int i = 0; i < roomDataList.size(); i++) {
            listRoomId.add(roomDataList.get(i).getRoomId());
        }
        mRoomManagerPresenter.sortRoom(mHomeId, listRoomId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen that carry UPDATE_ROOM_SUCCESS are handled; any
        // other result is ignored.
        if (requestCode == ROOM_DETAIL_QEQUEST && resultCode == UPDATE_ROOM_SUCCESS) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("RoomData");
                if (bundle != null) {
                    String roomId = bundle.getString("RoomId");
                    String roomName = bundle.getString("RoomName");
                    // With data, the first room whose id matches is renamed locally and the list
                    // is redrawn, with no reload. If the bundle is missing, nothing changes.
                    for (RoomData room : roomDataList) {
                        if (room.getRoomId().equals(roomId)) {
                            room.setName(roomName);
                            break;
                        }
                    }
                    roomManagerAdapter.notifyData(roomDataList);
                }
            } else {
                // Without data the whole list is fetched again, and mUpdate makes the later
                // setResult skip the room count.
                mUpdate = true;
                mRoomManagerPresenter.getRoomListInfo(mHomeId);
            }
        }
    }
}
