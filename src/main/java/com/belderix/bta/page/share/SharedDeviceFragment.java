/*
 * Shows the paged list of devices this user has shared, fetched through ShareBusiness with request
 * type 0 and twenty items per page. Pull-to-refresh and the load-more footer both go through
 * pageNo: page 1 replaces the adapter's list and reports the data to the host activity, while
 * later pages are appended. Deleting one row through its delete control, or all marked rows, runs
 * after a confirm dialog. A successful removal reloads page 1 and then posts an EventBus event.
 * The host activity must implement MyDeviceFragment.OnChangedListener.
 */
package com.belderix.bta.page.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.event.SharedDeviceRefreshEvent;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.List;

import belderix.sdk.ilop.belderix_component.utils.MXPreference;

import org.greenrobot.eventbus.EventBus;

/**
 * 我管理的设备 已分享设备 列表界面
 */
public class SharedDeviceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreWrapperAdapter.RequestLoadMoreListener, ShareBusiness.ShareBusinessCallback {
    /**
     * Created in onCreate with this fragment as its callback; list and removal results arrive
     * through the ShareBusinessCallback methods below.
     */
    private ShareBusiness business;

    private ShareDeviceAdapter adapter;
    private static final int PAGE_SIZE = 20;
    /**
     * Page most recently requested; both reply handlers read it to tell a first-page reply from a
     * load-more reply, so it is set before each request.
     */
    private int pageNo = 1;
    private RefreshRecycleViewLayout refreshLayout;
    /**
     * Set after a successful removal so the next first-page reply also posts an EventBus event;
     * cleared as soon as that reply arrives.
     */
    private boolean isRemoveRefresh;
    private View emptyView;

    private MyDeviceFragment.OnChangedListener onChangedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The empty view is inflated here so onViewCreated can hand it to the refresh layout.
        emptyView = inflater.inflate(R.layout.empty_result_layout, container, false);
        TextView tvHint = emptyView.findViewById(R.id.tv_empty_hint);
        tvHint.setText("您目前没有设备哦～");
        return inflater.inflate(R.layout.share_shared_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // 设置下拉进度的配色
        refreshLayout.setColorSchemeResources(R.color.theme_main_color);
        // 自定义空态View
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        refreshLayout.customizeEmptyView(emptyView, params);
        // 设置下拉刷新监听
        refreshLayout.setOnRefreshListener(this);
        // initAdapter needs refreshLayout's RecyclerView, so it can only run after refreshLayout
        // has been found.
        initAdapter();

        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(this);
        // The first page is requested as soon as the view exists, and the spinner stays on until a
        // reply clears it.
        onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        adapter = new ShareDeviceAdapter(getContext(), refreshLayout.getRecyclerView(), new SharedDeviceViewHolder.ItemDelListener() {

            @Override
            public void delete(ShareDevice item) {
                if (getContext() == null) {
                    return;
                }
                new MxBottomDialog.Builder(getContext())
                        .setTitle(getString(R.string.share_confirm_dialog_delete_shared_device))
                        .setPositiveButton(getString(R.string.share_delete), (dialog) -> {
                            // item is the device captured when the row was bound; the home id is
                            // read from the cache only when the user confirms.
                            if (adapter.getList() != null && item != null) {
                                if (getActivity() != null) {
                                    showProgress();
                                }
                                business.removeSharedDevice(item.getIotId(), UserHomeCachHelper.userSelectHomeId());
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), (dialog) -> {
                            dialog.dismiss();
                        })
                        .create()
                        .show();
            }
        });
        // Type 0 makes every row a SharedDeviceViewHolder.
        adapter.setType(0);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        pageNo = 1;
        business.getDevices(0, pageNo, PAGE_SIZE);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request, so after a failed load-more pageNo still names the page
        // that failed.
        pageNo++;
        business.getDevices(0, pageNo, PAGE_SIZE);
    }

    @Override
    public void onReceiveDevices(int requestType, List<ShareDevice> listDevice) {
        if (isFragmentGone()) {
            return;
        }
        // Replies with request type 1 are for the other device list and are dropped here.
        if (requestType == 1) {
            // 不是本列表的请求，这里丢弃
            return;
        }

        if (pageNo == 1) {
            // After a removal, an empty first page posts a room update for the current home; a
            // non-empty one posts a shared-device refresh event.
            if (isRemoveRefresh) {
                if (listDevice == null || listDevice.size() == 0) {
                    RoomUpdateEvent updateTypeEvent = new RoomUpdateEvent();
                    updateTypeEvent.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
                    updateTypeEvent.setHomeId(MXPreference.INSTANCE.getCurrentHomeId());
                    EventBus.getDefault().post(updateTypeEvent);
                } else {
                    EventBus.getDefault().post(new SharedDeviceRefreshEvent());
                }
            }
            isRemoveRefresh = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // clearList and setList both reset marks; setList ignores null, so a null reply leaves
            // the list empty.
            adapter.clearList();
            adapter.setList(listDevice);
            // Load more is enabled only when the page came back full: 20 items enable it, while 19
            // items or null disable it.
            refreshLayout.setEnableLoadMore(listDevice != null && listDevice.size() == PAGE_SIZE);
            if (onChangedListener != null) {
                onChangedListener.onDataChanged(listDevice, ShareActivity.TabEnum.SHARED_DEVICE);
            }

        } else {
            adapter.addList(listDevice);
            // A short page, such as 7 of 20, or a null page ends paging; a full page leaves the
            // footer ready for another request.
            if (listDevice == null || listDevice.size() < PAGE_SIZE) {
                //没有更多数据
                refreshLayout.loadMoreEnd();
            } else {
                refreshLayout.loadMoreComplete();
            }
        }
    }

    @Override
    public void onSharedDeviceRemoved() {
        if (isFragmentGone()) {
            return;
        }
        if (getActivity() != null) {
            disProgress();
        }

        if (getContext() != null) {
            LinkToast.makeText(getContext(), R.string.share_unbind_account_success).setGravity(Gravity.CENTER).show();
        }
        isRemoveRefresh = true;
        onRefresh();


    }

    @Override
    public void onRemoveDeviceFailed(String message) {
        if (isFragmentGone()) {
            return;
        }
        if (getActivity() != null) {
            disProgress();
        }
        // A missing message falls back to the generic network-error text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.share_network_error);
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), message).setGravity(Gravity.CENTER).show();
        }

    }

    @Override
    public void onReceiveDeviceFailed(int requestType, String message) {
        if (isFragmentGone()) {
            return;
        }
        if (requestType == 1) {
            // 不是本列表的请求，这里丢弃
            return;
        }

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.share_network_error);
        }
        // A failed first page empties the list and shows an error view whose retry button restarts
        // from page 1; the host is told there is no data.
        if (pageNo == 1) {
            adapter.clearList();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            refreshLayout.setDefaultErrorView(message, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    refreshLayout.showContentView();
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
            refreshLayout.showErrorView();

            if (onChangedListener != null) {
                onChangedListener.onDataChanged(null, ShareActivity.TabEnum.SHARED_DEVICE);
            }
        } else {
            // A failed later page stops further load-more and shows the message as a toast.
            refreshLayout.loadMoreEnd();
            if (getContext() != null) {
                LinkToast.makeText(getContext(), message).setGravity(Gravity.CENTER).show();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive the data and selection callbacks used
        // throughout this fragment.
        if (context instanceof MyDeviceFragment.OnChangedListener) {
            onChangedListener = (MyDeviceFragment.OnChangedListener) context;
        } else {
            throw new IllegalArgumentException("Host activity must implement MyDeviceFragment.OnSelectionChangedListener");
        }
    }

    /**
     * Re-sends the adapter's current list to the host without fetching anything.
     */
    public void onSelected() {
        if (onChangedListener != null) {
            onChangedListener.onDataChanged(adapter.getList(), ShareActivity.TabEnum.SHARED_DEVICE);
        }

    }

    public void setChoiceType(MyDeviceViewHolder.ChoiceType choiceType) {
        adapter.setChoiceType(choiceType);
    }

    /**
     * Returning to single mode clears every mark through the adapter; the host is then told
     * nothing is selected.
     */
    public void removeSelections() {
        setChoiceType(MyDeviceViewHolder.ChoiceType.SINGLE);
        if (onChangedListener != null) {
            onChangedListener.onSelectionChanged(null, ShareActivity.TabEnum.SHARED_DEVICE);
        }
    }

    public void selectAll() {
        adapter.selectAll();
    }

    /**
     * Despite its name, this asks for confirmation and then sends one removal request per marked
     * device. getSelected returns null for an empty list, and nothing happens when no row is
     * marked.
     */
    public void shareSelectedDevices() {
        List<ShareDevice> list = adapter.getSelected();
        if (list != null && list.size() > 0) {

            new MxBottomDialog.Builder(getContext())
                    .setTitle("是否要删除此设备")
                    .setPositiveButton("删除", (dialog) -> {
                        if (adapter.getList() != null) {
                            if (getActivity() != null) {
                                showProgress();
                            }
                            for (ShareDevice device : list) {
                                business.removeSharedDevice(device.getIotId(), UserHomeCachHelper.userSelectHomeId());
                            }
                        }
                        dialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), (dialog) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();


        }

    }
}
