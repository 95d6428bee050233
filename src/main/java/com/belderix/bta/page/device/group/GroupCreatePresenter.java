/*
 * Drives a screen that creates a new device group in a home or edits an existing one. It fills two
 * lists, one of devices already in the group and one of devices that can be added. Each list is
 * loaded page by page through chained callbacks, with the added list loaded first when a group id
 * is present. Both lists are then reconciled and flattened into one item list for the view.
 * addDevice and removeAddedDevice move entries between the two lists and rebuild that item list.
 * save, setGroupName and delete send the result back through GroupApi and report to the view.
 */
package com.belderix.bta.page.device.group;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.group.data.DeviceList;
import com.belderix.bta.page.device.group.data.GroupDeviceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The callbacks below mutate the page counters, productKey and both device lists, so the loading
 * chain and the user's add or remove actions work on the same state.
 */
public class GroupCreatePresenter implements GroupCreateContract.Presenter {

    /**
     * Rebuilt from scratch by updateItems after every change; it stays null until the first build,
     * and getData hands out an empty list in that case.
     */
    List<GroupDeviceItem> groupDeviceItems;
    /**
     * Next page of available devices to request; it starts at 1 and is incremented only after a
     * successful, parsed page, so reqMoreData continues where loading stopped.
     */
    int availabeDevicePageNo = 1;
    int availabeDevicePageSize = 20;
    /**
     * Next page of the group's current devices; pages of 50 are requested until the server total
     * is reached.
     */
    int addedDevicePageNo = 1;
    int addedPageSize = 50;
    /**
     * Each list collects every page loaded so far; initData gives both an empty data list before
     * any request runs.
     */
    DeviceList availabeDeviceList;
    DeviceList addedDeviceList;
    GroupCreateContract.View view;

    /**
     * An empty groupId means a new group is being created; a non-empty one means an existing group
     * is being edited.
     */
    String homeId;
    String groupId;
    String groupName;
    /**
     * May be empty on entry, in which case the first loaded group member supplies it before
     * available devices are queried.
     */
    String productKey;
    Context ctx;

    public GroupCreatePresenter(GroupCreateContract.View view, String homeId, String groupId,
                                String groupName, String productKey) {
        this.view = view;
        this.productKey = productKey;
        this.groupId = groupId;
        this.homeId = homeId;
        this.groupName = groupName;
        // The view must itself be a Context, or this cast throws ClassCastException.
        this.ctx = (Context) view;
        initData();
    }

    @Override
    public void initData() {
        availabeDeviceList = new DeviceList();
        availabeDeviceList.data = new ArrayList<>();
        addedDeviceList = new DeviceList();
        addedDeviceList.data = new ArrayList<>();

        // Creating starts directly with available devices; editing first loads current members,
        // whose callback then chains into the available-device load.
        if(TextUtils.isEmpty(groupId)){//group create, find available devices
            if(view != null){
                view.showLoading();
            }
            reqAvailableDevice();
        }else{//already added devices
            if(view != null){
                view.showLoading();
            }
            reqAddedDevice();
        }

    }

    private void reqAddedDevice(){
        // Each successful page either requests the next page or moves on to reqAvailableDevice, so
        // members are always complete before available devices are fetched.
        GroupApi.getInstance().reqGroupDevice(homeId, groupId, addedDevicePageNo, addedPageSize, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                if(view != null){
                    view.hideLoading();
                    view.showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(200 != ioTResponse.getCode()) {
                    if (view != null) {
                        view.hideLoading();
                        view.showToast(ioTResponse.getLocalizedMsg());
                    }
                }else{
                    DeviceList deviceList = JSON.parseObject(ioTResponse.getData().toString(), DeviceList.class);
                    if(deviceList != null && deviceList.data != null){
                        // Only the first member's key is taken, so the later available-device
                        // query is filtered by that device's product.
                        if(TextUtils.isEmpty(productKey) && deviceList.data.size()>0){
                            productKey = deviceList.data.get(0).productKey;
                        }
                        addedDeviceList.data.addAll(deviceList.data);
                        addedDeviceList.total = deviceList.total;
                        addedDevicePageNo ++;
                        // Example: total 120 with pages of 50 gives 50, then 100, both below 120,
                        // so page 3 is requested; at 120 loading moves on. An empty page also ends
                        // the loop even if the total is larger, so the recursion cannot run
                        // forever.
                        if(addedDeviceList.data.size() < addedDeviceList.total && deviceList.data.size() > 0){
                            reqAddedDevice();
                        }else{
                            reqAvailableDevice();
                        }
                    }
                }
            }
        });
    }

    private void reqAvailableDevice(){
        GroupApi.getInstance().reqAvailableDevice( homeId,
                productKey, availabeDevicePageNo, availabeDevicePageSize , new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        if(view != null){
                            view.hideLoading();
                            view.showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                        }
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        if(200 != ioTResponse.getCode()) {
                            if (view != null) {
                                view.hideLoading();
                                view.showToast(ioTResponse.getLocalizedMsg());
                            }
                        }else{
                            DeviceList deviceList = JSON.parseObject(ioTResponse.getData().toString(), DeviceList.class);
                            if(deviceList != null && deviceList.data != null){
                                availabeDeviceList.data.addAll(deviceList.data);
                                availabeDeviceList.total = deviceList.total;
                                availabeDevicePageNo ++;
                                // Same paging rule with pages of 20: 45 devices take three
                                // requests of 20, 20 and 5. After the last page, or after an empty
                                // one, updateDevices reconciles the lists.
                                if(availabeDeviceList.data.size() < availabeDeviceList.total && deviceList.data.size() > 0){
                                    reqAvailableDevice();
                                }else{
                                    updateDevices();
                                }
                            }
                        }
                    }
                });
    }

    private void updateDevices() {
        // When creating, available devices are preselected by moving them into the added list,
        // stopping once it holds 100.
        if(TextUtils.isEmpty(groupId)){
            // pre-select available devices, up to 100
            if(addedDeviceList != null && addedDeviceList.data != null && addedDeviceList.data.size() < 100 &&
                    availabeDeviceList != null && availabeDeviceList.data != null && availabeDeviceList.data.size() > 0){
                // Example: with 0 added and 130 available, the first 100 are moved and 30 stay
                // available. Removing through the iterator avoids a
                // ConcurrentModificationException while the list is being walked.
                for(ListIterator<GroupDeviceItem.SimpleDeviceData> iterator =
                    availabeDeviceList.data.listIterator(); iterator.hasNext();){
                    final GroupDeviceItem.SimpleDeviceData deviceData = iterator.next();
                    addedDeviceList.data.add(deviceData);
                    iterator.remove();
                    if(addedDeviceList.data.size() >= 100){
                        break;
                    }
                }
            }
        }else{//already created group
            // When editing, each current member is struck from the available list by iotId, so no
            // device appears in both sections. Only the first match is removed for each member.
            if(addedDeviceList != null && addedDeviceList.data != null && addedDeviceList.data.size() > 0) {
                for (GroupDeviceItem.SimpleDeviceData data : addedDeviceList.data) {
                    if(availabeDeviceList == null || availabeDeviceList.data == null || availabeDeviceList.data.size() <= 0){
                        break;
                    }
                    for(ListIterator<GroupDeviceItem.SimpleDeviceData> iterator =
                        availabeDeviceList.data.listIterator(); iterator.hasNext();){
                        final GroupDeviceItem.SimpleDeviceData deviceData = iterator.next();
                        if(deviceData.iotId.equals(data.iotId)){
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        // The loading indicator is hidden only after the item list has been rebuilt and pushed to
        // the view.
        updateItems();
        if(view != null){
            view.hideLoading();
        }
    }

    /**
     * Sets isAdded on the shared device objects themselves, which is the flag convertIds later
     * reads. The last entry of each section gets showDivided false.
     */
    private List<GroupDeviceItem> convertData(List<GroupDeviceItem.SimpleDeviceData> devices, boolean isAdded){
        List<GroupDeviceItem> list = new ArrayList<>();
        for(int i=0;i<devices.size();i++){
            GroupDeviceItem.SimpleDeviceData data = devices.get(i);
            data.isAdded = isAdded;
            if(i == devices.size()-1){
                data.showDivided = false;
            }
            list.add(new GroupDeviceItem(data));
        }
        return list;
    }

    /**
     * Fetches the next available page with the saved page number. On success it passes through
     * updateDevices again, which in create mode may preselect more devices.
     */
    @Override
    public void reqMoreData() {
        reqAvailableDevice();
    }

    @Override
    public void removeAddedDevice(String iotId) {
        // The loop does not break, so if iotIds repeat the last match is the one moved.
        GroupDeviceItem.SimpleDeviceData device = null;
        for(GroupDeviceItem.SimpleDeviceData d:addedDeviceList.data){
            if(d.iotId.equals(iotId)){
                device = d;
            }
        }
        if(device != null){
            addedDeviceList.data.remove(device);
            // A removed device is put at the top of the available section rather than in its old
            // place.
            availabeDeviceList.data.add(0, device);
            updateItems();
        }
    }

    private void updateItems() {
        groupDeviceItems = new ArrayList<>();
        // The items are ordered as header, added devices, header, available devices; both section
        // headers come from string resources.
        groupDeviceItems.add(new GroupDeviceItem(ctx.getString(R.string.device_group_first_interface_same)));
        groupDeviceItems.addAll(convertData(addedDeviceList.data,true));
        groupDeviceItems.add(new GroupDeviceItem(ctx.getString(R.string.device_group_devices_can_add)));
        groupDeviceItems.addAll(convertData(availabeDeviceList.data,false));

        view.updateDevices();
    }

    @Override
    public void addDevice(String iotId) {
        GroupDeviceItem.SimpleDeviceData device = null;
        for(GroupDeviceItem.SimpleDeviceData d:availabeDeviceList.data){
            if(d.iotId.equals(iotId)){
                device = d;
            }
        }
        if(device != null){
            availabeDeviceList.data.remove(device);
            addedDeviceList.data.add(device);
            updateItems();
        }
    }

    @Override
    public void setGroupName(String groupName) {
        // While creating, the name is only stored locally and is sent later with reqCreateGroup in
        // save.
        if(TextUtils.isEmpty(groupId)){//reserve the group name for creating group
            this.groupName = groupName;
            return;
        }
        // An unchanged name sends no request.
        if(groupName.equals(this.groupName)){
            return;
        }
        view.showLoading();
        GroupApi.getInstance().reqUpdateGroupName(homeId, groupId, groupName, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LinkToast.makeText(ctx, e.getLocalizedMessage()).show();
                view.hideLoading();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                view.hideLoading();
                if(200 != ioTResponse.getCode()) {
                    LinkToast.makeText(ctx, ioTResponse.getLocalizedMsg()).show();
                }else{
                    if(200 == ioTResponse.getCode()) {
                        // The field is updated only after the server confirms the change, so a
                        // failed rename keeps the old name.
                        GroupCreatePresenter.this.groupName = groupName;
                        view.updateGroupNameSuccess();
                    }
                }
            }
        });
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public List<GroupDeviceItem> getData() {
        if(groupDeviceItems == null){
            groupDeviceItems = new ArrayList<>();
        }
        return groupDeviceItems;
    }

    /**
     * Collects the iotIds of items marked added; items whose t is null are skipped.
     */
    private List<String> convertIds(List<GroupDeviceItem> devices){
        List<String> iotIds = new ArrayList<>();
        for(GroupDeviceItem item:devices){
            if(item.t != null && item.t.isAdded){
                iotIds.add(item.t.iotId);
            }
        }
        return iotIds;
    }

    @Override
    public void save() {
        // A group must have at least 2 devices and at most 100. Outside that range a toast is
        // shown and no request is made.
        if(addedDeviceList.data.size() < 2){
            String tips = ctx.getString(R.string.device_group_addatleast);
            LinkToast.makeText(ctx, tips).show();
            return;
        }else if(addedDeviceList.data.size() > 100){
            String tips = ctx.getString(R.string.device_group_addamaximum);
            LinkToast.makeText(ctx, tips).show();
            return;
        }
        view.showLoading();
        // The same id list either creates a group with name and productKey, or replaces the device
        // set of the existing groupId.
        if(TextUtils.isEmpty(groupId)){//create groups
            GroupApi.getInstance().reqCreateGroup(homeId, groupName,
                productKey ,convertIds(groupDeviceItems), new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        LinkToast.makeText(ctx, e.getLocalizedMessage()).show();
                        view.hideLoading();
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        view.hideLoading();
                        if(200 != ioTResponse.getCode()) {
                            LinkToast.makeText(ctx, ioTResponse.getLocalizedMsg()).show();
                        }else{
                            view.saveSuccess();
                        }
                    }
                });
        }else{//update already exists groups
            GroupApi.getInstance().reqUpdateGroupDevice(homeId, groupId,
                        convertIds(groupDeviceItems), new IoTCallback() {
                                @Override
                                public void onFailure(IoTRequest ioTRequest, Exception e) {
                                    LinkToast.makeText(ctx, e.getLocalizedMessage()).show();
                                    view.hideLoading();
                                }

                                @Override
                                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                                    view.hideLoading();
                                    if(200 != ioTResponse.getCode()) {
                                        LinkToast.makeText(ctx, ioTResponse.getLocalizedMsg()).show();
                                    }else{
                                        view.saveSuccess();
                                    }
                                }
                            });
        }
    }

    @Override
    public void delete() {
        view.showLoading();
        // Deletes the group identified by groupId; on success the view is told through
        // deleteSuccess, otherwise the server message is toasted.
        GroupApi.getInstance().reqDelGroup(homeId, groupId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LinkToast.makeText(ctx, e.getLocalizedMessage()).show();
                view.hideLoading();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                view.hideLoading();
                if(200 != ioTResponse.getCode()) {
                    LinkToast.makeText(ctx, ioTResponse.getLocalizedMsg()).show();
                }else{
                    view.deleteSuccess();
                }
            }
        });
    }

    @Override
    public int getAddDeviceCount() {
        // Returns 0 rather than failing when the list is empty.
        if(addedDeviceList != null && addedDeviceList.data != null && addedDeviceList.data.size() > 0){
            return addedDeviceList.data.size();
        }
        return 0;
    }
}
