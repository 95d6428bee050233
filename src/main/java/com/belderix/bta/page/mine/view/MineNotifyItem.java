/*
 * Builds a tappable settings row entirely in code. A horizontal row holds the title, a notify dot,
 * the right-hand text and a ">" arrow, with a thin underline stacked below it. Each show method
 * toggles only VISIBLE or GONE on one part, so callers can hide the arrow, the dot or the line
 * independently. The setters change only the text. Sizes go through dp, so the row keeps its
 * proportions across screen densities.
 */
package com.belderix.bta.page.mine.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A setting row: title, notify dot, text on the right, right arrow, and an underline.
 */
public class MineNotifyItem extends LinearLayout {

    private final TextView mTitle;
    private final View mNotify;
    private final TextView mRightText;
    private final TextView mRightArrow;
    private final View mUnderLine;

    public MineNotifyItem(Context context) {
        this(context, null);
    }

    public MineNotifyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(14), dp(16), dp(14));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(mTitle);
        mNotify = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mNotify.setBackground(dot);
        // The dot is hidden by default; GONE rather than INVISIBLE means it takes no space until
        // showNotify(true).
        mNotify.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(dp(6), dp(6));
        dotParams.leftMargin = dp(4);
        row.addView(mNotify, dotParams);
        mRightText = new TextView(context);
        mRightText.setGravity(Gravity.END);
        mRightText.setTextColor(Color.GRAY);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Zero width with weight 1 makes the right text fill the gap between the dot and the
        // arrow, and END gravity pushes its text against the arrow.
        row.addView(mRightText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mRightArrow = new TextView(context);
        mRightArrow.setText(">");
        mRightArrow.setTextColor(Color.GRAY);
        mRightArrow.setPadding(dp(8), 0, 0, 0);
        row.addView(mRightArrow);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mUnderLine = new View(context);
        mUnderLine.setBackgroundColor(0xFFEEEEEE);
        // The line is 1 raw pixel tall, not 1 dp, so it stays a hairline on every density. Its
        // 16dp left margin lines it up with the row's left padding.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.leftMargin = dp(16);
        addView(mUnderLine, lineParams);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public String getRightTitleText() {
        // Returns an empty string when no right text was ever set, since a TextView starts with
        // empty text.
        return mRightText.getText().toString();
    }

    public void showRightArrowImage(boolean show) {
        // Hiding the arrow with GONE lets the weighted right text take over its space.
        mRightArrow.setVisibility(show ? VISIBLE : GONE);
    }

    public void showUnderLine(boolean show) {
        mUnderLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void showNotify(boolean show) {
        mNotify.setVisibility(show ? VISIBLE : GONE);
    }

    private int dp(int value) {
        // Converts using the display density and truncates the result: at density 2.75, dp(6)
        // gives 16.5, which is stored as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
