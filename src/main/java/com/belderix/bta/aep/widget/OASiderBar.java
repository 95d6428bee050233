package com.belderix.bta.aep.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;

/**
 * The letter index bar of the account pages' country code list.
 */
public class OASiderBar extends SiderBar {

    public OASiderBar(Context context) {
        super(context);
    }

    public OASiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
