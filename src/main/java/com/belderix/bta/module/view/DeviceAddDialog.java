/*
 * Shows a two-button confirmation dialog styled with BleDialogStyle. The caller fills in the
 * title, body text and button labels after construction. The constructor inflates the layout and
 * makes the dialog itself the click handler of both buttons. onClick then routes each click by
 * view id to the OnDialogButtonClickListener given through setOnDialogButtonClickListener. Closing
 * the dialog is left to that listener, since no code here dismisses it.
 */
package com.belderix.bta.module.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belderix.bta.page.device.add.R;

public class DeviceAddDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;

    private TextView mContent;

    private Button mNegativeButton;

    private Button mPositiveButton;

    private OnDialogButtonClickListener mListener;

    public DeviceAddDialog(Context context) {
        super(context, R.style.BleDialogStyle);
        // Runs from the constructor, so the four view fields are set before any setter can be
        // called.
        init();
    }

    private void init() {
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.deviceadd_device_dialog,null);
        setContentView(view);

        mTitle = view.findViewById(R.id.mine_dialog_title_textview);
        mContent = view.findViewById(R.id.mine_dialog_content_textview);
        mNegativeButton = view.findViewById(R.id.mine_dialog_negative_button);
        mPositiveButton = view.findViewById(R.id.mine_dialog_positive_button);

        mNegativeButton.setOnClickListener(this);
        mPositiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id. With no listener set, a tap on either button does nothing
        // and the dialog stays open.
        if (R.id.mine_dialog_negative_button == v.getId()) {
            if (mListener != null) {
                mListener.onNegativeClick(this);
            }
        } else if (R.id.mine_dialog_positive_button == v.getId()) {
            if (mListener != null) {
                mListener.onPositiveClick(this);
            }
        }
    }

    /**
     * Set dialog title
     * @param title <String> Title
     * @param isBold <boolean> isBold
     */
    public void setTitle(String title, boolean isBold){
        // A null or empty title hides the title view with GONE, so it takes no space. Any other
        // title shows the view, and the typeface is set to bold or normal from isBold on every
        // call, replacing any earlier choice.
        if (mTitle != null && !TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
            if (isBold) {
                mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Set dialog content
     * @param content content
     */
    public void setContent(String content){
        // Same rule as the title: null or empty text hides the body view, and any other text shows
        // it.
        if (mContent != null && !TextUtils.isEmpty(content)) {
            mContent.setText(content);
            mContent.setVisibility(View.VISIBLE);
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    /**
     * Set negative button text
     * @param name button text
     */
    public void setNegativeButtonText(String name) {
        if (mNegativeButton != null) {
            mNegativeButton.setText(name);
        }
    }

    /**
     * Set positive button text
     * @param name button text
     */
    public void setPositiveButtonText(String name) {
        if (mPositiveButton != null) {
            mPositiveButton.setText(name);
        }
    }

    /**
     * Both callbacks receive the dialog itself, so the handler can dismiss it or change its text.
     */
    public interface OnDialogButtonClickListener {
        void onNegativeClick(DeviceAddDialog dialog);
        void onPositiveClick(DeviceAddDialog dialog);
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        mListener = listener;
    }
}
