/*
 * Shows a pull-to-refresh, paged list of share messages and hands all loading to a
 * MessageShareFragmentBusiness, which reports back through the IMessageShareFragmentOpe callbacks
 * to fill, extend, empty or error the list. The list adapter is always fetched from the business
 * object with the same channelId, so the two share that adapter as their common state.
 * onCreateView must run its steps in order: make channelId, build the business object and register
 * on EventBus, then wire the views. Reply events arriving on the bus are turned into reply calls
 * on the business object, and lifecycle stops and destroys are passed on to it.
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

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.page.message.MoBus.ShareMessageReplyEvent;
import com.belderix.bta.page.message.base.pagemanage.AFragment;
import com.belderix.bta.page.message.base.pagemanage.APageConfigure;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.pagecontrol.IMessageActivityOpe;
import com.belderix.bta.page.message.pagecontrol.IMessageShareFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.MessageShareFragmentBusiness;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@APageConfigure(launchMode = APageConfigure.LaunchMode.SingleTask, pageType = APageConfigure.PageType.Normal)
public class MessageShareFrament extends AFragment implements IMessageShareFragmentOpe {

    /**
     * Wraps the RecyclerView together with the load-more footer and the empty and error views that
     * the callbacks below switch between.
     */
    private RefreshRecycleViewLayout mSwipeRefreshLayout;
    private View mRootFragmentView;

    /**
     * Generated once per onCreateView and passed on every getRecyclerViewAdapter call, so each
     * lookup in this fragment uses the same value.
     */
    private int channelId;
    private MessageShareFragmentBusiness mPageBusiness;

    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootFragmentView = inflater.inflate(R.layout.ilop_message_common_fragment, container, false);
        emptyView = inflater.inflate(R.layout.empty_message, container, false);
        // channelId must exist before initView, which passes it to getRecyclerViewAdapter;
        // initPageBusiness must run before initView because the adapter comes from mPageBusiness.
        channelId = AApplication.getInstance().generateChannelID();
        initPageBusiness();
        initView();
        return mRootFragmentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes true, while pull-to-refresh, retry and onFragmentRefresh all pass
        // false.
        mPageBusiness.refreshRecentMessages(true);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_main_color);
    }

    private void initPageBusiness() {
        mPageBusiness = new MessageShareFragmentBusiness(this);
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // a duplicate registration, which EventBus rejects.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mSwipeRefreshLayout = mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter(channelId));
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.belderix.bta.component.R.color.theme_main_color));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageBusiness.refreshRecentMessages(false);
            }
        });
        mSwipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageBusiness.loadMoreMessage();
            }
        });

        // The empty view was inflated with attachToRoot false, so it has no parent until it is
        // handed to the layout here for showEmptyView to display.
        mSwipeRefreshLayout.customizeEmptyView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    public void onFragmentResume() {
        // A null list counts as empty, so the clear button is enabled only when at least one item
        // is loaded.
        if (mPageBusiness.getRecyclerViewAdapter(channelId).getDataList() != null && mPageBusiness.getRecyclerViewAdapter(this.channelId).getDataList().size() > 0) {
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
    public void showLoadingView(String hint) {
    }

    @Override
    public void showLoadError(String hint) {
        // With nothing on screen, a full-page error view with a retry button replaces the list; if
        // items are already shown they stay, and only a toast reports the failure.
        if (mPageBusiness.getRecyclerViewAdapter(channelId).getDataList() == null || mPageBusiness.getRecyclerViewAdapter(channelId).getDataList().isEmpty()) {
            mSwipeRefreshLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry),
                    new AbstractStatusView.OnRetryListener() {
                        @Override
                        public void onRetry(View view) {
                            // Switches back to the content view and shows the spinner before
                            // requesting, so the later hideLoading call has a spinner to stop.
                            mSwipeRefreshLayout.showContentView();
                            mSwipeRefreshLayout.setRefreshing(true);
                            mPageBusiness.refreshRecentMessages(false);
                        }
                    });

            mSwipeRefreshLayout.showErrorView();
        } else {
            // 增加网络错误提示
            LinkToast.makeText(getActivity(), hint)
                    .setGravity(Gravity.CENTER)
                    .show();
            mSwipeRefreshLayout.loadMoreEnd();
        }


    }

    @Override
    public void hideLoading() {
        // Guarded because the business object can call this before initView has assigned the
        // layout.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.loadMoreComplete();
        }
    }

    @Override
    public void onPageDataIsEmpty() {

        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);

        // Stops the pull spinner here because the empty result does not go through hideLoading.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        mSwipeRefreshLayout.showEmptyView();
        //  鉴于刷新了数据，必须清空之前的数据
        mPageBusiness.getRecyclerViewAdapter(channelId).setDataList(null);
    }

    @Override
    public void notifyPreRefreshPageData() {

    }

    @Override
    public void refreshView(List<BaseMessageItemData> messageDatas) {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        // setDataList replaces the whole list on refresh, unlike addDataList in showMoreMessage,
        // which appends a further page.
        mPageBusiness.getRecyclerViewAdapter(channelId).setDataList(messageDatas);
        mPageBusiness.modifyMessageRecord();
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData> messageDatas) {
        mPageBusiness.getRecyclerViewAdapter(channelId).addDataList(messageDatas);
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void notifyPageDataCompleteLoaded() {
        // Called when the business reports no further pages, so the footer stops asking for more.
        mSwipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void notifyPageMsgStatus2Readed() {
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(2);

        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }

    @Override
    public void notifyPageMsgReplyStatus(ShareMessageItemData replyShareData) {
        // The adapter is told about the replied item so that row can show its new reply state.
        mPageBusiness.getRecyclerViewAdapter(channelId).notifyShareMsgReply(replyShareData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareMessageReplyEvent(ShareMessageReplyEvent shareMessageReplyEvent) {

        ShareMessageItemData b4transMessageItemData = shareMessageReplyEvent.getShareMessageData();
        // Events without a message are dropped, and a reply code other than 1 or 0 falls through
        // both branches and is ignored.
        if (b4transMessageItemData == null) return;

        if (1 == shareMessageReplyEvent.getReplyCode()) {
            mPageBusiness.replyTheShareOpe(b4transMessageItemData.recordId, true);
        } else if (0 == shareMessageReplyEvent.getReplyCode()) {
            mPageBusiness.replyTheShareOpe(b4transMessageItemData.recordId, false);
        }

    }


    @Override
    public void onStop() {
        // Null-guarded for the case where onCreateView never ran and no business object was
        // created.
        if (mPageBusiness != null) {
            mPageBusiness.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {

        // Unregistering with the view means reply events are not delivered while the fragment has
        // no views.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPageBusiness != null) {
            mPageBusiness.onDestory();
        }
        super.onDestroy();
    }
}
