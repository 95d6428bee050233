/*
 * Provides a RecyclerView adapter with one row per entry of deviceDataList, each inflated from the
 * addable-device row layout. Its holder looks up the row's add icon, image, name, room label and
 * divider. Callers replace the data through notifyData and register an OnItemClickListener for add
 * taps.
 */
package com.belderix.bta.page.device.room.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.device.R;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

public class RoomNotAddDeviceAdapter extends RecyclerView.Adapter<RoomNotAddDeviceAdapter.RoomNotAddDeviceViewHolder>{

    private List<DeviceData> deviceDataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private String roomId;
    private String homeId;

    /**
     * Keeps the caller's list reference along with the room and home ids; nothing here copies the
     * list.
     */
    public RoomNotAddDeviceAdapter(List<DeviceData> deviceDataList, String roomId, String homeId){
        this.deviceDataList = deviceDataList;
        this.roomId = roomId;
        this.homeId = homeId;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void notifyData(List<DeviceData> deviceDataList){
        this.deviceDataList = deviceDataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RoomNotAddDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_room_noadd_device_item, parent,false);
        return new RoomNotAddDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomNotAddDeviceViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // No header row here, so the count equals the list size and is zero for an empty list.
        return deviceDataList.size();
    }


    /**
     * Static, so the holder cannot reach the adapter's fields; it only caches view references
     * found by id.
     */
    static class RoomNotAddDeviceViewHolder extends RecyclerView.ViewHolder{
        private ImageView mAddDeviceIv;
        private ImageView mDeviceImg;
        private TextView mDeviceNameTv;
        private TextView mDeviceRoomTv;
        private View mLine;


        public RoomNotAddDeviceViewHolder(View view){
            super(view);
            mAddDeviceIv = view.findViewById(R.id.iv_add_device);

            mDeviceImg = view.findViewById(R.id.iv_device_img);
            mDeviceNameTv = view.findViewById(R.id.tv_device_name);
            mDeviceRoomTv = view.findViewById(R.id.tv_device_room);
            mLine = view.findViewById(R.id.v_line);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Reports an add tap with the row position.
     */
    public interface OnItemClickListener{
        void addItemListener(View view,int position);
    }

}
