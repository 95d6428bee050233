/*
 * Binds each device entry to a list row. Entries with custom tips show only a tips block. Device
 * and group entries show an icon, a name, a divider and an opacity that dims any device whose id
 * is found in the disabled-ids string.
 */
package com.belderix.bta.page.scene.condition.device;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.scene.R;

import java.util.List;

/**
 * 选择设备适配器
 *
 */
public class ChooseDeviceAdapter extends BaseQuickAdapter<DeviceSimple, BaseViewHolder> {

    /**
     * Matched with String.contains, so an id counts as disabled when it appears anywhere in this
     * string.
     */
    private String mUnabledIotIds = "";

    public ChooseDeviceAdapter(List<DeviceSimple> data) {
        super(R.layout.scene_list_item_choose_device, data);
    }

    public void setUnabledDevice(String iotIds){
        mUnabledIotIds = iotIds;
    }

    @Override protected void convert(BaseViewHolder helper, DeviceSimple item) {
         if (TextUtils.isEmpty(item.customTips)){
             helper.getView(R.id.container_device).setVisibility(View.VISIBLE);
             helper.getView(R.id.bottom_tips).setVisibility(View.GONE);
             ImageView chooseItem = helper.getView(R.id.choose_device_item_iv);
             TextView chooseName = helper.getView(R.id.choose_device_item_name_tv);
             if (item.isGroup){
                 // Groups use a fixed icon, while devices load their image through Glide and show
                 // the default icon while loading or on failure.
                 chooseItem.setImageResource(R.drawable.group_ic_home);
             }else{
                 Glide.with(helper.itemView.getContext())
                         .load(item.getImage())
                         .apply(new RequestOptions()
                                 .placeholder(R.drawable.component_device_icon_default)
                                 .error(R.drawable.component_device_icon_default))
                         .into(chooseItem);
             }
             // Falls back to the device name when no nickname is set.
             chooseName.setText(TextUtils.isEmpty(item.getNickName()) ? item.getDeviceName() : item.getNickName());
             //最后一项不显示分割线
             if (helper.getAdapterPosition() == getData().size() + getHeaderLayoutCount() - 1) {
                 // Adapter positions count header rows, so with 1 header and 3 devices the last
                 // device sits at position 3.
                 helper.setVisible(R.id.divider, false);
             } else {
                 helper.setVisible(R.id.divider, true);
             }
             if (mUnabledIotIds.contains(item.getIotId())){
                 helper.getView(R.id.container_device).setAlpha(0.4f);
             }else {
                 // The alpha is reset on every bind because recycled rows may still carry the
                 // dimmed state of an earlier device.
                 helper.getView(R.id.container_device).setAlpha(1.0f);
             }
         }else {
             // INVISIBLE, unlike GONE, keeps the device container's space in the row.
             helper.getView(R.id.container_device).setVisibility(View.INVISIBLE);
             helper.getView(R.id.bottom_tips).setVisibility(View.VISIBLE);
         }
    }
}
