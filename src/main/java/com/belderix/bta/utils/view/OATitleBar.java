/*
 * Builds its back arrow and title in code as two 48dp-high children pinned to the bottom of a
 * FrameLayout, then applies type 1. setType recolours both children and, for type 0, adds top
 * padding equal to the status bar height, which pushes the bottom-aligned row below a translucent
 * bar. The bar attaches no back behaviour of its own; callers supply the click listener and title.
 */
package com.belderix.bta.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belderix.bta.utils.StatusBarUtil;

/**
 * Title bar of the account/country pages: back arrow and centred title. Type 0 is the login look
 * (light text on the page's dark background, below a translucent status bar), type 1 the app
 * look (dark text).
 */
public class OATitleBar extends FrameLayout {
    private final ImageView mBack;
    private final TextView mTitle;

    public OATitleBar(Context context) {
        this(context, null);
    }

    public OATitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dp converts through display density; e.g. 48 at density 2.0 gives 96 px for the arrow's
        // square and the title height.
        int size = dp(48);
        mBack = new ImageView(context);
        mBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        mBack.setScaleType(ImageView.ScaleType.CENTER);
        // Bottom gravity keeps the arrow and title at the bottom edge when setType adds top
        // padding for the status bar.
        addView(mBack, new LayoutParams(size, size, Gravity.START | Gravity.BOTTOM));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setType(1);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setType(int type) {
        // Only type 0 is treated specially; any other value gets the black look, not just 1.
        int color = type == 0 ? Color.WHITE : Color.BLACK;
        mTitle.setTextColor(color);
        mBack.setColorFilter(color);
        // The top padding is set, not added, so switching types back and forth never stacks extra
        // space.
        setPadding(0, type == 0 ? StatusBarUtil.getStatusBarHeight(getContext()) : 0, 0, 0);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setBackClickListener(OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }
}
