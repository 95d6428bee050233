/*
 * Displays a list of DeviceData entries in a RecyclerView, one row per entry with its name and
 * image, and passes taps to a single registered listener along with the entry and its current
 * position. The list is only ever swapped wholesale through addDevice or emptied through clear,
 * and each is followed by a full rebind.
 */
package com.belderix.bta.module.device.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.module.utils.ImageHelper;
import com.belderix.bta.page.device.add.R;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceListAdapter extends RecyclerView.Adapter<AddDeviceListAdapter.DeviceListViewHolder> {
    private static final boolean DEBUG = false;
    private List<DeviceData> mData;
    private OnItemClickListener listener;

    public AddDeviceListAdapter() {
        this.mData = new ArrayList<>();
    }

    /**
     * Replaces the contents instead of appending: old entries are cleared first, so an empty
     * argument empties the list, and the elements are copied into the adapter's own list.
     */
    public void addDevice(List<DeviceData> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Hands out the backing list itself, so edits by the caller change the rows without any notify
     * call.
     */
    public List<DeviceData> getDevice() {
        return mData;
    }

    public void clear() {
        this.mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public DeviceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_device_list_item, parent, false);
        return new DeviceListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceListViewHolder holder, int position) {

        holder.bindData(mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the entry and position this row currently holds.
                int current = holder.getAdapterPosition();
                // NO_POSITION covers a row that is being removed or not yet laid out after a data
                // change; the size check covers a click that lands after clear has emptied the
                // list.
                if (current == RecyclerView.NO_POSITION || current >= mData.size()) {
                    return;
                }
                listener.onItemClick(mData.get(current), current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only one listener is held; each call replaces the previous one.
     */
    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    class DeviceListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivLogo;

        public DeviceListViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLogo = itemView.findViewById(R.id.iv_logo);
        }

        public void bindData(DeviceData data) {
            tvName.setText(data.name);
            ImageHelper.showDeviceImage(ivLogo, data.image);
        }

    }

    public interface OnItemClickListener {

        void onItemClick(DeviceData deviceData, int position);
    }
}
