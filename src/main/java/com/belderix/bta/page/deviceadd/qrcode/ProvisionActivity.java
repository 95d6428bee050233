/*
 * Runs device provisioning for one product or category. onCreate resets the process-wide
 * SimpleModel, fills it from the launch extras and the stored product info, and reorders the
 * product's awss strategy list. It then picks a presenter, which drives the flow by calling back
 * into this activity. Those callbacks swap fragments in one container, check Wi-Fi, location
 * service and permission, move to the next strategy through tryUseNextPresenter, and end with a
 * success or failure event on EventBus. A background guide request refreshes the model's awss list
 * and keeps non-empty results in a static cache per product or category, which a later failed
 * request falls back to. Back handling depends on the top back stack entry's name, which
 * addFragment sets to the fragment's simple class name.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.data.find.ProductInfoModel;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.batch.add.BatchNetWorkAddDeviceFragment;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;
import com.belderix.bta.page.deviceadd.qrcode.presenter.AbsWifiPresenter;
import com.belderix.bta.page.deviceadd.qrcode.presenter.CategoryKeyPresenter;
import com.belderix.bta.page.deviceadd.qrcode.presenter.DirectBindPresenter;
import com.belderix.bta.page.deviceadd.qrcode.presenter.WifiPresenter;
import com.belderix.bta.page.deviceadd.qrcode.presenter.ZigbeePresenter;
import com.belderix.bta.utils.EditionUtil;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.PermissionPageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import qk.sdk.mesh.meshsdk.MeshHelper;

/**
 * 配网入口：
 * 后台下发的awss信息会在初始化时拆分出当前使用和备用
 */
public class ProvisionActivity extends BaseActivity implements LifecycleOwner {


    /**
     * Compared case-insensitively against mModel.netType. WIFI, CELLULAR, ETHERNET and ZIGBEE each
     * lead initPresenter to a different presenter.
     */
    public static final String NET_TYPE_WIFI = "NET_WIFI";
    public static final String NET_TYPE_BT = "NET_BT";
    public static final String NET_TYPE_CELLULAR = "NET_CELLULAR";
    public static final String NET_TYPE_ZIGBEE = "NET_ZIGBEE";
    public static final String NET_TYPE_ETHERNET = "NET_ETHERNET";

    /**
     * Matched against AwssInfo.strategy. fromAwssinfo maps each to a presenter, and
     * addOrMoveAwss2First maps discovery types to four of them. Smart config is compared
     * case-sensitively in fromAwssinfo, while the other strategies ignore case.
     */
    public static final String STRATEGE_BT_CONFIG ="ble config";
    public static final String STRATEGE_SMART_CONFIG ="smart config";
    public static final String STRATEGE_ZERO_CONFIG ="zero config";
    public static final String STRATEGE_DEVICE_AP ="device ap";
    public static final String STRATEGE_PHONE_AP ="phone ap";
    public static final String STRATEGE_QRCODE ="qrcode config";

    /**
     * Intent extra keys read in onCreate. KEY_CATEGORY_KEY, declared below, is the third one.
     */
    public static final String KEY_PRODUCT_KEY = "productKey";
    public static final String KEY_PRODUCT_ID="productId";

    /**
     * When addDeviceFrom equals ZERO_DEVICE, fromAwssinfo picks the zero-config presenter whatever
     * the strategy is. It also makes a cloud enrollee device default to zero config.
     */
    public static final String ADD_DEVICE_FROM_ZERO = "ZERO_DEVICE";
    public static final String ADD_DEVICE_FROM_ROUTER = "ROUTER";
    public static final String TAG = "provision-ProvisionActivity";
    public static final String CODE = "page/provision";
    public static final String ROOT_TAG = "provision-";
    public static boolean DEBUG_VERSION = false;

    static {
        // Runs once when the class loads. Any edition string that lacks "publish" turns
        // DEBUG_VERSION on; for example, "debug" gives true and "publish" leaves it false.
        String editionDetermine = EditionUtil.getEditionDetermine();
        if (!editionDetermine.contains("publish")) {
            DEBUG_VERSION = true;
        }
    }

    /**
     * Codes recognised by addFailFragment. A full error string is a code with an optional subcode
     * after a "+", so ERROR_BIND_BY_OTHER_USER splits into code 999103 and subcode 2064.
     */
    public static final String ERROR_APP_TIMEOUT = "999304";
    public static final String ERROR_TOKEN_NOT_FOUND = "999102";
    public static final String ERROR_BIND_API = "999103";
    public static final String ERROR_BIND_BY_OTHER_USER = "999103+2064";

    private static final String KEY_CATEGORY_KEY = "categoryKey";
    /**
     * Payloads of the ProvisionResultEvent posted by finishSuccess and finishFailed.
     */
    public static final String PROVISON_RESULT_SUCCESS = "distributionSuccess";
    public static final String PROVISON_RESULT_FAILED = "distributionFail";
    private static final boolean DEBUG_LOCAL = true;

    /**
     * Log markers: PREFIX_CALLED tags the values received in onCreate, PREFIX_CALL tags the
     * outgoing guide request, and PREFIX_CALL_RESULT tags its replies.
     */
    public static final String PREFIX_CALLED_RESULT = "<--+" ;
    public static final String PREFIX_CALL_RESULT = "+<--" ;

    public static final String PREFIX_CALL = "+-->" ;
    public static final String PREFIX_CALLED = "-->+" ;


    public static final int STATUS_CODE_ON_PRE_CHECK = 215 ;
    public static final int STATUS_CODE_ON_PROVISION_PREPARE = 216 ;
    public static final int STATUS_CODE_ON_PROVISIONING = 217 ;
    public static final int STATUS_CODE_ON_PROVISION_STATUS = 218 ;
    public static final int STATUS_CODE_ON_WIFI_PROVISION_SUCCESS = 219 ;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the location request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2;


    /**
     * Starts the activity with no extras. onCreate then takes the branch where both productKey and
     * categoryKey are empty and builds an empty strategy list.
     */
    @Deprecated
    public static void start(Context context) {
        Intent it = new Intent(context, ProvisionActivity.class);
        context.startActivity(it);
    }

    /**
     * The active presenter, replaced by initPresenter each time the strategy changes. It can be
     * null when nothing fits. onRetry, onShowHelp, onGuideOk, onQrcodeNextStep, stopProvision and
     * onSsidPasswordReady call it without checking, so they need a presenter to have been set.
     */
    private AbsWifiPresenter mPresenter;

    /**
     * Id of the single container that every fragment replaces.
     */
    private int mFragContainerId;
    /**
     * Comes from SimpleModel.getInstance, so it is one shared instance. It is reset and refilled
     * at the start of each onCreate.
     */
    private SimpleModel mModel;

    /**
     * Counts the zero-config notices shown on the current progress screen. It returns to 0 when a
     * ProgressFragment is added or another method is tried, and canBackFromZeroConfig shows its
     * notice only while the count is below 1.
     */
    private int mZeroDialogShowCount;
    /**
     * Static, so it outlives a single activity. Keys are "pk_" plus the productKey or "ct_" plus
     * the categoryKey, and each value is the last non-empty awss list fetched for that key.
     */
    static Map<String, Object> awssInfoCache = new HashMap<>();
    public boolean mSupperDiagnostic = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stops any running device discovery before provisioning begins.
        DeviceManager.getInstance().stopDiscoverDevices();
        setContentView(R.layout.deviceadd_qrcode_activity);
        initAppBar(true);
        mFragContainerId = R.id.fragment_container;
        // Only logs the new top entry after each back stack change; it does not change the stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                if (count > 0) {
                    FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
                    ALog.d(TAG, "entry:" + entry);
                }
            }
        });

        mModel = SimpleModel.getInstance();
        // Clears the singleton before the new extras are copied in.
        mModel.reset();
        // A launching intent without extras is read as an empty bundle.
        Bundle extra = getIntent().getExtras();
        if (extra == null) {
            extra = new Bundle();
        }
        // Keys missing from the extras are read as null.
        mModel.productKey = extra.getString(KEY_PRODUCT_KEY);
        mModel.categoryKey = extra.getString(KEY_CATEGORY_KEY);
        mModel.productId = extra.getString(KEY_PRODUCT_ID);

        List<AwssInfo> awssOrderList = new ArrayList<>();

        // Three cases. A productKey loads its stored product info and awss list. A categoryKey
        // alone gets one device ap strategy. Neither leaves the list empty.
        if (!TextUtils.isEmpty(mModel.productKey)) {
            DistributionData distributionData = ProductInfoModel
                    .getInstance()
                    .getProductInfo(mModel.productKey);

            // Without product info there is nothing to provision, so the activity closes without
            // posting a result event.
            if (null == distributionData) {
                ALog.e(TAG, "productInfo is null for productkey:" + mModel.productKey);
                finish();
                return;
            }

            mModel.netType = distributionData.getNetType();
            mModel.deviceType =distributionData.getCategoryKey();
            // The productId from the extras is replaced by the product info's id, converted to a
            // string.
            mModel.productId = "" + distributionData.productId;
            mModel.deviceName = distributionData.deviceName;
            mModel.token = distributionData.token;
            mModel.addDeviceFrom = distributionData.addDeviceFrom;
            mModel.id = distributionData.id;
            mModel.iotId = distributionData.iotId;
            mModel.type = distributionData.type;
            mModel.zigbeeGetWaySize = distributionData.zigbeeGetWaySize;
            mModel.name=distributionData.getName();
            List<AwssInfo> awssInfoList = distributionData.getAwssList();
            if (awssInfoList != null && awssInfoList.size() > 0) {
                // If the first entry is ble config, type becomes the BLE enrollee discovery type.
                // addOrMoveAwss2First then places a ble config entry at the head.
                AwssInfo awssInfo = awssInfoList.get(0);
                if (awssInfo.strategy.equals(STRATEGE_BT_CONFIG)){
                    mModel.type=DiscoveryType.BLE_ENROLLEE_DEVICE.getType();
                }
                // Rebuilds the order as at most two entries: the first entry with order 0, then
                // the earliest remaining ones in received order. For example, entries with orders
                // 2, 0, 1 become [order 0, order 2], and the order 1 entry is left out.
                AwssInfo zeroAwss = null;
                for (AwssInfo one : awssInfoList) {
                    if (one.order == 0) {
                        zeroAwss = one;
                        break;
                    }
                }
                if (zeroAwss != null) {
                    awssInfoList.remove(zeroAwss);
                    awssOrderList.add(zeroAwss);
                }
                while (awssOrderList.size() < 2 && awssInfoList.size() > 0) {
                    awssOrderList.add(awssInfoList.remove(0));
                }
                // defaultStrategy is set only for Wi-Fi products. It is taken from the head before
                // addOrMoveAwss2First may put a different entry first.
                if (awssOrderList.size() > 0 && NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)) {
                    mModel.defaultStrategy = awssOrderList.get(0).strategy;
                }

                ALog.i(TAG, "product awss after re-sort");
                for (int i = 0; i < awssOrderList.size(); i++) {
                    ALog.i(TAG, "#" + i + " awss:" + awssOrderList.get(i));
                }


                // Depending on the discovery type, this may insert a third entry or move an
                // existing one to the front.
                addOrMoveAwss2First(awssOrderList) ;
            } else {
                ALog.w(TAG, "awsslist is empty");
            }
        } else if(!TextUtils.isEmpty(mModel.categoryKey)){
            // A category-only launch always starts with device ap; the entry has no other fields
            // set.
            AwssInfo awssInfo = new AwssInfo();
            awssInfo.strategy =STRATEGE_DEVICE_AP;
            awssOrderList.add(awssInfo);

        }else{
            ALog.e(TAG, "productKey and catetoryKey are empty!!!");
        }
        // Stored even when empty. The Wi-Fi check below treats an empty list as having no
        // strategy.
        mModel.awssOrderList = awssOrderList;

        ALog.d(TAG, PREFIX_CALLED + "productKey      :" + mModel.productKey);
        ALog.d(TAG, PREFIX_CALLED + "catetoryKey     :" + mModel.categoryKey);
        ALog.d(TAG, PREFIX_CALLED + "deviceName      :" + mModel.deviceName);
        ALog.d(TAG, PREFIX_CALLED + "productId       :" + mModel.productId);
        // Logs only whether a token exists, never its value.
        ALog.d(TAG, PREFIX_CALLED + "token           :" + (TextUtils.isEmpty(mModel.token) ? "" : "***"));
        ALog.d(TAG, PREFIX_CALLED + "from            :" + mModel.addDeviceFrom);
        ALog.d(TAG, PREFIX_CALLED + "id              :" + mModel.id);
        ALog.d(TAG, PREFIX_CALLED + "netType         :" + mModel.netType);
        ALog.d(TAG, PREFIX_CALLED + "iotId           :" + mModel.iotId);
        ALog.d(TAG, PREFIX_CALLED + "type            :" + mModel.type);
        ALog.d(TAG, PREFIX_CALLED + "zigbeeGetWaySize:" + mModel.zigbeeGetWaySize);
        ALog.d(TAG, PREFIX_CALLED + "defaultStrategy :" + mModel.defaultStrategy);
        ALog.d(TAG, PREFIX_CALLED + "name :" + mModel.name);


        ALog.i(TAG, "product awss");
        for (int i=0; i<awssOrderList.size(); i++) {
            ALog.i(TAG, "#" + i + " awss:" + awssOrderList.get(i));

        }
        // A Wi-Fi product with no strategy only shows NoAwssFragment, without a back stack entry.
        // No presenter is created and no guide request is sent.
        if (awssOrderList.size() == 0 && NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)) {
            NoAwssFragment noAwssFragment = NoAwssFragment.newInstance(
                    getString(R.string.deviceadd_desc_no_awss_config));
            addFragment(noAwssFragment, false);
        } else {

            // The guide request runs alongside the presenter start below. Its result lands in
            // mModel.awssInfoList later, and fetchingAwssInfoList stays true until a callback
            // returns.
            if (NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)
                    || NET_TYPE_ZIGBEE.equalsIgnoreCase(mModel.netType)
                    || !TextUtils.isEmpty(mModel.categoryKey)) {
                fetchAwssInfo();
            }

            // A token in the product info selects DirectBindPresenter, whatever the net type or
            // strategy. In that case the mesh scan below is not stopped.
            if (!TextUtils.isEmpty(mModel.token)) {
                mPresenter = new DirectBindPresenter(this);
                mPresenter.start();
            }else{

                // If no presenter fits the model, the activity ends through finishFailed, which
                // posts the failure event.
                initPresenter();
                if (mPresenter != null) {
                    mPresenter.start();
                } else {
                    ALog.d(TAG, "can not init presenter");
                    finishFailed();
                }
                // 关闭蓝牙扫描

                MeshSDK.INSTANCE.stopScan();
            }
        }


    }

    /**
     * Brings the strategy that matches the discovery type to the front. BLE enrollee maps to ble
     * config, soft AP to device ap, cloud enrollee with addDeviceFrom ZERO_DEVICE to zero config,
     * and beacon to smart config. A type of -1, or any other type, leaves the list unchanged. For
     * example, [smart config, device ap] with the soft AP type becomes [device ap, smart config];
     * with the BLE type it becomes [ble config, smart config, device ap], where the new entry has
     * only its strategy set.
     */
    private void addOrMoveAwss2First(List<AwssInfo> awssOrderList) {
        if (mModel.type==-1) {
            return;
        }
        AwssInfo defaultStrategy=new AwssInfo();
        defaultStrategy.strategy="";

        if (mModel.type== DiscoveryType.BLE_ENROLLEE_DEVICE.getType()) {
            defaultStrategy.strategy=ProvisionActivity.STRATEGE_BT_CONFIG;
        }else if( mModel.type== DiscoveryType.SOFT_AP_DEVICE.getType()){
            defaultStrategy.strategy=ProvisionActivity.STRATEGE_DEVICE_AP;
        }else if( mModel.type==DiscoveryType.CLOUD_ENROLLEE_DEVICE.getType()){
            if (ProvisionActivity.ADD_DEVICE_FROM_ZERO.equalsIgnoreCase(mModel.addDeviceFrom)){
                defaultStrategy.strategy=ProvisionActivity.STRATEGE_ZERO_CONFIG;
            }
        }else if( mModel.type== DiscoveryType.BEACON_DEVICE.getType()){
            defaultStrategy.strategy=ProvisionActivity.STRATEGE_SMART_CONFIG;

        }

        if (TextUtils.isEmpty(defaultStrategy.strategy)){
            return ;
        }

        AwssInfo findOne = null;

        for (AwssInfo awssInfo : awssOrderList) {
            // The case-insensitive match uses each entry's own strategy, so every entry needs a
            // non-null strategy.
            if (awssInfo.strategy.equalsIgnoreCase(defaultStrategy.strategy)){
                findOne=awssInfo;
                break;
            }
        }

        if (findOne==null){
            awssOrderList.add(0,defaultStrategy) ;
        }else{
            awssOrderList.remove(findOne) ;
            awssOrderList.add(0,findOne) ;
        }


    }


    /**
     * category key 如果有，则用category key ,否则用productkey
     */
    private void fetchAwssInfo(){

        // The defaults describe the product request. When a categoryKey is present, the version,
        // path and params are all replaced, so productKey is not sent. The prefix keeps the two
        // kinds of cache entry apart: productKey "A1" becomes "pk_A1".
        String ckOrpkKey = "pk_" + mModel.productKey;
        String apiVersion="1.1.5";
        String apiPath="/awss/enrollee/guide/get";
        Scheme apiScheme=Scheme.HTTPS;
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", mModel.productKey);

        if (!TextUtils.isEmpty(mModel.categoryKey)) {
            ckOrpkKey = "ct_" + mModel.categoryKey;
            apiVersion="1.0.1";
            apiPath="/awss/enrollee/guide/category/get";
            apiScheme=Scheme.HTTPS;
            params = new HashMap<>();
            params.put("categoryKey", mModel.categoryKey);
        }

        final String cacheKey=ckOrpkKey;

        ALog.d(TAG, PREFIX_CALL + "fetchAwssInfo params:" + new JSONObject(params).toString());
        // Set before sending and cleared in both callbacks, so readers can tell whether
        // awssInfoList is still pending.
        mModel.fetchingAwssInfoList = true;
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setApiVersion(apiVersion)
                .setScheme(apiScheme)
                .setPath(apiPath)
                .setAuthType("iotAuth")
                .setParams(params);
        IoTRequest request = builder.build();
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, PREFIX_CALL_RESULT + "fetchAwssInfo onFailure");

                // A failed request falls back to the cached list for the same key. Without one,
                // awssInfoList becomes null.
                if (awssInfoCache.containsKey(cacheKey)) {
                    ALog.d(TAG, "use cache awss");
                    mModel.awssInfoList = (List<AwssInfo>) awssInfoCache.get(cacheKey);
                    mModel.fetchingAwssInfoList = false;
                } else {
                    mModel.awssInfoList = null;
                    mModel.fetchingAwssInfoList = false;
                }

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    int code = ioTResponse.getCode();
                    Object data = ioTResponse.getData();
                    String dataStr = "fetchAwssInfo onResponse. code:" + code + " data:" + data + " message:" + ioTResponse.getMessage();

                    // Only code 200 with data counts as success. Any other reply sets awssInfoList
                    // to null, which the cache step then skips.
                    if (code == 200 && data != null) {
                        ALog.d(TAG, PREFIX_CALL_RESULT + dataStr);
                        List<AwssInfo> list = JSONObject.parseArray(data.toString(), AwssInfo.class);
                        // For Zigbee, the fetched list also replaces awssOrderList. For other net
                        // types, only awssInfoList changes, so the order built in onCreate stays.
                        if (NET_TYPE_ZIGBEE.equalsIgnoreCase(mModel.netType) && list != null && list.size() > 0) {
                            mModel.awssInfoList = list;
                            mModel.awssOrderList = list;
                        } else {
                            if (list != null && list.size() > 0) {
                                mModel.awssInfoList = list;
                                ALog.i(TAG, "guide awss");
                                for (int i=0; i<mModel.awssInfoList.size(); i++) {
                                    ALog.i(TAG, "#" + i + "s awss:" + mModel.awssInfoList.get(i));
                                }
                                if (mModel.awssInfoList.size() == 0) {
                                    ALog.e(TAG, "no awss guide");
                                }
                            }
                        }
                        // After a 200 reply with an empty list, awssInfoList keeps its earlier
                        // value, or becomes an empty list if it was null.
                        if (mModel.awssInfoList == null) {
                            mModel.awssInfoList = new ArrayList();
                        }
                    } else {
                        ALog.w(TAG, dataStr);
                        mModel.awssInfoList = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mModel.fetchingAwssInfoList = false;
                // Only non-empty lists are cached, so a later failure never falls back to an empty
                // list.
                if (mModel.awssInfoList != null && mModel.awssInfoList.size() > 0) {
                    awssInfoCache.put(cacheKey, mModel.awssInfoList);
                }
            }
        });
    }


    /**
     * A categoryKey takes priority over netType. For Wi-Fi, the current entry of the strategy
     * order goes through fromAwssinfo, which may return null. Cellular and ethernet bind directly,
     * and Zigbee uses its own presenter. For any other net type mPresenter is not assigned and
     * keeps its previous value. Callers must call start themselves.
     */
    public void initPresenter(){
        String netType = mModel.netType;

        if (!TextUtils.isEmpty(mModel.categoryKey)) {
            mPresenter = new CategoryKeyPresenter(this, null);
        } else {
            if (NET_TYPE_WIFI.equalsIgnoreCase(netType)) {
                AwssInfo currentAwss = mModel.getCurrentAwss();
                mPresenter = fromAwssinfo(currentAwss);
            } else if (NET_TYPE_CELLULAR.equalsIgnoreCase(netType) || NET_TYPE_ETHERNET.equalsIgnoreCase(netType)) {
                mPresenter = new DirectBindPresenter(this);
            } else if (NET_TYPE_ZIGBEE.equalsIgnoreCase(netType)) {
                mPresenter = new ZigbeePresenter(this);
            } else {
                ALog.w(TAG, "un-expected nettype:" + netType);
            }
        }
        ALog.d(TAG, "initPresenter mPresenter:" + mPresenter);
    }

    /**
     * Returns true only when both the GPS and network providers are off; a provider that throws
     * counts as off. In that case a dialog offering the location settings page is shown. false
     * means location is on and nothing was shown.
     */
    public boolean tryEnalbleLocaitonService(){
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled=false;
        try{
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex) {}
        boolean network_enabled=false;
        try{
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex) {}
        boolean result = false;
        if(!gps_enabled && !network_enabled){
            String message = getResources().getString(R.string.component_unopened_location_service_des);
            String title=getResources().getString(R.string.component_unopened_location_service);
            result = true;
            new MxAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.deviceadd_goto_setup_wifi), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton(getResources().getString(R.string.native_device_cancel), new MxAlertDialog.OnClickListener() {
                @Override
                public void onClick(MxAlertDialog dialog) {
                    dialog.dismiss();
                }
            }).create().show();
        }
        return result;
    }

    /**
     * Checks only the Wi-Fi network type. A missing NetworkInfo counts as not connected.
     */
    public boolean wifiConnected(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (info != null && info.isConnected());
    }

    /**
     * Same contract as tryEnalbleLocaitonService: true means Wi-Fi is not connected and a dialog
     * pointing to Wi-Fi settings was shown; false means nothing was shown.
     */
    public boolean tryOpenWifi(){
        boolean result = false;
        if (!wifiConnected() ) {
            String title = getResources().getString(R.string.component_unopen_wifi);
            String message=getResources().getString(R.string.component_unopen_wifi_desc);
            result = true;
            new MxAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.deviceadd_goto_setup_wifi), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                            startActivity(wifiSettingsIntent);
                        }
                    }).setNegativeButton(getResources().getString(R.string.native_device_cancel), new MxAlertDialog.OnClickListener() {
                @Override
                public void onClick(MxAlertDialog dialog) {
                    dialog.dismiss();
                }
            }).create().show();
        }
        return result;
    }

    /**
     * Returns true when coarse location is not granted and a request has been sent. The answer
     * arrives in onRequestPermissionsResult, and false means the permission is already held.
     */
    public boolean tryRequestLocationPermission(){
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ALog.d(TAG, PREFIX_CALL_RESULT + "onRequestPermissionsResult");
        // An empty grantResults array counts as denied, as does a first result that is not
        // granted. The dialog then offers the app's permission page.
        if (REQUEST_LOCATION_PERMISSION == requestCode
                && (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {


            String title=getResources().getString(R.string.deviceadd_location_permission_deny_title);
            String message = getResources().getString(R.string.component_unopened_location_service_des);



            new MxAlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.deviceadd_goto_setup_wifi), new MxAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(MxAlertDialog dialog) {
                            dialog.dismiss();
                            PermissionPageUtils permissionPageUtils = new PermissionPageUtils(ProvisionActivity.this);
                            permissionPageUtils.jumpPermissionPage();
                        }
                    }).setNegativeButton(getResources().getString(R.string.native_device_cancel), new MxAlertDialog.OnClickListener() {
                @Override
                public void onClick(MxAlertDialog dialog) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }


    /**
     * Shortcut that always puts the fragment on the back stack.
     */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, true);
    }

    /**
     * When clear is true, the entry is named after the fragment's simple class name.
     * onBackPressed, tryStopProvision, canBackFromZeroConfig and popBackStackImmediateToEntryWith
     * all match on that name. When clear is false, the fragment replaces the container without an
     * entry, so back cannot return to it. commitAllowingStateLoss lets this run after state is
     * saved, and any exception or error is only printed.
     */
    public void addFragment(Fragment fragment, boolean clear){
        ALog.d(TAG, "addFragment fragment:" + fragment);

        if (fragment instanceof ProgressFragment) {
            mZeroDialogShowCount = 0;
        }
        try{
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(mFragContainerId, fragment);

            if (clear) {
                ft.addToBackStack("" + fragment.getClass().getSimpleName());
            }

            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the container id to other classes that place fragments.
     */
    public int FragContainerId() {
        return mFragContainerId;
    }

    /**
     * Turns a code string into a message and logs it. The string is split at its first "+", and
     * the code and subcode choose a string resource. For example, "101601+60102" gives code 101601
     * and subcode 60102, which selects deviceadd_error_wifi_is_off_noretry. Codes 101610, 101606
     * and ERROR_BIND_API keep the caller's message. errorCodeInfo must not be null.
     */
    public void addFailFragment(String errorCodeInfo, String errorMsg) {
        if (NET_TYPE_WIFI.equalsIgnoreCase(mModel.netType)
                && mModel.hasMoreAwss2Try()) {
            boolean isZeroConfig = mPresenter instanceof WifiPresenter.ZeroConfigPresenter;
        }
        String code = "";
        String subcode = "";
        // "999103+2064" splits into code "999103" and subcode "2064". Without a "+", the whole
        // string is the code and subcode stays "".
        if (errorCodeInfo.contains("+")) {
            code = errorCodeInfo.substring(0, errorCodeInfo.indexOf("+"));
            subcode = errorCodeInfo.substring(errorCodeInfo.indexOf("+") + 1, errorCodeInfo.length());
        } else {
            code = errorCodeInfo;
        }
        if ("101600".equalsIgnoreCase(code) || "101603".equalsIgnoreCase(code) || "101604".equalsIgnoreCase(code)) {
            errorMsg = getString(R.string.deviceadd_error_retry_noretry);
        } else if ("101601".equalsIgnoreCase(code)) {
            errorMsg = getString(R.string.deviceadd_error_retry_noretry);
            if ("60101".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_support_2_4_G_only);
            } else if ("60102".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_wifi_is_off_noretry );
            } else if ("60103".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_gprs_not_ready);
            } else if ("60104".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_phone_ap_is_off_noretry );
            }
        } else if ("101607".equalsIgnoreCase(code) || "101617".equalsIgnoreCase(code)) {
            errorMsg = getString(R.string.deviceadd_error_provision_timeout_noretry);
            if ("61701".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_no_device_ap_found_noretry);
            } else if ("61702".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_no_bt_device_fund_noretry);
            } else if ("61703".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_bt_device_connect_fail_noretry);
            } else if ("61704".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_bt_device_get_device_info_fail_noretry);
            } else if ("61705".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_no_device_connect_to_phone_ap_noretry);
            }
        } else if ("101609".equalsIgnoreCase(code)) {
            errorMsg = getString(R.string.deviceadd_error_net_request_fail_noretry);
        } else if ("101610".equalsIgnoreCase(code) || "101606".equalsIgnoreCase(code)) {

        } else if ("101616".equalsIgnoreCase(code)) {
            if ("61601".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_bt_connection_fail_or_disconnected_noretry);
            } else if ("61602".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_wifi_unstable_noretry);
            } else if ("61605".equalsIgnoreCase(subcode)) {
                errorMsg = getString(R.string.deviceadd_error_bt_get_device_info_fail_noretry);
            }
        } else if (code.equalsIgnoreCase(ERROR_APP_TIMEOUT)) {
            errorMsg = getString(R.string.deviceadd_error_provision_timeout_noretry);
        } else if (code.equalsIgnoreCase(ERROR_TOKEN_NOT_FOUND)) {
            errorMsg = getString(R.string.deviceadd_error_system_fail );
        } else if (code.equalsIgnoreCase(ERROR_BIND_API)) {

        } else {
            // Any code not listed above gets the system failure message and also clears the mesh
            // GATT connection.
            errorMsg = getString(R.string.deviceadd_error_system_fail);
            MeshHelper.INSTANCE.clearGatt();

        }

        String msg = "errorCodeMsgFrom code:" + code + " subcode:" + subcode + " mErrorMsg:";
        if (code.startsWith("101") && TextUtils.isEmpty(errorCodeInfo)){
            errorMsg = getString(R.string.deviceadd_error_retry_noretry);
        }

        msg = msg + errorMsg;

        ALog.d(TAG, msg);
    }

    @Override
    public void onBackPressed() {

        // Acts on the top entry. With ProgressFragment on top, a confirm dialog appears; on OK the
        // presenter gets onBackPressed, then stopProvision, then the entry is popped. Any other
        // top entry is popped when more than one entry exists. A single entry or an empty stack
        // finishes the activity. For example, [InputSsidPasswordFragment, ProgressFragment] shows
        // the dialog, and [InputSsidPasswordFragment] finishes.
        ALog.d(TAG, "onBackPressed");
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            //正在配网当中，点击返回提示是否放弃
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            if (ProgressFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())) {

                new MxAlertDialog.Builder(this)
                        .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
                        .setMessage(getString(R.string.whether_confirm))
                        .setNegativeButton(getString(R.string.component_cancel), dialog -> dialog.dismiss())
                        .setPositiveButton(getString(R.string.component_ok), dialog -> {
                            dialog.dismiss();
                            if (null!=mPresenter){
                                mPresenter.onBackPressed();
                            }
                            if (mPresenter != null) {
                                mPresenter.stopProvision();
                            }
                            fm.popBackStack();
                        }).create().show();
            } else {
                if (count > 1) {
                    if (null!=mPresenter){
                        mPresenter.onBackPressed();
                    }
                    fm.popBackStack();
                }else{
                    finish();
                }

            }
        }else{
            finish();
        }
    }

    /**
     * Returns true only when the batch fragment is on top, after showing a confirm dialog. On
     * confirm, the last fragment in the manager gets onBack if it is that batch fragment and still
     * added. This check uses a case-sensitive name match, unlike onBackPressed.
     */
    private boolean batchDoingBack() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            //批量配网当中，点击返回提示是否放弃
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            if (BatchNetWorkAddDeviceFragment.class.getSimpleName().equals(entry.getName())) {
                String message = getResources().getString(R.string.whether_confirm);
                MxAlertDialog mxAlertDialog = new MxAlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.scene_create_scene_back_back), new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                                if (fm.getFragments()!=null && fm.getFragments().size()>0){
                                    Fragment fragment = fm.getFragments().get(fm.getFragments().size() - 1);
                                    if (fragment instanceof BatchNetWorkAddDeviceFragment) {
                                        BatchNetWorkAddDeviceFragment listener = (BatchNetWorkAddDeviceFragment) fragment;
                                        if (listener.isAdded()){
                                            listener.onBack();
                                        }
                                    }
                                }
                            }
                        }).setCancelable(true).setCanceledOnTouchOutside(true)
                        .setNegativeButton(getResources().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(MxAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).create();
                mxAlertDialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                mxAlertDialog.getMessageView().getPaint().setFakeBoldText(true);
                mxAlertDialog.show();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true once per progress screen, when zero-config provisioning is on top. It shows a
     * notice and counts it. The caller should then keep the screen. A second back on the same
     * screen returns false.
     */
    boolean canBackFromZeroConfig() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            if (mZeroDialogShowCount < 1) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
                if (ProgressFragment.class.getSimpleName().equals(entry.getName())) {
                    if (mPresenter instanceof WifiPresenter.ZeroConfigPresenter) {
                        String message = getResources().getString(R.string.component_distribution_desc);
                        new MxAlertDialog.Builder(this)
                                .setMessage(message)
                                .setPositiveButton(getResources().getString(R.string.native_device_comfirm), new MxAlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(MxAlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        mZeroDialogShowCount++;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The sticky post keeps the refresh event for subscribers that register later, before routing
     * home and closing.
     */
    private void batchAddDeviceComp() {
        ILog.d(TAG, "batchAddDeviceComp");
        RefreshMyDeviceEvent refreshMyDeviceEvent = new RefreshMyDeviceEvent();
        EventBus.getDefault().postSticky(refreshMyDeviceEvent);
        GuideUtil.routerToHomeFinnally(this);
        finish();
    }

    /**
     * Returns true whenever the stack is not empty. If no InputSsidPasswordFragment entry exists,
     * the pop loop empties the whole stack.
     */
    boolean jump2InputPassword() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());
            return true;
        }
        return false;
    }

    /**
     * Stops the presenter for a ProgressFragment entry, unless the presenter is the QR code one,
     * and for a QrCodeFragment or GuideHotSpotFragment entry. Any other top entry is left running.
     */
    void tryStopProvision() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);

            if (ProgressFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())) {
                if (!(mPresenter instanceof WifiPresenter.QrcodePresenter)) {
                    if (mPresenter != null ) {
                        mPresenter.stopProvision();
                    }
                }
            } else if (QrCodeFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())) {
                if (mPresenter != null ) {
                    mPresenter.stopProvision();
                }
            } else if (GuideHotSpotFragment.class.getSimpleName().equalsIgnoreCase(entry.getName())) {
                if (mPresenter != null) {
                    mPresenter.stopProvision();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ALog.d(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
    }

    /**
     * Pops entries immediately until the top entry's name equals entryName. That entry itself
     * stays. Every entry needs a name, as addFragment gives, because the name is compared
     * directly.
     */
    public void popBackStackImmediateToEntryWith(String entryName){
        int size = getSupportFragmentManager().getBackStackEntryCount();
        while (size>0 ) {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
                if (entry != null) {
                    if (entry.getName().equals(entryName)) {
                        break;
                    }
                    ALog.d(TAG, "popBackStackImmediateToEntryWith entry:" + entry + " entryName:" + entryName);
                    getSupportFragmentManager().popBackStackImmediate();
                } else {
                    break;
                }
            }
            // Re-read after each pop, so the loop ends once the stack is empty.
            size = fm.getBackStackEntryCount();
        }

    }

    /**
     * Needs a presenter to be set.
     */
    public void onRetry() {
        mPresenter.onRetry();
    }

    /**
     * Passes the entered Wi-Fi credentials and extra info to the current presenter, which must be
     * set.
     */
    void onSsidPasswordReady(String ssid, String password, String extraInfo) {
        ALog.d(TAG, "onSsidPasswordReady");
        mPresenter.onSsidPasswordReady(ssid, password,extraInfo);
    }

    /**
     * Resetting the counter lets the zero-config notice appear again for the next attempt.
     */
    public void onTryAnotherMethod() {
        ALog.d(TAG, "onTryAnotherMethod");

        if (null!=mPresenter){
            mPresenter.onTryAnotherMethod();
        }

        mZeroDialogShowCount = 0;
    }

    /**
     * Moves to the next strategy by advancing the model's index and rebuilding the presenter. It
     * does not call start on the new presenter. If no presenter results, provisioning ends as
     * failed.
     */
    public void tryUseNextPresenter() {
        ALog.d(TAG, "tryUseNextPresenter");

        SimpleModel model = this.mModel;

        model.awssOrderListIndex++;
        initPresenter();

        if (mPresenter==null){
            ALog.w(TAG,"no more awss to retry");
            finishFailed();
        }

    }


    /**
     * Needs a presenter to be set.
     */
    public void onShowHelp() {
        ALog.d(TAG, "onShowHelp");
        mPresenter.onShowHelp();
    }

    public void onGuideOk(String sn) {
        ALog.d(TAG, "onGuideOk");
        mPresenter.onGuideOk(sn);
    }

    /**
     * Sends the guide request again, without the net type check that onCreate applies first.
     */
    public void onRetryFetchAwssList() {
        fetchAwssInfo();
    }

    /**
     * Unlike the neighbouring delegates, this checks for a missing presenter.
     */
    public void onGuideHotSpotOk() {
        ALog.d(TAG, "onGuideHotSpotOk");
        if (mPresenter != null) {
            mPresenter.onGuideHotSpotOk();
        }
    }

    /**
     * Needs a presenter to be set.
     */
    public void onQrcodeNextStep() {
        ALog.d(TAG, "onQrcodeNextStep");
        mPresenter.onQrcodeNextStep();
    }

    /**
     * Unlike tryStopProvision, this calls the presenter whatever fragment is on top, so a
     * presenter must be set.
     */
    public void stopProvision() {
        ALog.d(TAG, "stopProvision");
        mPresenter.stopProvision();
    }


    /**
     * Checks in order: addDeviceFrom ZERO_DEVICE first, then qrcode, device ap, smart config
     * (case-sensitive), phone ap, and finally ble config or mModel.btConfig(). Otherwise it
     * returns null. For example, strategy "Smart Config" matches nothing, so the result is null
     * unless btConfig() is true. awss must be non-null unless addDeviceFrom is ZERO_DEVICE.
     */
    public WifiPresenter fromAwssinfo(AwssInfo awss) {
        WifiPresenter p = null;


        if (ADD_DEVICE_FROM_ZERO.equalsIgnoreCase(mModel.addDeviceFrom)) {
            p = new WifiPresenter.ZeroConfigPresenter(this, awss);
        } else if (STRATEGE_QRCODE.equalsIgnoreCase(awss.strategy)) {
            p = new WifiPresenter.QrcodePresenter(this, awss);
        } else if ((STRATEGE_DEVICE_AP.equalsIgnoreCase(awss.strategy))) {
            p = new WifiPresenter(this, awss);
        }else if (STRATEGE_SMART_CONFIG.equals(awss.strategy)){
            p = new WifiPresenter(this, awss);
        }else if ((STRATEGE_PHONE_AP.equalsIgnoreCase(awss.strategy))){
            p = new WifiPresenter.PhoneAppPresenter(this, awss);
        } else if (STRATEGE_BT_CONFIG.equalsIgnoreCase(awss.strategy) || mModel.btConfig()) {
            WifiPresenter.BtConfigPresenter btConfigPresenter = new WifiPresenter.BtConfigPresenter(this, awss);
            p = btConfigPresenter;
        }

        String extra = "fromAwssinfo p:" + p + " awss:" + awss;
        if (p == null) {
            ALog.d(TAG, extra);

        } else {
            ALog.d(TAG, extra);
        }


        return p;
    }

    @Override
    protected void onDestroy() {
        // Only Wi-Fi presenters are destroyed and stopped here, destroy first; other presenter
        // types are not touched.
        if (mPresenter != null && mPresenter instanceof WifiPresenter) {
            WifiPresenter wifiPresenter = (WifiPresenter) mPresenter;
            wifiPresenter.destroy();
            wifiPresenter.stopProvision();
        }
        super.onDestroy();
    }

    /**
     * Plain finish posts no result event, unlike finishFailed and finishSuccess.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Posts the failure event before closing, with no toast. It is also used when no presenter can
     * be built.
     */
    public void finishFailed(){
        EventBus.getDefault().post(new ProvisionResultEvent(PROVISON_RESULT_FAILED));
        ALog.w(TAG, "<--+ result:" +PROVISON_RESULT_FAILED);
        super.finish();

    }

    /**
     * Posts the success event and shows a success toast before closing.
     */
    public void finishSuccess(){
        EventBus.getDefault().post(new ProvisionResultEvent(PROVISON_RESULT_SUCCESS));
        ALog.d(TAG, "<--+ result:" +PROVISON_RESULT_SUCCESS);
        ToastUtils.INSTANCE.showSingleToast(R.string.add_device_success);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a Wi-Fi presenter has isGoSettingWiFi set, each resume calls its
        // onWIFISettingResult.
        if (mPresenter != null && mPresenter instanceof WifiPresenter) {
            WifiPresenter wifiPresenter = (WifiPresenter) mPresenter;
            if (wifiPresenter.isGoSettingWiFi) {
                wifiPresenter.onWIFISettingResult();
            }
        }

    }

    /**
     * Asks whether to add more than one device. OK opens the batch fragment on the back stack, but
     * only when the presenter is a WifiPresenter. Cancel calls bindDeviceEnd on any presenter that
     * is set.
     */
    public void showFondDeviceDialog() {


        MxAlertDialog fondDeviceDialog = new MxAlertDialog.Builder(ProvisionActivity.this)
                .setMessage(getString(R.string.indicates_whether_multiple))
                .setTitle("")
                .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.component_ok), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog dialog) {
                        dialog.dismiss();
                        if (null!=mPresenter && mPresenter instanceof WifiPresenter) {
                            BatchNetWorkAddDeviceFragment batchNetWorkAddDeviceFragment = new BatchNetWorkAddDeviceFragment();
                            addFragment(batchNetWorkAddDeviceFragment);
                        }

                    }
                }).setNegativeButton(AApplication.getInstance().getResources().getString(R.string.component_cancel), new MxAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(MxAlertDialog mxAlertDialog) {
                        mxAlertDialog.dismiss();
                        if (null!=mPresenter) {
                            mPresenter.bindDeviceEnd();
                        }
                    }
                }).create();
        // The message is drawn in bold at 16dip, the same style as the batch exit dialog.
        fondDeviceDialog.getMessageView().getPaint().setFakeBoldText(true);
        fondDeviceDialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        fondDeviceDialog.show();

    }

}
