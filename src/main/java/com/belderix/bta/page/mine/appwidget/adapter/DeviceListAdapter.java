/*
 * Feeds an expandable list in which each group row is a device and its children are that device's
 * switch properties. Group rows show the nickname, or the product name when the nickname is null,
 * an up or down arrow matching the expanded state, and the product image through Glide with a
 * default icon while loading and on failure. Child rows show the property name, a checked or
 * unchecked icon from isCheck, and a divider only under a device's last switch. Row views are
 * reused through holder objects kept in each view's tag.
 */
package com.belderix.bta.page.mine.appwidget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {
    /**
     * The constructor copies the given list, while setData adopts the caller's list itself, so
     * later changes to that list appear after the next refresh.
     */
    private List<AppWidgetDevice> data = new ArrayList<>();
    private Context context;

    /**
     * A null list leaves the adapter empty; context is used both to inflate rows and to scope
     * Glide loads.
     */
    public DeviceListAdapter(List<AppWidgetDevice> data, Context context) {
        if (data != null) {
            this.data.addAll(data);
        }
        this.context = context;
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it change what the adapter
     * shows.
     */
    public List<AppWidgetDevice> getData() {
        return data;
    }

    public void setData(List<AppWidgetDevice> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends and refreshes; a null list is ignored and triggers no refresh.
     */
    public void addData(List<AppWidgetDevice> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each device must have a non-null switch list, or counting its children throws.
        return data.get(groupPosition).getSwitchList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getSwitchList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs are simply positions, so they follow the list order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;

        // The first use of a row inflates the layout and caches its views in a holder; recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ilop_mine_small_component_device_group_item, null);
            holder = new GroupHolder();
            holder.ivDeviceImg = convertView.findViewById(R.id.iv_device_img);
            holder.tvDeviceText = convertView.findViewById(R.id.tv_device_text);
            holder.ivDeviceArrow = convertView.findViewById(R.id.iv_device_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        AppWidgetDevice appWidgetDevice = data.get(groupPosition);
        // Only a null nickname falls back to the product name; an empty nickname is shown as empty
        // text, unlike DeviceWidgetAdapter, which checks with TextUtils.isEmpty.
        if (appWidgetDevice.getNickName() == null) {
            holder.tvDeviceText.setText(appWidgetDevice.getProductName());
        } else {
            holder.tvDeviceText.setText(appWidgetDevice.getNickName());
        }

        if (isExpanded) {
            holder.ivDeviceArrow.setImageResource(R.drawable.ilop_mine_icon_up_arrow);
        } else {
            holder.ivDeviceArrow.setImageResource(R.drawable.ilop_mine_icon_down_arrow);
        }

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default)//等待时的图片
                .error(R.drawable.component_device_icon_default);//加载失败时的图片

        // Loading into the recycled ImageView replaces any earlier Glide request for that view, so
        // a reused row does not show a stale image.
        Glide.with(context).load(appWidgetDevice.getProductImage()).apply(options).into(holder.ivDeviceImg);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ilop_mine_small_component_device_child_item, null);
            holder = new ChildHolder();
            holder.tvDeviceSwitchName = convertView.findViewById(R.id.tv_device_switch_name);
            holder.ivDeviceSwitchCheck = convertView.findViewById(R.id.iv_device_switch_check);
            holder.dividingLine = convertView.findViewById(R.id.dividing_line);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        AppWidgetDevice appWidgetDevice = data.get(groupPosition);
        //返回值object
        PropertyBean propertyBean = appWidgetDevice.getSwitchList().get(childPosition);
        holder.tvDeviceSwitchName.setText(propertyBean.getPropertyName());
        if (propertyBean.isCheck()) {
            holder.ivDeviceSwitchCheck.setImageResource(R.drawable.small_component_device_switch_check);
        } else {
            holder.ivDeviceSwitchCheck.setImageResource(R.drawable.small_component_device_switch_not_check);
        }
        // The divider is shown only after the last child; for example, with three switches only
        // childPosition 2 gets VISIBLE, and GONE on the others removes the space it takes.
        if (childPosition == appWidgetDevice.getSwitchList().size() - 1) {
            holder.dividingLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividingLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        private ImageView ivDeviceImg;
        private TextView tvDeviceText;
        private ImageView ivDeviceArrow;
    }

    private class ChildHolder {
        private TextView tvDeviceSwitchName;
        private ImageView ivDeviceSwitchCheck;
        private View dividingLine;
    }
}
