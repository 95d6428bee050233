/*
 * List row that holds only a date string and reports itself as ITEM_DATEITEM.
 */
package com.belderix.bta.page.message.data;

public class DateItemData extends BaseMessageItemData {
    public String date;

    @Override
    public ItemDataType getItemDataType() {
        return ItemDataType.ITEM_DATEITEM;
    }
}
