/*
 * Sets itself up as a numeric, long-press-free field capped at six characters, and watches its own
 * text. It passes each change to the listener and signals completion whenever the text is exactly
 * FIGURES long.
 */
package com.belderix.bta.aep.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input for a 6-digit SMS code; tells its listener of every change and when all digits are in.
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationAction, TextWatcher {
    private static final int FIGURES = 6;
    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter cuts longer input, such as a pasted string, down to FIGURES
        // characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(FIGURES)});
        setLongClickable(false);
        addTextChangedListener(this);
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mListener != null) {
            mListener.onVerCodeChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every change that leaves exactly six characters, so replacing one digit of a
        // full code fires it again; with no listener set nothing fires.
        if (mListener != null && s.length() == FIGURES) {
            mListener.onInputCompleted(s);
        }
    }
}
