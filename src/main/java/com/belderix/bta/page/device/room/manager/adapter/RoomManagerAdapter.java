/*
 * Backs a RecyclerView of rooms that ends with one extra row for adding a room, so positions below
 * the list size bind room rows and the final position binds the add row. An edit flag, switched
 * through setEditStatus, is read at bind time by both holders. In edit mode it shows the delete
 * and edit icons and a wider divider indent on room rows, and it hides the add text. Room rows
 * report delete and row clicks with their current position to an OnRoomManagerClick listener,
 * which must be set before rows are bound for those clicks to be wired. The add row reports to an
 * OnRoomCreateClick listener.
 */
package com.belderix.bta.page.device.room.manager.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.room.data.RoomData;

import java.util.ArrayList;
import java.util.List;

public class RoomManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both holders read this on every bind, so changing it needs a full rebind, which
     * setEditStatus triggers.
     */
    private boolean isEdit = false;
    private List<RoomData> roomDataList = new ArrayList<RoomData>();
    /**
     * Type for room rows; CREAT_TYPE marks the single trailing add row.
     */
    private int DATA_TYPE = 0;
    private int CREAT_TYPE = 1;
    private RoomManagerAdapter.OnRoomCreateClick onRoomCreateClick;
    private OnRoomManagerClick onRoomManagerClick;

    /**
     * Keeps the given list itself, so later changes the caller makes to it show after the next
     * notify.
     */
    public RoomManagerAdapter(boolean isEdit, List<RoomData> roomDataList) {
        this.isEdit = isEdit;
        this.roomDataList = roomDataList;
    }

    public void setEditStatus(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in a new list and rebinds every row, including the trailing add row, whose divider
     * depends on whether the list is empty.
     */
    public void notifyData(List<RoomData> roomDataList) {
        this.roomDataList = roomDataList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the room count is the add row; since getItemCount is size plus
        // one, that is exactly the last position. For example, 3 rooms give positions 0 to 2 as
        // rooms and 3 as the add row.
        if (position >= roomDataList.size()) {
            return CREAT_TYPE;
        }
        return DATA_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CREAT_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_room_create_item, parent, false);
            return new RoomCreateViewHolder(view);
        } else if (viewType == DATA_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_room_manager_item, parent, false);
            return new RoomManagerViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same position test as getItemViewType, so each cast matches the holder that
        // onCreateViewHolder made for that type.
        if (getItemViewType(position) == CREAT_TYPE) {
            ((RoomManagerAdapter.RoomCreateViewHolder) holder).bindData();
        } else {
            ((RoomManagerAdapter.RoomManagerViewHolder) holder).bindData(roomDataList.get(position));
        }
    }

    // One extra trailing item for the "create room" row
    @Override
    public int getItemCount() {
        return roomDataList.size() + 1;
    }

    public void setOnRoomManagerClick(OnRoomManagerClick onRoomManagerClick) {
        this.onRoomManagerClick = onRoomManagerClick;
    }

    public void setOnRoomCreateClick(OnRoomCreateClick onRoomCreateClick) {
        this.onRoomCreateClick = onRoomCreateClick;
    }

    /**
     * Positions passed in are read with getAdapterPosition at click time, not captured at bind.
     */
    public interface OnRoomManagerClick {
        void onDeleteRoomClick(View view, int position);

        void onItemClick(View view, int position);
    }

    public interface OnRoomCreateClick {
        void onAddRoomClick(View view);
    }

    /**
     * Holder for one room row; its icons follow the adapter's edit flag, and its background and
     * divider follow onItemSelected and onItemClear.
     */
    public class RoomManagerViewHolder extends RecyclerView.ViewHolder {
        private ImageView mRoomDelete;
        private TextView mRoomName;
        private ImageView mRoomArrow;
        private ImageView mRoomEdit;
        private TextView mRoomDeviceNum;
        private LinearLayout mRoomContext;
        private LinearLayout mLineView;
        private LinearLayout mRootView;

        public RoomManagerViewHolder(@NonNull View itemView) {
            super(itemView);
            mRoomDelete = itemView.findViewById(R.id.iv_room_delete);
            mRoomName = itemView.findViewById(R.id.tv_room_name);
            mRoomArrow = itemView.findViewById(R.id.iv_room_arrow);
            mRoomEdit = itemView.findViewById(R.id.iv_room_edit);
            mRoomDeviceNum = itemView.findViewById(R.id.tv_room_device_num);
            mRoomContext = itemView.findViewById(R.id.ll_context);
            mLineView = itemView.findViewById(R.id.view_line);
            mRootView = itemView.findViewById(R.id.ll_root);
        }

        public void bindData(RoomData roomData) {
            // The divider's params are read here and set back after the padding change below,
            // which asks for a new layout of the divider.
            LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) mLineView.getLayoutParams();
            if (isEdit) {
                mRoomDelete.setVisibility(View.VISIBLE);
                mRoomEdit.setVisibility(View.VISIBLE);
                mRoomArrow.setVisibility(View.GONE);
                // getItemCount minus one is the room count, so with exactly one room the edit icon
                // turns INVISIBLE and still takes its space. For example, one room gives a count
                // of 2, and 2 - 1 == 1.
                if ((RoomManagerAdapter.this.getItemCount() - 1) == 1) {
                    mRoomEdit.setVisibility(View.INVISIBLE);
                } else {
                    mRoomEdit.setVisibility(View.VISIBLE);
                }
                // Converts 62 dp to pixels for the screen density and truncates; at density 2.0
                // the divider gets a 124 px left indent, against 16 dp (32 px) outside edit mode.
                mLineView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, AApplication.getInstance().getResources().getDisplayMetrics()), 0, 0, 0);
            } else {
                mRoomDelete.setVisibility(View.GONE);
                mRoomEdit.setVisibility(View.GONE);
                mRoomArrow.setVisibility(View.VISIBLE);
                mLineView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, AApplication.getInstance().getResources().getDisplayMetrics()), 0, 0, 0);
            }
            mLineView.setLayoutParams(lineLayoutParams);
            // With a null room the name and count texts keep whatever the reused view last showed,
            // while icons and listeners are still updated.
            if (roomData != null) {
                String noEquipmentStr = AApplication.getInstance().getResources().getString(R.string.device_noequipment);
                String deviceNumStr;
                // A positive count fills the device_devices_num format; zero or a negative count
                // shows the no-equipment text.
                if (roomData.getDeviceCnt() > 0) {
                    deviceNumStr = String.format(AApplication.getInstance().getResources().getString(R.string.device_devices_num), roomData.getDeviceCnt());
                } else {
                    deviceNumStr = noEquipmentStr;
                }
                mRoomDeviceNum.setText(deviceNumStr);
                mRoomName.setText(roomData.getName());
            }
            // Listeners are attached only if the callback is set by this bind; each bind replaces
            // the listeners left by an earlier row on this reused holder.
            if (onRoomManagerClick != null) {
                mRoomDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read at click time, so the position follows later moves or removals, and
                        // it can be RecyclerView.NO_POSITION while a layout is pending.
                        onRoomManagerClick.onDeleteRoomClick(view, getAdapterPosition());
                    }
                });
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRoomManagerClick.onItemClick(view, getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Swaps the content background to a drawable and hides the divider while keeping its
         * space; onItemClear undoes both.
         */
        public void onItemSelected() {
            mRoomContext.setBackgroundResource(R.drawable.icon_swip_back);
            mLineView.setVisibility(View.INVISIBLE);
        }

        /**
         * Restores plain white as the background and shows the divider again.
         */
        public void onItemClear() {
            mRoomContext.setBackgroundColor(Color.WHITE);
            mLineView.setVisibility(View.VISIBLE);
        }
    }

    class RoomCreateViewHolder extends RecyclerView.ViewHolder {
        private TextView mAddRoomTv;
        private View mLineView;

        public RoomCreateViewHolder(@NonNull View itemView) {
            super(itemView);
            mAddRoomTv = itemView.findViewById(R.id.device_add_room_tv);
            mLineView = itemView.findViewById(R.id.view_line);
        }

        public void bindData() {
            // In edit mode only the add text is hidden; the divider keeps the visibility it got on
            // the last non-edit bind.
            if (!isEdit) {
                mAddRoomTv.setVisibility(View.VISIBLE);
                mAddRoomTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The create listener field is read when the row is tapped, not at bind.
                        onRoomCreateClick.onAddRoomClick(view);
                    }
                });
                // With no rooms the divider is hidden; with one or more it is shown.
                if (roomDataList.size() == 0) {
                    mLineView.setVisibility(View.GONE);
                } else {
                    mLineView.setVisibility(View.VISIBLE);
                }
            } else {
                mAddRoomTv.setVisibility(View.GONE);
            }
        }
    }
}
