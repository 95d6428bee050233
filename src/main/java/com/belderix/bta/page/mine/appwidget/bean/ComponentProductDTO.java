package com.belderix.bta.page.mine.appwidget.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One device of /iotx/ilop/updateComponentProduct: the device and the identifiers of the switches
 * shown for it on the widget.
 */
public class ComponentProductDTO {
    public String iotId;
    public String productKey;
    public List<String> propertyIdentifierList = new ArrayList<>();

    public ComponentProductDTO(AppWidgetDevice device) {
        iotId = device.getIotId();
        productKey = device.getProductKey();
        if (device.getSwitchList() != null) {
            for (PropertyBean bean : device.getSwitchList()) {
                propertyIdentifierList.add(bean.getPropertyIdentifier());
            }
        }
    }
}
