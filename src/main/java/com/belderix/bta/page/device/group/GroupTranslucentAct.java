/*
 * Fetches the home's first 20 groups behind a loading layout, then routes onward and finishes
 * itself. It opens the group list with the fetched GroupList when the total is above zero, and the
 * product picker when the home has no groups. A failed request or non-200 code opens the group
 * list with the failure flag instead. A Timer shows the progress indicator only if no answer
 * arrives within 500 ms.
 */
package com.belderix.bta.page.device.group;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.group.data.GroupList;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 中转Activity
 */
public class GroupTranslucentAct extends BaseActivity {
    /**
     * The callbacks and onDestroy cancel this timer so the delayed progress never appears after a
     * reply.
     */
    Timer timer;
    /**
     * Set on the UI thread once the progress is shown, so the callbacks dismiss progress only when
     * it was actually shown.
     */
    boolean hasShowLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_device_activity_loading);

        String homeId = getIntent().getStringExtra("homeId");
        GroupApi.getInstance().reqGroupList(homeId, 1, 20, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                cleanTimer();
                if (hasShowLoading)
                    disProgress();
                Bundle bundle = new Bundle();
                bundle.putString("homeId", homeId);
                bundle.putBoolean("failure", true);
                Router.getInstance().toUrl(GroupTranslucentAct.this, "belderix://com.belderix.bta/page/device/group_list", bundle);
                finish();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                cleanTimer();
                if (hasShowLoading)
                    disProgress();
                if (200 == response.getCode()) {
                    GroupList list = JSON.parseObject(response.getData().toString(), GroupList.class);
                    // The GroupList is serialized into the bundle, and GroupListAct reads it as
                    // its first page.
                    if (list != null && list.total > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("homeId", homeId);
                        bundle.putSerializable("groupList", list);
                        Router.getInstance().toUrl(GroupTranslucentAct.this, "belderix://com.belderix.bta/page/device/group_list", bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("homeId", homeId);
                        Router.getInstance().toUrl(GroupTranslucentAct.this, "belderix://com.belderix.bta/page/device/group_product_list", bundle);
                    }
                    finish();
                } else {
                    // A non-200 code reuses the failure path with a null exception, so both errors
                    // lead to the same error screen.
                    onFailure(request, null);
                }
            }
        });
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so showing progress is moved
                // onto the UI thread.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                        hasShowLoading = true;
                    }
                });
            }
        };
        timer.schedule(timerTask, 500);
    }

    /**
     * Cancelling and nulling the timer makes later calls, such as from onDestroy after a callback,
     * do nothing.
     */
    private void cleanTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        cleanTimer();
        super.onDestroy();
    }
}
