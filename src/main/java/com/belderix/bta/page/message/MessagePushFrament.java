/*
 * Shows push messages in a pull-to-refresh list with paging, swipe-to-reveal rows and a
 * multi-select delete mode. onCreateView builds a MessagePushFragmentBusiness that owns the list
 * adapter and loads data. That object reports back through the IMessagePushFragmentOpe callbacks
 * (refreshView, showMoreMessage, showLoadError, onPageDataIsEmpty, hideLoading,
 * notifyPageDataCompleteLoaded), which update the list and the host activity's clear button and
 * tab state. The isSelecting flag, set by onSelect, decides whether tapping an item toggles its
 * selection or opens the message page. The host is cast to IMessageActivityOpe and
 * MessageActivity, so it must implement both.
 */
package com.belderix.bta.page.message;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.page.message.base.pagemanage.AFragment;
import com.belderix.bta.page.message.base.pagemanage.APageConfigure;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.PushMessageData;
import com.belderix.bta.page.message.pagecontrol.IMessageActivityOpe;
import com.belderix.bta.page.message.pagecontrol.IMessagePushFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.MessagePushFragmentBusiness;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.widget.dialog.scrollRecyclerView.ItemSlideHelper;
import com.belderix.bta.widget.pullupRecyclerView.PullUpRecyclerView;

import java.util.List;

/**
 * messagefragment的页面通用业务展示
 * <p>
 */
@APageConfigure(
        launchMode = APageConfigure.LaunchMode.SingleTask,
        pageType = APageConfigure.PageType.Normal)
public class MessagePushFrament extends AFragment implements IMessagePushFragmentOpe, SwipeRefreshLayout.OnRefreshListener, PullUpRecyclerView.OnLoadMoreListener {

    /**
     * True while the delete bar is visible. Only onSelect changes it, and the item click handler
     * reads it to choose between selecting and navigating.
     */
    private boolean isSelecting;
    private RelativeLayout rlOperate;
    private TextView tvSelectAll, tvDel;
    private MessagePushFragmentBusiness mPageBusiness;
    private View mRootFragmentView;
    private RefreshRecycleViewLayout mSwipeRefreshLayout;
    private View emptyView;
    private ItemSlideHelper itemSlideHelper;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootFragmentView = inflater.inflate(R.layout.ilop_message_common_fragment, container, false);
        emptyView = inflater.inflate(R.layout.empty_message, container, false);

        // This order is required because initView attaches mPageBusiness's adapter to the list, so
        // the business object must exist first.
        initPageBusiness();
        initView();
        return mRootFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes true, and every later refresh passes false. The spinner is
        // switched on here so the first load shows progress, and hideLoading or onPageDataIsEmpty
        // switches it off.
        mPageBusiness.refreshRecentMessages(true);
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_main_color);
    }

    private void initPageBusiness() {
        mPageBusiness = new MessagePushFragmentBusiness(this);
        // The second listener, a lambda, hands a single item and its position to the business
        // object's own delete dialog.
        mPageBusiness.setOnItemClickListener(new MessagePageRecycleViewPullAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's data list directly, and every entry is
                // assumed to be a PushMessageData.
                PushMessageData item = (PushMessageData) mPageBusiness.getRecyclerViewAdapter().getDataList().get(position);
                if (isSelecting) {
                    item.selected = !item.selected;
                    mPageBusiness.getRecyclerViewAdapter().notifyItemChanged(position);
                }else {
                    // Any row left swiped open is closed before leaving the page.
                    slideRecovery();
                    Bundle params = new Bundle();
                    params.putString("title", item.title);
                    params.putString("url", item.page_path);
                    // Every message opens the same route, and only the title and page path passed
                    // in the bundle differ.
                    Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/about/protocol", params);
                }
            }
        }, (data, position) -> mPageBusiness.showDelDialog(requireActivity(), data, position));
    }

    private void initView() {
        rlOperate = mRootFragmentView.findViewById(R.id.rl_operate);
        tvSelectAll = mRootFragmentView.findViewById(R.id.tv_all);
        tvDel = mRootFragmentView.findViewById(R.id.tv_del);

        mSwipeRefreshLayout = mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter());

        // The callback field is set by a field initializer when the fragment is constructed, so it
        // is non-null by the time initView runs.
        itemSlideHelper = new ItemSlideHelper(getContext(), callback);

        mSwipeRefreshLayout.getRecyclerView().addOnItemTouchListener(itemSlideHelper);

        mSwipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more and pull-refresh both close an open swipe first, so no row stays
                // shifted while the list contents change.
                slideRecovery();
                mPageBusiness.loadMoreMessage();
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.belderix.bta.component.R.color.theme_main_color));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                slideRecovery();
                mPageBusiness.refreshRecentMessages(false);
            }
        });

        // The empty view fills the whole layout in both directions.
        mSwipeRefreshLayout.customizeEmptyView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        tvSelectAll.setOnClickListener(view -> mPageBusiness.getRecyclerViewAdapter().setShowAll());
        // This cast makes the fragment usable only inside a MessageActivity.
        tvDel.setOnClickListener(view -> showDelDialog((MessageActivity) requireActivity()));
    }

    /**
     * Asks the activity's business object for the selected ids and returns without a dialog when
     * there are none. Confirming passes the whole data list, not the id list, to
     * delSelectedMessages.
     */
    public void showDelDialog(MessageActivity aty){
        List mData = mPageBusiness.getRecyclerViewAdapter().getDataList();
        List<String> selectIds = aty.mPageBusiness.selectMobIdsData(mData);
        if(selectIds.size()==0){
            return;
        }
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.white);
        new MxBottomDialog.Builder(aty)
                .setTitle(aty.getResources().getString(R.string.del_hint))
                .addItem(aty.getResources().getString(R.string.ali_sdk_openaccount_text_delete), color, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String label, int position) {
                        // mData is the list captured when the dialog opened.
                        aty.mPageBusiness.delSelectedMessages(mData);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(aty.getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                .setCanceledOnTouchOutside(true)
                .create().show();
    }


    /**
     * Tells ItemSlideHelper how far a row may slide and which row lies under a touch point.
     */
    private ItemSlideHelper.Callback callback = new ItemSlideHelper.Callback() {
        @Override
        public int getHorizontalRange(RecyclerView.ViewHolder viewHolder) {
            // The slide range is the sum of the children's layout-param widths. For example, fixed
            // widths of 300 and 150 px give 450. Rows that are not a LinearLayout return 0 and
            // cannot slide.
            if(viewHolder.itemView instanceof LinearLayout) {
                ViewGroup itemLayout = ((ViewGroup) viewHolder.itemView);
                int width = 0;
                for (int vi = 0; vi < itemLayout.getChildCount(); vi ++){
                    width += itemLayout.getChildAt(vi).getLayoutParams().width;
                }
                return width;
            }
            return 0;
            
        }

        @Override
        public RecyclerView.ViewHolder getChildViewHolder(View childView) {
            return mSwipeRefreshLayout.getRecyclerView().getChildViewHolder(childView);
        }

        @Override
        public View findTargetView(float x, float y) {
            return mSwipeRefreshLayout.getRecyclerView().findChildViewUnder(x, y);
        }
    };

    private void slideRecovery(){
        // This guard covers calls made before initView has created the helper.
        if (itemSlideHelper != null) {
            itemSlideHelper.recovery();
        }
    }

    @Override
    public void onFragmentResume() {
        // The host's clear button is enabled only when the list has items. The same tab id, 4, is
        // used in every call to the host.
        if(mPageBusiness.getRecyclerViewAdapter().getDataList()!=null&&mPageBusiness.getRecyclerViewAdapter().getDataList().size()>0) {
            ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(4, true);
        }else {
            ((IMessageActivityOpe)getActivity()).refreshClearBtnStatus(4, false);
        }
        super.onFragmentResume();
    }

    @Override
    public void onFragmentRefresh() {
        mPageBusiness.refreshRecentMessages(false);
    }



    @Override
    public void showLoadError(String failedReason) {
        // When nothing has been shown yet, the error fills the page, and Retry restores the
        // content view, shows the spinner and reloads. When items already exist they stay visible,
        // a toast shows the reason, and paging is ended.
        if (mPageBusiness.getRecyclerViewAdapter().getDataList() == null || mPageBusiness.getRecyclerViewAdapter().getDataList().isEmpty()) {
            mSwipeRefreshLayout.setDefaultErrorView(
                    getString(R.string.component_load_error),
                    getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                        @Override
                        public void onRetry(View view) {
                            mSwipeRefreshLayout.showContentView();
                            mSwipeRefreshLayout.setRefreshing(true);
                            mPageBusiness.refreshRecentMessages(false);
                        }
                    });
            mSwipeRefreshLayout.showErrorView();

        } else {
            LinkToast.makeText(getActivity(), failedReason).setGravity(Gravity.CENTER).show();
            mSwipeRefreshLayout.loadMoreEnd();
        }

    }

    @Override
    public void hideLoading() {
        // Both indicators are stopped, the pull spinner and the load-more footer.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void showLoadingView(String msg) {
    }

    @Override
    public void onPageDataIsEmpty() {

        ((IMessageActivityOpe)getActivity()).refreshClearBtnStatus(4, false);

        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.showEmptyView();
        // The data is cleared after the empty view is shown, so onFragmentResume and showLoadError
        // later see an empty list.
        mPageBusiness.getRecyclerViewAdapter().setDataList(null);
    }

    @Override
    public void refreshView(List<BaseMessageItemData> data) {
        ((IMessageActivityOpe)getActivity()).refreshClearBtnStatus(4, true);
        // The whole list is replaced, and then the business object records the messages.
        mPageBusiness.getRecyclerViewAdapter().setDataList(data);
        mPageBusiness.modifyMessageRecord();
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData>moreData) {
        // New items are appended and the load-more footer is reset so paging can continue.
        mPageBusiness.getRecyclerViewAdapter().addDataList(moreData);
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void notifyPageDataCompleteLoaded() {
        mSwipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void notifyPageMsgStatus2Readed() {
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(4);
        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }

    @Override
    public void onRefresh() {
        // These interface methods do the same work as the anonymous listeners registered in
        // initView, but without closing an open swipe.
        mPageBusiness.refreshRecentMessages(false);
    }

    @Override
    public void onLoadMore() {
        mPageBusiness.loadMoreMessage();
    }

    @Override
    public void notifyPreRefreshPageData() {

    }



    @Override
    public void onStop() {
        // mPageBusiness is created in onCreateView, so these lifecycle hooks check for null in
        // case the view was never built.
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

    /**
     * 是否显示删除按钮
     */
    public void onSelect() {
        // Each call toggles the delete bar and selection mode together, and then tells the adapter
        // whether to show selection marks.
        if(rlOperate.getVisibility()== View.VISIBLE){
            rlOperate.setVisibility(View.GONE);
            isSelecting = false;
        }else {
            rlOperate.setVisibility(View.VISIBLE);
            isSelecting = true;
        }
        mPageBusiness.getRecyclerViewAdapter().setShowSelect(isSelecting);
    }


}
