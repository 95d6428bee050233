/*
 * Shows a two-pane picker where the left column lists root device categories and the right column
 * lists the products of the selected category, with both lists loaded through
 * DeviceManualPresenterImpl, which reports back through the rootDevice and rightDevice success and
 * failure methods. Loading the root list selects its first entry and then requests that entry's
 * products. The selection is kept in categoryId and categoryName, which both onLeftClick and retry
 * read. A toolbar scan button and a search box lead to other routes, and a provision result event
 * closes the page.
 */
package com.belderix.bta.module.manual;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.manual.data.ManualRightData;
import com.belderix.bta.module.manual.data.ManualRootData;
import com.belderix.bta.module.manual.model.DeviceManualModelImpl;
import com.belderix.bta.module.manual.presenter.DeviceManualPresenterImpl;
import com.belderix.bta.module.manual.view.IDeviceManualView;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.module.view.DeviceAddSearch;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManualActivity extends DeviceAddBaseActivity implements IDeviceManualView, DeviceCategoryView.OnItemClick, DeviceAddSearch.DeviceAddToUrlListener {
    public static final String CODE = "page/deviceManual";

    private static final String TAG = "DeviceManualActivity";
    private MxUINavigationBar mDeviceTopBar;
    private DeviceAddSearch mDeviceAddSearch;
    private DeviceCategoryView mDeviceCategoryView;
    private DeviceManualPresenterImpl presenter;
    private int categoryId;
    private String categoryName;
    private RecyclerView mContentRight;
    private LinkStatusView linkStatusView;
    /**
     * Set at the start of onCreate and reported in onResume as the start of the page-load span.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the measured span also covers base-class setup and layout
        // inflation.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceadd_activity_manual);
        initAppBar();
        setAppBarColorWhite();
        // The activity's own initView must have assigned mContentRight and linkStatusView before
        // initData, retry or any load callback uses them.
        presenter = new DeviceManualPresenterImpl(this);
        presenter.attachView(this);
        presenter.initView();
        presenter.initAdapter();
        presenter.initData();
    }

    /**
     * 初始化
     */
    @Override
    public void initView() {
        mDeviceTopBar = findViewById(R.id.device_add_top_bar);
        mDeviceAddSearch = findViewById(R.id.device_add_search);
        mDeviceCategoryView = findViewById(R.id.device_add_category);

        mDeviceTopBar.setTitle(getResources().getString(R.string.deviceadd_device_add));
        Drawable rationIcon = ContextCompat.getDrawable(this, R.drawable.deviceadd_icon_scan);
        MxUINavigationBar.MxUIBarButtonItem icon = new MxUINavigationBar.MxUIBarButtonItem(rationIcon, new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                // Request code 1111 is the only code onActivityResult forwards to the presenter.
                Router.getInstance().toUrlForResult(DeviceManualActivity.this, "page/scan", 1111);
            }
        });
        mDeviceTopBar.addItem(icon);
        mDeviceTopBar.setDisplayDividerEnable(false);
        mDeviceTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                finish();
            }
        });
        mDeviceAddSearch.setDeviceAddSearch(this);
        // Both the right list and the status view belong to the category view, and the failure
        // callbacks switch between them by hiding the list and showing the error view.
        mContentRight = mDeviceCategoryView.getmDeviceRight();
        linkStatusView = mDeviceCategoryView.getStatusView();
        initStatusView(linkStatusView);
    }

    @Override
    protected void retry() {
        super.retry();
        mContentRight.setVisibility(View.VISIBLE);
        linkStatusView.showContentView();
        if (TextUtils.isEmpty(categoryName)) {
            presenter.initRootList();
        } else {
            ManualRootData data = new ManualRootData();
            data.setId(categoryId);
            data.setCategoryName(categoryName);
            onLeftClick(data, 0);
        }
    }

    @Override
    public void initAdapter() {
        mDeviceCategoryView.initAdapter();
        mDeviceCategoryView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        presenter.initRootList();
        mContentRight.setVisibility(View.VISIBLE);
        linkStatusView.showContentView();
    }

    @Override
    public void rootDeviceSuccess(List<ManualRootData> list) {
        // A null or empty root list leaves both panes untouched and shows no error.
        if (list == null || list.isEmpty()) {
            return;
        }
        mDeviceCategoryView.addLeftData(list);
        categoryId = list.get(0).getId();
        categoryName = list.get(0).getCategoryName();
        // Clears the right pane under the new category's name before its products arrive.
        mDeviceCategoryView.addRight(categoryName, new ArrayList<>());
        presenter.initRightList(categoryName, categoryId);
    }

    @Override
    public void rootDeviceFail(String msg) {
        mContentRight.setVisibility(View.GONE);
        // A non-empty message replaces the status view's text, and an empty one keeps whatever
        // text it already had.
        if (!TextUtils.isEmpty(msg)) {
            upDataStatusView(linkStatusView, msg);
        }
        linkStatusView.showErrorView();
    }

    @Override
    public void rightDeviceSuccess(String categoryName, List<ManualRightData> list) {
        // Pairs with the showLoading call that onLeftClick makes for non-local models.
        hideLoading();
        mDeviceCategoryView.addRight(categoryName, list);
    }

    @Override
    public void rightDeviceFail(String msg) {
        hideLoading();
        mContentRight.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            upDataStatusView(linkStatusView, msg);
        }
        linkStatusView.showErrorView();
    }

    /**
     * 用户扫码。
     */
    @Override
    public void onScan(DistributionData distributionData) {
        // Null scan data is dropped without feedback.
        if (distributionData != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this), new WeakReference<>(this), distributionData);
        }
    }

    /**
     * 用户扫码。
     */
    @Override
    public void onScanFail(String msg) {
        // Falls back to the built-in "QR code not identified" string when the message is empty.
        showToast(TextUtils.isEmpty(msg) ? getResources().getString(R.string.deviceadd_qrcode_fail_identify) : msg);
    }

    @Override
    public void onToSearchUrl() {
        Router.getInstance().toUrl(this, "page/categorySearch");
    }

    @Override
    public void onLeftClick(ManualRootData list, int position) {
        mContentRight.setVisibility(View.VISIBLE);
        linkStatusView.showContentView();
        categoryId = list.getId();
        categoryName = list.getCategoryName();
        if (TextUtils.isEmpty("" + categoryId)) {
            return;
        }
        if (TextUtils.isEmpty(categoryName)) {
            return;
        }
        presenter.initRightList(categoryName, categoryId);
        // Only when DeviceManualModelImpl.isLocal is false does a loading indicator appear and the
        // right pane get cleared while the request runs.
        if (!DeviceManualModelImpl.isLocal) {
            showLoading();
            mDeviceCategoryView.addRight(categoryName, new ArrayList<>());
        }
    }

    @Override
    public void onRightClick(ManualRightData data, int position) {
        ALog.d(TAG, "" + GsonUtils.toJson(data));
        // Items without a category key or name ignore the tap.
        if (TextUtils.isEmpty(data.getCategoryKey()) || TextUtils.isEmpty(data.getCategoryName())) {
            return;
        }
        // In China the category name and key go to the device list page, and elsewhere the
        // category key is handed to the overseas distribution guide.
        if (CountryUtils.judgeIsChina(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("categoryName", data.getCategoryName());
            bundle.putString("categoryKey", data.getCategoryKey());
            Router.getInstance().toUrl(this, "page/deviceList", bundle);
        } else {
            DeviceFindUtil.onOverseasDistributionGuideClick(this, data.getCategoryKey());
        }
    }

    @Override
    public void onDistributionGuideSuccess(String productKey, List<AwssInfo> guideUrlList) {
        DeviceFindUtil.onOverseasDistributionGuideClick(this, productKey);
    }

    @Override
    public void onDistributionGuideFail(String err) {
        showToast(err);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any return from request 1111 that carries data is
        // sent to the presenter.
        if (requestCode == 1111 && data != null) {
            presenter.onScan(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void provisionResultEvent(ProvisionResultEvent event) {
        // Either result closes the page; "distributionSuccess" is compared ignoring case, while
        // "finish_activity" must match exactly.
        if (!TextUtils.isEmpty(event.result) && event.result.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }
        if (!TextUtils.isEmpty(event.result) && "finish_activity".equals(event.result)) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }


    @Override
    public long getTimeOfFastClick() {
        return 500;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the onCreate time, so each later resume records a span
        // measured from creation.
        AUserTrack.record("pageLoad", "pageLogin", startTime, System.currentTimeMillis());
    }
}
