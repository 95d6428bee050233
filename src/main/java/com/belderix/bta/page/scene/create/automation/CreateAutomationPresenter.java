/*
 * Presenter for creating an automation, binding itself to the view in its constructor.
 * saveAutomation validates through the inherited saveAndcheck and needs a selected home id. It
 * then shows loading and sends the scene to IntelligenceRepository.createScene. Each callback
 * outcome is moved to the UI thread before the view is told. Only response code 200 counts as
 * success; other codes pass the server's localized message, and exceptions pass null.
 */
package com.belderix.bta.page.scene.create.automation;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.utils.UserHomeCachHelper;

public class CreateAutomationPresenter extends AbstractCreateAutomationPresenter<CreateAutomationContract.View> {
    protected static final String TAG = "CreateAutomationPresenter";

    public CreateAutomationPresenter(CreateAutomationContract.View view) {
        this.view = view;
        // Completes the two-way link; the view stores this presenter as its own.
        this.view.setPresenter(this);
    }


    @Override
    public void saveAutomation() {
        final SceneInfo sceneInfo = super.saveAndcheck();
        // If validation fails or no home is selected, nothing is shown and no view callback fires.
        if (sceneInfo != null && !TextUtils.isEmpty(UserHomeCachHelper.userSelectHomeId())) {
            view.showLoading();
            IntelligenceRepository.getInstance().createScene(sceneInfo, UserHomeCachHelper.userSelectHomeId(), new IIntelligenceCallback() {
                @Override
                public void onSuccess(ResponseModel result) {
                    // Any code other than 200 counts as a failure, even though the request itself
                    // reached onSuccess.
                    if (result.code == 200) {
                        // The view methods touch UI (toasts, finishing the activity), so results
                        // are posted to the UI thread.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view is checked again inside the posted task because the
                                // request may finish after the view is gone.
                                if (view != null) {
                                    view.saveSceneSuccess();
                                }
                            }
                        });
                    } else {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.saveSceneFail(result.localizedMsg);
                                }
                            }
                        });
                    }

                }

                @Override
                public void onFail(Exception e) {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                // Passing null makes the fragment show its generic save-failure
                                // text.
                                view.saveSceneFail(null);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void showSunAndTimeExclusion() {
        // Forwards to the view, which shows the sun/time exclusion message.
        view.showSunAndTimeExclusion();
    }


}
