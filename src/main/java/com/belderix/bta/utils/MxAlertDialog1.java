/*
 * Builds a centered custom dialog from a layout, with an optional title, message, text input and
 * up to two text buttons. Builder collects the settings and create() hands it to the private
 * constructor, which inflates the layout, shows or hides each view by those settings and wires the
 * buttons to the builder's listeners. The click listeners read the builder's listener fields at
 * click time, and neither button closes the dialog by itself, so callers call dismiss(). For the
 * INPUT type, show() raises the keyboard before showing and dismiss() hides it before closing.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.link.ui.component.wheelview.DimensionUtil;
import com.belderix.bta.component.R;

public class MxAlertDialog1 {
    /**
     * Kept for the resources, display metrics and input method service used after construction.
     */
    Context mCtx= null;
    /**
     * Only a value equal to INPUT changes behaviour; any other value acts as NORMAL.
     */
    int mType;
    public final static int NORMAL = 0;
    public final static int INPUT = 1;


    TextView mTitleTv;
    TextView mMessageTv;
    EditText mInputEt;
    TextView mPositiveBtn;
    TextView mNegativeBtn;
    AlertDialog mDialog;


    /**
     * The AlertDialog must exist before setupInput runs, because that method changes the dialog's
     * window flags.
     */
    private MxAlertDialog1(final Builder builder) {
        mDialog = new AlertDialog.Builder(builder.mContext).create();
        mCtx = builder.mContext;
        mType = builder.mType;
        View contentView = LayoutInflater.from(builder.mContext).inflate(R.layout.ilop_mine_dialog1, null);
        // For any type but INPUT, mInputEt stays null, which getInputText, requestFocus and
        // clearFocus check for.
        if (builder.mType == INPUT) {
            mInputEt = contentView.findViewById(R.id.mine_dialog_edit_textview);
            mInputEt.setVisibility(View.VISIBLE);
            setupInput(builder);
            // Registered before any caller watcher, so the filtering pass is added first.
            mInputEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Calling setText re-enters this method with the filtered text, and the loop
                    // ends once filtering returns the same string. The cursor is then moved to the
                    // end of the new text.
                    String old = s.toString();
                    String f = AppUtils.stringFilter(old);
                    if (!old.equals(f)) {
                        mInputEt.setText(f);
                        mInputEt.setSelection(f.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        mTitleTv = contentView.findViewById(R.id.mine_dialog_title_textview);
        mMessageTv = contentView.findViewById(R.id.mine_dialog_content_textview);

        // The message view is made visible only in this branch, so a spannable message set without
        // a plain message is never shown.
        if (!TextUtils.isEmpty(builder.mMessage)) {
            // A size of zero, the builder default, keeps the layout's size; values are read as dp.
            if (builder.mMessageSize > 0)
                mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.mMessageSize);
            mMessageTv.setVisibility(View.VISIBLE);
            if(builder.sMessage == null)
                mMessageTv.setText(builder.mMessage);
            else {
                mMessageTv.setText(builder.sMessage);
            }
            mMessageTv.setGravity(builder.mGravity);
        }
        mPositiveBtn = contentView.findViewById(R.id.mine_dialog_positive_button);
        mNegativeBtn = contentView.findViewById(R.id.mine_dialog_negative_button);

        mDialog.setView(contentView);


        // A null or empty title hides the title view entirely.
        if (TextUtils.isEmpty(builder.mTitle)) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(builder.mTitle);
            if (builder.mTitleSize > 0)
                mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, builder.mTitleSize);
        }
        // Runs before the button texts are set; it only changes text sizes, so the later setText
        // calls keep them.
        if (builder.adjustButtonTextSizeForFullDisplay) {
            resizeButtonTextSize(builder);
        }
        if (TextUtils.isEmpty(builder.mPositiveBtnText)) {
            mPositiveBtn.setVisibility(View.GONE);
        } else {
            mPositiveBtn.setText(builder.mPositiveBtnText);
            // Zero means "keep the layout color", so a fully transparent color cannot be chosen
            // here.
            if (builder.mPositiveBtnTextColor != 0) {
                mPositiveBtn.setTextColor(builder.mPositiveBtnTextColor);
            }

            // Only notifies the listener; the dialog stays open until someone calls dismiss().
            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (builder.mPositiveListener != null) {
                                builder.mPositiveListener.onClick(MxAlertDialog1.this);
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
                        builder.mNegativeListener.onClick(MxAlertDialog1.this);
                    }
                }
            });
        }


        // Added after the filtering watcher, so this watcher also receives the text that the
        // filter rewrites.
        if(builder.mInputTextWatcher != null && mInputEt != null){
            mInputEt.addTextChangedListener(builder.mInputTextWatcher);
        }

        mDialog.setCancelable(builder.mCancelable);
        mDialog.setCanceledOnTouchOutside(builder.mCanceledOnTouchOutside);

        // Transparent at construction; show() later replaces it with the alert_dialog_bg drawable.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public EditText getInputEt() {
        return mInputEt;
    }

    /**
     * Tries sizes from 17 dp downward in 0.2 steps and keeps the first one where the wider label
     * fits. The limit is half of 70% of the screen width, less 4 dp; on a 1080-pixel screen that
     * is 378 pixels minus 4 dp. If no size fits, or the minimum is 17 or more, the minimum size is
     * used.
     */
    private void resizeButtonTextSize(Builder builder) {
        float minTextSize = builder.mButtonMinTextSize;
        TextPaint tp = new TextPaint();

        DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();

        float maxButtonsTextWidth = dm.widthPixels
                * 0.7f / 2 - DimensionUtil.dip2px(4);

        for (float textSize = 17.0f; textSize > minTextSize;
             textSize -= 0.2f) {
            tp.setTextSize(DimensionUtil.dip2px(textSize));


            float buttonLen = 0;
            // A missing label adds no width, so a single button is measured alone.
            if (builder.mPositiveBtnText != null) {
                buttonLen = tp.measureText(builder.mPositiveBtnText);
                buttonLen = Math.max(0, buttonLen);
            }
            if (builder.mNegativeBtnText != null) {
                buttonLen = Math.max(buttonLen,
                        tp.measureText(builder.mNegativeBtnText));
            }
            if (buttonLen < maxButtonsTextWidth) {
                mPositiveBtn.setTextSize(textSize);
                mNegativeBtn.setTextSize(textSize);
                return;
            }
        }
        mPositiveBtn.setTextSize(minTextSize);
        mNegativeBtn.setTextSize(minTextSize);
    }

    /**
     * The length filter replaces any filters the layout set, and a max length of zero or less
     * leaves input unlimited.
     */
    private void setupInput(Builder builder) {
        if (builder.mInputMaxLength > 0) {
            mInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.mInputMaxLength)});
        }
        if (!TextUtils.isEmpty(builder.mInput)) {
            mInputEt.setText(builder.mInput);
            // The cursor index is clamped because the length filter truncates the initial text.
            // For example, with max length 5 and input "abcdefg" the field holds "abcde" and the
            // cursor goes to 5.
            int selIdx = builder.mInputMaxLength > 0 ? Math.min(builder.mInputMaxLength, builder.mInput.length()) : builder.mInput.length();
            mInputEt.setSelection(selIdx);
        }
        mInputEt.setHint(builder.mInputHint);
        // Clears the flags that stop the window from taking focus and from using the keyboard,
        // then asks for the keyboard to stay visible and for the window to resize around it.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * The early return keeps a second call from toggling the keyboard again, which would hide it.
     */
    public void show() {
        if (mDialog.isShowing()) {
            return;
        }
        // Focus and the keyboard request come before show() so the field is focused when the
        // window appears.
        requestFocus();
        mDialog.show();

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.alert_dialog_bg));

        // Window attributes are set after show(). The width is 80% of the default display width,
        // so 1080 pixels gives 864, and the height wraps the content.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int screenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.8); // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }


    /**
     * The keyboard is hidden before dismiss() while the field still has a window token.
     */
    public void dismiss() {
        clearFocus();
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static class Builder {
        String mTitle = null;
        int mTitleSize;
        int mMessageSize;
        /**
         * Default alignment for the message text; setMessageGravity overrides it.
         */
        int mGravity = Gravity.CENTER_HORIZONTAL;
        String mMessage = null;
        SpannableStringBuilder sMessage = null;
        /**
         * Zero, the default, means no length limit.
         */
        int mInputMaxLength;
        String mInputHint = null;
        /**
         * Empty by default, so setupInput puts no initial text in the field.
         */
        String mInput = "";
        String mPositiveBtnText = null;
        String mNegativeBtnText = null;
        Context mContext;
        boolean mHideTitle = false;
        boolean mCanceledOnTouchOutside = false;
        boolean mCancelable = false;
        int mPositiveBtnTextColor;               //确认按钮颜色
        int mNegativeBtnTextColor;               //取消按钮颜色
        TextWatcher mInputTextWatcher;
        boolean adjustButtonTextSizeForFullDisplay;
        /**
         * Lower bound for resizeButtonTextSize, also used when no tried size fits.
         */
        float mButtonMinTextSize = 10;  //自动控制过度后最小按钮文字大小
        int mType;

        OnClickListener mPositiveListener;
        OnClickListener mNegativeListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setMessageTextSize(int size) {
            this.mMessageSize = size;
            return this;
        }

        public Builder adjustButtonTextSizeForFullDisplay(boolean enabled) {
            this.adjustButtonTextSizeForFullDisplay = enabled;
            return this;
        }

        public Builder setButtonMinTextSize(float textSize) {
            this.mButtonMinTextSize = textSize;
            return this;
        }

        public Builder setType(int type) {
            this.mType = type;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setTitle(String title, int size) {
            this.mTitle = title;
            this.mTitleSize = size;
            return this;
        }

        public Builder hideTitle() {
            this.mHideTitle = true;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setSpannableStringBuilderMessage(SpannableStringBuilder sSpannableStringBuilderMssage) {
            this.sMessage = sSpannableStringBuilderMssage;
            return this;
        }

        public Builder setInputMaxLength(int inputMaxLength) {
            this.mInputMaxLength = inputMaxLength;
            return this;
        }

        public Builder setInputHint(String inputHint) {
            this.mInputHint = inputHint;
            return this;
        }

        public Builder setInput(String input) {
            this.mInput = input;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.mPositiveBtnText = text;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonTextColor(int textColor) {
            this.mPositiveBtnTextColor = textColor;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.mNegativeBtnText = text;
            this.mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonTextColor(int textColor) {
            this.mNegativeBtnTextColor = textColor;
            return this;
        }

        public  Builder setInputTextWatcher(TextWatcher textWatcher){
            this.mInputTextWatcher = textWatcher;
            return this;
        }


        // 设置弹框内容文字对齐方式
        public Builder setMessageGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        /**
         * Each call builds a new dialog that keeps a reference to this builder for its click
         * handling.
         */
        public MxAlertDialog1 create() {
            return new MxAlertDialog1(this);
        }
    }

    /**
     * Acts only for an INPUT dialog that has a field; it forces the keyboard through
     * toggleSoftInput, then focuses the field.
     */
    public void requestFocus() {
        if (mType == INPUT && mInputEt != null) {
            InputMethodManager inputMgr = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMgr != null)
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            mInputEt.setFocusableInTouchMode(true);
            mInputEt.requestFocus();
        }
    }

    /**
     * Hides the keyboard using the field's window token, then drops focus; non-input dialogs skip
     * it.
     */
    public void clearFocus() {
        if (mType == INPUT && mInputEt != null) {
            InputMethodManager inputMgr = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMgr != null)
                inputMgr.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
            mInputEt.clearFocus();
        }
    }

    /**
     * Returns an empty string for dialogs built without an input field.
     */
    public String getInputText() {
        return mInputEt != null ? mInputEt.getText().toString() : "";
    }

    public TextView getTitleView() {
        return mTitleTv;
    }

    public TextView getMessageView() {
        return mMessageTv;
    }

    /**
     * Callbacks receive the wrapper, so they can read getInputText() or call dismiss().
     */
    public static interface OnClickListener {
        public void onClick(MxAlertDialog1 dialog);
    }
}
