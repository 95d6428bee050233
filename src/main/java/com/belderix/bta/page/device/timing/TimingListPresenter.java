/*
 * Handles the timer list actions. Add and edit open the timer create page by URL for a result,
 * while delete and toggle call LocalTimingApi and refresh the view once the device replies with
 * code 200. groupId is added to the URLs only when it is set. The view is cast to Context for
 * toasts, so it has to be a Context.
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

import java.util.List;

public class TimingListPresenter implements TimingListContract.Presenter {
    /**
     * Request codes for the create page. TimingListActivity refreshes on any RESULT_OK without
     * telling the two apart.
     */
    private static final int ADD = 1;
    private static final int EDIT = 2;

    TimingListContract.View view;

    private final String groupId;

    TimingListPresenter(TimingListContract.View view, String groupId) {
        this.view = view;
        this.groupId = groupId;
    }

    @Override
    public void addTimer(Context ctx) {
        // For example, groupId g1 gives ...timing_create?isNew=true&groupId=g1.
        String url = "belderix://com.belderix.bta/page/device/timing_create?isNew=true";
        if (groupId != null) {
            url += ("&groupId=" + groupId);
        }
        Router.getInstance().toUrlForResult((Activity) ctx, url, ADD);
    }

    @Override
    public void editTimer(Context ctx, int index) {
        // The index is the list row position, for example editIdx=2 for the third row.
        String url = "belderix://com.belderix.bta/page/device/timing_create?editIdx=" + index;
        if (groupId != null) {
            url += ("&groupId=" + groupId);
        }
        Router.getInstance().toUrlForResult((Activity) ctx, url, EDIT);
    }

    @Override
    public void delTimer(int index) {
        LocalTimingApi.getInstance().delLocalTimer(groupId, index, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b) {
                    // A non-200 code has already been shown as a toast, so the local list is left
                    // untouched and the view is not refreshed.
                    if (handleResult(o.toString())) return;
                    List<LocalTimerData.LocalTimer> list = LocalTimingApi.getInstance().getLocalTimerData().items;
                    // the deleted slot is replaced by an empty timer so the slot count stays the same
                    if (list.size() > index) {
                        // For example, with five items and index 2, the third item is removed, the
                        // later items move down one place, and a new LocalTimer is added at the
                        // end. An index at or beyond the size skips this step.
                        list.remove(index);
                        list.add(new LocalTimerData.LocalTimer());
                    }
                    // Refreshes the view whether or not the guarded removal ran.
                    view.updateTimerData();
                } else {
                    showErr();
                }
            }
        });
    }

    @Override
    public void triggerTimer(int index) {
        LocalTimingApi.getInstance().triggerLocalTimer(groupId, index, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b) {
                    if (handleResult(o.toString())) return;
                    // No local data changes here. The refresh shows whatever state LocalTimingApi
                    // now holds.
                    view.updateTimerData();
                } else {
                    showErr();
                }
            }
        });
    }


    /**
     * Returns true after showing the device's localizedMsg for any code other than 200. Callers
     * treat true as "stop here".
     */
    boolean handleResult(String result) {
        JSONObject json = JSON.parseObject(result);
        if (200 != json.getInteger("code")) {
            String str = json.getString("localizedMsg");
            LinkToast.makeText((Context) view, str).show();
            return true;
        }
        return false;
    }

    void showErr() {
        LinkToast.makeText((Context) view, ((Context) view).getResources().getString(R.string.home_save_fail)).show();
    }

}
