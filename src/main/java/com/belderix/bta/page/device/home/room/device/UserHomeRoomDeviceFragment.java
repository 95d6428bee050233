/*
 * Shows the devices of one room in a home, passing the home and room IDs from its arguments to the
 * presenter before the first query. It listens on EventBus for sticky refresh messages naming its
 * room and re-queries page one when one matches. When onClickFinish runs with isNeedUpData set, it
 * posts a sticky message asking the all-devices tab to refresh.
 */
package com.belderix.bta.page.device.home.room.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.page.device.home.device.AbsDeviceFragment;
import com.belderix.bta.page.device.home.device.UpDataDeviceListMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeRoomDeviceFragment extends AbsDeviceFragment<UserHomeRoomDeviceContract.Presenter> implements UserHomeRoomDeviceContract.View {

    @Override
    protected void initData() {
        // Both IDs must reach the presenter before the query, because the no-argument query reads
        // them from presenter fields.
        String homeId = getArguments().getString("HOME_ID_KEY");
        String roomId = getArguments().getString("ROOM_ID_KEY");
        presenter.upDataHomeId(homeId);
        presenter.upDataRoomId(roomId);
        presenter.userHomeRoomDeviceQuery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentType = 3;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String markFragmentTag() {
        // The tag joins the home and room IDs, so home "h1" with room "r2" gives "h1:r2" and each
        // room page gets its own tag.
        return presenter.userSelectHomeIdGet() + ":" + presenter.romeIDGet();
    }

    @Override
    protected UserHomeRoomDeviceContract.Presenter buildPresenter() {
        return new UserHomeRoomDevicePresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataDeviceListMessageEvent(UpDataDeviceListMessage message) {
        // A broadcast refresh carries several room IDs in one shared sticky event. Each matching
        // room page removes its own ID and re-queries. The page that empties the list removes the
        // sticky event, so later subscribers no longer receive it.
        if (message.type.equals("updataAllRoomDevice")) {
            if (presenter != null && presenter.romeIDGet() != null && presenter.userSelectHomeIdGet() != null) {
                if(message.roomIds.contains(presenter.romeIDGet())){
                    message.roomIds.remove(presenter.romeIDGet());
                    ALog.d("EventMessage","房间列表收到了一个需要更新设备列表的通知");
                    ALog.d("EventMessage","roomids="+JSONObject.toJSONString(message.roomIds));
                    if(message.roomIds==null||message.roomIds.size()==0){
                        EventBus.getDefault().removeStickyEvent(message);
                    }
                    presenter.userHomeRoomDeviceQuery();
                }
            }
        }else if(message.type.equals("lookPanelUpdata")){
            if (presenter != null  &&presenter.romeIDGet() != null && presenter.userSelectHomeIdGet() != null ) {
                // A panel update names a single room, so the matching page consumes the sticky
                // event at once.
                if(message.roomId.equals(presenter.romeIDGet())){
                    ALog.d("EventMessage","房间列表收到了一个需要更新设备列表的通知");
                    EventBus.getDefault().removeStickyEvent(message);
                    presenter.userHomeRoomDeviceQuery();
                }
            }
        }
    }




    @Override
    public void onClickFinish() {
        super.onClickFinish();
        // The flag is cleared before posting, so one change leads to one sticky refresh of the
        // all-devices tab.
        if (isNeedUpData) {
            isNeedUpData = false;
            ALog.d("EventMessage","房间列表发送了一个更新全部设备TAB设备列表通知");
            UpDataDeviceListMessage message=new UpDataDeviceListMessage();
            message.type="updataAllTabDevice";
            EventBus.getDefault().postSticky(message);
        }
    }
}
