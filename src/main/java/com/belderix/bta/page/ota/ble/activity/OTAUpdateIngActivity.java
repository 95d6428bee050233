/*
 * Runs an offline firmware upgrade for one device and shows a time-based progress number while it
 * runs. onCreate builds an OtaBean from the device info passed in the intent, starts the upgrade
 * through OtaOffLineUpgradeHelper, and starts a one-second Timer that redraws the progress label.
 * When the helper reports a result, the handler posts to the main thread. On code 200 it drops the
 * device from the stored offline list and opens the success page; on any other code it opens the
 * fail page. If the page is stopped when the result arrives, onResume replays it from mSuccess and
 * mPendingResult. The stop flag and timer cancel end the progress ticks.
 */
package com.belderix.bta.page.ota.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ota.offline.bean.OtaBean;
import com.aliyun.iot.link.ota.offline.sdk.OtaOffLineUpgradeHelper;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.bean.OTADeviceSimpleInfo;
import com.belderix.bta.page.ota.ble.R;
import com.belderix.bta.utils.SpUtil;
import com.belderix.bta.utils.view.TopBarView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OTAUpdateIngActivity extends BaseActivity {


    private final String TAG = OTAUpdateIngActivity.class.getSimpleName();
    private OTADeviceSimpleInfo mOtaDeviceSimpleInfo;
    private TopBarView mTopBar;
    private TextView mUpdateContext;
    /**
     * Shared-preference key of the stored device list; an entry is matched to this device by pk
     * and dn.
     */
    private final String KEY_OTA_OFFLINE = "OTA_OFFLINE";
    private boolean stop = false;
    /**
     * Total length in seconds of the progress animation; ticks at or past it no longer update the
     * label.
     */
    protected int mTimeoutS = 60;
    /**
     * Phase lengths in seconds, set from mTimeoutS in onCreate; a later change to mTimeoutS does
     * not update them.
     */
    protected int oneTime;
    protected int twoTime;
    private long mStartTimeMs;
    private Timer timer;
    private boolean mSuccess = false;

    /**
     * True between onStop and onResume, while the page is not visible.
     */
    private boolean mAlreayStop = false;

    private boolean mPendingResult = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_ota_update_activity);
        mTopBar = findViewById(R.id.top_bar);
        mUpdateContext = findViewById(R.id.tv_upate_context);
        String title = getApplication().getResources().getString(R.string.ota_firmware_upgrade);
        mTopBar.setTopBar(this, title, "");

        try {
            // If the cast throws, an empty info object is used so the getters below still have a
            // receiver.
            mOtaDeviceSimpleInfo = (OTADeviceSimpleInfo) getIntent().getSerializableExtra("OTA_KEY_DEVICESIMPLE_INFO");
        } catch (Exception e) {
            mOtaDeviceSimpleInfo = new OTADeviceSimpleInfo();
        }

        // With mTimeoutS 60: oneTime = 60 / 60 * 20 = 20 and twoTime = 30, giving phases of 0–20
        // s, 20–50 s and 50–60 s.
        oneTime = (int) (mTimeoutS * 1.0F / 60.0F * 20.0F);
        twoTime = (int) (mTimeoutS * 1.0F / 60.0F * 30.0F);

        // Taken before the upgrade starts so progress counts from the start request.
        mStartTimeMs = System.currentTimeMillis();
        //开始升级
        OtaBean otaBean = new OtaBean();
        otaBean.setContext(getApplicationContext());
        otaBean.setSignMethod(mOtaDeviceSimpleInfo.getSignMethod());
        otaBean.setSign(mOtaDeviceSimpleInfo.getSign());
        otaBean.setMd5(mOtaDeviceSimpleInfo.getMd5());
        otaBean.setSize(mOtaDeviceSimpleInfo.getSize());
        otaBean.setVersion(mOtaDeviceSimpleInfo.getVersion());
        otaBean.setProductKey(mOtaDeviceSimpleInfo.getPk());
        otaBean.setDeviceName(mOtaDeviceSimpleInfo.getDn());
        otaBean.setDeviceSSID(mOtaDeviceSimpleInfo.getDeviceSSID());


        // The result is handled on the main thread, because it touches views, Router and finish().
        otaBean.setiOtaStartUpdateListener(new OtaOffLineUpgradeHelper.IOtaStartUpdateListener() {
            @Override
            public void updateResult(int i, String s) {
                ILog.e(TAG, "ota update code:" + i + "::errormsg:" + s);
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the outcome if the page is already closing, so no second page
                        // opens.
                        if (isFinishing()) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mOtaDeviceSimpleInfo);
                        if (i == 200) {
                            List<OTADeviceSimpleInfo> otadeviceInfoList = SpUtil.getForceList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE);
                            // Removes the first matching entry and breaks at once, because another
                            // loop step after remove would throw ConcurrentModificationException.
                            for (OTADeviceSimpleInfo device : otadeviceInfoList) {
                                if (device.getPk().equals(mOtaDeviceSimpleInfo.getPk()) && device.getDn().equals(mOtaDeviceSimpleInfo.getDn())) {
                                    otadeviceInfoList.remove(device);
                                    break;
                                }
                            }

                            // Recorded so that a replay in onResume picks the success page.
                            mSuccess = true;
                            SpUtil.putList(AApplication.getInstance().getApplicationContext(), KEY_OTA_OFFLINE, otadeviceInfoList);
                            if (!mAlreayStop) {
                                Router.getInstance().toUrlForResult(OTAUpdateIngActivity.this, "https://com.belderix.bta/page/ota/success", 0, bundle);
                            }
                        } else {
                            // The fail page opens and this page finishes here only if it has not
                            // been stopped. If it has, onResume handles the outcome.
                            if(!mAlreayStop) {
                                Router.getInstance().toUrlForResult(OTAUpdateIngActivity.this, "https://com.belderix.bta/page/ota/fail", 0, bundle);
                                finish();
                            }
                        }
                        // Setting stop makes ticks already posted return early; mPendingResult lets
                        // onResume replay an outcome that arrived while stopped.
                        mPendingResult = mAlreayStop;
                        stop = true;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }

            @Override
            public void updateProgress(int i, int i1) {

            }
        });

        // Starts the upgrade only after the listener is set on the bean, so a result cannot arrive
        // before it is in place.
        OtaOffLineUpgradeHelper.getInstance().OtaStartUpdate(otaBean);

        timer = new Timer();
        // Ticks every 1000 ms starting at once on the Timer thread, and each tick posts its work
        // to the main thread to update the label.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (stop) {
                            return;
                        }
                        try {
                            long time = System.currentTimeMillis() - mStartTimeMs;
                            // From the timeout on, the label keeps its last value until a result
                            // arrives.
                            if (time >= mTimeoutS * 1000) {
                                return;
                            }
                            ALog.d(TAG, "time:" + time + " mTimeout:" + mTimeoutS);
                            int p = 0;
                            int p2;
                            // Phase 1 goes from 0 to 50. At 10 000 ms: speed = 30 / 20 = 1.5, p =
                            // 10 000 * 1.5 / 60 000 * 100 = 25.
                            if (time < oneTime * 1000) {


                                float count = mTimeoutS * 0.5F;
                                float speed = count / oneTime;

                                ALog.d(TAG, "speed:" + speed);
                                p = (int) ((time * speed) / (mTimeoutS * 1000) * 100);
                            } else if (time < (oneTime + twoTime) * 1000) {


                                // Phase 2 adds up to 40 over twoTime, and speed cancels out. At 35
                                // 000 ms: time = 15 000, p2 = 40 * 15 000 / 30 000 = 20, p = 70.
                                time -= oneTime * 1000;
                                float count = mTimeoutS * 0.9F;
                                float speed = count / (oneTime + twoTime);
                                p2 = (int) ((40.0F * ((time * speed) / ((twoTime * speed) * 1000.0F))));
                                ALog.d(TAG, "time <50s   time=" + time + "  p=" + ((time * speed) / ((twoTime * speed) * 1000.0F)) + " p2=" + p2);
                                p = 50 + p2;
                            } else {
                                // Phase 3 adds up to 6 over the remaining seconds. At 55 000 ms:
                                // time = 5 000, p2 = 6 * 5 000 / 10 000 = 3, p = 93.
                                time -= (oneTime + twoTime) * 1000;
                                float count = mTimeoutS * 0.96F;
                                float speed = count / mTimeoutS;
                                p2 = (int) (6.0F * ((time * speed) / ((mTimeoutS - oneTime - twoTime) * speed * 1000.0F)));
                                ALog.d(TAG, "time >50s   time=" + time + "  p=" + ((time * speed) / ((mTimeoutS - oneTime - twoTime) * speed * 1000.0F)) + " p2=" + p2);
                                p = 90 + p2;
                            }
                            mUpdateContext.setText("" + p);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Asks the helper to stop the running upgrade once the page has been closed by back.
        OtaOffLineUpgradeHelper.getInstance().OtaStopUpdate(getApplication());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success page returns 200 when the user leaves it, and passing 200 on closes this
        // page too.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAlreayStop = false;
        // A result that arrived while this page was not visible is replayed here. mPendingResult is
        // cleared so each recorded result opens its page only once.
        if (mPendingResult && !isFinishing()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("OTA_KEY_DEVICESIMPLE_INFO", mOtaDeviceSimpleInfo);
            // Cleared after opening the success page so the next replay does not reuse it.
            if (mSuccess) {
                Router.getInstance().toUrlForResult(this, "https://com.belderix.bta/page/ota/success", 0, bundle);
                mSuccess = false;
            } else {
                finish();
                Router.getInstance().toUrlForResult(this, "https://com.belderix.bta/page/ota/fail", 0, bundle);
            }

            mPendingResult = false;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Results that come in after this point are held for onResume and do not open a page.
        mAlreayStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ticks already posted to the main handler check this flag and return, because cancel only
        // stops future ticks.
        stop = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
