/*
 * Groups DeviceFindData items for the find adapter, which treats a group of size one as a
 * single-device row. The list constructor copies into a mutable ArrayList, while the single-item
 * constructor uses an immutable singleton list. Two groups are equal when their first devices are
 * equal.
 */
package com.belderix.bta.module.find.batch;

import com.belderix.bta.data.find.DeviceFindData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceFindGroup {
    public DeviceFindGroup(List<DeviceFindData> dataList) {
        this.dataList = new ArrayList<>(dataList);
    }

    public DeviceFindGroup(DeviceFindData findData) {
        dataList = Collections.singletonList(findData);
    }

    /**
     * Throws IndexOutOfBoundsException if the group was built from an empty list.
     */
    public DeviceFindData first() {
        return dataList.get(0);
    }

    public List<DeviceFindData> dataList;

    public List<DeviceFindData> getDataList() {
        return dataList;
    }

    public void setDataList(List<DeviceFindData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceFindGroup) {
            DeviceFindGroup group = (DeviceFindGroup) obj;
            return first().equals(group.first());
        }
        return false;
    }
}
