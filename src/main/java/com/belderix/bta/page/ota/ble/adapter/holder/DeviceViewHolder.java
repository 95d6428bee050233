/*
 * Binds one normal-device row by setting its title and image and hiding the underline on the last
 * row. This works only when the holder was built on a MineOTAListItem. Null data or another view
 * type is ignored, and the position-based bind does nothing.
 */
package com.belderix.bta.page.ota.ble.adapter.holder;

import android.view.View;

import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.base.BaseViewHolder;
import com.belderix.bta.page.ota.ble.view.MineOTAListItem;

public class DeviceViewHolder extends BaseViewHolder<OTADeviceSimpleInfo>{

    private MineOTAListItem mItem;

    public DeviceViewHolder(View view) {
        super(view);
        if (view instanceof MineOTAListItem){
            mItem = (MineOTAListItem) view;
        }
    }

    @Override
    public void bindData(OTADeviceSimpleInfo data, boolean isLast) {
        if (mItem == null){
            return;
        }
        if (data == null){
            return;
        }

        mItem.setTitle(data.deviceName);
        mItem.showDeviceImage(data.image);
        mItem.showUnderLine(!isLast);
    }

    @Override
    public void bindData(OTADeviceSimpleInfo data, int position) {

    }
}
