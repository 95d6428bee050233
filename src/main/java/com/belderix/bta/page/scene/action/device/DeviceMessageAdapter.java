/*
 * Binds device messages to rows showing event name, message text and a check mark, with several
 * rows selectable at once.
 */
package com.belderix.bta.page.scene.action.device;

import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.page.scene.condition.adapter.BaseQuickChoiceAdapter;
import com.belderix.bta.page.scene.data.DeviceMessage;
import com.belderix.bta.scene.R;

import java.util.List;

/**
 * 设备消息
 */
public class DeviceMessageAdapter extends BaseQuickChoiceAdapter<DeviceMessage, BaseViewHolder> {

    public DeviceMessageAdapter(List<DeviceMessage> dataList) {
        super(R.layout.scene_list_item_device_message, dataList);
        // Allows more than one row to be checked.
        enableMultiChoice();
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceMessage s) {
        super.convert(helper, s);
        helper.setText(R.id.fragment_device_message_title_tv, s.getEventName());
        helper.setText(R.id.fragment_device_message_description_tv, s.getEventMessage());
        // Check mark visibility follows the inherited checkedItemArray at this row's adapter
        // position.
        helper.setVisible(R.id.fragment_device_message_check_iv, checkedItemArray.get(helper.getAdapterPosition()));
    }
}
