/*
 * Defines the two sides of the group create/edit screen. GroupCreateActivity implements View and
 * forwards user actions to Presenter. The presenter owns the device list and the group name, and
 * reports results back through updateDevices, saveSuccess, updateGroupNameSuccess, deleteSuccess
 * and showError.
 */
package com.belderix.bta.page.device.group;

import com.belderix.bta.page.device.group.data.GroupDeviceItem;

import java.util.List;

public interface GroupCreateContract {

    interface  Presenter{
        void initData();
        void addDevice(String iotId);
        void removeAddedDevice(String iotId);

        /**
         * The activity hands this list straight to its adapter, so it must be the list whose order
         * and added flags the screen shows.
         */
        List<GroupDeviceItem> getData();
        int getAddDeviceCount();
        void setGroupName(String groupName);
        String getGroupName();

        void reqMoreData();
        void save();
        void delete();
    }

    interface View{
        void initView();
        void updateDevices();
        void showEditNameDialog();
        void saveSuccess();
        void updateGroupNameSuccess();
        void deleteSuccess();
        void showError();
        void showLoading();
        void hideLoading();
        void showToast(String message);
    }
}
