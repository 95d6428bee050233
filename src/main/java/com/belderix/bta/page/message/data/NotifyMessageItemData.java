/*
 * Notify message row reported as ITEM_NOTIFY_MESSAGE, with a nullable expand flag.
 */
package com.belderix.bta.page.message.data;

public class NotifyMessageItemData extends BaseMessageItemData {

    public String deviceType;
    public MessageExtData extData;
    public String id;
    public String body;
    public String title;
    public String tenantId;
    public String appKey;
    public String type;
    /**
     * Held as a String here, while the device message row uses an int.
     */
    public String isRead;
    public String targetValue;
    public String scopeId;
    public String gmtCreate;
    public String gmtModified;
    public String target;
    public String messageId;
    public String messageType;
    public Boolean expand;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_NOTIFY_MESSAGE;
    }
}
