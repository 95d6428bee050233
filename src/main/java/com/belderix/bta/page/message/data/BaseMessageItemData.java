/*
 * Base type for every row shown in the message lists: subclasses report an ItemDataType so a list
 * can tell rows apart, and all rows share a footer date string and a flag for a divider above
 * them.
 */
package com.belderix.bta.page.message.data;

public abstract class BaseMessageItemData {

    public String footerDate;
    public boolean isNeedTopDivide;

    public enum ItemDataType {
        ITEM_DEFAULT(0),
        ITEM_DEVICE_MESSAGE(1),
        ITEM_SHARE_NORMAL_MESSAGE(2),
        ITEM_SHARE_COMMAND_MESSAGE(3),
        ITEM_NOTIFY_MESSAGE(4),
        ITEM_DATEITEM(5),
        ITEM_SHARE_MESSAGE(6),
        ITEM_LOADMORE(7),
        ITEM_PUSH_MESSAGE(8);

        public int typeValue;

        ItemDataType(int typeValue) {
            this.typeValue = typeValue;
        }

        /**
         * Linear search over the constants by their numeric value, falling back to ITEM_DEFAULT
         * when nothing matches: 5 gives ITEM_DATEITEM, while 42 or -1 gives ITEM_DEFAULT instead
         * of throwing.
         */
        public static ItemDataType getValueType(int value) {
            ItemDataType[] values = ItemDataType.values();

            for (int i = 0; i < values.length; i++) {
                if (values[i].typeValue == value) {
                    return values[i];
                }
            }
            return ITEM_DEFAULT;
        }
    }

    abstract public ItemDataType getItemDataType();

}
