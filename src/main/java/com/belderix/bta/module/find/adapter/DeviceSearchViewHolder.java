/*
 * Holds the logo, name, address and action views of one found-device row, and fills them either
 * for a batch group or for a single device. For a single device the address line shows the MAC if
 * there is one. Otherwise it shows the id, padded on the left with X to 12 characters and split
 * into colon-separated pairs, and the line is hidden if the result does not fit that form. The
 * action button's visibility and icon follow the success state and flag passed in by the adapter.
 */
package com.belderix.bta.module.find.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.batch.DeviceFindGroup;
import com.belderix.bta.module.utils.ImageHelper;
import com.belderix.bta.page.device.add.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceSearchViewHolder extends com.chad.library.adapter.base.BaseViewHolder {
    public ImageView ivLogo;
    public TextView tvName;
    public TextView tvMac;
    public ImageView mExceute;

    /**
     * Views are looked up once here and reused each time the row is rebound.
     */
    DeviceSearchViewHolder(View itemView) {
        super(itemView);
        ivLogo = itemView.findViewById(R.id.device_add_find_item_logo);
        tvName = itemView.findViewById(R.id.device_add_find_item_name);
        tvMac = itemView.findViewById(R.id.device_add_find_item_mac);
        mExceute = itemView.findViewById(R.id.device_add_find_item_action);
    }

    /**
     * Batch rows hide the action button and address and show only the first device's product name.
     */
    public void bindBatch(DeviceFindGroup item) {
        mExceute.setVisibility(View.GONE);
        tvMac.setVisibility(View.GONE);
        tvName.setText(item.first().getProductName());
        ImageHelper.showDeviceImage(ivLogo, "");
    }

    public void bindData(DeviceFindData data, boolean isSuccess, String flag) {

        if (isSuccess) {
            mExceute.setVisibility(View.GONE);
        } else {
            mExceute.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("flag")) {
                mExceute.setImageResource(R.drawable.device_add_execute_black);
            }else{
                mExceute.setImageResource(R.drawable.device_add_execute_blue);
            }
        }
        String name = data.getProductName();
        String mac = data.getMac();
        String id = data.getId();
        if (!TextUtils.isEmpty(mac)) {//第一种：有mac地址类型 直接显示
            tvMac.setVisibility(View.VISIBLE);
            tvMac.setText(mac);

        } else if (!TextUtils.isEmpty(id)) {//第二种：没有mac时用id显示，不足12位前面补X
            // Example: id "1A2B3C4D" has length 8, so replaceNumber is 4 and id becomes
            // "XXXX1A2B3C4D"; an id longer than 12 gives a negative count, stays unchanged and is
            // rejected by formatMac.
            int replaceNumber = 12 - id.length();
            if (replaceNumber != 0) {
                StringBuilder replaceString = new StringBuilder();
                for (int i = 0; i < replaceNumber; i++) {
                    replaceString.append("X");
                }
                id = replaceString + id;
            }
            String formatMacString = "";
            try {
                formatMacString = formatMac(id);
                tvMac.setVisibility(View.VISIBLE);
                tvMac.setText(formatMacString);
            } catch (IllegalArgumentException e) {
                // An id that is not 12 hex digits or X after padding hides the address line
                // instead of showing it raw.
                tvMac.setVisibility(View.GONE);
            }

        } else {
            tvMac.setVisibility(View.GONE);
        }
        tvName.setText(name);

        // Net type 5 puts the MAC in the button's content description, while other types use the
        // device name; addDeviceFrom is appended in both cases.
        if (data.getNetType() == 5) {
            mExceute.setContentDescription(name + "_" + data.getMac() + "_" + data.addDeviceFrom);
        } else {
            mExceute.setContentDescription(name + "_" + data.getDeviceName() + "_" + data.addDeviceFrom);
        }
        ImageHelper.showDeviceImage(ivLogo, "");

    }

    // formats a 12-character id as XX:XX:XX:XX:XX:XX
    private String formatMac(String str) {
        // Accepts exactly 12 characters, each a hex digit or uppercase X; a lowercase x fails.
        Pattern pattern = Pattern.compile("[0-9a-fA-FX]{12}");

        Matcher m = pattern.matcher(str);
        if (!m.matches()) {
            throw new IllegalArgumentException("mac format is error");
        }

        int MAX_INDEX = 12;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MAX_INDEX; i++) {
            sb.append(str.charAt(i));
            // A colon follows odd indices 1 to 9 but not 11, so "XXXX1A2B3C4D" becomes
            // "XX:XX:1A:2B:3C:4D".
            if ((i & 0x1) == 1 && i <= 9) {
                sb.append(":");
            }
        }

        return sb.toString();

    }
}
