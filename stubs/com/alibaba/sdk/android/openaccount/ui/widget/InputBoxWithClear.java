/*
 * Stand-in for the OpenAccount UI SDK's input row com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear:
 * a left icon, the EditText and a clear button that shows while there is text.
 */
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputBoxWithClear extends LinearLayout {
    private final TextView leftIcon;
    private final EditText editText;
    private final TextView clearTextView;

    public InputBoxWithClear(Context context) {
        this(context, null);
    }

    public InputBoxWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIcon = new TextView(context);
        int leftId = getResources().getIdentifier("left_icon", "id", context.getPackageName());
        if (leftId != 0) {
            leftIcon.setId(leftId);
        }
        editText = new EditText(context);
        editText.setBackground(null);
        clearTextView = new TextView(context);
        clearTextView.setText("\u00d7");
        clearTextView.setVisibility(GONE);
        clearTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                clearTextView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        addView(leftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(clearTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLeftIcon() {
        return leftIcon;
    }

    public TextView getClearTextView() {
        return clearTextView;
    }

    public String getEditTextContent() {
        return editText.getText().toString().trim();
    }
}
