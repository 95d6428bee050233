/*
 * A category search screen filters products as text is typed and turns a scanned QR code into a
 * device-adding flow. The full product list comes from the shared
 * ApplicationHelper.globalProductList cache or, when that is empty, from GlobalBusiness, which
 * answers through onSuccess or onFailed. Each text edit goes to GlobalBusiness.searchRequset, and
 * matches arrive in onSearchSuccess. A scan result from onActivityResult is parsed as a URI and
 * either goes to AddVirtualDeviceScanHelper or is looked up through DeviceFindBusiness, whose
 * answer arrives in the ScanQRCodeCallBack methods.
 */
package com.belderix.bta.module.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.belderix.bta.ApplicationHelper;
import com.belderix.bta.ILog;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.scan.AddVirtualDeviceScanHelper;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分类搜索界面
 */
public class SearchActivity extends DeviceAddBaseActivity implements GlobalCallBack, SearchCallBack, ScanQRCodeCallBack {
    private SearchAdapter adapter;
    private GlobalBusiness business;

    /**
     * Full current text of the search box, replaced on every edit.
     */
    private String                   keyWord;
    private LinkStatusView           linkStatusView;
    public static final String CODE_SEARCH = "page/categorySearch";
    private static String TAG =   "provision-" + SearchActivity.class.getSimpleName();
    private                             MxUINavigationBar topBar;
    /**
     * Device name (dn) from the last scanned code, kept until onScanQRCodeFilterSuccess copies it
     * into the lookup result; it is null when the code had no dn.
     */
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceadd_device_seatch_activity);
        initAppBar();
        setAppBarColorWhite();
        // business must exist before initView attaches the text watcher that calls it, and
        // initAdapter must run before initData, because the cached path fills the adapter at once.
        business = new GlobalBusiness(this);
        initView();
        initAdapter();
        initData();
    }
    /**
     * EventBus delivers this on the main thread; only the exact string "finish_activity" closes
     * the screen, and any other string event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishActivity(String code) {
        if(!TextUtils.isEmpty(code) && "finish_activity".equals(code)) {
            this.finish();
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        linkStatusView = findViewById(R.id.linkStatusView);
        topBar = findViewById(R.id.device_add_top_bar);

        topBar.setTitle(getResources().getString(R.string.deviceadd_device_add));
        topBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View target) {
                finish();
            }
        });
        // 导航栏分割线不显示
        topBar.setDisplayDividerEnable(false);

        EditText et_name = findViewById(R.id.et_name);
        et_name.setFocusable(true);
        et_name.setCursorVisible(true);//显示光标
        et_name.setFocusableInTouchMode(true);
        et_name.requestFocus();

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ILog.d(TAG, "beforeTextChanged：" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ILog.d(TAG, "onTextChanged：" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                ILog.d(TAG, "afterTextChanged：" + s.toString());
                // Every edit, including one that empties the box, sends the whole current text as
                // a new search; results come back through onSearchSuccess.
                keyWord = s.toString();
                business.searchRequset(keyWord, SearchActivity.this);
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new SearchAdapter();
        RecyclerView rlSearch = findViewById(R.id.rl_search);
        rlSearch.setLayoutManager(new LinearLayoutManager(this));
        rlSearch.setAdapter(adapter);
    }

    /**
     * 获取全量列表数据
     */
    private void initData() {
        // An empty shared cache means the list has not been loaded yet, so a request is made with
        // a loading indicator; otherwise the cached list is shown at once with no loading state.
        if (ApplicationHelper.globalProductList.size() == 0) {
            showLoading();
            business.allProductRequest(this);
        } else {
            addAllProduct(ApplicationHelper.globalProductList);
        }

    }

    @Override
    public void onSuccess(final List<Object> list) {
        // Posted to the main thread so the views are changed on the UI thread whatever thread the
        // callback arrives on.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                linkStatusView.showContentView();
                addAllProduct(list);
            }
        });
    }

    /**
     * Keeps only DeviceData elements, so a list holding two DeviceData and one String yields two
     * items; a null or empty list changes nothing, and the loading indicator, already hidden by
     * onSuccess, stays hidden.
     */
    private void addAllProduct(List<Object> list){
       if (list != null && list.size() > 0) {
           List<DeviceData> deviceList = new ArrayList<DeviceData>();
           for (int i = 0; i < list.size(); i++) {
               if (list.get(i) instanceof DeviceData){
                   deviceList.add((DeviceData) list.get(i));
               }
           }
           adapter.addProduct(deviceList);
           business.getAllProduct(deviceList);
       }
    }

    @Override
    public void onFailed(final String msg) {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // A non-empty message from the failure is shown as is; otherwise the generic
                // load-error text is used.
                if (!TextUtils.isEmpty(msg)) {
                    linkStatusView.setDefaultErrorView(msg,
                            getResources().getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                                @Override
                                public void onRetry(View view) {
                                    // Retry reruns initData, which reads the shared cache again
                                    // and requests the list only if the cache is still empty.
                                    initData();
                                }
                            });
                } else {
                    linkStatusView.setDefaultErrorView(R.string.component_load_error,
                            R.string.component_retry, new AbstractStatusView.OnRetryListener() {
                                @Override
                                public void onRetry(View view) {
                                    initData();
                                }
                            });
                }
                linkStatusView.showErrorView();
            }
        });
    }

    @Override
    public void onSearchFailed() {

    }

    @Override
    public void onSearchSuccess(List<DeviceData> searchProductList) {
        adapter.addProduct(searchProductList);
    }

    /**
     * Request code that marks results coming back from the scan screen.
     */
    private static final int REQUEST_SCAN = 1111;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only scan results are handled, and the data is forwarded whatever the result code;
        // onScan returns early when the intent is null, as when no result was returned.
        switch (requestCode) {
            case REQUEST_SCAN:
                onScan(data);
                break;
        }
    }


    private void onScan(Intent data) {
        if (data == null) {
            return;
        }
        // The scanned text is read from the "result" extra, falling back to "barCode"; if both are
        // empty nothing happens.
        String result = data.getStringExtra("result");
        if (TextUtils.isEmpty(result)) {
            result = data.getStringExtra("barCode");
        }
        ALog.d(TAG, "+<--qrCode:" + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            //协议识别
            Uri uri = Uri.parse(result);
            String productKey = uri.getQueryParameter("pk");
            String deviceName = uri.getQueryParameter("dn");
            String industryLabel = uri.getQueryParameter("locale");
            String experiencePk = uri.getQueryParameter("experience_pk");
            // An experience_pk parameter takes precedence over pk, so a query of
            // experience_pk=e1&pk=a1 goes to AddVirtualDeviceScanHelper with "e1" and skips the
            // product lookup.
            if (!TextUtils.isEmpty(experiencePk)) {
                new AddVirtualDeviceScanHelper(new WeakReference(this), new WeakReference(this), experiencePk, industryLabel);
                return;
            }
            // Without pk the code cannot be matched to a product, so the user gets the
            // cannot-identify message; for a query pk=a1&dn=d1 the lookup gets "a1" and "d1".
            if (TextUtils.isEmpty(productKey)) {
                showToast(R.string.deviceadd_qrcode_fail_identify);
                return;
            }
            filterScanProduct(productKey, deviceName, this);
        } catch (Exception e) {
            ILog.e(TAG, "exception happens when dealCode:" + result);
            e.printStackTrace();
            showToast(R.string.deviceadd_qrcode_fail_identify);

        }
    }

    private void filterScanProduct(String productKey, String deviceName, ScanQRCodeCallBack callback) {
        showLoading();
        // The name is stored before the request starts, because the success callback reads it from
        // this field and not from its own arguments.
        this.deviceName = deviceName;
        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, callback);
    }

    @Override
    public void onScanQRCodeFilterSuccess(DistributionData distributionData) {
        hideLoading();
        // Both callbacks hide the loading indicator; a null result ends the flow silently, while a
        // non-null one gets the scanned device name and starts the find-item flow.
        if (distributionData != null) {
            distributionData.deviceName = deviceName;
            DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference(this), new WeakReference(this), distributionData);
        }
    }

    @Override
    public void onScanQRCodeFilterFail(String errMsg) {
        hideLoading();
        showToast(errMsg);
    }
}
