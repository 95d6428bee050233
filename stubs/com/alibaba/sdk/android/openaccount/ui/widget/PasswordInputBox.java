/*
 * Stand-in for the OpenAccount UI SDK's password row (com.alibaba.sdk.android.openaccount.ui.widget):
 * an InputBoxWithClear in password mode plus an "open_eye" button that shows or hides the password.
 */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PasswordInputBox extends LinearLayout {
    private final InputBoxWithClear inputBoxWithClear;
    private boolean visible;

    public PasswordInputBox(Context context) {
        this(context, null);
    }

    public PasswordInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputBoxWithClear = new InputBoxWithClear(context);
        final EditText edit = inputBoxWithClear.getEditText();
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button openEye = new Button(context);
        openEye.setTag("open_eye");
        openEye.setText("\u25c9");
        openEye.setBackground(null);
        openEye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                visible = !visible;
                edit.setInputType(InputType.TYPE_CLASS_TEXT | (visible
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                edit.setSelection(edit.getText().length());
            }
        });
        addView(inputBoxWithClear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(openEye, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return inputBoxWithClear.getEditText();
    }

    public InputBoxWithClear getInputBoxWithClear() {
        return inputBoxWithClear;
    }

    /** A child by id name, or by tag when the app has no such id. */
    public View findViewById(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        View v = id == 0 ? null : findViewById(id);
        return v != null ? v : findViewWithTag(name);
    }
}
