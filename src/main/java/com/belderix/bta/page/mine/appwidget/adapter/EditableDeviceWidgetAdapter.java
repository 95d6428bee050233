/*
 * Drives a RecyclerView grid of eight slots: the first slots show devices from the backing list,
 * and the rest show a dotted empty slot. Devices are reordered with swap during a drag, added or
 * replaced with add, and removed through a delete icon that passes its current adapter position to
 * an OnDeleteDeviceListener. getItemCount always returns eight, so getRealItemCount gives the
 * number of filled slots.
 */
package com.belderix.bta.page.mine.appwidget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备微件适配 RecyclerView.Adapter
 */
public class EditableDeviceWidgetAdapter extends RecyclerView.Adapter<EditableDeviceWidgetAdapter.DeviceViewHolder> {

    /**
     * Backing list; only its first eight entries can appear, since the item count is fixed.
     */
    private List<AppWidgetDevice> data = new ArrayList<>();

    private OnDeleteDeviceListener onDeleteDeviceListener;

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ilop_mine_small_component_device_grid_item, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * 长按拖拽 按钮动效
     *
     * @param fromPosition 要被移动的position
     * @param toPosition   要被移动到的新的position
     * @return true or false
     */
    public boolean swap(int fromPosition, int toPosition) {
        // Both positions must fall inside the data, so a drag onto an empty slot is refused; if
        // Collections.swap throws, the catch turns it into false.
        if (fromPosition < data.size() && toPosition < data.size()) {//越界判断
            try {
                Collections.swap(data, fromPosition, toPosition);
                // notifyItemMoved animates the single move instead of rebinding the whole grid.
                notifyItemMoved(fromPosition, toPosition);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 添加/修改
     *
     * @param dataBean
     */
    public void add(AppWidgetDevice dataBean) {
        // Looks for the first entry equal to dataBean by AppWidgetDevice.equals. If it sits at
        // index 2, it is replaced there and only slot 2 rebinds; otherwise it is appended and the
        // whole grid refreshes.
        int index = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(dataBean)) {
                index = i;
                break;
            }
        }

        if (-1 == index) {
            data.add(dataBean);
            notifyDataSetChanged();
        } else {
            data.set(index, dataBean);
            notifyItemChanged(index);
        }

    }

    /**
     * 获取小部件设备数据
     *
     * @return data
     */
    public List<AppWidgetDevice> getData() {
        return data;
    }

    /**
     * Copies into the internal list, keeping the same list object that getData hands out; a null
     * argument throws from addAll.
     */
    public void setData(List<AppWidgetDevice> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        // Positions past the data are empty slots: the label, delete and more icons are hidden and
        // the dotted background is set.
        if (holder.getAdapterPosition() >= data.size()) {//处理添加小部件设备，若数据集合没有的默认显示添加小部件图
            holder.tvDeviceAddText.setVisibility(View.INVISIBLE);
            holder.ivDeviceDelete.setVisibility(View.INVISIBLE);
            holder.ivMore.setVisibility(View.INVISIBLE);
            Glide.with(holder.itemView.getContext())
                    .load(holder.itemView)
                    .into(holder.ivDeviceAddImg);
            holder.llDeviceAddImg.setBackgroundResource(R.drawable.small_component_device_dotted_line);
        } else {

            // Filled slots reset the background because a recycled holder may last have shown an
            // empty slot.
            holder.llDeviceAddImg.setBackgroundResource(R.drawable.small_component_device);

            // Uses getAdapterPosition rather than position, so the lookup follows the holder's
            // current place after drag moves.
            AppWidgetDevice appWidgetDevice = data.get(holder.getAdapterPosition());//用于小部件RecyclerView的拖动事件

            //多控按钮
            if (appWidgetDevice.getSwitchList().size() > 1) {
                // The more icon needs more than one switch, and getSwitchList must not be null
                // here.
                holder.ivMore.setVisibility(View.VISIBLE);
            } else {
                holder.ivMore.setVisibility(View.INVISIBLE);
            }

            // The label and delete icon are made visible again because an earlier empty-slot bind
            // may have hidden them on this holder.
            holder.tvDeviceAddText.setVisibility(View.VISIBLE);
            holder.ivDeviceDelete.setVisibility(View.VISIBLE);

            if (appWidgetDevice.getNickName() == null) {
                holder.tvDeviceAddText.setText(appWidgetDevice.getProductName());
            } else {
                holder.tvDeviceAddText.setText(appWidgetDevice.getNickName());
            }

            //图片
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.component_device_icon_default)//等待时的图片
                    .error(R.drawable.component_device_icon_default);//加载失败时的图片

            Glide.with(holder.itemView)
                    .load(appWidgetDevice.getProductImage())
                    .apply(options)
                    .into(holder.ivDeviceAddImg);
            //删除按钮
            holder.ivDeviceDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDeleteDeviceListener != null) {
                        // The position is read at click time, so it reflects any swaps made since
                        // the bind.
                        onDeleteDeviceListener.onDeleteDevice(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Always eight slots whatever the data size; positions with no device render as empty
        // slots in onBindViewHolder.
        return 8;
    }

    /**
     * 获取实际数据源条目数
     *
     * @return item实际个数
     */
    public int getRealItemCount() {
        // Number of filled slots, which is smaller than getItemCount whenever fewer than eight
        // devices are set.
        return data == null ? 0 : data.size();
    }

    public void setOnDeleteDeviceListener(OnDeleteDeviceListener onDeleteDeviceListener) {
        this.onDeleteDeviceListener = onDeleteDeviceListener;
    }

    public interface OnDeleteDeviceListener {
        void onDeleteDevice(int position);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivDeviceAddImg;
        private ImageView ivMore;
        private TextView tvDeviceAddText;
        private ImageView ivDeviceDelete;
        private LinearLayout llDeviceAddImg;

        DeviceViewHolder(View view) {
            super(view);
            ivDeviceAddImg = view.findViewById(R.id.iv_device_add_img);
            ivDeviceDelete = view.findViewById(R.id.iv_device_delete);
            tvDeviceAddText = view.findViewById(R.id.tv_device_add_text);
            ivMore = view.findViewById(R.id.iv_more);
            llDeviceAddImg = view.findViewById(R.id.ll_device_add_img);
        }
    }

}
