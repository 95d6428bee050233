/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support.view) SettingsItem: a settings
 * row with a title (android:title in layouts) and a subtitle (android:summary, or setSubTitle).
 */
package com.realsil.sdk.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsItem extends LinearLayout {
    private final TextView titleView;
    private final TextView subTitleView;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        subTitleView = new TextView(context);
        subTitleView.setAlpha(0.6f);
        addView(titleView);
        addView(subTitleView);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title, android.R.attr.summary});
            titleView.setText(a.getText(0));
            subTitleView.setText(a.getText(1));
            a.recycle();
        }
    }

    public String getSubTitle() {
        return subTitleView.getText().toString();
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setSubTitle(int resId) {
        subTitleView.setText(resId);
    }
}
