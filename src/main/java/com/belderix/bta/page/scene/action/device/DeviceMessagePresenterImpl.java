/*
 * Fetches a device's message events from IntelligenceRepository and hands them to the view,
 * showing a loading state until the reply arrives.
 */
package com.belderix.bta.page.scene.action.device;

import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.base.BasePresenterImpl;
import com.belderix.bta.page.scene.data.DeviceMessage;
import com.belderix.bta.page.scene.network.IoTCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备消息
 */
public class DeviceMessagePresenterImpl extends BasePresenterImpl implements DeviceMessageContract.Presenter {
    private DeviceMessageContract.View mView;

    public DeviceMessagePresenterImpl(DeviceMessageContract.View view) {
        mView = view;
        // Hands this presenter to the view.
        mView.setPresenter(this);
    }

    @Override
    public void getSceneNoticeThingAbility(String iotId) {
        mView.showLoading();
        IntelligenceRepository.getInstance().getSceneNoticeThingAbility(iotId, new IoTCallbackAdapter<List<DeviceMessage>>(mView.getContext()) {
            @Override
            protected void onResponse(List<DeviceMessage> deviceMessageList) {
                // Once isDestroyed() is true, replies are dropped so a torn-down view is not
                // touched.
                if (isDestroyed()) {
                    return;
                }
                mView.dismissLoading();
                mView.showMessageList(deviceMessageList);
            }

            @Override
            public void onFailureOverrideThis(Exception e) {
                if (isDestroyed()) {
                    return;
                }
                super.onFailureOverrideThis(e);
                mView.dismissLoading();
                // A failure still calls showMessageList with an empty list, so the view shows its
                // empty state instead of stale rows.
                mView.showMessageList(new ArrayList<>());
            }
        });
    }
}
