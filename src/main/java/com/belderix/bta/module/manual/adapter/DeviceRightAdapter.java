/*
 * Feeds the right product column, showing each item's name and its image loaded through
 * ImageHelper. The list is replaced wholesale by addProduct, and row taps go to the listener set
 * by setOnItemClick. The row at pos gets a light grey background, and all others get white.
 */
package com.belderix.bta.module.manual.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.module.manual.OnItemClickListener;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.utils.ImageHelper;
import com.belderix.bta.page.device.add.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceRightAdapter extends RecyclerView.Adapter<DeviceRightAdapter.RightViewHolder> {
    private OnItemClickListener listener;
    /**
     * -1 means no row is highlighted.
     */
    private int pos = -1;
    private List<ManualRightData> list = new ArrayList<>();


    /**
     * The input must be non-null, since addAll on null throws; passing an empty list clears the
     * column.
     */
    public void addProduct(List<ManualRightData> productsEntities) {
        list.clear();
        list.addAll(productsEntities);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener onItemClick) {
        listener = onItemClick;
    }

    public void setOnItemPosition(int position) {
        pos = position;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public RightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.deviceadd_view_right_item, parent, false);
        return new RightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RightViewHolder holder, final int position) {
        holder.bindData(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any row is tapped, because it is called without
                // a null check.
                listener.onItemClick(list.get(position), position);
            }
        });
        // Both branches set a colour, so a recycled view never keeps the previous row's highlight.
        if (pos == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RightViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivLogo;
        private TextView tvName;

        public RightViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        public void bindData(ManualRightData data) {
            tvName.setText(data.getCategoryName());
            ImageHelper.showDeviceImage(ivLogo,data.getImage());
        }
    }

}
