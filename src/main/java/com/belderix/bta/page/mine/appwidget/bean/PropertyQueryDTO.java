package com.belderix.bta.page.mine.appwidget.bean;

/**
 * The "query" of /iotx/ilop/queryComponentProperty: which data type of property to list.
 */
public class PropertyQueryDTO {
    private String dataType;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
