/*
 * Hosts a device control panel as a web page. onCreate reads the device identity and the panel URL
 * from the launching intent and configures the web view. It then registers the page, request,
 * network and device JavaScript objects, plus gatt when a MAC is given, and only after that loads
 * the URL. While the page runs, the activity steps back through the web history and closes itself
 * when a deletion event names this device. On destroy it releases the web view and then the device
 * and gatt bridges.
 */
package com.belderix.bta.page.device.home.panel;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.push.utils.ALog;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean;
import com.belderix.bta.utils.AppUtils;
import com.belderix.bta.utils.StatusBarUtil;

import belderix.sdk.ilop.belderix_component.utils.NetworkUtil;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

public class BelderixPanelActivity extends BaseActivity implements IBelderixPanelView {

    /**
     * Renders the panel and exposes the bridge objects to its scripts; it is set to null in
     * onDestroy.
     */
    DWebView webview;
    ProgressBar mProgressBar;
    /**
     * Kept as a field so onDestroy can release it.
     */
    DeviceBridgeJsApi deviceBridgeJsApi;
    /**
     * Device id taken from the panel_iotid extra; it is compared against deletion events.
     */
    String iotId;
    /**
     * Created only when the intent carries panel_product_mac, so it may stay null.
     */
    GattBridgeJsApi mGattBridgeJsApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_belderix_panel);
        StatusBarUtil.setTranslucentStatus(this);
        // Falls back to a translucent status bar color when setStatusBarDarkTheme returns false.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true))
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        initView();
    }


    /**
     * Runs on the main thread. It closes the panel only when the event is a deletion and its iotID
     * equals this panel's iotId, so deletions of other devices are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDevice(RefreshMyDeviceEvent msg) {
        if (msg.isDelete) {
            if (TextUtils.equals(iotId, msg.iotID)) {
                finish();
            }
        }
    }

    private void initView() {
        webview = findViewById(R.id.panel_webview);
        mProgressBar = findViewById(R.id.progress_webpayer);
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        iotId = getIntent().getExtras().getString("panel_iotid");
        String productKey = getIntent().getExtras().getString("panel_product_key");
        String productMac = getIntent().getExtras().getString("panel_product_mac");
        MxProduct mxProduct = ProductConfig.getMxProductByProductKey(productKey);
        // Both checks end the activity before any web setup. An empty iotId, or no product
        // configuration for the product key, means no page is loaded.
        if (TextUtils.isEmpty(iotId)) {
            ToastUtils.INSTANCE.showToast("iotId " + getString(R.string.page_device_not_empty));
            finish();
            return;
        } else if (mxProduct == null) {
            ToastUtils.INSTANCE.showToast("缺少产品配置");
            finish();
            return;
        }
        // The configured product type goes into the user agent string that setSetting builds.
        setSetting(webview, mxProduct.getProduct_type());
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on once a page finishes, because setSetting
                // turns it off below KitKat.
                if (webview != null && webview.getSettings() != null && !webview.getSettings().getLoadsImagesAutomatically()) {
                    webview.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        String categoryKey = getIntent().getStringExtra("panel_device_category_key");
        String groupId = getIntent().getStringExtra("panel_group_id");
        String masterDeviceNikeName = getIntent().getStringExtra("panel_group_master");
        // The category, group id and master nickname are kept in the page bridge, so every page it
        // opens receives them as extras.
        PageBridgeJsApi pageBridgeJsApi = new PageBridgeJsApi(this, this);
        pageBridgeJsApi.saveDeviceInfo(categoryKey, groupId, masterDeviceNikeName);
        webview.addJavascriptObject(pageBridgeJsApi, "page");

        RequestBridgeJsApi requestBridgeJsApi = new RequestBridgeJsApi();
        webview.addJavascriptObject(requestBridgeJsApi, "request");

        //监听网络
        NetworkBridgeJsApi networkBridgeJsApi = new NetworkBridgeJsApi();
        webview.addJavascriptObject(networkBridgeJsApi, "network");

        // Without a status extra, the device bridge starts from a default status for this iotId
        // with 0 and "Offline".
        DeviceStatusForPanelBean deviceStatusForPanelBean = (DeviceStatusForPanelBean) getIntent().getSerializableExtra("panel_status");
        if (deviceStatusForPanelBean == null) {
            deviceStatusForPanelBean = new DeviceStatusForPanelBean(iotId, 0, "Offline");
        }
        // Reads panel_product_key again, which gives the same value as productKey above.
        String productKey2 = getIntent().getStringExtra("panel_product_key");
        int owner = getIntent().getIntExtra("panel_owner", 0);
        deviceBridgeJsApi = new DeviceBridgeJsApi(AApplication.getInstance(), this, productKey2, iotId, owner, deviceStatusForPanelBean);
        deviceBridgeJsApi.setGroupId(groupId);
        webview.addJavascriptObject(deviceBridgeJsApi, "device");

        // The gatt object is registered only when a MAC was passed; otherwise the page has no gatt
        // bridge.
        if (productMac != null) {
            mGattBridgeJsApi = new GattBridgeJsApi(this, productMac);
            webview.addJavascriptObject(mGattBridgeJsApi, "gatt");
        }
        ALog.e("BelderixPanelActivity===", getIntent().getExtras().getString("panel_url"));
        String url = getIntent().getExtras().getString("panel_url");
        url = url.startsWith("http") ? url : "file://" + url;
        webview.loadUrl(url);
    }


    /**
     * 配置web基本信息
     *
     * @param webview
     * @param productType
     */
    private void setSetting(DWebView webview, int productType) {
        WebSettings settings = webview.getSettings();
        // Example: for product type 3 the user agent reads "belderix app/<package name>
        // productType/3", which the page can read to learn the app and product type.
        String userAgent = "belderix" + " app/" + AppUtils.getPackageName(this) + " productType/" + productType;
        settings.setUserAgentString(userAgent);
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);
        //设置是否显示缩放控件
        settings.setBuiltInZoomControls(false);

        settings.setSavePassword(false);
        //提高网页渲染的优先级
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP content is allowed inside HTTPS pages and drawing uses a
            // hardware layer. KitKat also uses a hardware layer, and older versions use a software
            // layer.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Text zoom is pinned at 100% so system font scaling does not resize the page. The cache
        // mode below is chosen once, at setup, from network availability: online loads skip the
        // cache, and offline loads use cached copies before the network.
        settings.setTextZoom(100);
        //开启数据库缓存
        settings.setDatabaseEnabled(true);
        //缓存模式
        if (NetworkUtil.isNetworkAvailable(this)) {
            //正常
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            //断网
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //不支持多窗口
        settings.setSupportMultipleWindows(false);
        //设置网页是否加载图片,（这里通过一个boolean值去判断）
        settings.setBlockNetworkImage(false);
        //开启文件读取
        settings.setAllowFileAccess(true);
        // Pages loaded from file URLs may read files, but their scripts may not reach other file
        // URLs or any other origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        //允许js弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Below KitKat images start disabled and are switched on in onPageFinished. From KitKat on
        // they load at once, with a single-column layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            settings.setLoadsImagesAutomatically(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        //不使用大视图模式
        settings.setLoadWithOverviewMode(false);
        // 不使用广视图
        settings.setUseWideViewPort(false);

        //其他细节操作
        settings.setDomStorageEnabled(true); //开启本地DOM存储
        settings.setNeedInitialFocus(true); //当 webview 调用requestFocus时为webview设置节点

        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setDefaultFontSize(16);//设置字体默认大小
        settings.setMinimumFontSize(12);//设置 WebView 支持的最小字体大小，默认为 8

        settings.setGeolocationEnabled(true);//设置允许访问地理位置
    }


    /**
     * 关闭Activity
     */
    @Override
    public void finishActivity() {
        // Lets the page bridge close the panel through IBelderixPanelView.
        this.finish();
    }

    /**
     * Left empty, so title requests from the page have no effect.
     */
    @Override
    public void setTitle(String title) {

    }


    /**
     * 实现回退操作
     */
    @Override
    public void onBackPressed() {
        //处理返回按钮的逻辑
        // 如果有上一个页面，并且当前页面不是加载失败页，则跳转到上个html页面
        if (webview.canGoBack() && !webview.getUrl().equals("file:///android_asset/request_failed/reLoad.html")) {
            // 获取回退栈
            WebBackForwardList webBackForwardList = webview.copyBackForwardList();
            // 判断回退栈中是否有回退记录
            if (webBackForwardList.getCurrentIndex() > 0) {
                // Looks at the previous history entry. If it is the load-failure page, going back
                // would show that page again, so the activity closes instead.
                String history = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();
                if (history.equals("file:///android_asset/request_failed/reLoad.html")) {
                    finish();
                } else {
                    webview.goBack();
                }
            }
        } else {
            // With no web history, or while the failure page itself is shown, back closes the
            // activity.
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view first and then the device and gatt bridges; webview and
        // deviceBridgeJsApi are set to null after release.
        if (webview != null) {
            webview.clearHistory();
            webview.clearFormData();
            webview.clearView();
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
        if (deviceBridgeJsApi != null) {
            deviceBridgeJsApi.onDestroy();
            deviceBridgeJsApi = null;
        }

        if (mGattBridgeJsApi !=null){
            mGattBridgeJsApi.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * At 100 the progress bar is hidden. Any other value makes it visible again and sets it to
     * that value, so a progress of 40 shows a bar at 40.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        }
    }

}
