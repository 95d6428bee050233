/*
 * Shows the notification-message list in a pull-to-refresh, load-more list, without the selection,
 * swipe or delete features of the device list. MessageNotifyFragmentBusiness does the loading and
 * paging and calls back through the IMessageNotifyFragmentOpe methods to fill, extend, empty or
 * error the list. After every full refresh the business is also asked to update the message
 * records. The host activity must implement IMessageActivityOpe, because several callbacks cast
 * getActivity() to it.
 */
package com.belderix.bta.page.message;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.page.message.base.pagemanage.AFragment;
import com.belderix.bta.page.message.base.pagemanage.APageConfigure;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.pagecontrol.IMessageActivityOpe;
import com.belderix.bta.page.message.pagecontrol.IMessageNotifyFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.MessageNotifyFragmentBusiness;
import com.belderix.bta.widget.pullupRecyclerView.PullUpRecyclerView;

import java.util.List;

@APageConfigure(launchMode = APageConfigure.LaunchMode.SingleTask, pageType = APageConfigure.PageType.Normal)
public class MessageNotifyFrament extends AFragment implements IMessageNotifyFragmentOpe,
        SwipeRefreshLayout.OnRefreshListener, PullUpRecyclerView.OnLoadMoreListener {
    private MessageNotifyFragmentBusiness mPageBusiness;
    private View mRootFragmentView;
    private RefreshRecycleViewLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootFragmentView = inflater.inflate(R.layout.ilop_message_common_fragment, container, false);
        emptyView = inflater.inflate(R.layout.empty_message, container, false);
        // The business is created here, before initView needs its adapter. Each onCreateView call
        // therefore replaces any earlier business object.
        initPageBusiness();
        initView();
        return mRootFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes true, while later refreshes pass false; the spinner stays on until
        // hideLoading or onPageDataIsEmpty stops it.
        mPageBusiness.refreshRecentMessages(true);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_main_color);
    }

    private void initPageBusiness() {
        mPageBusiness = new MessageNotifyFragmentBusiness(this);
    }


    private void initView() {
        mSwipeRefreshLayout = mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);
        // Unlike the device list, this layout manager is kept in a field.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter());//设置adapter
        mSwipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks the business for the next page, which arrives through showMoreMessage, or
                // notifyPageDataCompleteLoaded once nothing remains.
                mPageBusiness.loadMoreMessage();

            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.belderix.bta.component.R.color.theme_main_color));
        // 通过SwipeRefreshLayout的setOnRefreshListener方法来处理刷新事件
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageBusiness.refreshRecentMessages(false);
            }
        });
        // The empty view fills the whole list area whenever the list is shown empty.
        mSwipeRefreshLayout.customizeEmptyView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onFragmentResume() {
        // Enables the activity's clear button for index 1 only when at least one item is loaded; a
        // null list counts as empty.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() != null && mPageBusiness.getRecyclerViewAdapter().getDataList().size() > 0) {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        } else {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        }

        super.onFragmentResume();
    }

    @Override
    public void onFragmentRefresh() {
        mPageBusiness.refreshRecentMessages(false);
    }


    @Override
    public void showLoadingView(String o) {
    }

    @Override
    public void showLoadError(String msg) {
        // With no data, a full error view with retry is shown; retry restores the content, starts
        // the spinner and reloads. With data, only a toast appears and the load-more footer ends.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() == null || mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty()) {
            mSwipeRefreshLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry),
                    new AbstractStatusView.OnRetryListener() {
                        @Override
                        public void onRetry(View view) {
                            mSwipeRefreshLayout.showContentView();
                            mSwipeRefreshLayout.setRefreshing(true);
                            mPageBusiness.refreshRecentMessages(false);
                        }
                    });
            mSwipeRefreshLayout.showErrorView();
        } else {
            LinkToast.makeText(getActivity(), msg).setGravity(Gravity.CENTER).show();
            mSwipeRefreshLayout.loadMoreEnd();
        }
    }

    @Override
    public void hideLoading() {
        // Ends both the pull spinner and the load-more footer after either kind of load.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void onPageDataIsEmpty() {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        // Stops the spinner, shows the empty view, and sets the adapter data to null, which the
        // null checks elsewhere treat as empty.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.showEmptyView();
        mPageBusiness.getRecyclerViewAdapter().setDataList(null);
    }

    @Override
    public void notifyPreRefreshPageData() {

    }

    @Override
    public void refreshView(List<BaseMessageItemData> mData) {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        // The data is replaced first, then modifyMessageRecord runs with no id, after every full
        // refresh rather than on a tap as in the device list.
        mPageBusiness.getRecyclerViewAdapter().setDataList(mData);
        mPageBusiness.modifyMessageRecord();
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData> mData) {
        // Here the page is appended before the footer is reset, the reverse of the device list's
        // order.
        mPageBusiness.getRecyclerViewAdapter().addDataList(mData);
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void notifyPageDataCompleteLoaded() {
        mSwipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void notifyPageMsgStatus2Readed() {
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(3);
        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }

    /**
     * Left empty, because this list has no selection mode.
     */
    public void onSelect() {

    }

    /**
     * Does the same work as the listeners registered in initView.
     */
    @Override
    public void onRefresh() {
        mPageBusiness.refreshRecentMessages(false);
    }

    @Override
    public void onLoadMore() {
        mPageBusiness.loadMoreMessage();
    }

    @Override
    public void onStop() {
        // Forwards stop and destroy to the business before the framework call; the null check
        // guards against the view never having been created.
        if (mPageBusiness != null) {
            mPageBusiness.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mPageBusiness != null) {
            mPageBusiness.onDestory();
        }
        super.onDestroy();
    }

}
