/*
 * Defines the view and presenter pair for the home device list screen. The view renders the list,
 * navigates, opens device panels or plugins and receives callbacks after a rename or delete. The
 * presenter owns the device list that DeviceStatusAndProChangeNotifier reads through deviceListGet
 * and getHomeDevice, takes status and property changes through its update methods, and issues
 * device commands such as switching, renaming, deleting, sharing and sorting.
 */
package com.belderix.bta.page.device.home.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belderix.bta.page.device.bean.DeviceControlGroupData;
import com.belderix.bta.page.device.bean.request.IotIdPresenterRequest;
import com.belderix.bta.page.device.bean.request.TurnOffDeviceRequest;
import com.belderix.bta.page.device.bean.request.TurnOnDeviceRequest;
import com.belderix.bta.page.device.module.base.IBasePresenter;
import com.belderix.bta.page.device.module.base.IBaseView;

import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

public interface HomeDeviceContract {
    interface View extends IBaseView {

        void loadDeviceList(List<HomeDevice> deviceList);

        int fragmentTypeGet();

        void loadMoreData();

        void gotoActivity(Intent intent);

        void gotoActivity(String activityName, Bundle bundle);

        void openDevicePanel(String url, String param, Bundle bundle);

        void openPlugin(String pluginName,Bundle bundle);

        void h5LoadBefore();

        void h5LoadAfter();

        /**
         * Refreshes the single row at the given adapter position.
         */
        void updateDeviceItem(int position);


        //Rename device callback
        void renameSuccess();

        /**
         * 删除设备回调
         */
        void delDeviceSuccess();

        /**
         * 删除组设备回调
         */
        void delControlGropuSuccess();
    }

    interface Presenter<T> extends IBasePresenter<T> {

        void upDataDeviceNickName(String iotId, String nickName);

        String userSelectHomeIdGet();

        HomeDevice getHomeDevice(String iotId);

        /**
         * The notifier iterates this list and casts its entries to DeviceData or
         * DeviceControlGroupData.
         */
        List<HomeDevice> deviceListGet();


        DeviceControlGroupData getControlGroupData(String iotId);

        void loadRN(List<HomeDevice> deviceList);

        void loadMesh();

        /**
         * 加载更多
         */
        void onLoadMore();

        void startDevicePanel(HomeDevice device, Context context);

        /**
         * status is the numeric network status; localStatus is text such as "Online" or "Offline",
         * as the notifier passes it.
         */
        void updateControlGroupStatus(String iotId, Integer status, String localStatus);

        /**
         * mainPropertyVal is null for pushes from the status path.
         */
        void updateDeviceStatus(String iotId, Integer netStatus, String localStatus, String mainPropertyVal);

        void updateControlGroupSwitchValue(String iotId, String identifier, String value);

        /**
         * value is the decimal text of the pushed integer, for example "0" or "1".
         */
        void updateDeviceSwitchValue(String iotId, String iderntifier, String value);

        void controlDeviceSwtich(IotIdPresenterRequest iotIdRequest, int switchIndex);

        void controlGruopTrunSwtich(HomeDevice homeDevice, int type);

        void deviceAllTurnOff();

        void turnOffDevice(TurnOffDeviceRequest turnOffDeviceRequest);

        void turnOnAllDevice();

        void turnOnDevice(TurnOnDeviceRequest turnOnDeviceRequest);

        void upDataHomeId(String homeId);

        void deviceRename(HomeDevice homeDevice, String deviceName);

        void delDeviceList(List<HomeDevice> homeDevices);

        void deviceShareList(List<HomeDevice> homeDevice);

        void deivesSorting(HomeDevice homeDevice, int position);

    }
}
