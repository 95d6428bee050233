/* Stand-in for the Living SDK UI kit's base status frame com.aliyun.iot.link.ui.component.statusview.AbstractStatusView. */
package com.aliyun.iot.link.ui.component.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AbstractStatusView extends FrameLayout {

    public interface OnRetryListener {
        void onRetry(View retryView);
    }

    public AbstractStatusView(Context context) {
        super(context);
    }

    public AbstractStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void showContentView();

    public abstract void showEmptyView();

    public abstract void showErrorView();
}
