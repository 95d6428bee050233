/*
 * Saves a local timer for a device group through the LocalTimingApi singleton, either creating a
 * new one or editing the one at a given index, and also opens the repeat-day page for a result.
 * The view is cast to Context and Activity for toasts and for closing the screen, so it has to be
 * an Activity. On a successful callback the JSON reply's "code" decides the outcome: 200 sets
 * RESULT_OK and finishes, and any other code shows its "localizedMsg". A failed callback shows a
 * save-failure string, and the listener is told in every case.
 */
package com.belderix.bta.page.device.timing;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.page.device.R;

import java.util.Map;

public class TimingCreatePresenter implements TimingCreatContract.Presenter {
    /**
     * Request code sent with the repeat page URL, so the returning result can be matched to that
     * page.
     */
    private static final int REPEAT_REQ_CODE = 1;

    TimingCreatContract.View view;

    private final String groupId;

    TimingCreatePresenter(TimingCreatContract.View view, String groupId) {
        this.view = view;
        this.groupId = groupId;
    }

    @Override
    public void initData() {

    }

    @Override
    public void changeRepeat(Activity ctx, String selectWeek) {
        // The chosen week string is appended as the week query value as it stands. For example,
        // 6,7 gives ...repeat?week=6,7.
        String url = "ilop://com.chinafsl.smart/page/device/repeat?week=" + selectWeek;
        Router.getInstance().toUrlForResult(ctx, url, REPEAT_REQ_CODE);
    }

    @Override
    public void save(boolean isNew, int editIdx, Map<String, Object> propertyValue, String time, TimingCreatContract.OnSaveCompleteListener listener) {
        if (isNew) {
            LocalTimingApi.getInstance().createLocalTimer(groupId, propertyValue, time, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    if (b) {
                        handleSuccess(o.toString());
                    } else {
                        showSaveErr();
                    }
                    // Runs after the toast or the finish on both the success and failure paths, so
                    // the caller can end its pending state either way.
                    if (listener != null) {
                        listener.onSaveComplete();
                    }
                }
            });
        } else {
            LocalTimingApi.getInstance().editLocalTimer(groupId, editIdx, propertyValue, time, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    if (b) {
                        handleSuccess(o.toString());
                    } else {
                        showSaveErr();
                    }
                    if (listener != null) {
                        listener.onSaveComplete();
                    }
                }
            });
        }
    }

    private void handleSuccess(String result) {
        JSONObject json = JSON.parseObject(result);
        // Only a reply code of exactly 200 closes the screen. Any other code keeps the user on the
        // page with the device's message.
        if (200 == json.getInteger("code")) {
            finish();
        } else {
            String str = json.getString("localizedMsg");
            LinkToast.makeText((Context) view, str).show();
        }
    }

    private void showSaveErr() {
        LinkToast.makeText((Context) view, ((Context) view).getResources().getString(R.string.home_save_fail)).show();
    }

    /**
     * RESULT_OK is what makes TimingListActivity.onActivityResult refresh its rows after the
     * screen closes.
     */
    private void finish() {
        ((Activity) view).setResult(Activity.RESULT_OK);
        ((Activity) view).finish();
    }


}
