/*
 * Feeds a RecyclerView for a room's detail screen as one flat list: a room-name header, then the
 * devices in the room, then the devices that can still be added. Positions are mapped to the two
 * lists by offsetting past the header and the first list. Inner holders read the adapter's lists,
 * ids and listener directly, and taps are reported through OnItemClickListener with indexes into
 * the matching list.
 */
package com.belderix.bta.page.device.room.detail.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.utils.DeviceCommonUtil;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

public class RoomAddDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes only need to be distinct; ROOM_DATA marks the single header row at position 0.
     */
    private int NOT_DEVICE_DATA = 0;
    private int DEVICE_DATA = 1;
    private int ROOM_DATA = 2;
    /**
     * Both lists are the caller's own instances, not copies, so changes made elsewhere show after
     * the next notify.
     */
    private List<DeviceData> deviceDataList = new ArrayList<>();
    private List<DeviceData> notDeviceDataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private String roomId;
    private String homeId;
    private String roomName;

    public RoomAddDeviceAdapter(List<DeviceData> deviceDataList, List<DeviceData> notDeviceDataList, String roomId, String homeId, String roomName) {
        this.deviceDataList = deviceDataList;
        this.notDeviceDataList = notDeviceDataList;
        this.roomId = roomId;
        this.homeId = homeId;
        this.roomName = roomName;
    }

    /**
     * Swaps in both lists and redraws every row, since any size change shifts the positions of the
     * second section.
     */
    public void notifyData(List<DeviceData> deviceDataList, List<DeviceData> notDeviceDataList) {
        this.deviceDataList = deviceDataList;
        this.notDeviceDataList = notDeviceDataList;
        notifyDataSetChanged();
    }

    public void notifyDataName(String roomName) {
        this.roomName = roomName;
        notifyDataSetChanged();
    }

    /**
     * For 2 added and 3 addable devices: position 0 is the header, positions 1 and 2 are devices,
     * and positions 3 to 5 are addable devices.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ROOM_DATA;
        } else if (deviceDataList.size() > 0 && position <= deviceDataList.size()) {
            return DEVICE_DATA;
        }
        return NOT_DEVICE_DATA;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ROOM_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_room_detail_name_item, parent, false);
            return new RoomNameViewHolder(view);
        } else if (viewType == DEVICE_DATA) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_room_add_device_item, parent, false);
            return new RoomAddDeviceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_room_noadd_device_item, parent, false);
            return new RoomNotAddDeviceViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Indexes drop the header offset: with 2 added devices, position 2 maps to deviceDataList
        // index 1, and position 4 maps to notDeviceDataList index 4 - 2 - 1 = 1.
        if (getItemViewType(position) == ROOM_DATA) {
            RoomNameViewHolder roomNameViewHolder = (RoomNameViewHolder) holder;
            roomNameViewHolder.bindData();
        } else if (getItemViewType(position) == DEVICE_DATA) {
            RoomAddDeviceViewHolder addDeviceViewHolderHolder = (RoomAddDeviceViewHolder) holder;
            addDeviceViewHolderHolder.bindData(deviceDataList.get(position - 1));
        } else {
            RoomNotAddDeviceViewHolder notAddDeviceViewHolder = (RoomNotAddDeviceViewHolder) holder;
            notAddDeviceViewHolder.bindData(notDeviceDataList.get(position - deviceDataList.size() - 1), position - deviceDataList.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        // The header is always counted, so the list has at least one row even when both lists are
        // empty.
        return deviceDataList.size() + 1 + notDeviceDataList.size();
    }

    /**
     * Row for a device already in the room, with delete and sort icons, plus a highlighted look
     * used while the row is selected.
     */
    public class RoomAddDeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDeleteDeviceIv;
        private ImageView mDeviceIv;
        private TextView mDeviceName;
        private LinearLayout mLine;
        private LinearLayout mContext;
        private ImageView mSort;

        public RoomAddDeviceViewHolder(View view) {
            super(view);
            mDeleteDeviceIv = view.findViewById(R.id.iv_delete_device);
            mDeviceIv = view.findViewById(R.id.iv_device_img);
            mDeviceName = view.findViewById(R.id.tv_device_name);
            mLine = view.findViewById(R.id.v_line);
            mSort = view.findViewById(R.id.iv_sort);
            mContext = view.findViewById(R.id.ll_context);
        }

        public void bindData(DeviceData deviceData) {
            DeviceCommonUtil.showDeviceImage(mDeviceIv, deviceData.getProductImage());
            mDeviceName.setText(TextUtils.isEmpty(deviceData.getNickName()) ? deviceData.getProductName() : deviceData.getNickName());
            // The click handler is only attached if a listener was set before binding; a listener
            // set later applies from the next bind.
            if (onItemClickListener != null) {
                mDeleteDeviceIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is read at click time rather than captured at bind time, so it
                        // follows the row after moves; subtracting 1 drops the header.
                        int position = getAdapterPosition() - 1;
                        onItemClickListener.onDeleteItem(v, position);
                    }
                });
            }
            // The last device sits at adapter position deviceDataList.size() because of the
            // header, so only that row hides its divider.
            if (getAdapterPosition() == deviceDataList.size()) {
                mLine.setVisibility(View.INVISIBLE);
            }else {
                mLine.setVisibility(View.VISIBLE);
            }
            // With a single device there is nothing to reorder, so the sort icon is hidden but
            // still takes up its space.
            if (deviceDataList.size() == 1) {
                mSort.setVisibility(View.INVISIBLE);
            } else {
                mSort.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Restores the normal look: a white background and a visible divider.
         */
        public void onItemClear() {
            mContext.setBackgroundColor(Color.WHITE);
            mLine.setVisibility(View.VISIBLE);
        }

        /**
         * Applies the selected look: a drawable background and no divider.
         */
        public void onItemSelected() {
            mContext.setBackgroundResource(R.drawable.icon_swip_back);
            mLine.setVisibility(View.INVISIBLE);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 不添加设备
     */
    class RoomNotAddDeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView mAddDeviceIv;
        private ImageView mDeviceImg;
        private TextView mDeviceNameTv;
        private TextView mDeviceRoomTv;
        private View mLine;
        private TextView mDeviceNotText;


        public RoomNotAddDeviceViewHolder(View view) {
            super(view);

            mAddDeviceIv = view.findViewById(R.id.iv_add_device);
            mDeviceImg = view.findViewById(R.id.iv_device_img);
            mDeviceNameTv = view.findViewById(R.id.tv_device_name);
            mDeviceRoomTv = view.findViewById(R.id.tv_device_room);
            mLine = view.findViewById(R.id.v_line);
            mDeviceNotText = view.findViewById(R.id.tv_not_add);
        }

        /**
         * position is the index within notDeviceDataList; index 0 is the first addable row and
         * shows the section label.
         */
        public void bindData(DeviceData deviceData, int position) {
            if(position == 0){
                mDeviceNotText.setVisibility(View.VISIBLE);
            }else {
                mDeviceNotText.setVisibility(View.GONE);
            }

            if (onItemClickListener != null) {

                mAddDeviceIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Captures the bind-time index, so a stale index is reported if the list
                        // changes without a rebind.
                        onItemClickListener.addItemListener(view, position);
                    }
                });
            }

            DeviceCommonUtil.showDeviceImage(mDeviceImg, deviceData.getProductImage());
            mDeviceNameTv.setText(TextUtils.isEmpty(deviceData.getNickName()) ? deviceData.getProductName() : deviceData.getNickName());
            // The label is chosen as follows. If the device is in the same home but another room,
            // it shows the room name. If it is in another home with no room, it shows the home
            // name. If it is in another home and another room, it shows both. In any other case
            // the label is empty and hidden. homeId must be non-null, or equals throws.
            String showRoom = "";
            if (homeId.equals(deviceData.getHomeId()) && !TextUtils.isEmpty(roomId) && !roomId.equals(deviceData.getRoomId())) {
                showRoom = deviceData.getRoomName();
            } else if (!homeId.equals(deviceData.getHomeId()) && TextUtils.isEmpty(deviceData.getRoomId())) {
                showRoom = deviceData.getHomeName();
            } else if (!homeId.equals(deviceData.getHomeId()) && !TextUtils.isEmpty(roomId) && !roomId.equals(deviceData.getRoomId())) {
                showRoom = deviceData.getHomeName() + "  " + deviceData.getRoomName();
            }
            if (TextUtils.isEmpty(showRoom)) {
                mDeviceRoomTv.setVisibility(View.GONE);
            } else {
                mDeviceRoomTv.setVisibility(View.VISIBLE);
                mDeviceRoomTv.setText(showRoom);
            }
            // Hides the divider under the last addable device only.
            if (notDeviceDataList.size() - 1 == position) {
                mLine.setVisibility(View.INVISIBLE);
            }else {
                mLine.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Header row showing the room name; tapping it reports onRoomNameListener.
     */
    private class RoomNameViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLLRoomName;
        private TextView mRoomName;
        private View mLineView;

        public RoomNameViewHolder(View view) {
            super(view);

            mLLRoomName = view.findViewById(R.id.ll_room_nane);
            mRoomName = view.findViewById(R.id.tv_room_name);
            mLineView = view.findViewById(R.id.view_line);
        }

        public void bindData() {
            // The divider under the header is dropped when no device rows follow it.
            if(deviceDataList.size() == 0){
                mLineView.setVisibility(View.GONE);
            }else {
                mLineView.setVisibility(View.VISIBLE);
            }
            mRoomName.setText(roomName);
            mLLRoomName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked at click time, so unlike the device rows, a listener
                    // set after binding still receives header taps.
                    if (onItemClickListener != null) {
                        onItemClickListener.onRoomNameListener(view);
                    }
                }
            });
        }

    }

    /**
     * onDeleteItem gets an index into deviceDataList, addItemListener gets an index into
     * notDeviceDataList, and onRoomNameListener gets only the tapped view.
     */
    public interface OnItemClickListener {

        void onDeleteItem(View view, int position);

        void addItemListener(View view, int position);

        void onRoomNameListener(View view);
    }

}
