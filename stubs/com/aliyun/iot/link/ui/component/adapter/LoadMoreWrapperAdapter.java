/*
 * Stand-in for the Living SDK UI kit's com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter.
 * Only its listener type is used: RefreshRecycleViewLayout asks for more when the list is scrolled to its end.
 */
package com.aliyun.iot.link.ui.component.adapter;

public class LoadMoreWrapperAdapter {
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
