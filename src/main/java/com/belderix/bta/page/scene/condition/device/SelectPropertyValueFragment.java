/*
 * Base for the screens that choose a value for one device property. newInstance picks the subclass
 * from the property's data type and stores the property and device in the arguments.
 * doSomeDefaultSetting reads them back into fields. generateBaseDeviceAction either reuses the
 * action handed in for editing or builds a new one from the device. It then stamps the property's
 * identifier and name, and each subclass adds its value before feeding the action back.
 */
package com.belderix.bta.page.scene.condition.device;

import android.os.Bundle;

import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.DeviceTSL;
import com.belderix.bta.page.scene.data.scene.DevicePropertyAction;

import javax.annotation.Nullable;

public abstract class SelectPropertyValueFragment extends SceneBaseTcaFragment {

    protected DeviceTSL.Property mProperty;
    private DeviceSimple mDevice;

    /**
     * Delegates with a fresh Bundle, so no extra arguments such as a flow type are passed.
     */
    public static SelectPropertyValueFragment newInstance(@Nullable DeviceSimple deviceSimple, DeviceTSL.Property property) {
        return newInstance(deviceSimple, property, new Bundle());
    }

    /**
     * The caller's bundle may carry extra keys, such as FLOW_TYPE_KEY read by the number screen;
     * "property" and "device" overwrite any entries of the same name.
     */
    public static SelectPropertyValueFragment newInstance(@Nullable DeviceSimple deviceSimple, DeviceTSL.Property property, Bundle bundle) {
        SelectPropertyValueFragment fragment;
        // The type must not be null: a switch on a null String throws NullPointerException.
        switch (property.getDataType().getType()) {
            case "double":
            case "float":
            case "int":
                fragment = new SelectPropertyNumberValueFragment();
                break;
            case "text":
                fragment = new SelectPropertyTextValueFragment();
                break;
            case "enum":
            case "bool":
                fragment = new SelectPropertyEnumValueFragment();
                break;
            // "date", "struct" and any unknown type all get the unsupported placeholder.
            case "date":
                fragment = new SelectPropertyUnSupportValueFragment();
                break;
            case "struct":
            default:
                fragment = new SelectPropertyUnSupportValueFragment();
                break;
        }
        bundle.putParcelable("property", property);
        bundle.putParcelable("device", deviceSimple);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void doSomeDefaultSetting() {
        // Read back from the keys written by newInstance; mDevice is null when no device was
        // given.
        mDevice = getArguments().getParcelable("device");
        mProperty = getArguments().getParcelable("property");
        ILog.d(TAG, mDevice == null ? "device == null" : mDevice.toString());
        ILog.d(TAG, mProperty == null ? "property == null" : mProperty.toString());
    }

    public DevicePropertyAction generateBaseDeviceAction() {
        DevicePropertyAction action = getTransferredTcaData(DevicePropertyAction.class);
        // The device fields and property type are filled only for a new action; a transferred
        // action keeps what it already holds.
        if(action == null) {
            action = new DevicePropertyAction();
            if(mDevice != null) {
                action.setDeviceName(mDevice.getDeviceName());
                action.setImageUrl(mDevice.getImage());
                action.setIotId(mDevice.getIotId());
                action.setProductKey(mDevice.getProductKey());
                action.setNickName(mDevice.getNickName());
            }
            // Bundle.getInt returns 0 when "property_type" is absent.
            action.setPropertyType(getArguments().getInt("property_type"));
        }
        // Runs on both paths, so the identifier and name always reflect the current property.
        action.setIdentifier(mProperty.getIdentifier());
        action.setIdentifierName(mProperty.getName());
        return action;
    }
}
