/*
 * Backs a plain list of widget devices, one row per device showing its name, its product image and
 * a more icon. setData copies the given items into an internal list, so the adapter never holds
 * the caller's list. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.belderix.bta.page.mine.appwidget.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceWidgetAdapter extends BaseAdapter {

    private List<AppWidgetDevice> data = new ArrayList<>();

    public List<AppWidgetDevice> getData() {
        return data;
    }

    public void setData(List<AppWidgetDevice> data) {
        this.data.clear();
        // Null or empty input leaves the list cleared; either way the view refreshes.
        if (data != null && !data.isEmpty()) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.ilop_mine_app_widget_device_item, null);
            holder = new ViewHolder();
            holder.ivDeviceSmallComponent = convertView.findViewById(R.id.iv_device_small_component);
            holder.tvDeviceSmallComponent = convertView.findViewById(R.id.tv_device_small_component);
            holder.ivMore = convertView.findViewById(R.id.iv_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty nickname falls back to the product name.
        AppWidgetDevice appWidgetDevice = data.get(position);
        //设备名称
        if (TextUtils.isEmpty(appWidgetDevice.getNickName())) {
            holder.tvDeviceSmallComponent.setText(appWidgetDevice.getProductName());
        } else {
            holder.tvDeviceSmallComponent.setText(appWidgetDevice.getNickName());
        }

        //多控
        if (appWidgetDevice.getSwitchList() != null && !appWidgetDevice.getSwitchList().isEmpty()) {
            // The more icon appears when the device has at least one switch; INVISIBLE rather than
            // GONE keeps the row layout the same.
            holder.ivMore.setVisibility(View.VISIBLE);
        } else {
            holder.ivMore.setVisibility(View.INVISIBLE);
        }

        //图片
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)//等待时的图片
                .error(R.drawable.component_device_icon_default);//加载失败时的图片

        // Glide is scoped to the parent's context, and each bind replaces the earlier request for
        // the recycled ImageView.
        Glide.with(parent.getContext())
                .load(appWidgetDevice.getProductImage())
                .apply(options)
                .into(holder.ivDeviceSmallComponent);
        return convertView;
    }

    class ViewHolder {
        private ImageView ivDeviceSmallComponent;
        private TextView tvDeviceSmallComponent;
        private ImageView ivMore;
    }
}
