/*
 * Shows the device-message list in a pull-to-refresh, load-more list, with swipe-to-delete rows
 * and a multi-select mode. The fragment builds the view and handles user input. All loading,
 * paging, read-marking and deletion go to MessageDeviceFragmentBusiness, which calls back through
 * the IMessageDeviceFragmentOpe methods (refreshView, showMoreMessage, showLoadError, hideLoading,
 * onPageDataIsEmpty) to update the list. The business object is created in onCreate because
 * initView, run from onCreateView, already needs its adapter. The host activity must be a
 * MessageActivity that implements IMessageActivityOpe, since several callbacks cast getActivity()
 * to these types.
 */
package com.belderix.bta.page.message;

import android.content.Intent;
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

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.base.pagemanage.AFragment;
import com.belderix.bta.page.message.base.pagemanage.APageConfigure;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.page.message.detail.MessageDetailActivity;
import com.belderix.bta.page.message.pagecontrol.IMessageActivityOpe;
import com.belderix.bta.page.message.pagecontrol.IMessageDeviceFragmentOpe;
import com.belderix.bta.page.message.pagecontrol.MessageDeviceFragmentBusiness;
import com.belderix.bta.page.message.viewholder.DeviceMessageItemHolder;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.widget.dialog.scrollRecyclerView.ItemSlideHelper;

import java.util.ArrayList;
import java.util.List;

@APageConfigure(launchMode = APageConfigure.LaunchMode.SingleTask, pageType = APageConfigure.PageType.Normal)
public class MessageDeviceFrament extends AFragment implements IMessageDeviceFragmentOpe {
    private static final String TAG = "AFrament";
    private MessageDeviceFragmentBusiness mPageBusiness;
    private View mRootFragmentView;
    private RefreshRecycleViewLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Touch listener on the RecyclerView that lets a row slide sideways; it learns how far each
     * row may slide from the callback field.
     */
    private ItemSlideHelper itemSlideHelper;
    private View emptyView;
    /**
     * True only while the bottom operate bar is visible. It decides whether a row tap toggles
     * selection or opens the detail page, and only onSelect changes it.
     */
    private boolean isSelecting;

    /**
     * Bottom bar holding the select-all and batch-delete buttons; it is hidden unless selection
     * mode is on.
     */
    private RelativeLayout rlOperate;
    private TextView tvSelectAll;
    private TextView tvDel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initView passes
        // mPageBusiness.getRecyclerViewAdapter() to the list and would fail on a null field.
        initPageBusiness();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootFragmentView = inflater.inflate(R.layout.ilop_message_common_fragment, container, false);
        // The empty-state view is inflated here but not attached; initView hands it to the list as
        // its empty view.
        emptyView = inflater.inflate(R.layout.empty_message, container, false);
        initView();
        // The value returned by super.onCreateView is ignored; the fragment always returns its own
        // inflated root.
        super.onCreateView(inflater, container, savedInstanceState);
        return mRootFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes true, while pull-to-refresh, retry and onFragmentRefresh pass
        // false. The spinner is switched on by hand so it shows until hideLoading or
        // onPageDataIsEmpty turns it off.
        mPageBusiness.refreshRecentMessages(true);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_main_color);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void initPageBusiness() {
        mPageBusiness = new MessageDeviceFragmentBusiness(this);
        mPageBusiness.setItemDelListener(new DeviceMessageItemHolder.ItemDelListener() {
            @Override
            public void delete(DeviceMessageItemData data, int position) {
                // The row's swipe-delete action opens a confirmation for this single item; the
                // cast assumes the host is a MessageActivity.
                showDelDialog((MessageActivity) requireActivity(), data, position);
            }

            @Override
            public void itemClick(DeviceMessageItemData data, int position) {
                // In selection mode a tap only flips the item's selected flag and redraws that one
                // row; it neither marks the item read nor navigates.
                if (isSelecting) {
                    data.selected = !data.selected;
                    mPageBusiness.getRecyclerViewAdapter().notifyItemChanged(position);
                    return;
                }
                // The read state is reported to the business by id and also set on the local item
                // (isRead = 1), so the row redraws as read at once without reloading the list.
                mPageBusiness.modifyMessageRecord(data.id);
                data.isRead = 1;
                mPageBusiness.getRecyclerViewAdapter().notifyItemChanged(position);
                Intent intent = new Intent(requireContext(), MessageDetailActivity.class);
                // The whole item is passed as the "bean" extra, so DeviceMessageItemData must be
                // Parcelable or Serializable for this putExtra call to compile.
                intent.putExtra("bean", data);
                startActivity(intent);
            }
        });
    }

    /**
     * Confirms deletion of one item: on confirm, the item is wrapped in a one-element list and
     * passed with its adapter position, so the business can remove that row. The dialog's own item
     * index, position1, is not used.
     */
    public void showDelDialog(MessageActivity activity, DeviceMessageItemData itemData, int position) {
        int destructiveColor = ContextCompat.getColor(AApplication.getInstance(), R.color.white);
        new MxBottomDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.del_hint))
                .addItem(activity.getResources().getString(R.string.ali_sdk_openaccount_text_delete), destructiveColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String text, int position1) {
                        List<DeviceMessageItemData> data = new ArrayList<>();
                        data.add(itemData);
                        mPageBusiness.delDeviceMsg(data, position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    /**
     * Batch delete: it does nothing when no ids are selected; otherwise confirming calls
     * delSelectedMsg, which works from the selection the business already holds.
     */
    public void showDelDialog(MessageActivity activity) {
        if (mPageBusiness.deviceSelectIdsData().size() == 0) {
            return;
        }
        int destructiveColor = ContextCompat.getColor(AApplication.getInstance(), R.color.white);
        new MxBottomDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.del_hint))
                .addItem(activity.getResources().getString(R.string.ali_sdk_openaccount_text_delete), destructiveColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String text, int position) {
                        mPageBusiness.delSelectedMsg();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    private void initView() {
        rlOperate = mRootFragmentView.findViewById(R.id.rl_operate);
        tvSelectAll = mRootFragmentView.findViewById(R.id.tv_all);
        tvDel = mRootFragmentView.findViewById(R.id.tv_del);
        mSwipeRefreshLayout = mRootFragmentView.findViewById(R.id.message_fragment_swiperefreshlayout);
        // A fresh LinearLayoutManager is set here, and the mLinearLayoutManager field stays
        // unassigned.
        mSwipeRefreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout.setAdapter(mPageBusiness.getRecyclerViewAdapter());//设置adapter
        // Reaching the list end asks the business for the next page. Results come back through
        // showMoreMessage, or through notifyPageDataCompleteLoaded when no pages remain.
        mSwipeRefreshLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageBusiness.loadMoreMessage();
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), com.belderix.bta.component.R.color.theme_main_color));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageBusiness.refreshRecentMessages(false);
            }
        });
        // callback is a field initializer, so it is already set when initView runs.
        itemSlideHelper = new ItemSlideHelper(getContext(), callback);
        mSwipeRefreshLayout.getRecyclerView().addOnItemTouchListener(itemSlideHelper);
        // The empty view fills the whole list area when the list is shown empty.
        mSwipeRefreshLayout.customizeEmptyView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvSelectAll.setOnClickListener((view) -> {
            // Select-all is handled entirely by the adapter.
            mPageBusiness.getRecyclerViewAdapter().setShowAll();
        });
        tvDel.setOnClickListener((view) -> {
            showDelDialog((MessageActivity) requireActivity());
        });
    }

    @Override
    public void onFragmentResume() {
        // Tells the activity whether to enable the clear button for index 1: enabled only when the
        // adapter holds at least one item, and a null list counts as empty.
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
        // With nothing on screen, a full error view with retry replaces the list; retry restores
        // the content view, starts the spinner and reloads. If items are already shown, only a
        // toast appears and the load-more footer is ended, so the existing list stays.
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
        // Ends both the pull-to-refresh spinner and the load-more footer, whichever load just
        // finished.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.loadMoreComplete();
    }

    @Override
    public void onPageDataIsEmpty() {
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, false);
        // Stops the spinner, shows the empty view, and clears the adapter with null, which the
        // null checks in onFragmentResume and showLoadError accept as empty.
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
        ILog.d(TAG, "refreshView()");
        ((IMessageActivityOpe) getActivity()).refreshClearBtnStatus(1, true);
        mPageBusiness.getRecyclerViewAdapter().setDataList(mData);
    }

    @Override
    public void showMoreMessage(List<BaseMessageItemData> mData) {
        ILog.d(TAG, "showMore()");
        // The footer is reset before appending, so the next page can be requested.
        mSwipeRefreshLayout.loadMoreComplete();
        mPageBusiness.getRecyclerViewAdapter().addDataList(mData);
    }

    @Override
    public void notifyPageDataCompleteLoaded() {
        // Stops any further load-more requests until the footer is reset.
        mSwipeRefreshLayout.loadMoreEnd();
    }

    @Override
    public void notifyPageMsgStatus2Readed() {
        ((IMessageActivityOpe) getActivity()).refreshIndicatorTab(1);
        ((IMessageActivityOpe) getActivity()).requestMessageTabState();
    }


    @Override
    public void onStop() {
        // The business object is told to stop or be destroyed before the framework call; the null
        // check covers the case where onCreate never ran.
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
     * Toggles selection mode: bar visibility and isSelecting are always flipped together, then the
     * adapter is told whether to show selection controls.
     */
    public void onSelect() {
        if (rlOperate.getVisibility() == View.VISIBLE) {
            rlOperate.setVisibility(View.GONE);
            isSelecting = false;
        } else {
            rlOperate.setVisibility(View.VISIBLE);
            isSelecting = true;
        }
        mPageBusiness.getRecyclerViewAdapter().setShowSelect(isSelecting);
    }

    /**
     * Supplies ItemSlideHelper with each row's maximum slide distance, the holder for a child
     * view, and the row under a touch point.
     */
    private ItemSlideHelper.Callback callback = new ItemSlideHelper.Callback() {
        @Override
        public int getHorizontalRange(RecyclerView.ViewHolder holder) {
            // Only rows whose root is a LinearLayout can slide; the range is the sum of the
            // children's declared layout widths, so two children of 120 and 80 px give 200. Any
            // other row type returns 0 and does not slide.
            if (holder.itemView instanceof LinearLayout) {
                ViewGroup viewGroup = (ViewGroup) holder.itemView;
                int horizontalRange = 0;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View action = viewGroup.getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = action.getLayoutParams();
                    horizontalRange += layoutParams.width;
                }
                return horizontalRange;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder getChildViewHolder(View childView) {
            return mSwipeRefreshLayout.getRecyclerView().getChildViewHolder(childView);
        }

        @Override
        public View findTargetView(float x, float y) {
            // Returns null when no row lies under the point.
            return mSwipeRefreshLayout.getRecyclerView().findChildViewUnder(x, y);
        }
    };

}
