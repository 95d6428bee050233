/*
 * A page of control groups with a long total; each GroupItemData holds a group's id, name, product
 * key and image, status text and a long createMills value.
 */
package com.belderix.bta.page.device.group.data;

import java.io.Serializable;
import java.util.List;

public class GroupList implements Serializable {
    public List<GroupItemData> data;
    public long total;

    public static class GroupItemData implements Serializable {
        public String controlGroupId;
        public long createMills;
        public String name;
        public String productImage;
        public String productKey;
        public String status;
    }
}
