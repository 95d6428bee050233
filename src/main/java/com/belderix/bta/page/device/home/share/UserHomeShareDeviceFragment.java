/*
 * Shows devices shared with the user on top of AbsDeviceFragment, backed by
 * UserHomeShareDevicePresenter. It passes the home id from its arguments to the presenter and
 * queries on resume only a limited number of times. When a delete leaves the list empty, it posts
 * a room update.
 */
package com.belderix.bta.page.device.home.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.event.SharedDeviceRefreshEvent;
import com.belderix.bta.page.device.home.device.AbsDeviceFragment;

import java.util.Date;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeShareDeviceFragment  extends AbsDeviceFragment<UserHomeShareDeviceContract.Presenter> implements UserHomeShareDeviceContract.View {

    /**
     * Counts resumes. onResume queries while the count is below 2, so the first two resumes (count
     * 0 and 1) query and later ones do not.
     */
    private int onCreateRefreshCount;//过滤首次加载刷新一次即可

    public UserHomeShareDeviceFragment(){
    }

    @Override
    protected void initData() {
        // Arguments holding "HOME_ID_KEY" must be set before this runs, since getArguments() is
        // dereferenced directly.
        String homeId = getArguments().getString("HOME_ID_KEY");
        presenter.upDataHomeId(homeId);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onCreateRefreshCount <2){
            presenter.userHomeShareDeviceQuery();
        }
        onCreateRefreshCount ++ ;
    }
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void sharedDeviceRefresh(SharedDeviceRefreshEvent event) {
        // Setting the count to 1 lets exactly one more resume query: 1 < 2 passes, then the count
        // becomes 2.
        onCreateRefreshCount = 1;
    }

    @Override
    protected UserHomeShareDeviceContract.Presenter buildPresenter() {
        return new UserHomeShareDevicePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before super.onCreateView, so any use of fragmentType during the base view
        // creation sees 2.
        fragmentType = 2;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String markFragmentTag() {
        // Appending the current epoch milliseconds gives a different tag on each call.
        return "share"+new Date().getTime();
    }

    @Override
    public void loadDeviceList(List<HomeDevice> homeDevices) {
        super.loadDeviceList(homeDevices);
    }

    @Override
    public void onClickFinish() {
        super.onClickFinish();
        // isNeedUpData stays true only if it already was true and the presenter holds a non-empty
        // list; otherwise it is reset to false.
        if (isNeedUpData && presenter.deviceListGet() != null && presenter.deviceListGet().size() != 0){

        }else {
            isNeedUpData = false;
        }
    }

    @Override
    public void delDeviceSuccess() {
        super.delDeviceSuccess();
        //刷新房间
        if (presenter.deviceListGet().isEmpty()){
            RoomUpdateEvent event = new RoomUpdateEvent();
            event.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
            event.setHomeId(presenter.userSelectHomeIdGet());
            EventBus.getDefault().post(event);
        }

    }
}
