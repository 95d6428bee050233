/*
 * Shows a dialog with an optional title, a text body and cancel and confirm buttons inflated from
 * a fixed layout. The constructor sets the layout, and the overridden setContentView looks up the
 * child views right after, so every setter can use them from then on. Button clicks reach the
 * caller only after setOnButtonClickListener attaches handlers. The dialog keeps its own copies of
 * the cancel flags so a tap on the root view can close it the way an outside touch would.
 */
package com.belderix.bta.page.message.base.viewcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.bta.page.message.R;

/**
 * 带着title,两个按钮的类似alert弹窗
 */
public class SimpleAlertDialog extends Dialog {

    private TextView mConfirmBtn;
    private TextView mCancleBtn;
    private LinearLayout mContentRealView;
    private TextView mTitle;
    private TextView mContentTip;
    private LinearLayout mRootView;

    /**
     * Read at click time by the button handlers; release clears it so later clicks reach no
     * callback.
     */
    private OnButtonClickListener mListener;

    /**
     * Local copies of the two cancel flags, updated by the overrides below and checked by the
     * root-view tap handler.
     */
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;

    protected SimpleAlertDialog(Context context) {
        this(context, 0);
    }

    protected SimpleAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ilop_message_alertdialog);
    }

    private void initView() {
        mRootView = findViewById(R.id.simple_alert_dialog_rootview);
        mContentRealView = findViewById(R.id.simple_alert_dialog_contentview);
        mTitle = findViewById(R.id.simple_alert_dialog_title);
        mContentTip = findViewById(R.id.simple_alert_dialog_tip_content);
        mConfirmBtn = findViewById(R.id.simple_alert_dialog_confirm_btn);
        mCancleBtn = findViewById(R.id.simple_alert_dialog_cancle_btn);

        // A tap on the root view closes the dialog only when it is cancelable and may be
        // canceled on touch outside.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 空白区域点击关闭
                 */
                if (SimpleAlertDialog.this != null && mCancelable && mCanceledOnTouchOutside) {
                    if (SimpleAlertDialog.this.isShowing()) {
                        SimpleAlertDialog.this.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 仅用于初始化内容区域使用
     */
    @Override
    public void setContentView(int layoutResID) {
        // The lookup must follow the super call, because the child views exist only once the
        // layout is inflated.
        super.setContentView(layoutResID);
        initView();
    }

    /**
     * Null or empty text hides the title instead of leaving old text shown.
     */
    public void setTitle(String message) {
        if (!TextUtils.isEmpty(message)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(message);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Null leaves the body unchanged, but an empty string is set and makes the body visible.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        mContentTip.setText(content);
        mContentTip.setVisibility(View.VISIBLE);
    }

    public void setConfirmBtnText(String confirmText) {
        if (mConfirmBtn == null || TextUtils.isEmpty(confirmText)) {
            return;
        }
        mConfirmBtn.setText(confirmText);
    }

    public void setCancleBtnText(String cancleText) {
        if (mCancleBtn == null || TextUtils.isEmpty(cancleText)) {
            return;
        }
        mCancleBtn.setText(cancleText);
    }

    /**
     * Handlers are attached here rather than in initView, so until this runs the two buttons have
     * no click handling; calling it again only swaps the stored listener, since both handlers read
     * mListener.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onConfirmBtnClick(view);
                }
            }
        });
        mCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onCancleBtnClick(view);
                }
            }
        });
    }


    /**
     * 释放资源
     */
    public void release() {
        dismiss();
        mListener = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Allowing outside-touch cancel also marks the dialog cancelable, so the root-view tap
        // check passes; passing false leaves mCancelable as it was.
        if (cancel) {
            mCancelable = true;
        }
        mCanceledOnTouchOutside = cancel;
    }

    public interface OnButtonClickListener {
        void onConfirmBtnClick(View confirmview);

        void onCancleBtnClick(View cancleView);
    }
}
