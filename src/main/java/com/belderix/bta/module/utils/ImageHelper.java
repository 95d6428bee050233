/*
 * Loads a device image URL into an ImageView with Glide, showing the default device icon as a
 * placeholder; a null view is ignored.
 */
package com.belderix.bta.module.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.page.device.add.R;

public class ImageHelper {
    public static void showDeviceImage(ImageView view, String imgUrl) {
        if (view == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.component_device_icon_default);

        Glide.with(view.getContext()).load(imgUrl).apply(options).into(view);

    }
}
