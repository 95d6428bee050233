/*
 * Shows a list of DeviceData as RecyclerView rows. addProduct replaces the whole list and redraws
 * it, onBindViewHolder hands each item to ProductViewHolder.setData, and setData fills the name
 * and image and sets a click listener. That listener passes the product, with the hosting
 * activity, to DeviceFindUtil.onDeviceDataItemClick. The rows reuse the product list item layout
 * with its label hidden.
 */
package com.belderix.bta.module.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.module.base.DeviceBaseView;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.module.utils.ImageHelper;
import com.belderix.bta.page.device.add.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Search results; a tapped product starts adding it like a tap in the product list.
 */
public class SearchAdapter extends RecyclerView.Adapter<SettableViewHolder> {
    private final List<DeviceData> mData = new ArrayList<>();

    /**
     * Replaces rather than appends, so a null list empties the results; notifyDataSetChanged
     * redraws every row because no per-item change is computed.
     */
    public void addProduct(List<DeviceData> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public SettableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_device_list_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettableViewHolder holder, int position) {
        // This adapter does not override getItemViewType, so the type passed is always the default
        // 0.
        holder.setData(mData.get(position), getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ProductViewHolder extends SettableViewHolder {
        private final TextView tvName;
        private final ImageView ivLogo;

        ProductViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            // Search rows show only the name and logo, so the label is hidden once per holder
            // rather than on each bind.
            itemView.findViewById(R.id.tv_label).setVisibility(View.GONE);
        }

        @Override
        public void setData(Object data, int type, int position) {
            final DeviceData deviceData = (DeviceData) data;
            tvName.setText(deviceData.name);
            ImageHelper.showDeviceImage(ivLogo, deviceData.image);
            // The listener is set again on each bind so a recycled row opens the product it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's context must be an Activity that also implements DeviceBaseView,
                    // or the casts throw ClassCastException.
                    Activity activity = (Activity) v.getContext();
                    DeviceFindUtil.onDeviceDataItemClick(new WeakReference<>((DeviceBaseView) activity),
                            new WeakReference<>(activity), deviceData, "2");
                }
            });
        }
    }
}
