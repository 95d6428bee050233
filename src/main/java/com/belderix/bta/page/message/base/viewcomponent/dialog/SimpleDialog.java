/*
 * Shows a dialog with a title, a text body and one of two button rows inflated from a single
 * layout: an alert row with one button, or a normal row with left and right buttons. The
 * constructor sets the layout and the overridden setContentView finds every child view, so the
 * style and text setters work from then on. A caller picks the row by calling initAlertStyle or
 * initNormalStyle, which also attach click handlers. Each handler reads the stored listener at
 * click time and forwards to the matching callback.
 */
package com.belderix.bta.page.message.base.viewcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belderix.bta.page.message.R;

/**
 * 公共dialog弹出框。区分2种样式{@link #STYLE_NORMAL}{@link #STYLE_ALERT}。必须指定style
 * 可以对title,content设置文字内容
 * 相关资源见 {@link com.belderix.bta.page.message.R.layout#ilop_message_simpledialog}
 */
public class SimpleDialog extends Dialog {
    /**
     * Style codes that SimpleDialogBuilder checks to decide which init method to call.
     */
    public static final int STYLE_ALERT = 1;
    public static final int STYLE_NORMAL = 2;
    private TextView mBottomLeftBtn;
    private TextView mBottomRightBtn;
    private TextView mBottomBtnSingleBtn;
    private LinearLayout mContentRealView;
    private TextView mTitle;
    private TextView mContentTip;
    private FrameLayout mBottomBtnArea;
    private LinearLayout mBottomBtnNormalArea;
    private LinearLayout mAlertBottomBtnArea;
    private RelativeLayout mRootView;

    private OnButtonClickListener mListener;

    protected SimpleDialog(Context context) {
        this(context, 0);
    }

    protected SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ilop_message_simpledialog);
    }

    /**
     * Only looks views up; no listener or visibility changes until a style method runs.
     */
    private void initView() {
        mRootView = findViewById(R.id.simpledialog_rootview);
        mContentRealView = findViewById(R.id.simpledialog_contentview);
        mTitle = findViewById(R.id.simpledialog_title);
        mContentTip = findViewById(R.id.simpledialog_tip_content);
        mBottomBtnArea = findViewById(R.id.simpledialog_bottombtn_area);
        mBottomBtnNormalArea = findViewById(R.id.simpledialog_normal_bottombtn_area);
        mBottomLeftBtn = findViewById(R.id.simpledialog_bottombtn_left);
        mBottomRightBtn = findViewById(R.id.simpledialog_bottombtn_right);
        mAlertBottomBtnArea = findViewById(R.id.simpledialog_alert_bottombtn_area);
        mBottomBtnSingleBtn = findViewById(R.id.simpledialog_bottombtn_single);
    }

    /**
     * 仅用于初始化内容区域使用
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    /**
     * Hides the normal row and shows the alert row inside the shared bottom area; only the single
     * button gets a handler.
     */
    public void initAlertStyle() {
        mBottomBtnArea.setVisibility(View.VISIBLE);
        mBottomBtnNormalArea.setVisibility(View.GONE);
        mAlertBottomBtnArea.setVisibility(View.VISIBLE);

        mBottomBtnSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAlertConfirmBtnClick(v);
                }
            }
        });
    }

    /**
     * Shows the bottom area and hides the alert row, then wires the left and right buttons; the
     * normal row's own visibility is not changed here.
     */
    public void initNormalStyle() {
        mBottomBtnArea.setVisibility(View.VISIBLE);
        mAlertBottomBtnArea.setVisibility(View.GONE);

        mBottomLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onLeftBtnClick(view);
                }
            }
        });
        mBottomRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onRightBtnClick(view);
                }
            }
        });
    }

    /**
     * Null or empty text hides the title.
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
     * Null keeps the current body; any other text, even empty, is set and shown.
     */
    public void setContent(String content) {
        if (content == null) {
            return;
        }
        mContentTip.setText(content);
        mContentTip.setVisibility(View.VISIBLE);
    }

    /**
     * Null or empty text is skipped, leaving the label already on the button.
     */
    public void setBootomLeftBtnText(String content) {
        if (mBottomLeftBtn == null || TextUtils.isEmpty(content)) {
            return;
        }
        mBottomLeftBtn.setText(content);
    }

    public void setBottomRightBtnText(String content) {
        if (mBottomRightBtn == null || TextUtils.isEmpty(content)) {
            return;
        }
        mBottomRightBtn.setText(content);
    }

    public void setBottomSingleBtnText(String content) {
        if (mBottomBtnSingleBtn == null || TextUtils.isEmpty(content)) {
            return;
        }
        mBottomBtnSingleBtn.setText(content);
    }


    /**
     * Only stores the listener; the handlers set in the style methods read it when clicked, so it
     * may be set before or after the style is chosen.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Dismisses first, then drops the listener so later button clicks reach no callback.
        dismiss();
        mListener = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public interface OnButtonClickListener {
        void onAlertConfirmBtnClick(View view);

        void onLeftBtnClick(View view);

        void onRightBtnClick(View view);
    }
}
