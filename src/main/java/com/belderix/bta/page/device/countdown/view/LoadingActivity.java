/*
 * Shows a loading screen while it reads a device's countdown setup, then hands off to the right
 * countdown screen. The steps run as a chain, each one started only from the previous callback:
 * PanelDevice init, then the cached TSL, then the current properties. The TSL and property results
 * are merged into one CountDownList. Any failure hides the progress, shows the returned message if
 * there is one, and closes the screen.
 */
package com.belderix.bta.page.device.countdown.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.countdown.CountDownList;

/**
 * 属性加载页面
 */
public class LoadingActivity extends BaseActivity {

    private static final String TAG = "LoadingActivity";
    private String iotId;
    private PanelDevice panelDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read from the intent extra first, and the extras bundle is the fallback.
        if (getIntent().hasExtra("iotId")) {
            iotId = getIntent().getStringExtra("iotId");
        }
        if (iotId == null && getIntent().getExtras() != null) {
            iotId = getIntent().getExtras().getString("iotId");
        }
        ILog.d(TAG, "iotId: " + iotId);
        // Without an id, the screen closes before any layout or device is set up.
        if (TextUtils.isEmpty(iotId)) {
            new IllegalArgumentException("iotId can't be null or blank").printStackTrace();
            finish();
            return;
        }
        setContentView(R.layout.ilop_device_activity_loading);
        // The progress indicator stays visible until one of the onLoadingFinished overloads hides
        // it.
        showProgress();
        panelDevice = new PanelDevice(iotId);
        initPanelDevice();
    }

    private void initPanelDevice() {
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                ILog.d(TAG, "PanelDevice#init()");
                // A failed init closes the screen without any message.
                if (b) {
                    getTsl();
                } else {
                    onLoadingFinished(null);
                }
            }
        });
    }

    private void getTsl() {
        panelDevice.getTslByCache(new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                try {
                    // A reply with code 200 counts as success. Any other code shows its
                    // "localizedMsg". A null or unparsable reply throws and closes the screen
                    // silently.
                    JSONObject data = JSON.parseObject(o.toString());
                    String msg = data.getString("localizedMsg");
                    if (200 == data.getInteger("code")) {
                        // parseFromTsl may return null, and getProperties handles that case.
                        CountDownList countDownList = CountDownList.parseFromTsl(o);
                        getProperties(countDownList);
                    } else {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadingFinished(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    ILog.e(TAG, "exit()", e);
                    onLoadingFinished(null);
                }
            }
        });
    }

    /**
     * 获取属性列表
     */
    private void getProperties(final CountDownList tsl) {
        // A null TSL means there are no countdown entries to show, so loading ends without a
        // message.
        if (tsl == null ) {
            ILog.e(TAG, "exit()->tsl is empty");
            onLoadingFinished(null);
            return;
        }
        ILog.d(TAG, "tsl: " + JSON.toJSONString(tsl));
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                Log.w(TAG, "PanelDevice#getProperties()");

                try {
                    JSONObject data = JSON.parseObject(o.toString());
                    String msg = data.getString("localizedMsg");
                    if (200 == data.getInteger("code")) {

                        CountDownList list = CountDownList.parseFromProperties(o);
                        ILog.d(TAG, "property: " + JSON.toJSONString(list));
                        // If the properties give no list, the TSL keeps its own entries, target
                        // and contents, and created stays false.
                        if (list != null) {
                            // Target and contents are copied from the reported properties before
                            // the entries are merged.
                            tsl.target = list.target;
                            tsl.contents = list.contents;
                            tsl.list = CountdownViewModel.merge(tsl, list);
                        }
                        ILog.d(TAG, "merged: " + JSON.toJSONString(tsl));

                        // created means the device reported at least one countdown entry. isSingle
                        // means the merged model has exactly one. For example, one model entry
                        // with none reported gives isSingle true and created false, which leads to
                        // the create screen.
                        final boolean created = list != null && !list.list.isEmpty();
                        final boolean isSingle = tsl.list.size() == 1;
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadingFinished(tsl, isSingle, created);
                            }
                        });
                    } else {
                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadingFinished(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    ILog.e(TAG, "exit()", e);
                    onLoadingFinished(null);
                }
            }
        });
    }

    /**
     * Hiding the progress and showing the toast are posted first. finish is queued after them with
     * a delay of 100, so the toast appears before the screen closes. overridePendingTransition(0,
     * 0) turns off the closing animation.
     */
    private void onLoadingFinished(String msg) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                disProgress();
                if (msg != null) {
                    LinkToast.makeText(LoadingActivity.this, msg).setGravity(Gravity.CENTER).show();
                }
            }
        });
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 100);
    }

    private void onLoadingFinished(
            final CountDownList tsl,
            final boolean isSingleAttr,
            final boolean isCreated
    ) {
        // disProgress is called directly because this overload is only reached from a runnable
        // already posted to the main thread.
        disProgress();
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isSingleAttr) {
                    if (!isCreated) {
                        // 只有一个属性且没有任何子属性时，直接进入创建界面
                        CountdownActivity.create(LoadingActivity.this, iotId, tsl);
                    } else {
                        // 只有一个属性但已有任何子属性的，进入列表界面
                        CountdownListActivity.start(LoadingActivity.this, iotId, tsl);
                    }
                } else {
                    // 多个属性时，进入列表界面
                    CountdownListActivity.start(LoadingActivity.this, iotId, tsl);
                }
                // The loading screen finishes after starting the next one, so it does not stay in
                // the back stack.
                finish();
            }
        }, 100);
    }
}
