/*
 * Push message row reported as ITEM_PUSH_MESSAGE, holding a push time and selection flags.
 */
package com.belderix.bta.page.message.data;

import com.belderix.bta.page.message.utils.DateUtils;

import belderix.sdk.ilop.belderix_component.utils.DateUtil;

public class PushMessageData extends BaseMessageItemData {
    public Long record_id;
    public String page_path;
    public String title;
    public String body;
    public Long push_time;
    public boolean select;
    public boolean selected;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_PUSH_MESSAGE;
    }

    /**
     * Unlike the share and device rows, push_time goes to getTimes without dividing by 1000; any
     * exception falls back to converting its string form.
     */
    public String dateImpl() {
        try {
            long longValue = push_time;
            return DateUtil.INSTANCE.getTimes(longValue);
        } catch (Exception e) {
            e.printStackTrace();
            return new DateUtils().covertDate2fotterDate(push_time.toString());
        }

    }
}
