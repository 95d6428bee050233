/*
 * Fragment for the all-devices tab: it reads the home id from its arguments, hands it to the
 * presenter, and asks the presenter to reload the home's full device list at set moments. Reloads
 * come from two bus events (a device bind finished, or a list-update message of the all-tab type),
 * from the first two resumes, and from the first resume after a bind event. When an edit session
 * ends and the base class has flagged changes, the presenter is told to broadcast the affected
 * rooms.
 */
package com.belderix.bta.page.device.home.alltab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.page.device.home.device.AbsDeviceFragment;
import com.belderix.bta.page.device.home.device.UpDataDeviceListMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @des 全部设备tab 页面
 */
public class AllDevcieTabFragment extends AbsDeviceFragment<AllDevcieTabContract.Presenter> implements AllDevcieTabContract.View {

    public static final String TAG = "AllDevcieTabFragment";

    /**
     * onResume 执行的次数
     */
    private int onCreateRefreshCount = 0;

    //添加设备的 iotId
    private String bindDeviceIotID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both flags are set before delegating to the base class: device items on this tab show
        // their room name, and the fragment is marked as type 1.
        itemNeedShowRoomName = true;
        fragmentType = 1;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String markFragmentTag() {
        // The fragment's tag is the selected home id, so it is only meaningful after initData has
        // pushed that id into the presenter.
        return presenter.userSelectHomeIdGet();
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        String homeIdStr = bundle.getString("HOME_ID_KEY");
        // The home id must reach the presenter before any query, since every reload below reads it
        // back through userSelectHomeIdGet.
        presenter.upDataHomeId(homeIdStr);
    }

    @Override
    protected AllDevcieTabContract.Presenter buildPresenter() {
        return new AllDevcieTabPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMyDeviceEvent(RefreshMyDeviceEvent event) {
        // Events that arrive before the presenter exists or before a home is chosen are dropped,
        // not queued.
        if (presenter == null) {
            return;
        }
        if (TextUtils.isEmpty(presenter.userSelectHomeIdGet())) {
            return;
        }
        ALog.d("EventMessage", "Device binding completed-all devices received notification of an updated list");
        // The sticky copy is removed so the same bind event is not delivered again when a
        // subscriber registers later.
        EventBus.getDefault().removeStickyEvent(event);
        if (!TextUtils.isEmpty(event.iotID)) {
            // Remembering the bound device's iotId makes the next onResume reload once more, e.g.
            // when the user comes back from the device panel opened after binding.
            bindDeviceIotID = event.iotID;
        }
        presenter.homeAllDeviceQuery(presenter.userSelectHomeIdGet());
    }

    /**
     * 更新设备
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDevice() {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataDeviceListMessageEvent(UpDataDeviceListMessage message) {
        // Only messages of type updataAllTabDevice are handled; other types, such as the room
        // update this tab posts itself, are ignored here.
        if (message.type.equals("updataAllTabDevice")) {
            ALog.d("EventMessage", "All devices received notification of an updated list");
            EventBus.getDefault().removeStickyEvent(message);
            presenter.homeAllDeviceQuery(presenter.userSelectHomeIdGet());
        }
    }

    @Override
    public void onClickFinish() {
        super.onClickFinish();
        // The flag is reset before the call, so one edit session leads to at most one room
        // broadcast.
        if (isNeedUpData) {
            isNeedUpData = false;
            presenter.updataRoomDeviceList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on the first two resumes and afterwards only after a bind event: counts 0 and 1
        // reload, while count 2 or higher reloads only if bindDeviceIotID was set.
        if (!TextUtils.isEmpty(bindDeviceIotID) || onCreateRefreshCount < 2) {
            // Clearing the id means one bind event causes one extra reload, not one on every later
            // resume.
            bindDeviceIotID = null;
            ALog.d(TAG, "绑定设备时进入面板 然后首页重新载入时刷新首页");
            if (presenter != null && !TextUtils.isEmpty(presenter.userSelectHomeIdGet())) {
                presenter.homeAllDeviceQuery(presenter.userSelectHomeIdGet());
            }
        }
        onCreateRefreshCount++;
    }

    @Override
    public void gruopUpdata() {
        // Group changes only redraw the existing adapter items; nothing is fetched again.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
