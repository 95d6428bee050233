/*
 * Shows a loading screen only while it decides where to send the user for one device's timers,
 * then closes. It reads iotId, controlGroupId and homeId from the intent extras; any value that is
 * still empty is then filled from the URI query. With no iotId it closes at once. Otherwise it
 * initialises LocalTimingApi for that device. On success it routes to the timer list if local
 * timers exist, or to the create page if not, passing groupId and homeId; on failure it closes
 * through onLoadingFinished.
 */
package com.belderix.bta.page.device.timing;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;

/**
 * 透明activity，转发跳转定时列表或创建定时页面
 */
public class TimingTranslucentAct extends BaseActivity {

    public static final String TAG = "TimingTranslucentAct";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_device_activity_loading);

        showProgress();

        Uri uri = getIntent().getData();
        String iotId = null;
        String groupId = null;
        String homeId = null;
        // Extras take priority; the URI query only fills values left null or empty by this step.
        if (getIntent().getExtras() != null) {
            iotId = getIntent().getExtras().getString("iotId");
            groupId = getIntent().getExtras().getString("controlGroupId");
            homeId = getIntent().getExtras().getString("homeId");
        }
        if (uri != null) {
            iotId = TextUtils.isEmpty(iotId) ? uri.getQueryParameter("iotId") : iotId;
            groupId = TextUtils.isEmpty(groupId) ? uri.getQueryParameter("controlGroupId") : groupId;
            homeId = TextUtils.isEmpty(homeId) ? uri.getQueryParameter("homeId") : homeId;
        }
        Log.d(TAG, "iotId: " + iotId + ", groupId: " + groupId + ", homeId: " + homeId);
        // Only iotId is required; groupId and homeId may still be null and are appended below
        // regardless.
        if (iotId == null) {
            onLoadingFinished(null);
            return;
        }
        // Effectively-final copies so the anonymous callback can capture them.
        String finalGroupId = groupId;
        String finalHomeId = homeId;
        LocalTimingApi.getInstance().init(iotId, new LocalTimingApi.InitCallback() {
            @Override
            public void initStatus(boolean result) {
                // The progress indicator is hidden before either branch, so neither success nor
                // failure leaves a spinner on screen.
                disProgress();
                if (result) {
                    Uri uri;
                    if (LocalTimingApi.getInstance().getLocalTimerSize() > 0) {
                        uri = Uri.parse("belderix://com.belderix.bta/page/device/timinglist").buildUpon().
                                appendQueryParameter("groupId", finalGroupId).appendQueryParameter("homeId", finalHomeId).build();
                    } else {
                        // The create page also gets finish=true and isNew=true in its query, ahead
                        // of groupId and homeId.
                        uri = Uri.parse("belderix://com.belderix.bta/page/device/timing_create?finish=true&isNew=true").buildUpon().
                                appendQueryParameter("groupId", finalGroupId).appendQueryParameter("homeId", finalHomeId).build();
                    }

                    Log.d(TAG, "Router.getInstance().toUrl(): " + uri.toString());
                    Router.getInstance().toUrl(TimingTranslucentAct.this, uri.toString());
                    // Finishing right after routing takes this page off the back stack, so Back
                    // from the target page does not return to the spinner.
                    finish();
                } else {
                    onLoadingFinished(null);
                }
            }
        });


    }

    /**
     * Shows errorMsg as a centred toast when it is not null, then finishes 100 ms later on the
     * main thread with no exit animation. Both callers here pass null, so only the delayed finish
     * runs.
     */
    private void onLoadingFinished(String errorMsg) {
        if (errorMsg != null) {
            LinkToast.makeText(this, errorMsg).setGravity(Gravity.CENTER).show();
        }

        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                finish();
                // 设置无退出动画
                overridePendingTransition(0, 0);
            }
        }, 100);
    }
}
