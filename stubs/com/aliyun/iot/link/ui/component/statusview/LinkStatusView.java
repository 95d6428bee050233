/*
 * Stand-in for the Living SDK UI kit's com.aliyun.iot.link.ui.component.statusview.LinkStatusView:
 * a frame whose own children are the content; showEmptyView/showErrorView hide them and show a
 * centred message (the error view with a retry button), showContentView shows them again.
 */
package com.aliyun.iot.link.ui.component.statusview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LinkStatusView extends AbstractStatusView {
    private View emptyView;
    private View errorView;
    private TextView emptyText;
    private TextView errorText;
    private Button retryButton;
    private OnRetryListener retryListener;

    public LinkStatusView(Context context) {
        super(context);
    }

    public LinkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultEmptyView(String text) {
        if (emptyText == null) {
            emptyText = message();
            setEmpty(emptyText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyText.setText(text);
    }

    public void setDefaultEmptyView(int textRes) {
        setDefaultEmptyView(getContext().getString(textRes));
    }

    /** Uses the given view as the empty view. */
    public void customizeEmptyView(View view, LayoutParams params) {
        emptyText = null;
        setEmpty(view, params);
    }

    public void setDefaultErrorView(String text, String retryText, OnRetryListener listener) {
        if (errorView == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            errorText = message();
            retryButton = new Button(getContext());
            retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry(v);
                    }
                }
            });
            box.addView(errorText);
            box.addView(retryButton);
            errorView = box;
            errorView.setVisibility(GONE);
            addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorText.setText(text);
        retryButton.setText(retryText);
        retryButton.setVisibility(retryText == null ? GONE : VISIBLE);
        retryListener = listener;
    }

    public void setDefaultErrorView(int textRes, int retryTextRes, OnRetryListener listener) {
        setDefaultErrorView(getContext().getString(textRes), getContext().getString(retryTextRes), listener);
    }

    @Override
    public void showContentView() {
        show(null);
    }

    @Override
    public void showEmptyView() {
        if (emptyView == null) {
            setDefaultEmptyView("");
        }
        show(emptyView);
    }

    @Override
    public void showErrorView() {
        if (errorView == null) {
            setDefaultErrorView("", null, null);
        }
        show(errorView);
    }

    private void show(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStatus = child == emptyView || child == errorView;
            child.setVisibility(status == null ? (isStatus ? GONE : VISIBLE) : (child == status ? VISIBLE : GONE));
        }
    }

    private void setEmpty(View view, LayoutParams params) {
        boolean visible = emptyView != null && emptyView.getVisibility() == VISIBLE;
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        emptyView.setVisibility(visible ? VISIBLE : GONE);
        addView(emptyView, params);
    }

    private TextView message() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        return tv;
    }
}
