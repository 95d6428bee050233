/*
 * Share message row reported as ITEM_SHARE_MESSAGE. Helpers map the numeric status to a fixed
 * label, choose a display name from the product or device name, and format the creation time,
 * falling back to a plain date conversion when the time cannot be parsed.
 */
package com.belderix.bta.page.message.data;

import android.text.TextUtils;

import com.belderix.bta.page.message.utils.DateUtils;

import belderix.sdk.ilop.belderix_component.utils.DateUtil;

public class ShareMessageItemData extends BaseMessageItemData {

    public String description;
    public String productImage;
    public String targetId;
    public String recordId;
    public String productName;
    public String gmtModified;
    public String initiatorAlias;
    public String deviceName;
    public String categoryImage;
    public int isReceiver;
    public String receiverAlias;
    public String gmtCreate;
    public String targetType;
    public int status;
    public Boolean expand;

    /**
     * Codes 0 to 6 and 99 each map to a fixed label; any other status yields an empty string, so
     * callers get no label rather than an error.
     */
    public String statusImpl() {
        if (status == 0) {
            return "已接受";
        } else if (status == 1) {
            return "已拒绝";
        } else if (status == 2) {
            return "已取消";
        } else if (status == 3) {
            return "已过期";
        } else if (status == 4) {
            return "已抢占";
        } else if (status == 5) {
            return "已删除";
        } else if (status == 6) {
            return "已解绑";
        } else if (status == 99) {
            return "异常";
        }
        return "";
    }

    /**
     * An empty or null productName falls back to deviceName; otherwise a name with at least three
     * '@'-separated parts gives parts 1 and 2 joined, as "x@y@z" gives "yz", and anything else is
     * returned as is.
     */
    public String nameImpl() {
        if (TextUtils.isEmpty(productName)) {
            return deviceName;
        } else {
            if (productName.contains("@")) {
                String[] array = productName.split("@");
                if (array.length > 2) {
                    return array[1] + array[2];
                }
            }
        }
        return productName;
    }

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_SHARE_MESSAGE;
    }

    /**
     * gmtCreate is parsed as a long and divided by 1000 before formatting; on any exception, such
     * as null or non-numeric text, the raw string is passed to covertDate2fotterDate.
     */
    public String dateImpl() {
        try {
            long longValue = Long.parseLong(gmtCreate) / 1000;
            return DateUtil.INSTANCE.getTimes(longValue);
        } catch (Exception e) {
            e.printStackTrace();
            return new DateUtils().covertDate2fotterDate(gmtCreate);
        }
    }

}
