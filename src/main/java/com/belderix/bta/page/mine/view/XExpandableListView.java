package com.belderix.bta.page.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that asks its LoadingListener for more rows when it is scrolled to the end,
 * until setNoMore(true). A refresh is asked for only while pull refresh is enabled.
 */
public class XExpandableListView extends ExpandableListView {

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean noMore = false;
    private boolean isLoadingData = false;
    private LoadingListener mLoadingListener;

    public XExpandableListView(Context context) {
        this(context, null);
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                        && getLastVisiblePosition() >= getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadMore() {
        if (mLoadingListener != null && loadingMoreEnabled && !noMore && !isLoadingData) {
            isLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /**
     * Ends the current load; with true no further load is asked for.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        this.noMore = noMore;
    }

    public void setmLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
