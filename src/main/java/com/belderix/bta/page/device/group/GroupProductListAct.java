/*
 * Lists the products a new group can be built from for one home. It fetches every page of
 * GroupApi.reqSupportProductList into a single list before showing anything. loadData calls itself
 * from its own success callback with pageNo raised by one. The chain stops when the collected
 * count reaches the server's total or a later page comes back empty, and then the whole list goes
 * to the adapter at once. Retry sets pageNo back to 1 and runs the chain again. Tapping a product
 * opens the group create page with the home id, product key and product name.
 */
package com.belderix.bta.page.device.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.group.data.GroupProductList;
import com.belderix.bta.page.device.utils.DeviceCommonUtil;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增群组
 */
public class GroupProductListAct extends BaseActivity {

    MxUINavigationBar navbar;
    RecyclerView recyclerView;
    RefreshRecycleViewLayout refreshView;
    private ProductAdapter productAdapter;
    /**
     * Collects products across all pages. It is created on the first page-1 response and cleared
     * on later page-1 responses, so a retry does not add the same products twice.
     */
    private List<GroupProductList.ProductItem> list;
    private int pageNo = 1;
    private String homeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_group_pk_list);

        initAppBar();
        setAppBarColorWhite();

        homeId = getIntent().getStringExtra("homeId");

        refreshView = findViewById(R.id.recycler_view);
        // No refresh listener is set. The spinner turned on here stays visible for the whole page
        // chain, and only the callback that ends the chain turns it off.
        refreshView.setEnabled(false);
        refreshView.setRefreshing(true);
        recyclerView = refreshView.getRecyclerView();
        refreshView.setDefaultErrorView(getString(R.string.component_load_error), getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
            @Override
            public void onRetry(View view) {
                // Setting pageNo back to 1 makes the next response clear the collected list before
                // adding to it.
                refreshView.showContentView();
                refreshView.setRefreshing(true);
                pageNo = 1;
                loadData();
            }
        });
        refreshView.setDefaultEmptyView(getString(R.string.device_nogroup));

        navbar = findViewById(R.id.nav);
        String title = getString(R.string.home_group_add);
        navbar.setTitle(title);
        navbar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });

        productAdapter = new ProductAdapter(R.layout.device_group_pk_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GroupProductList.ProductItem item = (GroupProductList.ProductItem) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("homeId", homeId);
                bundle.putString("pk", item.productKey);
                bundle.putString("pname", item.productName);
                Router.getInstance().toUrl(GroupProductListAct.this, "belderix://com.belderix.bta/page/device/group_create", bundle);
            }
        });
        loadData();
    }

    private void loadData() {
        // Asks for pages of 50, and the page number comes from the field shared with the callback.
        GroupApi.getInstance().reqSupportProductList(homeId, pageNo, 50, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // A failure on any page shows the error view in place of the list, so products
                // gathered from earlier pages are not displayed.
                LinkToast.makeText(GroupProductListAct.this, AApplication.getInstance().getString(R.string.component_network_exception)).show();
                refreshView.setRefreshing(false);
                refreshView.showErrorView();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (200 == response.getCode()) {
                    GroupProductList pkList = JSON.parseObject(response.getData().toString(), GroupProductList.class);
                    // An empty first page shows the empty view and ends the chain.
                    if (pageNo == 1) {
                        if (pkList.data == null || pkList.data.size() == 0) {
                            refreshView.setRefreshing(false);
                            refreshView.showEmptyView();
                            return;
                        }
                        if (list == null)
                            list = new ArrayList<>();
                        else if (list.size() > 0) {
                            list.clear();
                        }
                        list.addAll(pkList.data);
                        // Example: with total 120, page 1 brings the count to 50 and page 2 to
                        // 100, so loadData runs again each time. Page 3 brings it to 120, which is
                        // ≥ 120, so the list is shown.
                        if (list.size() >= pkList.total) {
                            refreshView.setRefreshing(false);
                            productAdapter.setNewData(list);
                        } else {
                            pageNo++;
                            loadData();
                        }
                    } else {
                        // An empty later page ends the chain and shows what was already collected.
                        // Without this check, a total that the server's pages never reach would
                        // keep requesting forever.
                        if (pkList.data != null && pkList.data.size() != 0) {
                            list.addAll(pkList.data);
                            if (list.size() >= pkList.total) {
                                refreshView.setRefreshing(false);
                                productAdapter.setNewData(list);
                            } else {
                                pageNo++;
                                loadData();
                            }
                        } else {
                            refreshView.setRefreshing(false);
                            productAdapter.setNewData(list);
                        }
                    }
                } else {
                    // A non-200 code shows the server's message, then the error view, whatever
                    // page was being fetched.
                    LinkToast.makeText(GroupProductListAct.this, response.getLocalizedMsg()).show();
                    refreshView.setRefreshing(false);
                    refreshView.showErrorView();
                }
            }
        });
    }

    /**
     * Binds product name and icon into the row layout shared with the group list, hiding the
     * divider only on the last row.
     */
    static class ProductAdapter extends BaseQuickAdapter<GroupProductList.ProductItem, BaseViewHolder> {
        public ProductAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupProductList.ProductItem item) {
            helper.setText(R.id.name, item.productName);
            DeviceCommonUtil.showDeviceImage((ImageView) helper.getView(R.id.product_image), item.productIcon);

            if (helper.getAdapterPosition() == getData().size() - 1)
                helper.getView(R.id.divider).setVisibility(View.GONE);
            else
                helper.getView(R.id.divider).setVisibility(View.VISIBLE);
        }
    }
}
