/*
 * Routes a tapped add-device entry to its next screen by network type. Depending on the type, it
 * shows a "not supported" toast, opens the scan page, opens the device search page, looks up the
 * Zigbee gateway list, or looks up product info and then opens the provisioning plugin. Views,
 * adapters and activities arrive as WeakReferences and are null-checked before every use, so a
 * destroyed screen just skips its UI steps. Each successful product lookup is cached in
 * ProductInfoModel under its product key before navigation, and a user-track event tagged with the
 * entrance type is sent. The static helpers at the bottom build the Bundles that the routed pages
 * read.
 */
package com.belderix.bta.module.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.component.find.DeviceFindBusiness;
import com.belderix.bta.component.find.ScanQRCodeCallBack;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.data.find.ProductInfoModel;
import com.belderix.bta.module.NetBusiness;
import com.belderix.bta.module.base.DeviceBaseView;
import com.belderix.bta.module.find.adapter.DeviceFindAdapter;
import com.belderix.bta.module.find.presenter.DeviceFindPresenterImpl;
import com.belderix.bta.module.zigbee.data.ZigbeeData;
import com.belderix.bta.module.zigbee.data.ZigbeeDataCallBack;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.ut.ProportionLinkUserTrack;
import com.belderix.bta.utils.PluginUnitUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceFindUtil {


    /**
     * Request code for the scan page opened with toUrlForResult; the calling Activity sees it
     * again in its result callback.
     */
    public static final int REQUEST_CODE = 1111;
    public static final int REQUEST_CODE_SCAN_MESH = 3333;

    /**
     * Request code passed whenever the provisioning plugin is opened with PATH_PROVISION; the
     * PATH_PROVISION_MESH launch passes none.
     */
    public static final int REQUEST_DISTRIBUTION = 2222;

    /**
     * Bundle key for the gateway count taken from the "total" field of the Zigbee list response.
     */
    public static final String KEY_ZIB_LIST_TOTAL = "KEY_ZIB_LIST_TOTAL";
    public static final String KEY_ZIGBEE_DATA = "zigBeeList";

    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_PRODUCT_KEY = "productKey";
    public static final String KEY_UT_JUMP_TYPE = "UTjumpType";


    /**
     * Integer net-type codes compared against DeviceFindData.getNetType() and DeviceData.netType;
     * the values are not in order, so always compare by constant.
     */
    public static final int NET_WIFI = 3;
    public static final int NET_GPRS = 6;
    public static final int NET_ZIGBEE = 4;
    public static final int NET_LORA = 0;
    public static final int NET_OTHER = 8;

    public static final int NET_BT = 5;

    public static final int NET_ETHERNET = 7;

    /**
     * String net types matched case-insensitively against DistributionData.getNetType();
     * NET_TYPE_ZIGBEE is also written into Zigbee bundles and onto models.
     */
    public static final String NET_TYPE_CELLULAR = "NET_CELLULAR";
    public static final String NET_TYPE_ZIGBEE = "NET_ZIGBEE";
    public static final String NET_TYPE_WIFI = "NET_WIFI";
    public static final String NET_TYPE_LORA = "NET_LORA";
    public static final String NET_TYPE_OTHER = "NET_OTHER";
    public static final String NET_TYPE_BT = "NET_BT";
    public static final String NET_TYPE_ETHERNET = "NET_ETHERNET";

    public static final String PATH_PROVISION = "page/provision";
    public static final String PATH_PROVISION_MESH = "page/provision/belderix/mesh";
    public static final String PATH_SCAN = "page/scan";

    private static final String TAG = "DeviceFindUtil";



    /**
     * Flag set to true in every provisioning bundle built here, whether it is keyed by product or
     * by category.
     */
    public static final String HAS_LOAD = "hasLoad";

    private static final String KEY_IOTID = "iotId";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID = "id";
    private static final String KEY_ADD_DEVICE_FROM = "addDeviceFrom";

    private static final String KEY_CATEGORY_KEY = "categoryKey";


    private static final String KEY_GROUP_ID = "groupid";
    /**
     * Put as a String (NET_TYPE_ZIGBEE) by zigBeeObject but as an int code by
     * routeDeviceSearchObject, so each page must read it with the matching type.
     */
    private static final String KEY_NET_TYPE = "netType";






    /**
     * 设备发现列表点击
     *
     * @param view
     * @param adapter
     * @param activity
     * @param devicePresenter
     * @param item
     */
    public static void onDeviceFindItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<DeviceFindAdapter> adapter, final WeakReference<Activity> activity, final DeviceFindPresenterImpl devicePresenter,
                                             DeviceFindData item) {
        // A null item does nothing at all, so no loading indicator is touched.
        if (item != null) {
            final int netType = item.getNetType();
            ALog.d(TAG, "-->+onDeviceFindItemClick--->netType:[" + netType + "]-->" + DeviceData.getNetTypeString(netType));
            ALog.d(TAG, "-->+onDeviceFindItemClick--->data:" + GsonUtils.toJson(item));
            // A netType of -1 returns without any feedback to the user.
            if (netType == -1) {
                return;
            } else if (netType == NET_LORA) {
                if (view != null && view.get() != null) {
                    view.get().showToast(R.string.component_not_support_type);
                }
            } else if (netType == NET_GPRS) {
                if (activity != null && activity.get() != null) {
                    Router.getInstance().toUrlForResult(activity.get(), PATH_SCAN, REQUEST_CODE);
                }
            } else if (netType == NET_BT || netType == NET_ETHERNET) {
                // Both NET_BT and NET_ETHERNET hand the item to the presenter for binding; only
                // NET_BT also stops the ongoing scan. devicePresenter must be non-null on this
                // path.
                devicePresenter.setOnDeviceBind(item);
                if (item.getNetType() == NET_BT) {
                    if (activity != null && activity.get() != null) {
                        devicePresenter.onStopBtDeviceScan(activity.get());
                    }


                }
            } else if (netType == NET_ZIGBEE || netType == NET_OTHER) {
                if (activity != null && activity.get() != null) {
                    // NET_ZIGBEE and NET_OTHER both go through the gateway list, with entrance
                    // type "1", the same value this list uses for tracking below.
                    getZigbeeList(view, activity, item, "1");
                }
            } else {
                if (item instanceof DeviceFindData) {
                    final DeviceFindData mData = item;
                    // Looks the product up by key and device name; the outcome arrives through one
                    // of the two callbacks.
                    DeviceFindBusiness.onScanProductInfo(mData.getProductKey(), mData.getDeviceName(), new ScanQRCodeCallBack() {
                        @Override
                        public void onScanQRCodeFilterSuccess(DistributionData model) {
                            // Overwrites the lookup result's identity fields with those of the
                            // tapped entry, so the cached model describes this particular device
                            // rather than just its product.
                            model.id = mData.getId();
                            model.iotId = mData.getIotId();
                            model.addDeviceFrom = mData.addDeviceFrom;
                            model.type = mData.getType();
                            model.token = mData.getToken();
                            model.deviceName = mData.getDeviceName();
                            model.productName = mData.getProductName();
                            model.productId = mData.getProductId();


                            // Cached before the activity check, so the cache is updated even when
                            // the screen is already gone.
                            ProductInfoModel.getInstance().addProductInfo(model.getProductKey(), model);
                            if (activity == null || activity.get() == null) {
                                return;
                            }

                            new ProportionLinkUserTrack.Builder().pk(mData.getProductKey()).entranceType("1").build().sendUT();


                            // The provisioning page receives only the product key plus HAS_LOAD;
                            // the other fields live only in the ProductInfoModel entry stored
                            // above under that key.
                            PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(model.getProductKey()));

                        }

                        @Override
                        public void onScanQRCodeFilterFail(String msg) {
                            if (adapter != null && adapter.get() != null && adapter.get() instanceof DeviceFindAdapter) {
                                // Tells the list adapter that binding failed.
                                adapter.get().bindFailed();
                            }
                            if (view != null && view.get() != null) {
                                // A null or empty message falls back to the generic "cannot
                                // identify" string resource.
                                view.get().showToast(TextUtils.isEmpty(msg) ? AApplication.getInstance().getResources().getString(R.string.deviceadd_qrcode_fail_identify) : msg);
                            }
                        }
                    });
                }
            }


        }
    }

    /**
     * 扫描绑定设备点击
     *
     * @param view
     * @param activity
     * @param item     distributionData
     */
    public static void onDeviceFindScanItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity,
                                                 final DistributionData item) {

        if (item != null) {

            // Cached before dispatching on net type, so every branch, including the unsupported
            // one, stores the item.
            ProductInfoModel.getInstance().addProductInfo(item.getProductKey(), item);

            // getNetType() must be non-null here; each branch calls equalsIgnoreCase on it.
            String netType = item.getNetType();
            ALog.d(TAG, "-->+onDeviceFindScanItemClick--->netType: " + netType);
            ALog.d(TAG, "-->+onDeviceFindScanItemClick--->data:" + GsonUtils.toJson(item));
            // Each branch that ends here hides the loading indicator itself. The Zigbee branch
            // instead leaves hiding to getZigbeeList and onItemClick.
            if (netType.equalsIgnoreCase(NET_TYPE_BT) || netType.equalsIgnoreCase(NET_TYPE_ETHERNET)) {
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                }
                if (activity != null && activity.get() != null) {
                    // routeDeviceSearchObject turns this string net type into its int code through
                    // DeviceData.getNetTypeInt.
                    Router.getInstance().toUrl(activity.get(), "page/deviceSearch", routeDeviceSearchObject(item));
                }
            } else if (netType.equalsIgnoreCase(NET_TYPE_ZIGBEE) || netType.equalsIgnoreCase(NET_TYPE_OTHER)) {
                // Entrance type "0" marks this scanned-entry path, matching the tracking value
                // used in the Wi-Fi/cellular branch.
                getZigbeeList(view, activity, item, "0");
            } else if (netType.equalsIgnoreCase(NET_TYPE_WIFI) || netType.equalsIgnoreCase(NET_TYPE_CELLULAR)) {
                //跳转到配网页面
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                }
                if (activity != null && activity.get() != null) {
                    new ProportionLinkUserTrack.Builder().pk(item.getProductKey()).entranceType("0").build().sendUT();

                    PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(item.getProductKey()));
                }
            } else {
                // Any net-type string not matched above ends up here.
                if (view != null && view.get() != null) {
                    view.get().hideLoading();
                    view.get().showToast(R.string.component_not_support_type);
                }
            }

        } else {
            // A null item still clears the loading indicator.
            if (view != null && view.get() != null) {
                view.get().hideLoading();
            }
        }
    }

    /**
     * 设备列表点击
     *
     * @param view
     * @param activity
     * @param item     deviceData
     * @param jumpType
     */
    public static void onDeviceDataItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity,
                                             final DeviceData item, final String jumpType) {
        if (item != null) {
            // There is no -1 check here: -1, like any unmatched code, falls into the final
            // product-lookup branch.
            final int netType = item.netType;
            Log.e(TAG, "-->+onDeviceDataItemClick--->netType:[" + netType + "]-->" + DeviceData.getNetTypeString(netType));
            Log.e(TAG, "-->+onDeviceDataItemClick--->data:" + GsonUtils.toJson(item));

            if (netType == NET_LORA) {
                if (view != null && view.get() != null) {
                    view.get().showToast(R.string.component_not_support_type);
                }
            } else if (netType == NET_GPRS) {
                if (activity != null && activity.get() != null) {
                    Router.getInstance().toUrlForResult(activity.get(), PATH_SCAN, REQUEST_CODE);
                }

            } else if (netType == NET_BT || netType == NET_ETHERNET) {
                if (activity != null && activity.get() != null) {
                    Router.getInstance().toUrl(activity.get(), "page/deviceSearch", routeDeviceSearchObject(item));
                }
            } else if (netType == NET_ZIGBEE) {
                getZigbeeList(view, activity, item, jumpType);
            } else {
                new DeviceFindUtil();
                if (view != null && view.get() != null) {
                    ALog.d(TAG, "SHOW");
                    // Loading is shown before the lookup and hidden in whichever callback runs.
                    view.get().showLoading();
                }

                // The lookup here uses only the product key, with an empty device name.
                DeviceFindBusiness.onScanProductInfo(item.productKey, "", new ScanQRCodeCallBack() {
                    @Override
                    public void onScanQRCodeFilterSuccess(final DistributionData distributionData) {

                        // Both callbacks post to the UI thread, so the view and navigation calls
                        // run on the main thread whichever thread the lookup answers on.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null) {
                                    ALog.d(TAG, "hideLoading");
                                    view.get().hideLoading();
                                }

                                ProductInfoModel.getInstance().addProductInfo(distributionData.getProductKey(), distributionData);
                                if (activity == null || activity.get() == null) {
                                    return;
                                }
                                // The caller's jumpType becomes the tracking entrance type.
                                new ProportionLinkUserTrack.Builder().pk(distributionData.getProductKey()).entranceType(jumpType).build().sendUT();
                                Bundle bundle;
                                // NET_OTHER opens the mesh provisioning page without a request
                                // code. Its bundle carries item.productKey and item.image as
                                // "icon"; other types use the looked-up product key.
                                if (netType == NET_OTHER) {
                                    bundle = provisionObject(item.productKey);
                                    bundle.putString("icon", item.image);
                                    PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION_MESH, bundle);
                                } else {
                                    PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(distributionData.getProductKey()));
                                }

                            }
                        });

                    }

                    @Override
                    public void onScanQRCodeFilterFail(final String msg) {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null) {
                                    view.get().hideLoading();
                                    // Same empty-message fallback as the other lookup failures.
                                    view.get().showToast(TextUtils.isEmpty(msg) ? AApplication.getInstance().getResources().getString(R.string.deviceadd_qrcode_fail_identify) : msg);
                                }
                            }
                        });

                    }
                });
            }
        }
    }


    /**
     * object may be a DeviceFindData, DeviceData or DistributionData; its type decides which
     * fields zigBeeObject copies. jumpType is forwarded to tracking and to the bundle.
     */
    public static void getZigbeeList(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity, final Object object, final String jumpType) {
        if (view != null && view.get() != null) {
            view.get().showLoading();
        }

        NetBusiness.getZigbeeList(1, 50, new ZigbeeDataCallBack() {
            @Override
            public void onSuccess(final Object data) {
                // A null response hides loading and stops, without any toast.
                if (data == null) {
                    if (view != null && view.get() != null) {
                        view.get().hideLoading();
                    }
                    return;
                }
                // The response's string form is parsed as JSON with a "data" array of gateways and
                // an integer "total".
                JSONObject json = JSONObject.parseObject(data.toString());


                // A missing "data" field yields a null list, which the steps below treat as empty.
                List<ZigbeeData> zigbeeData = json.get("data") == null ? null : JSONObject.parseArray(json.get("data").toString(), ZigbeeData.class);

                // getInteger returns an Integer that is unboxed here, so the response must contain
                // "total".
                int zibListTotal = json.getInteger("total");


                List<ZigbeeData> dataList = new ArrayList<>();
                // Copying into a fresh ArrayList gives a non-null list that zigBeeObject can cast
                // to Serializable.
                if (zigbeeData != null && zigbeeData.size() > 0) {
                    dataList.addAll(zigbeeData);
                }


                // a single gateway goes straight to provisioning, otherwise the gateway list is shown
                if (dataList.size() == 1) {
                    // The bundle is built only to read back the product key and device name. For a
                    // DistributionData source no device name is put, so deviceName is null.
                    Bundle bundle = zigBeeObject(object, dataList, jumpType, zibListTotal);
                    String productKey = bundle.getString(KEY_PRODUCT_KEY);
                    String deviceName = bundle.getString(KEY_DEVICE_NAME);
                    String iotId = dataList.get(0).iotId;
                    // Passes isEvent false because loading is already showing from above;
                    // onItemClick's callbacks hide it. The size passed is 1.
                    onItemClick(view, activity, false, 1, productKey, deviceName, iotId, jumpType);
                } else {
                    // Zero gateways also take this branch, so an empty list still opens the
                    // gateway page.
                    if (view != null && view.get() != null) {
                        ALog.d(TAG, "hideLoading");
                        view.get().hideLoading();
                    }
                    if (activity != null && activity.get() != null) {

                        Router.getInstance().toUrl(activity.get(), "page/zigbee", zigBeeObject(object, dataList, jumpType, zibListTotal));
                    }
                }

            }

            @Override
            public void onFailed(final String msg) {
                // On failure the raw message is shown, with no fallback string.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().hideLoading();
                            view.get().showToast(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * isEvent decides whether loading is shown here; a caller that already shows it passes false.
     * zigbeeSize ends up in the model's zigbeeGetWaySize.
     */
    public static void onItemClick(final WeakReference<DeviceBaseView> view, final WeakReference<Activity> activity, boolean isEvent, final int zigbeeSize, String productKey, String deviceName, final String iotId, final String jumpType) {

        if (isEvent && view != null && view.get() != null) {
            view.get().showLoading();
        }
        DeviceFindBusiness.onScanProductInfo(productKey, deviceName, new ScanQRCodeCallBack() {
            @Override
            public void onScanQRCodeFilterSuccess(final DistributionData model) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().hideLoading();
                        }
                        // Forces the Zigbee net type and attaches the chosen gateway's iotId
                        // before caching, so provisioning sees this gateway.
                        model.setNetType(NET_TYPE_ZIGBEE);
                        model.zigbeeGetWaySize = zigbeeSize;
                        model.iotId = iotId;
                        // Cached before the activity check, as in the other lookup callbacks.
                        ProductInfoModel.getInstance().addProductInfo(model.getProductKey(), model);
                        if (activity == null || activity.get() == null) {
                            return;
                        }
                        new ProportionLinkUserTrack.Builder().pk(model.getProductKey()).entranceType(jumpType).build().sendUT();

                        PluginUnitUtils.OpenPluginUnit(activity.get(), PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObject(model.getProductKey()));

                    }
                });

            }

            @Override
            public void onScanQRCodeFilterFail(final String msg) {

                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null) {
                            view.get().hideLoading();
                            view.get().showToast(TextUtils.isEmpty(msg) ? AApplication.getInstance().getResources().getString(R.string.deviceadd_qrcode_fail_identify) : msg);
                        }
                    }
                });
            }
        });

    }

    public static void onOverseasDistributionGuideClick(Activity activity, String categoryKey) {
        // Opens provisioning by category key instead of product key; no ProductInfoModel entry is
        // stored on this path.
        PluginUnitUtils.OpenPluginUnit(activity, PATH_PROVISION, REQUEST_DISTRIBUTION, provisionObjectWithCategoryKey(categoryKey));
    }


    /**
     * Builds the gateway-page bundle. All three source types put product key, net type, jumpType,
     * total and list; only DistributionData omits the device name. Any other type returns an empty
     * bundle.
     */
    public static Bundle zigBeeObject(Object object, List<ZigbeeData> zigbeeData, String jumpType, int total) {
        Bundle bundle = new Bundle();
        if (object instanceof DeviceFindData) {
            DeviceFindData data = (DeviceFindData) object;
            bundle.putString(KEY_PRODUCT_KEY, data.getProductKey());
            bundle.putString(KEY_DEVICE_NAME, data.getDeviceName());
            bundle.putString(KEY_NET_TYPE, NET_TYPE_ZIGBEE);//zigbee
            bundle.putString(KEY_UT_JUMP_TYPE, jumpType);
            bundle.putInt(KEY_ZIB_LIST_TOTAL, total);
            // The cast needs a Serializable list; getZigbeeList always passes an ArrayList, but a
            // non-serializable List would throw ClassCastException.
            bundle.putSerializable(KEY_ZIGBEE_DATA, (Serializable) zigbeeData);

        } else if (object instanceof DeviceData) {

            DeviceData data = (DeviceData) object;
            bundle.putString(KEY_PRODUCT_KEY, data.productKey);
            bundle.putString(KEY_DEVICE_NAME, data.name);
            bundle.putString(KEY_NET_TYPE, NET_TYPE_ZIGBEE);//zigbee
            bundle.putString(KEY_UT_JUMP_TYPE, jumpType);
            bundle.putInt(KEY_ZIB_LIST_TOTAL, total);
            bundle.putSerializable(KEY_ZIGBEE_DATA, (Serializable) zigbeeData);


        } else if (object instanceof DistributionData) {

            DistributionData data = (DistributionData) object;
            bundle.putString(KEY_PRODUCT_KEY, data.getProductKey());
            bundle.putString(KEY_NET_TYPE, NET_TYPE_ZIGBEE);//zigbee
            bundle.putString(KEY_UT_JUMP_TYPE, jumpType);
            bundle.putInt(KEY_ZIB_LIST_TOTAL, total);
            bundle.putSerializable(KEY_ZIGBEE_DATA, (Serializable) zigbeeData);


        }


        return bundle;
    }

    /**
     * 配网，创建设备信息  productKey
     *
     * @param productKey
     * @return
     */
    public static Bundle provisionObject(String productKey) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(HAS_LOAD, true);
        // The provisioning page receives only this key; the rest of the product data comes from
        // the ProductInfoModel entry cached under it.
        bundle.putString(KEY_PRODUCT_KEY, productKey);
        return bundle;
    }

    /**
     * 配网，创建设备信息 categoryKey
     */
    private static Bundle provisionObjectWithCategoryKey(String categoryKey) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(HAS_LOAD, true);
        bundle.putString(KEY_CATEGORY_KEY, categoryKey);
        return bundle;
    }

    /**
     * 设备搜索页参数
     *
     * @param object     DistributionData or DeviceData
     * @return
     */
    public static Bundle routeDeviceSearchObject(Object object) {
        // Any object that is neither DistributionData nor DeviceData yields an empty bundle.
        Bundle bundle = new Bundle();
        if (object instanceof DistributionData) {
            DistributionData data = (DistributionData) object;
            bundle.putString(KEY_PRODUCT_KEY, data.getProductKey());
            // The string net type is converted to its int code, so both branches put an int under
            // KEY_NET_TYPE.
            bundle.putInt(KEY_NET_TYPE, DeviceData.getNetTypeInt(data.netType));
        } else if (object instanceof DeviceData) {
            DeviceData data = (DeviceData) object;
            bundle.putString(KEY_PRODUCT_KEY, data.productKey);
            bundle.putInt(KEY_NET_TYPE, data.netType);
        }
        return bundle;
    }

}
