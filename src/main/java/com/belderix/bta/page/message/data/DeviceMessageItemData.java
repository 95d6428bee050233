/*
 * Device message row, also Serializable so it can be passed as an Intent extra, with helpers that
 * turn the raw read flag and creation timestamp into display values.
 */
package com.belderix.bta.page.message.data;

import com.belderix.bta.page.message.utils.DateUtils;

import java.io.Serializable;

import belderix.sdk.ilop.belderix_component.utils.DateUtil;

public class DeviceMessageItemData extends BaseMessageItemData implements Serializable {

    public String deviceType;
    public String id;
    public MessageExtData extData;
    public String body;
    public String title;
    public String tenantId;
    public String appKey;
    public String type;
    public int isRead;
    public String targetValue;
    public String scopeId;
    public String gmtCreate;
    public String gmtModified;
    public String target;
    public String messageId;
    public String messageType;
    public boolean select;
    public boolean selected;

    /**
     * Only the exact value 1 counts as read; 0, 2 or any other value is unread.
     */
    public boolean isReadImpl() {
        return isRead == 1;
    }

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_DEVICE_MESSAGE;
    }

    public String gmtCreateImpl() {
        return new DateUtils().covertDate2fotterDate(gmtCreate);
    }

    /**
     * Tries a numeric path first and falls back to the plain date conversion that gmtCreateImpl
     * uses.
     */
    public String dateImpl() {
        try {
            // gmtCreate is parsed as a long and divided by 1000, so "1234567" becomes 1234; a null
            // or non-numeric value throws here and goes to the catch.
            long longValue = Long.parseLong(gmtCreate) / 1000;
            return DateUtil.INSTANCE.getTimes(longValue);
        } catch (Exception e) {
            e.printStackTrace();
            return gmtCreateImpl();
        }

    }
}
