/*
 * Builds a modal dialog from a fixed layout, with an optional title, message, text input and up to
 * two buttons. A Builder collects the settings, and create() passes it to the private constructor.
 * The constructor inflates the layout, hides each part whose text is empty, wires the button
 * clicks and sets the cancel rules. The click listeners read the Builder's listener fields at
 * click time, so changing them after create() still takes effect. Call show() after create(): for
 * the INPUT type it focuses the field and raises the keyboard first, then sizes the window;
 * dismiss() hides the keyboard before closing.
 */
package com.belderix.bta.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.link.ui.component.wheelview.DimensionUtil;
import com.belderix.bta.component.R;

public class MxAlertDialog {

    /**
     * Values for Builder.setType; only INPUT is checked anywhere, so 0 or any other value gives
     * the plain dialog.
     */
    public final static int NORMAL = 0;
    public final static int INPUT = 1;

    /**
     * Created first in the constructor because setupInput needs its window before the dialog is
     * shown.
     */
    AlertDialog mDialog;

    /**
     * Stays null unless the type is INPUT, so getInputEt() can return null.
     */
    EditText mInputEt;
    TextView mTitleTv;
    TextView mMessageTv;
    TextView mPositiveBtn;
    TextView mNegativeBtn;

    Context mCtx;
    int mType;

    private MxAlertDialog(final Builder builder) {

        // Must come before setupInput, which changes flags and soft input mode on this dialog's
        // window.
        mDialog = new AlertDialog.Builder(builder.mContext).create();
        this.mCtx = builder.mContext;
        this.mType = builder.mType;

        // 布局
        View dlgLayout = LayoutInflater.from(builder.mContext)
                .inflate(R.layout.ilop_mine_dialog, null);

        if (builder.mType == INPUT) {
            mInputEt = dlgLayout.findViewById(R.id.mine_dialog_edit_textview);
            mInputEt.setVisibility(View.VISIBLE);

            // Runs before the filtering watcher is added, so the initial text from setInput is not
            // passed through AppUtils.stringFilter.
            setupInput(builder);
            mInputEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    String filter = AppUtils.stringFilter(str);
                    // setText below calls this method again with the filtered text; that call does
                    // nothing once the filter returns the same string. The caret is then put at
                    // the end.
                    if (!str.equals(filter)) {
                        mInputEt.setText(filter);
                        mInputEt.setSelection(filter.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }


        mTitleTv = dlgLayout.findViewById(R.id.mine_dialog_title_textview);
        mMessageTv = dlgLayout.findViewById(R.id.mine_dialog_content_textview);
        // A spannable message is shown only when a plain message string is also set, and then it
        // replaces that string.
        if (!TextUtils.isEmpty(builder.mMessage)) {
            // A size of 0 (the default) keeps the layout's size; the value is applied in dp.
            if (builder.mMessageSize > 0) {
                mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.mMessageSize);
            }
            mMessageTv.setVisibility(View.VISIBLE);
            if (builder.sMessage == null) {
                mMessageTv.setText(builder.mMessage);
            } else {
                mMessageTv.setText(builder.sMessage);
            }
            // Defaults to CENTER_HORIZONTAL unless setMessageGravity was called.
            mMessageTv.setGravity(builder.mGravity);
        }

        mPositiveBtn = dlgLayout.findViewById(R.id.mine_dialog_positive_button);
        mNegativeBtn = dlgLayout.findViewById(R.id.mine_dialog_negative_button);
        mDialog.setView(dlgLayout);

        // set title
        if (TextUtils.isEmpty(builder.mTitle)) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(builder.mTitle);
            if (builder.mTitleSize > 0) {
                mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.mTitleSize);
            }
        }

        // Measures the Builder's button strings directly, so it does not depend on the texts being
        // set on the views first.
        if (builder.adjustButtonTextSizeForFullDisplay) {
            resizeButtonTextSize(builder);
        }

        if (TextUtils.isEmpty(builder.mPositiveBtnText)) {
            mPositiveBtn.setVisibility(View.GONE);
        } else {
            mPositiveBtn.setText(builder.mPositiveBtnText);
            // A color of 0 means "not set" and keeps the layout color, so a fully transparent
            // color cannot be chosen here.
            if (builder.mPositiveBtnTextColor != 0) {
                mPositiveBtn.setTextColor(builder.mPositiveBtnTextColor);
            }
            // Clicking does not close the dialog; the listener must call dismiss() itself.
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mPositiveListener != null) {
                        builder.mPositiveListener.onClick(MxAlertDialog.this);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(builder.mNegativeBtnText)) {
            mNegativeBtn.setVisibility(View.GONE);
        } else {
            mNegativeBtn.setText(builder.mNegativeBtnText);
            if (builder.mNegativeBtnTextColor != 0) {
                mNegativeBtn.setTextColor(builder.mNegativeBtnTextColor);
            }
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mNegativeListener != null) {
                        builder.mNegativeListener.onClick(MxAlertDialog.this);
                    }
                }
            });
        }

        // Added after the filtering watcher, so it sees text after filtering. It is ignored for
        // non-INPUT dialogs because mInputEt is null.
        if (builder.mInputTextWatcher != null && mInputEt != null) {
            mInputEt.addTextChangedListener(builder.mInputTextWatcher);
        }

        mDialog.setCancelable(builder.mCancelable);
        mDialog.setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);
        // Temporary background; show() replaces it with alert_dialog_bg.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public EditText getInputEt() {
        return mInputEt;
    }

    private void resizeButtonTextSize(Builder builder) {
        TextPaint tp = new TextPaint();
        // Each button gets half of 70% of the screen width, less a 4dp margin. On a 1080 px wide
        // screen that is 378 px minus the margin.
        float halfButtonWidth = (mCtx.getResources().getDisplayMetrics().widthPixels * 0.7f) / 2 - DimensionUtil.dip2px(4f);

        // Steps down from 17 by 0.2 until the wider of the two texts fits, or the minimum is
        // reached. With the default minimum of 10 that is about 35 steps. If the minimum is 17 or
        // more, the loop is skipped and the minimum is used.
        float size = 17f;
        while (size > builder.mButtonMinTextSize) {
            tp.setTextSize(DimensionUtil.dip2px(size));

            float max = 0f;
            // A missing text counts as width 0; with both missing, 17 fits at once.
            if (builder.mPositiveBtnText != null) {
                max = Math.max(max, tp.measureText(builder.mPositiveBtnText));
            }
            if (builder.mNegativeBtnText != null) {
                max = Math.max(max, tp.measureText(builder.mNegativeBtnText));
            }

            if (max < halfButtonWidth) {
                mPositiveBtn.setTextSize(size);
                mNegativeBtn.setTextSize(size);
                return;
            } else {
                size -= 0.2f;
            }
        }

        // Reached when no tried size fits; the texts may then still be wider than half a button
        // width.
        mPositiveBtn.setTextSize(builder.mButtonMinTextSize);
        mNegativeBtn.setTextSize(builder.mButtonMinTextSize);
    }

    private void setupInput(Builder builder) {
        // Values of 0 or less add no limit. setFilters replaces any filters the layout defined.
        if (builder.mInputMaxLength > 0) {
            mInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.mInputMaxLength)});
        }

        if (!TextUtils.isEmpty(builder.mInput)) {
            mInputEt.setText(builder.mInput);
            // The LengthFilter has already cut the text, so the caret is clamped. With max 5 and
            // input "abcdefg", the text becomes "abcde" and the caret goes to 5.
            mInputEt.setSelection(builder.mInputMaxLength > 0 ? Math.min(builder.mInputMaxLength, builder.mInput.length()) : builder.mInput.length());
        }

        mInputEt.setHint(builder.mInputHint);

        // Clearing these flags lets the dialog's window take keyboard input. The mode keeps the
        // keyboard shown and resizes the layout around it.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 始终显示软键盘，调整布局大小
    }

    public void show() {
        // A second show() while visible does nothing, so the keyboard is not toggled again.
        if (mDialog.isShowing()) return;

        // Focus and keyboard are requested before the window appears.
        requestFocus();

        mDialog.show();
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.alert_dialog_bg));
        WindowManager.LayoutParams params = window.getAttributes();
        int deviceWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
        params.gravity = Gravity.CENTER_VERTICAL;
        // The window is made 80% of the display width and as tall as its content; a 1080 px
        // display gives 864 px.
        params.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.8);//宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }

    public void dismiss() {
        // The keyboard is hidden while the field's window token is still valid, before the dialog
        // closes.
        clearFocus();
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void requestFocus() {
        // Does nothing for non-INPUT dialogs.
        if (mType == INPUT && mInputEt != null) {
            InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            mInputEt.setFocusableInTouchMode(true);
            mInputEt.requestFocus();
        }
    }

    public void clearFocus() {
        if (mType == INPUT && mInputEt != null) {
            InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
            }
            mInputEt.clearFocus();
        }
    }

    public String getInputText() {
        // Returns an empty string for dialogs without an input field.
        return mInputEt != null ? mInputEt.getText().toString() : "";
    }

    public TextView getTitleView() {
        return mTitleTv;
    }

    public TextView getMessageView() {
        return mMessageTv;
    }

    public static class Builder {
        /**
         * Defaults to 0, which is NORMAL.
         */
        int mType;
        String mTitle = null;
        int mTitleSize;
        int mGravity = Gravity.CENTER_HORIZONTAL;
        String mMessage = null;
        int mMessageSize;
        SpannableStringBuilder sMessage = null;
        String mInputHint = null;
        String mInput = "";
        int mInputMaxLength;
        String mPositiveBtnText = null;
        int mPositiveBtnTextColor;
        String mNegativeBtnText = null;
        int mNegativeBtnTextColor;
        boolean mHideTitle = false;
        boolean mCanceledOnTouchOutside = false;
        boolean mCancelable = false;

        OnClickListener mPositiveListener;
        OnClickListener mNegativeListener;
        TextWatcher mInputTextWatcher;

        boolean adjustButtonTextSizeForFullDisplay;
        /**
         * In the same units as the sizes tried in resizeButtonTextSize; only used when
         * adjustButtonTextSizeForFullDisplay is true.
         */
        float mButtonMinTextSize = 10;

        Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Despite the parameter name, the constructor applies this value in dp.
         */
        public Builder setMessageTextSize(int sp) {
            this.mMessageSize = sp;
            return this;
        }

        public Builder adjustButtonTextSizeForFullDisplay(boolean adjust) {
            this.adjustButtonTextSizeForFullDisplay = adjust;
            return this;
        }

        public Builder setButtonMinTextSize(float textSizeSp) {
            this.mButtonMinTextSize = textSizeSp;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(String title, int size) {
            mTitle = title;
            mTitleSize = size;
            return this;
        }

        public Builder hideTitle() {
            mHideTitle = true;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setSpannableStringBuilderMessage(SpannableStringBuilder message) {
            sMessage = message;
            return this;
        }

        public Builder setInputMaxLength(int length) {
            mInputMaxLength = length;
            return this;
        }

        public Builder setInputHint(String hint) {
            mInputHint = hint;
            return this;
        }

        public Builder setInput(String input) {
            mInput = input;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * A null or empty text hides the button; a null listener leaves it shown but with no
         * action on click.
         */
        public Builder setPositiveButton(String buttonText, OnClickListener listener) {
            mPositiveBtnText = buttonText;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonTextColor(int textColor) {
            mPositiveBtnTextColor = textColor;
            return this;
        }

        public Builder setNegativeButton(String buttonText, OnClickListener listener) {
            mNegativeBtnText = buttonText;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonTextColor(int textColor) {
            mNegativeBtnTextColor = textColor;
            return this;
        }


        public Builder setInputTextWatcher(TextWatcher textWatcher) {
            this.mInputTextWatcher = textWatcher;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * Does not show the dialog. Each call builds a new dialog that still reads listeners from
         * this Builder.
         */
        public MxAlertDialog create() {
            return new MxAlertDialog(this);
        }
    }

    /**
     * Receives the wrapper rather than the platform dialog, so a callback can call dismiss() or
     * getInputText().
     */
    public interface OnClickListener {
        void onClick(MxAlertDialog dialog);
    }
}
