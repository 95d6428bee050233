/*
 * Shows the user's own devices in a pull-to-refresh list loaded in pages of 20 through
 * ShareBusiness, and lets them pick devices to share or to delete. Requests go out from onRefresh
 * and onLoadMoreRequested, and the answers come back through the ShareBusinessCallback methods.
 * These read pageNo to decide whether to replace the list or to append to it. Picked devices are
 * tracked in mShareList and in the adapter, and the host activity is told about every selection or
 * data change through OnChangedListener.
 */
package com.belderix.bta.page.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.page.share.subuser.adduser.ShareAddUserActivity;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyDeviceFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ShareBusiness.ShareBusinessCallback, LoadMoreWrapperAdapter.RequestLoadMoreListener {
    /**
     * Set in onAttach; attaching to a host that does not implement the interface throws.
     */
    private OnChangedListener onChangedListener;

    private ShareDeviceAdapter adapter;
    private RefreshRecycleViewLayout refreshLayout;
    /**
     * Devices the user ticked, in the order they were ticked; contains and remove depend on
     * ShareDevice equality.
     */
    private List<ShareDevice> mShareList = new LinkedList<>();
    private ShareBusiness business;
    /**
     * One-based page counter. onRefresh resets it to 1 and load-more raises it by one. Each
     * response is read against the current value, not against the page it was requested for.
     */
    private int pageNo = 1;
    private View emptyView;

    private static final int SHARE_DEVICE_REQUEST_CODE = 100;
    private static final int PAGE_SIZE = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangedListener) {
            onChangedListener = (OnChangedListener) context;
        } else {
            throw new IllegalArgumentException(
                    "Host activity must implement MyDeviceFragment.OnSelectionChangedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists because onViewCreated immediately calls onRefresh, which
        // uses it.
        business = new ShareBusiness();
        business.setCallback(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the container only for its layout params and left unattached; it is handed
        // to refreshLayout as the empty view.
        emptyView = inflater.inflate(R.layout.empty_result_layout, container, false);

        return inflater.inflate(R.layout.share_my_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.theme_main_color);
        refreshLayout.customizeEmptyView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.initAdapter();
        refreshLayout.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setAdapter(adapter);
        // Load-more stays off until onReceiveDevices sees a full first page.
        refreshLayout.setOnLoadMoreListener(null);
        refreshLayout.setOnRefreshListener(this);
        // The request starts first, and the spinner is then shown by hand. The spinner is cleared
        // in onReceiveDevices or onReceiveDeviceFailed.
        this.onRefresh();
        refreshLayout.setRefreshing(true);
    }

    private void initAdapter() {
        // Row delete asks for confirmation, then removes the device from sharing for the currently
        // selected home. The outcome arrives at onSharedDeviceRemoved or onRemoveDeviceFailed, and
        // both close the progress shown here.
        adapter = new ShareDeviceAdapter(getContext(), refreshLayout.getRecyclerView(), new SharedDeviceViewHolder.ItemDelListener() {
            @Override
            public void delete(final ShareDevice device) {
                // A detached fragment has no context, so no dialog is built.
                if (getContext() == null) return;
                MxAlertDialog.Builder builder = new MxAlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.share_confirm_dialog_delete_shared_device));
                builder.setPositiveButton(getString(R.string.share_delete), dialog -> {
                    if (adapter.getList() != null && device != null) {
                        if (getActivity() != null) {
                            showProgress();
                        }
                        business.removeSharedDevice(device.getIotId(), UserHomeCachHelper.userSelectHomeId());
                    }
                    dialog.dismiss();
                });
                builder.setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), dialog -> {
                    dialog.dismiss();
                });
                builder.create().show();
            }
        });
        adapter.setType(1);
        adapter.setOnItemChoiceClickListener(new ShareDeviceAdapter.OnItemChoiceClickListener() {
            @Override
            public void onItemChoiceClick(int position, boolean isChoice) {
                List<ShareDevice> devices = adapter.getList();
                // Guards against a position outside the adapter's current list.
                if (devices != null && devices.size() > position) {
                    ShareDevice shareDevice = devices.get(position);
                    shareDevice.setSelected(isChoice);
                    ShareDevice device = devices.get(position);
                    // A tick adds the device once; otherwise it is removed. The full selection
                    // list is then reported to the host.
                    if (isChoice && !mShareList.contains(device)) {
                        mShareList.add(device);
                    } else {
                        mShareList.remove(device);
                    }
                    if (onChangedListener != null) {
                        onChangedListener.onSelectionChanged(mShareList, ShareActivity.TabEnum.MY_DEVICE);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new ShareDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ShareDevice device = adapter.getList().get(position);
                MxProduct mxProduct = ProductConfig.getMxProductByProductKey(device.getProductKey());

                // A device with no product config, or with share_type 0, cannot open the sub-user
                // page; a toast is shown instead.
                if (mxProduct == null || mxProduct.getShare_type() == 0) {
                    ToastUtils.toast(getActivity(), getString(R.string.device_not_share));
                    return;
                }
                Bundle bundle = new Bundle();
                // Empty strings remain in the bundle if reading the device throws
                // NullPointerException. A null nickname falls back to the product name.
                String deviceName = "", iotId = "";
                try {
                    deviceName = device.getNickName() != null ? device.getNickName() : device.getProductName();
                    iotId = device.getIotId();
                } catch (NullPointerException e) {

                }
                bundle.putString("deviceName", deviceName);
                bundle.putString("iotId", iotId);
                Router.getInstance().toUrl(getContext(), "/page/share/subuser", bundle);
            }
        });
    }

    /**
     * Reports the adapter's current list to the host, so the host can refresh its state for this
     * tab.
     */
    public void onSelected() {
        if (onChangedListener != null) {
            onChangedListener.onDataChanged(adapter.getList(), ShareActivity.TabEnum.MY_DEVICE);
        }
    }

    public void setChoiceType(MyDeviceViewHolder.ChoiceType type) {
        adapter.setChoiceType(type);
    }

    /**
     * Clears the local selection, returns rows to single mode and sends the host a null selection.
     */
    public void removeSelections() {
        mShareList.clear();
        this.setChoiceType(MyDeviceViewHolder.ChoiceType.SINGLE);
        if (onChangedListener != null) {
            onChangedListener.onSelectionChanged(null, ShareActivity.TabEnum.MY_DEVICE);
        }
    }

    public void selectAll() {
        adapter.selectAll();
    }

    /**
     * Collects iotIds of the adapter's selected devices. A device with a missing or non-shareable
     * product stops the loop at once. The one listed product key only shows a toast, and the loop
     * goes on. In both cases res is false and nothing opens. If nothing is selected, res stays
     * true with an empty list, so the "choose at least one" toast appears.
     */
    public void shareSelectedDevices() {
        boolean res = true;
        ArrayList<String> iotIds = new ArrayList<>();
        List<ShareDevice> selected = adapter.getSelected();
        if (selected != null && selected.size() > 0) {
            for (ShareDevice device : selected) {
                MxProduct mxProduct = ProductConfig.getMxProductByProductKey(device.getProductKey());
                if (mxProduct == null || mxProduct.getShare_type() == 0) {
                    ToastUtils.toast(getActivity(), getString(R.string.device_not_share));
                    res = false;
                    break;
                }
                //特殊产品类不可分享(控面板)
                else if ("a1TOsgVrZKD".equals(device.getProductKey())) {
                    ToastUtils.toast(getActivity(), getString(R.string.device_panel_not_share));
                    res = false;
                } else {
                    iotIds.add(device.getIotId());
                }
            }
        }
        if (res) {
            if (iotIds.isEmpty()) {
                LinkToast.makeText(getContext(), R.string.scene_please_choose_one_at_least)
                        .setGravity(Gravity.CENTER)
                        .show();
            } else {
                Intent intent = new Intent(getContext(), ShareAddUserActivity.class);
                intent.putStringArrayListExtra("intent_share_iot_id_list", iotIds);
                // Started for a result so that onActivityResult can clear the selection
                // afterwards.
                startActivityForResult(intent, SHARE_DEVICE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_DEVICE_REQUEST_CODE) {
            // Any result code for this request clears the selection. The clear is posted to run
            // after the current frame's work on the list view.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    removeSelections();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 is requested with requestId 1. Callbacks carrying requestId 0 are ignored below.
        pageNo = 1;
        business.getDevices(1, pageNo, PAGE_SIZE);
    }

    @Override
    public void onLoadMoreRequested() {
        pageNo += 1;
        business.getDevices(1, pageNo, PAGE_SIZE);

    }

    @Override
    public void onReceiveDevices(int requestId, List<ShareDevice> result) {
        if (requestId == 0) {
            return;
        }
        // A full page suggests more rows may exist. 20 results turn load-more on, while 13 results
        // or a null result turn it off.
        boolean isLoadMoreEnable = result != null && result.size() == PAGE_SIZE;
        // The first page replaces the list, stops the spinner, sets load-more and sends the raw
        // result to the host.
        if (pageNo == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            adapter.clearList();
            adapter.setList(result);
            refreshLayout.setEnableLoadMore(isLoadMoreEnable);
            if (isLoadMoreEnable) {
                refreshLayout.setOnLoadMoreListener(this);
            } else {
                refreshLayout.setOnLoadMoreListener(null);
            }
            if (onChangedListener != null) {
                onChangedListener.onDataChanged(result, ShareActivity.TabEnum.MY_DEVICE);
            }
        } else {
            // Later pages are appended. loadMoreEnd marks the last page when fewer than PAGE_SIZE
            // rows arrived.
            adapter.addList(result);
            if (isLoadMoreEnable) {
                refreshLayout.loadMoreComplete();
            } else {
                refreshLayout.loadMoreEnd();
            }
        }
    }

    @Override
    public void onSharedDeviceRemoved() {
        // Callbacks can arrive after the fragment is gone, so they stop here.
        if (isFragmentGone()) {
            return;
        }
        if (getActivity() != null) {
            disProgress();
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), R.string.share_unbind_account_success)
                    .setGravity(Gravity.CENTER).show();
        }

        // Reloads from page 1 so the removed device disappears.
        onRefresh();
    }

    @Override
    public void onRemoveDeviceFailed(String msg) {
        if (isFragmentGone()) {
            return;
        }
        if (getActivity() != null) {
            disProgress();
        }
        // A blank server message falls back to the generic network error text.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.share_network_error);
        }
        if (getContext() != null) {
            LinkToast.makeText(getContext(), msg)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    @Override
    public void onReceiveDeviceFailed(int requestId, String msg) {
        if (isFragmentGone()) {
            return;
        }
        if (requestId == 0) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.share_network_error);
        }
        // A first-page failure empties the list, shows an error view whose retry reloads page 1
        // and tells the host the list is empty. A later-page failure ends load-more and shows a
        // toast; pageNo keeps the failed page number.
        if (pageNo == 1) {
            adapter.clearList();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setDefaultErrorView(msg, getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View retry) {
                    refreshLayout.showContentView();
                    refreshLayout.setRefreshing(true);
                    MyDeviceFragment.this.onRefresh();
                }
            });
            refreshLayout.showErrorView();
            if (onChangedListener != null) {
                onChangedListener.onDataChanged(new ArrayList<>(), ShareActivity.TabEnum.MY_DEVICE);
            }
        } else {
            refreshLayout.loadMoreEnd();
            LinkToast.makeText(getContext(), msg)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
    }

    /**
     * onSelectionChanged gets the current picks, or null after clearing; onDataChanged gets the
     * loaded page-1 list, or an empty list on failure.
     */
    interface OnChangedListener {

        void onSelectionChanged(List<ShareDevice> shareList, ShareActivity.TabEnum tabEnum);

        void onDataChanged(List<ShareDevice> list, ShareActivity.TabEnum tabEnum);
    }
}
