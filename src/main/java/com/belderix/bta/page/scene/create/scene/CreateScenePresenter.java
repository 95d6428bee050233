/*
 * Sends a new scene to the repository for the user's selected home and passes the outcome to the
 * view on the UI thread. saveScene rebuilds the scene through saveAndcheck, shows loading and
 * calls createScene. A response code of 200 leads to saveSceneSuccess, any other code leads to
 * saveSceneFail with the response's localized message, and an exception leads to
 * saveSceneFail(null).
 */
package com.belderix.bta.page.scene.create.scene;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.utils.UserHomeCachHelper;

/**
 * Description: 创建场景的Presenter类
 */
public class CreateScenePresenter extends AbstractCreateScenePresenter<CreateSceneContract.View> {
    public static final String TAG = "CreateScenePresenter";

    public CreateScenePresenter(CreateSceneContract.View view) {
        this.view = view;
        // Registers itself with the view, so constructing the presenter is enough to connect both
        // sides.
        this.view.setPresenter(this);
    }

    @Override
    public void saveScene() {
        SceneInfo sceneInfo = saveAndcheck();
        if (sceneInfo != null) {
            // With no selected home id nothing is sent and no loading is shown, so the view
            // receives no callback.
            if (!TextUtils.isEmpty(UserHomeCachHelper.userSelectHomeId())) {
                view.showLoading();
                IntelligenceRepository.getInstance().createScene(sceneInfo, UserHomeCachHelper.userSelectHomeId(), new IIntelligenceCallback() {
                    @Override
                    public void onSuccess(ResponseModel result) {
                        if (result.code == 200) {
                            // Every outcome is posted through ThreadTools.runOnUiThread, and the
                            // view is null-checked inside the posted runnable, so view methods run
                            // only on the UI thread and only while a view is set.
                            ThreadTools.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
                                    view.saveSceneFail(null);
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
