/*
 * Shows the paged list of control groups for one home. The list starts from a group list or an
 * error flag passed in the launching intent, and GroupApi.reqGroupList then refreshes and extends
 * it. Pull-to-refresh and the error view's retry set pageNo back to 1 before reloading, and
 * load-more asks for the current pageNo. reqData's callback replaces the adapter data for page 1,
 * appends it for later pages, and advances pageNo after each successful page. Rename and delete
 * messages reaching the @Subscribe handler on the main thread change the adapter's data in place,
 * without a new request.
 */
package com.belderix.bta.page.device.group;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.group.data.GroupList;
import com.belderix.bta.page.device.group.data.UpdateGroupMessage;
import com.belderix.bta.page.device.utils.DeviceCommonUtil;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分组列表
 */
public class GroupListAct extends BaseActivity {
    static final int CREATE_REQ_CODE = 1;

    GroupAdapter adapter;
    GroupList groupList;
    MxUINavigationBar navbar;
    RecyclerView recyclerView;
    RefreshRecycleViewLayout refreshRecycleViewLayout;

    /**
     * pageNo is always the next page to ask for. The seed from the intent counts as page 1, so
     * after seeding the first load-more requests page 2. A pageSize of 20 matches the first page
     * that GroupTranslucentAct fetches.
     */
    int pageNo = 1, pageSize = 20;
    String homeId = "";
    boolean isEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_group_list);
        initAppBar();
        setAppBarColorWhite();

        // homeId is sent with every group request and passed on to each page this screen opens.
        homeId = getIntent().getStringExtra("homeId");
        boolean failure = getIntent().getBooleanExtra("failure", false);
        groupList = (GroupList) getIntent().getSerializableExtra("groupList");

        refreshRecycleViewLayout = findViewById(R.id.recycler_view);
        recyclerView = refreshRecycleViewLayout.getRecyclerView();
        navbar = findViewById(R.id.nav);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter(R.layout.device_group_pk_item);
        refreshRecycleViewLayout.setAdapter(adapter);
        refreshRecycleViewLayout.setDefaultEmptyView(getString(R.string.device_group_no_grouping));
        // Retry shows the content view again and sets pageNo back to 1. Because of that, the
        // response takes the replace branch in reqData instead of appending to data that may be
        // stale.
        refreshRecycleViewLayout.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                refreshRecycleViewLayout.showContentView();
                pageNo = 1;
                refreshRecycleViewLayout.setRefreshing(true);
                reqData();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped group's id, name and product key are passed to the group create page,
                // so that page receives the existing group rather than a new product.
                editPosition = position;
                GroupList.GroupItemData item = (GroupList.GroupItemData) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("homeId", homeId);
                bundle.putString("groupId", item.controlGroupId);
                bundle.putString("groupName", item.name);
                bundle.putString("pk", item.productKey);
                Router.getInstance().toUrl(GroupListAct.this, "belderix://com.belderix.bta/page/device/group_create", bundle);
            }
        });
        // Refresh starts again from page 1, so a successful response replaces the whole list and
        // turns load-more back on.
        refreshRecycleViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                reqData();
            }
        });

        String title = getString(R.string.device_group);
        navbar.setTitle(title);
        navbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.device_timing_property_add);
        navbar.addItem(new MxUINavigationBar.MxUIBarButtonItem(drawable, new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                // The add button only shows a toast when the adapter already counts 20 or more
                // items. Otherwise it opens the product picker for this home.
                if (adapter.getItemCount() >= 20) {
                    String value = GroupListAct.this.getString(R.string.device_group_addup);
                    LinkToast.makeText(GroupListAct.this, value).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("homeId", homeId);
                    Router.getInstance().toUrl(GroupListAct.this, "belderix://com.belderix.bta/page/device/group_product_list", bundle);
                }
            }
        }));

        // The first state comes only from intent extras, with no request made here. Example: a
        // seed of 20 groups with total 35 sets pageNo to 2 and leaves load-more open. A seed of 5
        // with total 5 calls loadMoreEnd at once. A null or empty seed shows the empty view.
        if (failure) {
            refreshRecycleViewLayout.showErrorView();
        } else {
            if (groupList != null && groupList.data != null && groupList.data.size() > 0) {
                pageNo++;
                if (groupList.data.size() >= groupList.total) {
                    refreshRecycleViewLayout.loadMoreEnd();
                }
                adapter.setNewData(groupList.data);
            } else
                refreshRecycleViewLayout.showEmptyView();

        }
        refreshRecycleViewLayout.setEnableLoadMore(true);
        // Load-more requests whatever page pageNo currently names.
        refreshRecycleViewLayout.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isEnd)
                    return;
                reqData();
            }
        });
    }

    private int editPosition = -1;

    /**
     * Only the message types "updata" (rename) and "delgroup" (delete) are acted on; any other
     * type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroupMessageEvent(UpdateGroupMessage msg) {
        if (msg != null) {
            if (msg.type.equals("updata")) {
                updateGroup(msg.groupId, msg.name);
            } else if (msg.type.equals("delgroup")) {
                delGroup(msg.groupId);
            }

        }
    }

    /**
     * Scans the loaded rows for the first one whose controlGroupId matches, changes its name in
     * place and redraws. If nothing matches, nothing changes.
     */
    private void updateGroup(String groupId, String name) {
        if (adapter != null && adapter.getData() != null) {
            Iterator<GroupList.GroupItemData> it = adapter.getData().iterator();
            while (it.hasNext()) {
                GroupList.GroupItemData gm = it.next();
                if (gm.controlGroupId.equals(groupId)) {
                    gm.name = name;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Removes the first matching row through the iterator, which avoids a
     * ConcurrentModificationException while looping. It notifies the adapter even when no row
     * matched.
     */
    private void delGroup(String groupId) {
        if (adapter != null && adapter.getData() != null) {
            Iterator<GroupList.GroupItemData> it = adapter.getData().iterator();
            while (it.hasNext()) {
                GroupList.GroupItemData gm = it.next();
                if (gm.controlGroupId.equals(groupId)) {
                    it.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    void reqData() {
        GroupApi.getInstance().reqGroupList(homeId, pageNo, pageSize, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // A failed first page replaces the list with the error view. A failed later page
                // only ends the load-more state and keeps the rows already shown.
                if (pageNo == 1) {
                    LinkToast.makeText(GroupListAct.this, AApplication.getInstance().getString(R.string.component_network_exception)).show();
                    refreshRecycleViewLayout.setRefreshing(false);
                    refreshRecycleViewLayout.showErrorView();
                } else {
                    refreshRecycleViewLayout.loadMoreComplete();
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (200 == response.getCode()) {
                    GroupList list = JSON.parseObject(response.getData().toString(), GroupList.class);
                    // An empty first page shows the empty view, turns off load-more and returns
                    // before pageNo++, so the next refresh still asks for page 1.
                    if (pageNo == 1) {
                        if (list.data == null || list.data.size() == 0) {
                            refreshRecycleViewLayout.setRefreshing(false);
                            refreshRecycleViewLayout.showEmptyView();
                            refreshRecycleViewLayout.setEnableLoadMore(false);
                            return;
                        } else {
                            refreshRecycleViewLayout.setRefreshing(false);
                            adapter.setNewData(list.data);
                            refreshRecycleViewLayout.setEnableLoadMore(true);
                        }
                    } else {
                        adapter.addData(list.data);
                        refreshRecycleViewLayout.loadMoreComplete();
                    }

                    // The end check compares the rows held against the server's total. Example:
                    // with total 35, page 1 adds 20 and page 2 adds 15, so 35 ≥ 35 stops
                    // load-more.
                    if (adapter.getItemCount() >= list.total) {
                        refreshRecycleViewLayout.loadMoreEnd();
                    }
                    pageNo++;
                } else {
                    // A non-200 code shows the server's localized message, then follows the same
                    // split as onFailure: error view on page 1, load-more completed on later
                    // pages.
                    LinkToast.makeText(GroupListAct.this, response.getLocalizedMsg()).show();
                    if (pageNo == 1) {
                        refreshRecycleViewLayout.setRefreshing(false);
                        refreshRecycleViewLayout.showErrorView();
                    } else {
                        refreshRecycleViewLayout.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Binds each group's name and product image into the same row layout that the product picker
     * uses.
     */
    static class GroupAdapter extends BaseQuickAdapter<GroupList.GroupItemData, BaseViewHolder> {
        public GroupAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupList.GroupItemData item) {
            helper.setText(R.id.name, item.name);
            DeviceCommonUtil.showDeviceImage((ImageView) helper.getView(R.id.product_image), item.productImage);

            // Hides the divider on the last row only. After a delete, notifyDataSetChanged rebinds
            // the rows so the new last row loses its divider.
            if (helper.getAdapterPosition() == getData().size() - 1)
                helper.getView(R.id.divider).setVisibility(View.GONE);
            else
                helper.getView(R.id.divider).setVisibility(View.VISIBLE);
        }
    }
}
