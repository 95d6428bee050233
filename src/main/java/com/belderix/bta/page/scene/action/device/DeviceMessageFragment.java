/*
 * Lets the user choose which of a device's message events are pushed. The device comes from the
 * "device" argument or from a previously saved DeviceMessageAction; its iotId drives a presenter
 * fetch whose result arrives in showMessageList, which restores or defaults the check states. The
 * Save button turns those check states into ON/OFF switches and returns the action under
 * TCA_DATA_KEY through feedback.
 */
package com.belderix.bta.page.scene.action.device;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.data.DeviceMessage;
import com.belderix.bta.page.scene.data.DeviceSimple;
import com.belderix.bta.page.scene.data.scene.DeviceMessageAction;
import com.belderix.bta.page.scene.utils.DimensionUtil;
import com.belderix.bta.page.scene.utils.Util;
import com.belderix.bta.page.scene.widget.divider.ColorItemDecoration;
import com.belderix.bta.page.scene.widget.divider.ListInsetColorDecoration;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class DeviceMessageFragment extends SceneBaseTcaFragment implements DeviceMessageContract.View {
    protected DeviceSimple mDevice;
    protected DeviceMessagePresenterImpl mPresenter;
    protected DeviceMessageAdapter mAdapter;
    protected DeviceMessageAction mAction;
    protected RecyclerView mRecyclerView;
    protected List<DeviceMessage> mMessageList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_device_message;
    }

    @Override
    protected void doSomeDefaultSetting() {
        // initView relies on mDevice, mAction and the presenter set up here; without arguments
        // both mDevice and mAction stay null.
        if (getArguments() != null) {
            mDevice = getArguments().getParcelable("device");
            mAction = getTransferredTcaData(DeviceMessageAction.class);
        }
        // The presenter's constructor registers itself on this view.
        mPresenter = new DeviceMessagePresenterImpl(this);
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.fragment_device_message_rv);
        // The adapter shares mMessageList, so showMessageList refills it in place.
        mAdapter = new DeviceMessageAdapter(mMessageList);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.addItemDecoration(new ColorItemDecoration(new ListInsetColorDecoration() {
            @Override
            public void setInset(int col, Rect inset) {
                // Indents each divider 24dp from the left edge.
                inset.left += DimensionUtil.dip2px(24);
            }
        }));
        if (mDevice != null) {
            // A device argument takes priority; its nickname is shown unless empty, then the
            // device name.
            getTopBar().setTitle(TextUtils.isEmpty(mDevice.getNickName()) ? mDevice.getDeviceName() : mDevice.getNickName());
        } else if (mAction != null) {
            getTopBar().setTitle(Util.getDisplayName(mAction.getNickName(), mAction.getDeviceName()));
        }
        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new MxUIBarItem.Action() {
            @Override
            public void invoke(android.view.View item) {
                /**
                 * 完成设备动作
                 */
                Bundle arguments = getOrCreateArguments();
                // The transferred action is read again at save time; with neither it nor a device
                // there is nothing to save.
                DeviceMessageAction deviceMessageAction = getTransferredTcaData(DeviceMessageAction.class);
                if (deviceMessageAction == null && mDevice == null) {
                    return;
                }
                if (deviceMessageAction == null) {
                    deviceMessageAction = new DeviceMessageAction();
                    deviceMessageAction.setIotId(mDevice.getIotId());
                    deviceMessageAction.setDeviceName(mDevice.getDeviceName());
                    deviceMessageAction.setImage(mDevice.getImage());
                    deviceMessageAction.setNickName(mDevice.getNickName());
                    deviceMessageAction.setDeviceName(mDevice.getDeviceName());
                }
                // Check states are matched by index, so position i of the list must be row i:
                // checked [true, false] gives ON then OFF.
                for (int i = 0; i < mMessageList.size(); i++) {
                    mMessageList.get(i).setPushSwitch(mAdapter.getCheckedItemArray().get(i) ? "ON" : "OFF");
                }
                deviceMessageAction.setDeviceMessageList(mMessageList);
                arguments.putParcelable("TCA_DATA_KEY", deviceMessageAction);
                feedback(arguments);
            }
        }));
        String iotId = null;
        // Same priority as the title: device first, then the saved action; without an iotId no
        // fetch runs and the list stays empty.
        if (mDevice != null) {
            iotId = mDevice.getIotId();
        } else if (mAction != null) {
            iotId = mAction.getIotId();
        }
        if (iotId != null) {
            mPresenter.getSceneNoticeThingAbility(iotId);
        } else {
            ILog.d(TAG, "no params delivered");
        }
    }

    @Override
    public void showMessageList(List<DeviceMessage> deviceMessageList) {
        // Contents are replaced rather than the list reassigned, keeping the adapter's reference
        // valid; an empty result shows the no-message empty view.
        mMessageList.clear();
        mMessageList.addAll(deviceMessageList);
        if (mMessageList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.scene_no_support_device);
            ((TextView) mAdapter.getEmptyView().findViewById(R.id.tv)).setText(R.string.scene_no_device_message);
        } else {
            // Restoring a saved action: row i is checked when the saved list has an entry with the
            // same eventId whose switch is ON, so rows missing from the saved list start
            // unchecked.
            if (mAction != null && mAction.getDeviceMessageList() != null) {
                List<Integer> checkedList = new ArrayList<>();
                for (int i = 0; i < mMessageList.size(); i++) {
                    for (DeviceMessage nextMessage : mAction.getDeviceMessageList()) {
                        if (nextMessage.getEventId().equals(mMessageList.get(i).getEventId()) && "ON".equals(nextMessage.getPushSwitch())) {
                            checkedList.add(i);
                        }
                    }
                }
                // setSelectedItems takes row indices, not event ids.
                mAdapter.setSelectedItems(checkedList);
            } else {
                //默认全部选中
                List<Integer> checkedList = new ArrayList<>();
                for (int i = 0; i < mMessageList.size(); i++) {
                    checkedList.add(i);
                }
                mAdapter.setSelectedItems(checkedList);
            }
        }
    }
}
