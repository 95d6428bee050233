/*
 * Builds a list row entirely in code: a horizontal row of a 40 dp image, a title taking the
 * remaining width and a ">" arrow, above a one-pixel divider. Callers set the title, load the
 * image by URL and hide the divider where needed.
 */
package com.belderix.bta.page.ota.ble.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.ota.ble.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * A device row of the OTA list: device image, name, right arrow and underline.
 */
public class MineOTAListItem extends LinearLayout {

    private final ImageView mImage;
    private final TextView mTitle;
    private final View mUnderLine;

    public MineOTAListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // RecyclerView.LayoutParams because the view itself is a RecyclerView item: full width,
        // height from content.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        mImage = new ImageView(context);
        row.addView(mImage, new LayoutParams(dp(40), dp(40)));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitle.setPadding(dp(12), 0, 0, 0);
        // Zero width with weight 1 lets the title fill whatever the image and arrow leave, pushing
        // the arrow to the right edge.
        row.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextColor(Color.GRAY);
        row.addView(arrow);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mUnderLine = new View(context);
        mUnderLine.setBackgroundColor(0xFFEEEEEE);
        // Height 1 here is one pixel, not one dp.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // 68 dp = 16 row padding + 40 image + 12 title padding, so the line starts right under the
        // title text.
        lineParams.leftMargin = dp(68);
        addView(mUnderLine, lineParams);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showDeviceImage(String url) {
        // Glide shows the default device icon until the URL loads, and ties the request to this
        // view's context.
        Glide.with(getContext()).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.component_device_icon_default))
                .into(mImage);
    }

    public void showUnderLine(boolean show) {
        // GONE rather than INVISIBLE, so a hidden line takes no height.
        mUnderLine.setVisibility(show ? VISIBLE : GONE);
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and truncates: at density 2.0, dp(16)
        // gives 32; at 1.5, dp(1) gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
