/*
 * Binds a list of ZigbeeData to rows of a single layout, each showing the device's nickname or, if
 * that is empty, its product name. Only the first row shows the top margin view, and only the last
 * row hides its divider. Tapping a row reports the device, the list size and the position to the
 * registered OnItemClickListener.
 */
package com.belderix.bta.module.zigbee.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.module.zigbee.data.ZigbeeData;
import com.belderix.bta.page.device.add.R;

import java.util.List;

public class ZigbeeAdapter extends RecyclerView.Adapter {


    private final static int CONTENT_VIEW = 1;

    /**
     * Kept by reference, not copied, so items the caller appends show up after
     * notifyDataSetChanged.
     */
    private List<ZigbeeData> data;

    private OnItemClickListener listener;

    public ZigbeeAdapter(List<ZigbeeData> zigbeeDataList) {
        data = zigbeeDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceadd_device_zigbee_item, parent, false);
        return new ZigbeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ZigbeeViewHolder) {
            final ZigbeeViewHolder zigbeeViewHolder = (ZigbeeViewHolder) holder;
            if (position==0) {
                zigbeeViewHolder.topMarginView.setVisibility(View.VISIBLE);

            } else {
                zigbeeViewHolder.topMarginView.setVisibility(View.GONE);
            }
            boolean isLast;
            // Recomputed on every bind. After a page is appended and the set is notified, the
            // previous last row rebinds and gets its divider back.
            if (position == getItemCount() - 1) {
                isLast = true;
            } else {
                isLast = false;
            }
            zigbeeViewHolder.bindData(data.get(position), isLast);
            // position is fixed when the row is bound. The click passes the current list size as
            // total.
            zigbeeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(data.get(position), data.size(), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    class ZigbeeViewHolder extends RecyclerView.ViewHolder {


        private TextView tvName;
        private View viewLine;

        private View topMarginView;

        public ZigbeeViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            viewLine = itemView.findViewById(R.id.view_line);
            topMarginView = itemView.findViewById(R.id.topMarginView);
        }

        public void bindData(ZigbeeData zigbeeData, boolean isLast) {
            if (isLast) {
                viewLine.setVisibility(View.GONE);
            } else {
                viewLine.setVisibility(View.VISIBLE);
            }
            // An empty or null nickname falls back to productName.
            tvName.setText(TextUtils.isEmpty(zigbeeData.nickName)?zigbeeData.productName:zigbeeData.nickName);
        }
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ZigbeeData device, int total, int position);
    }
}
