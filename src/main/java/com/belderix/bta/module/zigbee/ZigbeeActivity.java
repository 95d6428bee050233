/*
 * Shows the Zigbee devices handed over in the launching intent and lets the user pick one to
 * continue adding it. onCreate creates a presenter that calls back into this activity's initView,
 * initData and initAdapter. Later pages come from presenter.loadMore, which answers through
 * loadMoreData, loadMoreEnd or loadMoreComplete. The activity and adapter share one list, so
 * appended items appear once the adapter is notified. A provisioning result event reporting
 * distributionSuccess closes the screen.
 */
package com.belderix.bta.module.zigbee;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.aliyun.iot.link.ui.component.adapter.LoadMoreWrapperAdapter;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.module.zigbee.adapter.ZigbeeAdapter;
import com.belderix.bta.module.zigbee.data.ZigbeeData;
import com.belderix.bta.module.zigbee.presenter.ZigbeePresenterImpl;
import com.belderix.bta.module.zigbee.view.IZigbeeView;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZigbeeActivity extends DeviceAddBaseActivity implements IZigbeeView, ZigbeeAdapter.OnItemClickListener {
    public static final String TAG = "provision-ZigbeeActivity";

    public final static String CODE = "page/zigbee";


    private ZigbeeAdapter adapter;
    private RefreshRecycleViewLayout mZigbeeList;
    /**
     * Read from the KEY_ZIB_LIST_TOTAL extra. It is -1 when the extra is absent, and initData then
     * leaves paging off.
     */
    private int total;

    private String productKey;
    private String productName;
    private String netType;
    private String utJumpType;
    /**
     * The adapter holds this same list instance, and loadMoreData appends to it in place.
     */
    private List<ZigbeeData> zigbeeDataList;
    private ZigbeePresenterImpl presenter;
    private MxUINavigationBar mTopBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceadd_activity_zigbee);

        initAppBar();
        setAppBarColorWhite();
        // The presenter only forwards these calls back to this activity, so they run in exactly
        // this order. initView must come first because initData uses mZigbeeList.
        presenter = new ZigbeePresenterImpl();
        presenter.attachView(this);
        presenter.initView();
        presenter.initData();
        presenter.initAdapter();
    }

    @Override
    public void initView() {
        mTopBar= findViewById(R.id.device_add_top_bar);
        mZigbeeList = findViewById(R.id.device_add_zigbee_rv);
        mZigbeeList.setColorSchemeResources(R.color.theme_main_color);
        mZigbeeList.setDefaultEmptyView(R.string.deviceadd_zigbee_is_empty);
        mTopBar.setTitle(getResources().getString(R.string.deviceadd_zigbee_title));
        mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View item) {
                finish();
            }
        });

    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void initData() {
        productKey = getIntent().getStringExtra("productKey");
        productName = getIntent().getStringExtra("productName");
        netType = getIntent().getStringExtra("netType");
        utJumpType = getIntent().getStringExtra("UTjumpType");

        total = getIntent().getIntExtra("KEY_ZIB_LIST_TOTAL", -1);
        // Unchecked cast of the serialized extra. It is null when the extra is missing, which the
        // empty check below handles.
        zigbeeDataList = (List<ZigbeeData>) getIntent().getSerializableExtra("zigBeeList");

        adapter = new ZigbeeAdapter(zigbeeDataList);
        mZigbeeList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        mZigbeeList.setAdapter(adapter);
        mZigbeeList.setDefaultEmptyView(R.string.deviceadd_zigbee_is_empty);
        mZigbeeList.setEnabled(false);
        adapter.setOnItemClick(this);
        // Paging is set up only when the first page is non-empty and a total was supplied. For
        // example, 50 items with total 120 pass 50 <= 120 and enable load-more, while a missing
        // total of -1 leaves it off.
        if (zigbeeDataList == null || zigbeeDataList.size() == 0) {
            mZigbeeList.showEmptyView();
        } else if (total != -1) {
            if (zigbeeDataList != null && zigbeeDataList.size() <= total) {
                mZigbeeList.setEnableLoadMore(true);
                mZigbeeList.setOnLoadMoreListener(new LoadMoreWrapperAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        presenter.loadMore();
                    }
                });
            }
        }
    }

    @Override
    public void loadMoreData(List<ZigbeeData> zigbeeDataList) {
        if (this.zigbeeDataList != null){
            this.zigbeeDataList.addAll(zigbeeDataList);
            adapter.notifyDataSetChanged();
            mZigbeeList.loadMoreComplete();
        }
    }

    @Override
    public void loadMoreComplete() {
        mZigbeeList.loadMoreComplete();
    }

    @Override
    public void loadMoreEnd() {
        mZigbeeList.loadMoreEnd();
        mZigbeeList.setEnableLoadMore(false);
    }

    @Override
    public void onItemClick(ZigbeeData device, int total, int position) {
        intentBody(true, total, device);
    }


    /**
     * A null device is ignored. Otherwise the chosen device's deviceName and iotId, plus
     * productKey and utJumpType from the intent, go to DeviceFindUtil along with weak references
     * to this activity.
     */
    private void intentBody(boolean zigbee, int total, ZigbeeData device) {
        if (device != null){
            DeviceFindUtil.onItemClick(new WeakReference<>(this), new WeakReference<>(this), zigbee, total, productKey
                    , device.deviceName, device.iotId, utJumpType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void provisionResultEvent(ProvisionResultEvent event) {
        if (!TextUtils.isEmpty(event.result) && event.result.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }
    }

}
