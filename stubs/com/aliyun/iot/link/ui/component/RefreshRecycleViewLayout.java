/*
 * Stand-in for the Living SDK UI kit's com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout:
 * a SwipeRefreshLayout around a LinkStatusView that holds the RecyclerView (content) and the
 * empty/error views. With load-more enabled, scrolling to the last item asks the load-more
 * listener once until loadMoreComplete(); loadMoreEnd() stops asking until load-more is enabled
 * again or the list is pulled to refresh.
 */
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

public class RefreshRecycleViewLayout extends SwipeRefreshLayout {
    private final LinkStatusView statusView;
    private final RecyclerView recyclerView;
    private LoadMoreWrapperAdapter.RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private boolean ended;

    public RefreshRecycleViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public RefreshRecycleViewLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new LinkStatusView(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        statusView.addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(statusView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                maybeLoadMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                ended = false;
                loading = false;
                listener.onRefresh();
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        return recyclerView.getVisibility() == View.VISIBLE && recyclerView.canScrollVertically(-1);
    }

    public void setOnLoadMoreListener(LoadMoreWrapperAdapter.RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        if (enable) {
            ended = false;
        }
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreEnd() {
        loading = false;
        ended = true;
    }

    public void setDefaultEmptyView(String text) {
        statusView.setDefaultEmptyView(text);
    }

    public void setDefaultEmptyView(int textRes) {
        statusView.setDefaultEmptyView(textRes);
    }

    public void customizeEmptyView(View view, FrameLayout.LayoutParams params) {
        statusView.customizeEmptyView(view, params);
    }

    public void setDefaultErrorView(String text, String retryText, AbstractStatusView.OnRetryListener listener) {
        statusView.setDefaultErrorView(text, retryText, listener);
    }

    public void setDefaultErrorView(int textRes, int retryTextRes, AbstractStatusView.OnRetryListener listener) {
        statusView.setDefaultErrorView(textRes, retryTextRes, listener);
    }

    public void showContentView() {
        statusView.showContentView();
    }

    public void showEmptyView() {
        statusView.showEmptyView();
    }

    public void showErrorView() {
        statusView.showErrorView();
    }

    private void maybeLoadMore() {
        if (!loadMoreEnabled || ended || loading || loadMoreListener == null || isRefreshing()) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || recyclerView.canScrollVertically(1)) {
            return;
        }
        loading = true;
        loadMoreListener.onLoadMoreRequested();
    }
}
