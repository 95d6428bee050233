/*
 * Scans for nearby devices while a ripple animation runs, shows what it finds as grouped rows, and
 * moves the user on to provisioning, binding, a QR scan or manual adding. The presenter runs the
 * scan and reports back through the IDeviceFindView methods here. onDeviceFindSuccess first merges
 * new devices into groups the adapter already shows, then groups what is left by product key. Only
 * devices of type 0 with net type 3 or 7 share a group with others of the same product key; every
 * other device gets a row of its own. EventBus registration and device discovery begun in onCreate
 * are undone in onDestroy, and a bind or provisioning success closes the screen.
 */
package com.belderix.bta.module.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.find.adapter.DeviceFindAdapter;
import com.belderix.bta.module.find.batch.DeviceFindGroup;
import com.belderix.bta.module.find.presenter.DeviceFindPresenterImpl;
import com.belderix.bta.module.find.view.IDeviceFindView;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.module.view.DeviceAddDialog;
import com.belderix.bta.module.view.DeviceWaterView;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.DeviceHelper;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;
import com.belderix.bta.widget.ItemAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 附近设备
 */
public class DeviceNearActivity extends DeviceAddBaseActivity implements IDeviceFindView,
        DeviceFindAdapter.DeviceItemClickListener {

    public static final String CODE = "page/deviceAdd";
    /**
     * The grouping in onDeviceFindSuccess caps each group at this size.
     */
    public static final int MAX_DEVICE_GROUP_COUNT = 5;
    /**
     * Result strings carried by ProvisionResultEvent: finishSuccess posts the success value, and
     * provisionResultEvent closes this screen when it arrives, compared ignoring case.
     */
    public static final String PROVISON_RESULT_FAILED = "distributionFail";
    public static final String PROVISON_RESULT_SUCCESS = "distributionSuccess";
    private static final int REQUEST_PERMISSION = 2;

    private static final String TAG = "DeviceNearActivity";
    private MxUINavigationBar mTopBar;
    private RecyclerView mDeviceFindRv;
    private DeviceWaterView mDeviceWaterView;
    private DeviceFindAdapter mDeviceFindAdapter;
    private DeviceAddDialog dialog;
    /**
     * Read from the netType extra and left at -1 when the extra is missing; in this class it is
     * only logged.
     */
    private int mNetType;
    /**
     * Product key from the launching intent, possibly null; onCreate hands it to the presenter's
     * filter before any scan.
     */
    private String mProductKey;
    private DeviceFindPresenterImpl mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so ProvisionResultEvent posts reach this screen for its
        // whole life; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.deviceadd_activity_near);
        this.initAppBar();
        this.setAppBarColorWhite();
        mPresenter = new DeviceFindPresenterImpl(this);
        mPresenter.attachView(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            mProductKey = intent.getStringExtra("productKey");
            mNetType = intent.getIntExtra("netType", -1);
        }

        ALog.d(TAG, "+-->productKey--" + mProductKey + "--netType--" + mNetType);

        //初始化产品key
        this.mPresenter.filter(mProductKey);
        this.mPresenter.initView();
        this.mPresenter.initData();
        this.mPresenter.initAdapter();

        // Starts discovery with a limit of 40 * 1000 ms, that is 40 seconds; onDestroy calls
        // stopDiscoverDevices to end it.
        DeviceHelper.discoveryDevices("2", 40 * 1000L);

    }

    private static DeviceFindData mockDevice(String pk, String dn, int type) {
        DeviceFindData device = new DeviceFindData();
        device.setProductKey(pk);
        device.setProductName(dn);
        device.setType(type);
        device.setNetType(3);
        device.setIotId(UUID.randomUUID().toString());
        device.setMac(System.currentTimeMillis() / 1000 + ":" + dn);
        device.setDeviceName(dn);
        return device;
    }

    /**
     * Runs on the main thread, so finish() is called on the UI thread whatever thread posted. A
     * success result matches ignoring case, while finish_activity must match exactly; an empty or
     * other result leaves the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void provisionResultEvent(ProvisionResultEvent event) {
        if (!TextUtils.isEmpty(event.result) && event.result.equalsIgnoreCase(PROVISON_RESULT_SUCCESS)) {
            this.finish();
        }

        if (!TextUtils.isEmpty(event.result) && "finish_activity".equals(event.result)) {
            this.finish();
        }
    }

    @Override
    public long getTimeOfFastClick() {
        return 500;
    }

    @Override
    public void initView() {
        this.mTopBar = this.findViewById(R.id.device_add_top_bar);
        this.mDeviceWaterView = this.findViewById(R.id.spreadView);
        this.mDeviceFindRv = this.findViewById(R.id.device_add_find_rv);
        this.mDeviceWaterView.setColor(this.getResources().getColor(R.color.theme_main_color));
        this.mTopBar.setTitle(this.getResources().getString(R.string.deviceadd_device_near));

        /** 设置扫一扫按钮 **/
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.deviceadd_icon_scan);
        // Opens the scan page with request code 1111; onActivityResult passes that result to the
        // presenter's onScan.
        MxUINavigationBar.MxUIBarButtonItem scanButton = new MxUINavigationBar.MxUIBarButtonItem(drawable, new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                Router.getInstance().toUrlForResult(DeviceNearActivity.this, "page/scan", 1111);
            }
        });
        this.mTopBar.addItem(scanButton);

        this.mTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                DeviceNearActivity.this.finish();
            }
        });
        // The animation starts with the screen; onResume uses its started state to decide whether
        // to rescan.
        this.mDeviceWaterView.start();
    }

    @Override
    public void initAdapter() {
        mDeviceFindAdapter = new DeviceFindAdapter();
        mDeviceFindRv.setLayoutManager(new LinearLayoutManager(this));

        // device_manual_add is looked up here rather than in initView, so it stays null until this
        // method has run.
        this.device_manual_add = this.findViewById(R.id.device_manual_add);
        this.device_manual_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceNearActivity.this.onDeviceManualAdd();
            }
        });
        View footView = LayoutInflater.from(this).inflate(R.layout.deviceadd_item_device_find_foot_view,
                mDeviceFindRv, false);
        mDeviceFindAdapter.addFooterView(footView);

        mDeviceFindRv.setAdapter(mDeviceFindAdapter);
        mDeviceFindRv.setItemAnimator(new ItemAnimation(mDeviceFindRv));
        // Taps on rows are reported to this activity as the DeviceItemClickListener.
        mDeviceFindAdapter.setDeviceItemClick(this);
    }

    @Override
    public void initData() {
        // Starts scanning through the presenter; findings and the search timeout come back through
        // the IDeviceFindView methods of this class.
        mPresenter.onStartDeviceScan(this);
    }

    private TextView device_manual_add;


    /**
     * Scan and animation are stopped before leaving; the screen closes right after routing to the
     * manual add page.
     */
    public void onDeviceManualAdd() {
        mPresenter.onStopDeviceScan(this);
        this.mDeviceWaterView.pause();
        Router.getInstance().toUrl(this, "page/addDevice/belderix");
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans only when the water view reports it is not started and the adapter exists.
        // onPause pauses the view and empties the list, so a return to this screen starts from an
        // empty list with a fresh scan.
        if (!mDeviceWaterView.isStart() && mDeviceFindAdapter != null) {
            mDeviceFindAdapter.clear();
            mPresenter.onStartDeviceScan(this);
            mDeviceWaterView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded by the adapter, so a pause before initAdapter has run skips stopping the scan.
        if (mDeviceFindAdapter != null) {
            mPresenter.onStopDeviceScan(this);
            this.mDeviceWaterView.pause();
            mDeviceFindAdapter.clear();
        }
    }

    @Override
    public void onDeviceItemClick(DeviceFindData data) {
        if (data == null) {
            return;
        }
        //配网完成之后 在第二次点击
        if (!TextUtils.isEmpty(data.getToken())) {
            // A non-empty token marks a device that has already been provisioned, so this tap
            // binds it through the presenter instead of starting provisioning again.
            this.mPresenter.setOnDeviceBind(data);
            return;
        }
        // Without an adapter the tap is dropped. Otherwise the first tap goes to DeviceFindUtil
        // with weak references to the activity and adapter, so the helper does not keep them
        // alive.
        if (mDeviceFindAdapter == null) {
            return;
        }
        //第一次点击跳转配网页面
        DeviceFindUtil.onDeviceFindItemClick(new WeakReference<>(this),
                new WeakReference<DeviceFindAdapter>(mDeviceFindAdapter),
                new WeakReference<>(this),
                this.mPresenter,
                data);

    }

    @Override
    public void onDeviceItemClick(String iotID, String productKey, String name, String pageUrl, DeviceFindData data) {
        if (data == null) {
            return;
        }
        //直接跳转UI
        if (TextUtils.isEmpty(pageUrl)) {
            //如果是云端返回 则直接跳转
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotID);
            gotoDevicePanel("link://router/" + data.getProductKey(),bundle, iotID);
            this.finish();
        } else {
            //如果后端返回指定路由 则直接跳转
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation", Uri.parse("https://com.belderix.bta/" + pageUrl.toLowerCase()));
            intent.putExtra("iotId", iotID);
            intent.putExtra("iotTitle", name);
            startActivity(intent);
            this.finish();

        }

    }


    /**
     * Removes the adapter's single-device rows for the given device, used after that device joined
     * a multi-device group so it is not shown twice.
     */
    private void excludeAdapterData(DeviceFindData data) {
        if (mDeviceFindAdapter.getData().size() > 0) {
            Iterator<DeviceFindGroup> iterator = mDeviceFindAdapter.getData().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                ALog.d(TAG, "i=" + i);
                DeviceFindGroup group = iterator.next();
                // Only groups holding exactly one device are removed; a larger group that contains
                // the device stays.
                if (group.dataList != null && group.dataList.size() == 1 && group.first().dataEquals(data)) {
                    ALog.d(TAG, "excludeAdapterData");
                    iterator.remove();
                }
                i++;
            }
        }
    }


    /**
     * Linear scan that skips null entries; used to keep a device from being added twice to the
     * same group.
     */
    private static boolean containsDevice(List<DeviceFindData> list, DeviceFindData data) {
        for (DeviceFindData item : list) {
            if (item != null && item.dataEquals(data)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceFindSuccess(List<DeviceFindData> dataList) {
        // A null or empty batch changes nothing.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        /**
         * 找到的新设备与已聚合的列表进行判断匹配
         * 将可以合并的数据聚合到同一组中
         * */
        if (mDeviceFindAdapter.getData().size() > 0) {
            Iterator<DeviceFindData> newDataIterator = dataList.iterator();
            while (newDataIterator.hasNext()) {
                DeviceFindData newData = newDataIterator.next();

                List<DeviceFindGroup> groups = mDeviceFindAdapter.getData();

                for (DeviceFindGroup group : groups) {
                    // A multi-device group with the newcomer's product key; its first device
                    // stands for the whole group.
                    if (group.dataList.size() > 1 && group.first() != null && group.first().getProductKey().equals(newData.getProductKey())) {
                        ALog.d(TAG, "当前遍历的是一个聚合数据：" + JSONObject.toJSONString(group.first()));
                        // A groupable newcomer joins if the group has room and does not hold it
                        // yet. It leaves dataList either way, so the second pass shows it nowhere
                        // else, and excludeAdapterData drops any lone row for the same device.
                        if (newData.getType() == 0 && (newData.getNetType() == 3 || newData.getNetType() == 7)) {
                            ALog.d(TAG, "进来的数据可以被聚合:" + JSONObject.toJSONString(newData));
                            if (group.dataList.size() < MAX_DEVICE_GROUP_COUNT && !containsDevice(group.dataList, newData)) {
                                ALog.d(TAG, "进行聚合");
                                group.dataList.add(newData);
                            }
                            // If dataList rejects removal, the exception is only logged, the
                            // device stays in dataList and the second pass gives it a row as well.
                            try {
                                ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                newDataIterator.remove();
                                excludeAdapterData(newData);
                                ALog.d(TAG, "完成了一次操作");
                            } catch (Exception e) {
                                e.printStackTrace();
                                ALog.d(TAG, "newDataIterator.remove() 错误");
                            }
                            // The first matching group handles this device; later groups are not
                            // examined.
                            break;
                        } else if (newData.getType() != 0 && (newData.getNetType() == 3 || newData.getNetType() == 7)) {
                            ALog.d(TAG, "进来的数据不可以被聚合:" + JSONObject.toJSONString(newData));
                            Iterator<DeviceFindData> groupListDataIterator = group.dataList.iterator();
                            while (groupListDataIterator.hasNext()) {
                                DeviceFindData groupListData = groupListDataIterator.next();
                                if (groupListData.dataEquals(newData)) {
                                    try {

                                        ALog.d(TAG, "在已聚合数据中找到了同样的设备A进行已聚合移除：" + JSONObject.toJSONString(groupListData));
                                        groupListDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "groupListDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                            break;
                        }

                    } else if (group.first() != null && group.first().getProductKey().equals(newData.getProductKey())) {
                        ALog.d(TAG, "当前遍历的是一个未聚合数据：" + JSONObject.toJSONString(group.first()));
                        if (group.first().getType() == 0 && (group.first().getNetType() == 3 || group.first().getNetType() == 7)) {
                            ALog.d(TAG, "当前这个设备是可聚合的");
                            if (newData.getType() == 0 && (newData.getNetType() == 3 || newData.getNetType() == 7)) {
                                ALog.d(TAG, "进来的数据可以被聚合:" + JSONObject.toJSONString(newData));
                                if (group.dataList.size() < MAX_DEVICE_GROUP_COUNT && !containsDevice(group.dataList, newData)) {
                                    ALog.d(TAG, "进行聚合");
                                    group.dataList.add(newData);
                                }
                                try {
                                    ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                    newDataIterator.remove();
                                    // A re-reported device already shown alone keeps its own row.
                                    if (group.dataList.size() > 1) {
                                        excludeAdapterData(newData);
                                    }
                                    ALog.d(TAG, "完成了一次操作");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ALog.d(TAG, "newDataIterator.remove() 错误");
                                }
                                break;
                            } else if (newData.getType() != 0 && (newData.getNetType() == 3 || newData.getNetType() == 7)) {
                                ALog.d(TAG, "进来的数据不可以被聚合:" + JSONObject.toJSONString(newData));
                                // Replacing index 0 in place keeps the row's position while
                                // showing the newer data.
                                if (group.first().dataEquals(newData)) {
                                    ALog.d(TAG, "当前的设备被替换");
                                    //直接替换当前设备
                                    group.dataList.set(0, newData);
                                    try {
                                        ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                        newDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "newDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            } else {
                                // Reached for a newcomer whose net type is neither 3 nor 7; only a
                                // same-device replacement is done here.
                                ALog.d(TAG, "进来的数据不满足当前逻辑:" + JSONObject.toJSONString(newData));
                                // 当存在不是可聚合 不是bt类型的设备 ，直接判断当前设备是否是同一个设备，是则替换当前设备
                                if (group.first().dataEquals(newData)) {
                                    ALog.d(TAG, "当前的设备被替换");
                                    //直接替换当前设备
                                    group.dataList.set(0, newData);
                                    try {
                                        ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                        newDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "newDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                        } else if (group.first().getType() != 0 && (group.first().getNetType() == 3 || group.first().getNetType() == 7)) {
                            // The row is a lone device that is not groupable.
                            ALog.d(TAG, "当前这个设备是不可聚合的");
                            if (newData.getType() == 0 && (newData.getNetType() == 3 || newData.getNetType() == 7)) {
                                ALog.d(TAG, "进来的数据可以被聚合:" + JSONObject.toJSONString(newData));
                                //如果是可聚合的数据 需要从当前位置遍历后续的列表 判断是否有同产品的可聚合设备
                                int index = groups.indexOf(group);
                                ALog.d(TAG, "index=" + index);
                                boolean isNextCanNearDevice = false;
                                // Searches from this group to the end for a groupable group of the
                                // same product key, compared ignoring case, and if one exists
                                // passes this group over. Example: groups [X (key P, type 1), Y
                                // (key P, type 0, net 3)] and a newcomer of key P, type 0, net 3:
                                // at X the search finds Y, X is skipped, and at Y the newcomer
                                // joins.
                                for (int i = index; i < groups.size(); i++) {
                                    if (groups.get(i).first().getProductKey().equalsIgnoreCase(newData.getProductKey())
                                            && groups.get(i).first().getType() == 0
                                            && ((groups.get(i).first().getNetType() == 3 || groups.get(i).first().getNetType() == 7))) {
                                        //暂停循环
                                        isNextCanNearDevice = true;
                                        break;
                                    }
                                }
                                if (isNextCanNearDevice) {
                                    ALog.d(TAG, "当前遍历的这个数据的后面有可聚合数据 跳过当前");
                                } else {
                                    ALog.d(TAG, "当前遍历的这个数据的后面无可聚合数据");
                                    // With no such group ahead, the newcomer replaces this row
                                    // only if it is the same device.
                                    if (group.first().dataEquals(newData)) {
                                        ALog.d(TAG, "当前的设备被替换");
                                        //直接替换当前设备
                                        group.dataList.set(0, newData);
                                        try {
                                            ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                            newDataIterator.remove();
                                            ALog.d(TAG, "完成了一次操作");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ALog.d(TAG, "newDataIterator.remove() 错误");
                                        }
                                        break;
                                    }
                                }
                            } else {
                                // Any newcomer that is not groupable lands here and replaces the
                                // row only when it is the same device.
                                ALog.d(TAG, "进来的数据不可以被聚合:" + JSONObject.toJSONString(newData));
                                if (group.first().dataEquals(newData)) {
                                    ALog.d(TAG, "当前的设备被替换");
                                    //直接替换当前设备
                                    group.dataList.set(0, newData);
                                    try {
                                        ALog.d(TAG, "从发现的设备列表中移除调这个设备");
                                        newDataIterator.remove();
                                        ALog.d(TAG, "完成了一次操作");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ALog.d(TAG, "newDataIterator.remove() 错误");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Refreshes the list after the merges, replacements and removals made in place above.
            mDeviceFindAdapter.notifyDataSetChanged();
        }

        // Second pass: devices not handled above are grouped afresh and appended.
        if (dataList.size() > 0) {

            //循环遍历 替换成统计后的数据
            LinkedHashMap<String, List<DeviceFindData>> maps = new LinkedHashMap<>();
            // Example: [A1 (key P, type 0, net 3), B (key Q, type 1), A2 (key P, type 0, net 7)]
            // gives the map {P: [A1, A2], random key: [B]}, so the new groups come out as P first,
            // then B, in order of first sight.
            for (int i = 0; i < dataList.size(); i++) {
                DeviceFindData findData = dataList.get(i);
                String productKey = findData.getProductKey();
                List<DeviceFindData> values = maps.get(productKey);

                // Devices that are not groupable get a random UUID key, so each becomes a group of
                // its own and never meets a product key.
                if (findData.getType() != 0 || (findData.getNetType() != 3 && findData.getNetType() != 7)) {
                    List<DeviceFindData> appendValues = new ArrayList<>();
                    appendValues.add(findData);
                    maps.put(UUID.randomUUID().toString(), appendValues);
                } else {
                    if (values == null) {
                        values = new ArrayList<>();
                    }
                    values.add(findData);
                    // Putting the same key again keeps its first position in the LinkedHashMap.
                    maps.put(productKey, values);
                }
            }
            Set<String> set = maps.keySet();
            List<DeviceFindGroup> resultList = new ArrayList<>();

            for (String key : set) {
                List<DeviceFindData> itemData = new ArrayList<>();
                if (maps.get(key) != null) {
                    itemData.addAll(maps.get(key));
                }

                if (itemData.isEmpty()) {
                    continue;
                }

                // A product with seven groupable devices keeps only its first five in this batch.
                // subList returns a view rather than an ArrayList, which the check below only
                // logs.
                if (itemData.size() > MAX_DEVICE_GROUP_COUNT) {
                    itemData = itemData.subList(0, MAX_DEVICE_GROUP_COUNT);
                }
                if (!(itemData instanceof ArrayList)) {
                    ALog.d(TAG, "not ArrayList");
                }
                resultList.add(new DeviceFindGroup(itemData));
            }
            // The new groups are added to the adapter alongside the rows it already shows.
            mDeviceFindAdapter.addDeviceGroups(resultList);
        }
        ALog.d(TAG, JSONObject.toJSONString(dataList));
    }


    @Override
    public void onDeviceSearchTimeOut() {
        // The animation stops in any case; isFinishing keeps a dialog from opening on a screen
        // that is already closing.
        this.mDeviceWaterView.pause();
        if (!this.isFinishing()) {
            showDialog();
        }
    }

    @Override
    public void onScan(DistributionData data) {

        // A null result hides the loading indicator and goes no further; a non-null one goes to
        // DeviceFindUtil with weak references to this activity.
        if (data != null) {
            DeviceFindUtil.onDeviceFindScanItemClick(
                    new WeakReference<>(this)
                    , new WeakReference<>(this)
                    , data);
        } else {
            hideLoading();
        }
    }

    @Override
    public void onScanFail(String error) {
        // An empty error message falls back to the generic QR code failure text.
        this.showToast(TextUtils.isEmpty(error) ?
                this.getResources().getString(R.string.deviceadd_qrcode_fail_identify) :
                error);
    }

    @Override
    public void onBindSuccess(String iotID, String productKey, String name, String productType, String pageUrl) {
        // Posted as sticky, so an EventBus subscriber that registers later still receives the
        // newest refresh event.
        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        event.iotID = iotID;
        EventBus.getDefault().postSticky(event);
        // The adapter row is updated before leaving. The page choice matches the second
        // onDeviceItemClick, but closing goes through finishSuccess so the success result is
        // posted.
        mDeviceFindAdapter.bindSuccess(iotID, name, productType, pageUrl);

        //直接跳转UI
        if (TextUtils.isEmpty(pageUrl)) {
            //如果是云端返回 则直接跳转
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotID);
            gotoDevicePanel("link://router/" + productKey,bundle, iotID);
            finishSuccess();
        } else {
            //如果后端返回指定路由 则直接跳转
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation", Uri.parse("https://com.belderix.bta/" + pageUrl.toLowerCase()));
            intent.putExtra("iotId", iotID);
            intent.putExtra("iotTitle", name);
            Log.e(TAG, "pageRouterUrl:pageRouterUrl.toLowerCase(),  path:"+Uri.parse("https://com.belderix.bta/" + pageUrl.toLowerCase()).getPath());
            startActivity(intent);
            finishSuccess();
        }
    }

    @Override
    public void onBindFailed(String bindStep, String errorMsg) {
        // The adapter is reset first. Only four bind steps show a toast, and only
        // FlagBindBussinessFail shows the given errorMsg; any other step stays silent.
        mDeviceFindAdapter.bindFailed();
        if ("breezeSubDevLogin".equalsIgnoreCase(bindStep)) {
            this.showToast(R.string.deviceadd_bind_bt_failed);
        } else if ("getToken".equalsIgnoreCase(bindStep)) {
            this.showToast(R.string.deviceadd_add_device_fail);
        } else if ("bindDeviceInternal".equalsIgnoreCase(bindStep)) {
            this.showToast(R.string.deviceadd_add_device_fail);
        } else if ("FlagBindBussinessFail".equalsIgnoreCase(bindStep)) {
            this.showToast(errorMsg);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 is the scan started from the top bar; the result intent goes to the presenter even
        // when the scan was cancelled and the intent may be null. 4386 closes this screen on
        // RESULT_OK with no transition animation; other request codes are ignored.
        switch (requestCode) {
            case 1111: {
                this.mPresenter.onScan(data);
                break;
            }
            case 4386: {
                if (resultCode == Activity.RESULT_OK) {
                    this.finish();
                    overridePendingTransition(0, 0);
                }
                break;
            }
        }
    }


    /**
     * The dialog is created once and reused; title, texts and listener are set again on every
     * show.
     */
    private void showDialog() {
        if (this.dialog == null) {
            this.dialog = new DeviceAddDialog(this);
        }

        this.dialog.setTitle(this.getResources().getString(R.string.deviceadd_find_title), true);
        this.dialog.setContent("");
        this.dialog.setNegativeButtonText(this.getResources().getString(R.string.deviceadd_device_manual));
        this.dialog.setPositiveButtonText(this.getResources().getString(R.string.deviceadd_find_search));
        this.dialog.setOnDialogButtonClickListener(new DeviceAddDialog.OnDialogButtonClickListener() {
            @Override
            public void onNegativeClick(DeviceAddDialog dialog) {
                // The manual path stops scan and animation but leaves this screen open beneath the
                // manual page.
                dialog.dismiss();
                DeviceNearActivity.this.mPresenter.onStopDeviceScan(DeviceNearActivity.this);
                DeviceNearActivity.this.mDeviceWaterView.pause();
                Router.getInstance().toUrl(DeviceNearActivity.this, "page/deviceManual");
            }

            @Override
            public void onPositiveClick(DeviceAddDialog dialog) {
                // Retry resumes the animation and starts a new scan on this same screen.
                dialog.dismiss();
                DeviceNearActivity.this.mDeviceWaterView.resume();
                DeviceNearActivity.this.mPresenter.onStartDeviceScan(DeviceNearActivity.this);
            }
        });
        this.dialog.show();

    }

    /**
     * Opens the device panel and, around it, starts two background jobs for the device: a full
     * shadow refresh and caching of its properties.
     */
    private void gotoDevicePanel(String url, Bundle bundle, String iotId) {

        UpdateParam param = new UpdateParam();
        param.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
        // The shadow refresh runs asynchronously with UPDATE_OPTION_ALL; its outcome is only
        // logged and the panel opens without waiting for it.
        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, param, new IProcessListener(){

            @Override
            public void onSuccess(Object o) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow Object: "+ GsonUtils.toJson(o));
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                ILog.d(TAG,"DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: "+GsonUtils.toJson(errorInfo));
            }
        });
        PluginUnitUtils.OpenDevicePanel(DeviceNearActivity.this, iotId, url, 22, bundle, "device-bind-activity");
        // Property caching runs on the shared thread pool, preferring the local channel; its
        // result is only logged.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                //缓存所有属性
                PanelDevice panelDevice = new PanelDevice(iotId);
                PanelMethodExtraData data = new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST);
                panelDevice.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {

                        ALog.d(TAG, "--耗时操作检查--boolean：" + b + "--对象--" + JSON.toJSONString(o));
                    }
                }, data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initView has assigned the view.
        if (this.mDeviceWaterView != null) {
            this.mDeviceWaterView.stop();
        }
        EventBus.getDefault().unregister(this);
        DeviceHelper.stopDiscoverDevices();
    }

    /**
     * Posts the success result so each ProvisionResultEvent subscriber, this activity's
     * provisionResultEvent among them while registered, learns of it, then closes through
     * super.finish().
     */
    public void finishSuccess() {
        EventBus.getDefault().post(new ProvisionResultEvent(PROVISON_RESULT_SUCCESS));
        ALog.d(TAG, "<--+ result:" + PROVISON_RESULT_SUCCESS);
        super.finish();
    }

}
