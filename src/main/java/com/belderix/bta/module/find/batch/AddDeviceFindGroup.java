/*
 * Groups FoundDevice items, with the first one standing for the whole group. The list constructor
 * copies into a mutable ArrayList, while the single-item constructor uses an immutable singleton
 * list. equals compares only the first devices of the two groups.
 */
package com.belderix.bta.module.find.batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddDeviceFindGroup {
    public AddDeviceFindGroup(List<FoundDevice> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    public AddDeviceFindGroup(FoundDevice findData) {
        dataList = Collections.singletonList(findData);
    }

    /**
     * Throws IndexOutOfBoundsException if the group was built from an empty list.
     */
    public FoundDevice first() {
        return dataList.get(0);
    }

    public List<FoundDevice> dataList;

    public List<FoundDevice> getDataList() {
        return dataList;
    }

    public void setDataList(List<FoundDevice> dataList) {
        this.dataList = dataList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AddDeviceFindGroup) {
            AddDeviceFindGroup group = (AddDeviceFindGroup) obj;
            return first().equals(group.first());
        }
        return false;
    }
}
