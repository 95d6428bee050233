/*
 * Builds, in code and without a layout file, a white, vertically centred, clickable tile holding a
 * large "+" above the localised add-device label, both drawn in the base text colour.
 */
package com.belderix.bta.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belderix.bta.component.R;

/**
 * The "add a device" tile shown on the home page while the device list is empty.
 */
public class AddDeviceView extends LinearLayout {

    public AddDeviceView(Context context) {
        this(context, null);
    }

    /**
     * setClickable makes the whole tile take presses and clicks, since the two TextViews inside
     * are not clickable. The 40 sp size of the "+" follows the user's font scale.
     */
    public AddDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        int textColor = ContextCompat.getColor(context, R.color.base_text_color);
        TextView plus = new TextView(context);
        plus.setText("+");
        plus.setTextColor(textColor);
        plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        plus.setGravity(Gravity.CENTER);
        addView(plus);
        TextView label = new TextView(context);
        label.setText(R.string.native_device_title_add_device);
        label.setTextColor(textColor);
        label.setGravity(Gravity.CENTER);
        addView(label);
    }
}
