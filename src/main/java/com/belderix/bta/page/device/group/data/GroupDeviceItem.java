/*
 * List entry for a sectioned adapter: either a header holding a title or a row wrapping one
 * SimpleDeviceData, which carries a device's identity, images, room, status and properties.
 */
package com.belderix.bta.page.device.group.data;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.DeviceData;

public class GroupDeviceItem extends SectionEntity<GroupDeviceItem.SimpleDeviceData> implements Serializable {

    /**
     * Starts false; only the setter below changes it.
     */
    boolean enableDrag = false;

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public boolean isEnableDrag() {
        return enableDrag;
    }

    /**
     * Passes true so the section base treats this entry as a header.
     */
    public GroupDeviceItem(String header) {
        super(true, header);
    }

    public GroupDeviceItem(SimpleDeviceData t) {
        super(t);
    }

    public static class SimpleDeviceData {
        public String categoryImage;
        public String iotId;
        public boolean isAdded;
        public String nickName;
        public String productImage;
        public String productKey;
        public String productName;
        public List<DeviceData.DeviceProperty> propertyList;
        public String roomName;
        public int status;
        /**
         * Defaults to true for each new record.
         */
        public boolean showDivided = true;
    }
}
