/*
 * Fetches a device's ability list with its TSL for the selection pages and returns it through the
 * view. The constructor registers the presenter on the view. getDeviceTsl first calls
 * findThingAbilityWithTsl on the host activity, shows loading and requests the data from
 * IntelligenceRepository. On success it stores the result in the host activity and then calls
 * showDeviceProperty. On failure it only dismisses loading.
 */
package com.belderix.bta.page.scene.condition.device;

import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.base.BasePresenterImpl;
import com.belderix.bta.page.scene.create.SceneBaseCreateActivity;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;
import com.belderix.bta.page.scene.network.IoTCallbackAdapter;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;

public class SelectDevicePropertyPresenterImpl extends BasePresenterImpl implements SelectDevicePropertyContract.SelectDevicePropertyPresenter {
    private static final String TAG = "SelectDevicePropertyPresenterImpl";
    private SelectDevicePropertyContract.SelectDevicePropertyView mView;

    public SelectDevicePropertyPresenterImpl(SelectDevicePropertyContract.SelectDevicePropertyView view) {
        this.mView = view;
        view.setPresenter(this);
    }

    @Override
    public void getDeviceTsl(final String iotId, final int flowType) {
        // Only the two known host activity types take part in this lookup; any other context skips
        // straight to the request.
        if (mView.getContext() instanceof SceneBaseCreateActivity) {
            ((SceneBaseCreateActivity) mView.getContext()).findThingAbilityWithTsl(iotId, flowType);
        } else if (mView.getContext() instanceof VirtualBtnActivity) {
            ((VirtualBtnActivity) mView.getContext()).findThingAbilityWithTsl(iotId, flowType);
        }

        mView.showLoading();
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, flowType, new IoTCallbackAdapter<ThingAbilityWithTsl>(mView.getContext()) {
            @Override
            protected void onResponse(ThingAbilityWithTsl list) {
                // Once the presenter is destroyed, late replies are dropped so the view is not
                // touched.
                if (isDestroyed()) {
                    return;
                }
                mView.dismissLoading();

                // The result is stored in the host activity under the same iotId and flowType
                // before the view sees it.
                if (mView.getContext() instanceof SceneBaseCreateActivity) {
                    ((SceneBaseCreateActivity) mView.getContext()).addThingAbilityWithTsl(iotId, flowType, list);
                } else if (mView.getContext() instanceof VirtualBtnActivity) {
                    ((VirtualBtnActivity) mView.getContext()).addThingAbilityWithTsl(iotId, flowType, list);
                }

                mView.showDeviceProperty(list);
            }

            @Override
            public void onFailureOverrideThis(Exception e) {
                if (isDestroyed()) {
                    return;
                }
                // The base adapter handles the failure first; showDeviceProperty is not called, so
                // the view keeps whatever it showed before.
                super.onFailureOverrideThis(e);
                mView.dismissLoading();
            }
        });
    }

}
