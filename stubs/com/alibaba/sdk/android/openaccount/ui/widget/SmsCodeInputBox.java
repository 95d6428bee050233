/*
 * Stand-in for the OpenAccount UI SDK's code row (com.alibaba.sdk.android.openaccount.ui.widget):
 * children are the InputBoxWithClear, a divider and the "send" text.
 */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;

public class SmsCodeInputBox extends LinearLayout {
    private final InputBoxWithClear inputBoxWithClear;
    private final TextView send;

    public SmsCodeInputBox(Context context) {
        this(context, null);
    }

    public SmsCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputBoxWithClear = new InputBoxWithClear(context);
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        send = new TextView(context);
        addView(inputBoxWithClear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(line, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public InputBoxWithClear getInputBoxWithClear() {
        return inputBoxWithClear;
    }

    public TextView getSend() {
        return send;
    }

    /** Sets the send text from the string resource of that name. */
    public void setSendText(String resourceName) {
        send.setText(ResourceUtils.getString(getContext(), resourceName));
    }
}
