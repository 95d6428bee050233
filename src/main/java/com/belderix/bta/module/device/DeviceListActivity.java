/*
 * Lists the devices of one category, taken from the "categoryName" and "categoryKey" extras, with
 * a side index of initial letters. A presenter starts loading, and the result comes back through
 * onSuccess or onFailed. On success, each name gets a sort letter from the pinyin of its first
 * character, and the list is sorted and handed to the adapter. Touching a letter scrolls to the
 * first device in that section and briefly shows the letter in a floating overlay window. Bind
 * callbacks open the device panel or send a navigation intent. EventBus is registered in onCreate
 * and unregistered in onDestroy, and provisioning events close the screen.
 */
package com.belderix.bta.module.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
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
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;
import com.github.promeg.pinyinhelper.Pinyin;
import com.belderix.bta.ILog;
import com.belderix.bta.data.find.DeviceData;
import com.belderix.bta.data.find.DistributionData;
import com.belderix.bta.event.ProvisionResultEvent;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.module.base.DeviceAddBaseActivity;
import com.belderix.bta.module.device.adapter.DeviceListAdapter;
import com.belderix.bta.module.device.presenter.DeviceListPresenterImpl;
import com.belderix.bta.module.device.view.IDeviceListView;
import com.belderix.bta.module.utils.DeviceFindUtil;
import com.belderix.bta.module.utils.PinyinComparator;
import com.belderix.bta.module.view.LetterListView;
import com.belderix.bta.page.device.add.R;
import com.belderix.bta.utils.PluginUnitUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备列表
 */
public class DeviceListActivity extends DeviceAddBaseActivity
        implements IDeviceListView, DeviceListAdapter.OnItemClickListener {

    private static final String TAG = "provision-DeviceListActivity";
    public static final String CODE = "page/deviceList";
    public static final int NET_BT = 5;
    public static final int NET_ETHERNET = 7;
    public static final int NET_GPRS = 6;
    public static final int NET_LORA = 0;
    public static final int NET_WIFI = 3;
    public static final int NET_ZIGBEE = 4;
    private MxUINavigationBar mDeviceListTopBar;
    private RecyclerView mDeviceList;
    private DeviceListAdapter adapter;
    private DeviceListPresenterImpl presenter;
    private LinkStatusView linkStatusView;
    private LetterListView letterListView;
    private PinyinComparator pinyinComparator;
    private TextView overlay;//对话框首字母textview
    private OverlayThread overlayThread; // 显示首字母对话框
    /**
     * The handler is created with the activity on the main thread, so tasks posted to it run
     * there. It only schedules hiding of the overlay.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager; // 设置屏幕管理器
    private RelativeLayout rlLetter;
    private String categoryName;
    private String categoryKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is matched by the unregister in onDestroy, after the overlay window is
        // removed.
        EventBus.getDefault().register(this);
        this.categoryName = getIntent().getStringExtra("categoryName");
        this.categoryKey = getIntent().getStringExtra("categoryKey");
        setContentView(R.layout.deviceadd_activity_device_list);

        initAppBar();
        setAppBarColorWhite();

        // initAdapter reads mDeviceList and initData reads letterListView, and initView sets both.
        // So view setup must come before adapter setup and data loading.
        presenter = new DeviceListPresenterImpl(this);
        presenter.attachView(this);
        presenter.initView();
        presenter.initAdapter();
        presenter.initData();

    }


    @Override
    public void initView() {
        linkStatusView = findViewById(R.id.linkStatusView);
        initStatusView(linkStatusView);
        mDeviceListTopBar = findViewById(R.id.device_add_top_bar);
        mDeviceList = findViewById(R.id.device_list);
        letterListView = findViewById(R.id.letterList);
        rlLetter = findViewById(R.id.rl_letter);
        mDeviceListTopBar.setTitle(this.categoryName);
        mDeviceListTopBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        initOverlay();
        letterListView.setTextColor(R.color.deviceadd_color_0079ff);
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        // The overlay is already added to the window manager at this point. overlayThread is a
        // Runnable posted to the handler, not a thread.
        overlayThread = new OverlayThread();
    }

    @Override
    protected void retry() {
        super.retry();
        // Retrying reloads the list from scratch, which also hides the index again until a result
        // arrives.
        initData();
    }

    @Override
    public void initAdapter() {
        adapter = new DeviceListAdapter();
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
        mDeviceList.setAdapter(adapter);
        adapter.setOnItemClick(this);
    }

    @Override
    public void initData() {
        mDeviceList.setVisibility(View.VISIBLE);
        // The index stays hidden while loading, and onSuccess shows it again.
        letterListView.setVisibility(View.GONE);
        presenter.initDeviceList(categoryKey);
        pinyinComparator = new PinyinComparator();
    }

    @Override
    public void onSuccess(List<DeviceData> list) {
        // The index is made visible even when the list is null or empty, and in that case nothing
        // is sorted or added.
        linkStatusView.showContentView();
        letterListView.setVisibility(View.VISIBLE);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Each name must be non-empty because its first character is read. That character
                // is turned into pinyin and the first letter is uppercased: a character whose
                // pinyin is "ZHANG" gives "Z". A leading "3" stays "3", fails the [A-Z] test and
                // is filed under "#".
                String pinyin = Pinyin.toPinyin(list.get(i).name.charAt(0)).substring(0, 1).toUpperCase();
                if (pinyin.matches("[A-Z]")) {
                    list.get(i).sortLetters = pinyin.toUpperCase();
                } else {
                    list.get(i).sortLetters = "#";
                }
            }

            // 根据a-z进行排序源数据
            Collections.sort(list, pinyinComparator);
            changeHeight(list);
            adapter.addDevice(list);
        }
    }

    private void changeHeight(List<DeviceData> filterDateList) {
        // The index gets one row per entry of the reduced list, each row 18 dp tall. For example,
        // 4 entries at density 2.0 give 4 × 36 = 144 px.
        ArrayList<DeviceData> sortList = LetterListView.removeDuplicateUser(filterDateList);

        String[] sts = new String[sortList.size()];
        for (int i = 0; i < sortList.size(); i++) {
            sts[i] = sortList.get(i).sortLetters;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) letterListView.getLayoutParams();
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        int height = sortList.size() * dimension;
        layoutParams.height =  height;
        letterListView.setLayoutParams(layoutParams);
        letterListView.setSortLetter(sts);
    }

    @Override
    public void isDistribution(boolean isDistribution) {
    }

    @Override
    public void onFailed(String message) {
        // Both the list and the index are hidden. The status view text is replaced only when a
        // message is given, and the error view is always shown.
        mDeviceList.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            upDataStatusView(linkStatusView, message);
        }
        linkStatusView.showErrorView();
    }

    @Override
    public void onScanFail(String errorMessage) {
        // An empty message falls back to the generic "QR code not recognized" string.
        showToast(TextUtils.isEmpty(errorMessage) ? getResources().getString(R.string.deviceadd_qrcode_fail_identify) : errorMessage);
    }

    @Override
    public void onScan(DistributionData data) {
        if (data == null) {
            return;
        }
        DeviceFindUtil.onDeviceFindScanItemClick(new WeakReference<>(this),
                new WeakReference<Activity>(this), data);
    }

    @Override
    public void onBindSuccess(final String iotID, final String routerID,final String title,String subType,String navigationPath) {
        // The toast goes through the main-thread handler so that it appears on the UI thread,
        // whichever thread calls this.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.deviceadd_bind_bt_success);
            }
        });

        RefreshMyDeviceEvent event = new RefreshMyDeviceEvent();
        event.iotID = iotID;
        // The event is posted as sticky, so subscribers that register later still receive the last
        // one posted.
        EventBus.getDefault().postSticky(event);
        if(TextUtils.isEmpty(navigationPath)){
            Bundle bundle = new Bundle();
            bundle.putString("iotId", iotID);
            String code = "link://router/" + routerID;
            gotoDevicePanel(code, bundle, iotID);
            finish();
        }else {
            Intent intent = new Intent("com.aliyun.iot.ilop.ipc.action.navigation", Uri.parse("https://com.aliyun.iot.ilop/" + navigationPath.toLowerCase()));
            intent.putExtra("iotId", iotID);
            intent.putExtra("iotTitle",title);
            startActivity(intent);
        }
    }

    @Override
    public void onBindFailed(final String flag, String message) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Only these three flags produce a toast, and the last two share one message. Any
                // other flag shows nothing.
                if ("breezeSubDevLogin".equalsIgnoreCase(flag)) {
                    showToast(R.string.deviceadd_bind_bt_failed);
                } else if ("getToken".equalsIgnoreCase(flag)) {
                    showToast(R.string.deviceadd_add_device_fail);
                } else if ("bindDeviceInternal".equalsIgnoreCase(flag)) {
                    showToast(R.string.deviceadd_add_device_fail);
                }
            }
        });
    }

    @Override
    public void onItemClick(DeviceData deviceData, int position) {
        DeviceFindUtil.onDeviceDataItemClick(new WeakReference<>(this),
                new WeakReference<Activity>(this), deviceData, "2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1111 go to the presenter, and data may be null when the
        // scan was cancelled.
        if (requestCode == 1111) {
            presenter.onScan(data);
        }
    }

    // 初始化汉语拼音首字母弹出提示框
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The overlay is inflated without a parent and added as its own window. It is not
        // touchable or focusable, so touches reach the list and index below it. It must be removed
        // in onDestroy, or the window outlives the activity.
        overlay = (TextView) inflater.inflate(R.layout.deviceadd_device_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class OverlayThread implements Runnable{
        @Override
        public void run() {
            // This runs 700 ms after the most recent letter touch and hides the overlay.
            overlay.setVisibility(View.GONE);
        }
    }

    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Empty letters and touches that arrive before the adapter exists are ignored.
            if(TextUtils.isEmpty(s)){
                return;
            }
            if(adapter == null){
                return;
            }
            // A position of -1 means no device has that letter, and then nothing scrolls and no
            // overlay appears. An offset of 0 puts the first device of the section at the top.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                ((LinearLayoutManager) mDeviceList.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                overlay.setTextColor(getResources().getColor(R.color.deviceadd_color_0079ff));
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Any pending hide is cancelled before posting a new one, so quick drags keep the
                // overlay visible until 700 ms after the last touch.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 700);
            }
        }
    }

    void removeOverlay(){
        if(windowManager != null && overlay != null){
            // The view is removed immediately rather than queued, because the activity is being
            // destroyed.
            windowManager.removeViewImmediate(overlay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeOverlay();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void provisionResultEvent(ProvisionResultEvent event) {
        // Either result closes the screen. "distributionSuccess" is matched ignoring case, while
        // "finish_activity" must match exactly.
        if (!TextUtils.isEmpty(event.result) && event.result.equalsIgnoreCase("distributionSuccess")) {
            finish();
        }
        if (!TextUtils.isEmpty(event.result) && event.result.equals("finish_activity")) {
            finish();
        }
    }

    /**
     * 跳转设备控制面板
     */
    private void gotoDevicePanel(String code, Bundle bundle, final String iotId) {
        // 先刷新一遍
        UpdateParam param = new UpdateParam();
        // All shadow properties are requested, and the outcome is only logged. The panel opens at
        // once without waiting for this refresh.
        param.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;

        DeviceShadowMgr.getInstance().refreshDeviceShadow(iotId, param,
                new IProcessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
                    }
                });
        String source = "device-bind-activity";

        // The source string tags where the panel was opened from.
        PluginUnitUtils.OpenDevicePanel(this, iotId, code, 1005, bundle, source);

        // 查看耗时操作
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread so that caching properties, local channel first,
                // stays off the UI thread. Only the result is logged.
                PanelDevice temp = new PanelDevice(iotId);

                temp.cacheProperties(new IPanelCallback() {
                    @Override
                    public void onComplete(boolean result, Object data) {
                        ALog.d(TAG, "--耗时操作检查--boolean：" + result + "--对象--" + JSON.toJSONString(data));
                    }
                }, new PanelMethodExtraData(TmpEnum.ChannelStrategy.LOCAL_CHANNEL_FIRST));
            }
        });

    }

}
