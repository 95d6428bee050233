/*
 * Loads the scenes of the user's selected home, fires a scene, and checks a scene's devices, all
 * through IntelligenceRepository callbacks. Each callback posts its result to the view with
 * ThreadTools.runOnUiThread, and only while the weakly held view is still present. The last loaded
 * scenes live in userHomeSceneList. The query, the failure paths and homeSceneReset all replace
 * that list or clear it in place. When the check in checkSceneOffOnine passes, it calls the view's
 * executeScene hook instead of firing the scene itself.
 */
package com.belderix.bta.page.device.home.scene;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.device.R;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeScenePresenter implements HomeSceneContract.Presenter {
    private static final String TAG = "HomeScenePresenter";
    /**
     * Held weakly so that pending callbacks do not keep the view alive. Every use checks get() for
     * null, which is also what it returns after detachView.
     */
    private WeakReference<HomeSceneContract.View> view;
    /**
     * Scenes last shown. It is null until the first result, then holds either the parsed list or
     * an emptied list, so this class never hands the view null.
     */
    private List<Scene> userHomeSceneList;

    public HomeScenePresenter(HomeSceneContract.View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * 获取智能界面下的场景列表
     */
    @Override
    public void homeSceneQuery(String homeId) {
        // The scene list is requested for the home id held by UserHomeCachHelper. When the view is
        // present, every outcome ends in upDataUserHomeScene, with an empty list on any failure.
        IntelligenceRepository.getInstance().getSceneList(1, 20,"0", UserHomeCachHelper.userSelectHomeId(),null, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel response) {
                if (response != null){
                    if (response.code == 200 && response.data != null){
                        // The response data is parsed as a JSON object, and its "scenes" array is
                        // mapped to Scene objects.
                        JSONObject jsonObject = JSONObject.parseObject(response.data.toString());
                        List<Scene> sceneList = JSONObject.parseArray(jsonObject.get("scenes").toString(),Scene.class);
                        // An empty or null result clears the existing list instance in place
                        // rather than dropping it. A non-empty result replaces the field with the
                        // parsed list.
                        if (sceneList == null || sceneList.size() <= 0){
                            if (userHomeSceneList != null){
                                userHomeSceneList.clear();
                            }else{
                                userHomeSceneList = new ArrayList<>();
                            }
                        }else{
                            userHomeSceneList = sceneList;
                        }
                        // Android views may only be touched on the main thread, so the update is
                        // posted there.
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    view.get().upDataUserHomeScene(userHomeSceneList);
                                }
                            }
                        });
                    }else{
                        // A non-200 code or null data leads to the view being shown an empty list.
                        ALog.d(TAG,"场景列表获取失败-2");
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    // The clear runs inside the posted runnable and only when the
                                    // view is present, so with no view the previous list is kept.
                                    if (userHomeSceneList != null){
                                        userHomeSceneList.clear();
                                    }else{
                                        userHomeSceneList = new ArrayList<>();
                                    }
                                    view.get().upDataUserHomeScene(userHomeSceneList);
                                }
                            }
                        });
                    }
                }else{
                    // A null response takes the same path as a transport failure.
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                ALog.d(TAG,"场景列表获取失败");
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null){
                            if (userHomeSceneList != null){
                                userHomeSceneList.clear();
                            }else{
                                userHomeSceneList = new ArrayList<>();
                            }
                            view.get().upDataUserHomeScene(userHomeSceneList);
                        }
                    }
                });

            }
        });

    }

    /**
     * 触发场景
     */
    @Override
    public void executeScene(String sceneId, int pos) {
        // A 200 code calls sceneExecuteSuccess(pos). Any other code, for example 500, calls
        // sceneExecuteFail(500, pos). A null response or an exception calls sceneExecuteFail(-1,
        // pos). pos is passed back unchanged so the view can find the item.
        IntelligenceRepository.getInstance().fireScene(sceneId, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel response) {
                if (response != null){
                    if (response.code ==200){
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    view.get().sceneExecuteSuccess(pos);
                                }

                            }
                        });

                    }else{
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    view.get().sceneExecuteFail(response.code,pos);
                                }
                            }
                        });

                    }
                }else{
                    onFail(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null){
                            view.get().sceneExecuteFail(-1,pos);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void homeSceneReset() {
        // Does nothing until a list has been loaded. Otherwise it empties the list in place and
        // pushes it to the view on the calling thread, with no UI-thread post, so the caller must
        // already be on the main thread.
        if (userHomeSceneList != null){
            userHomeSceneList.clear();
            if (view != null && view.get() != null){
                view.get().upDataUserHomeScene(userHomeSceneList);
            }
        }
    }

    @Override
    public void checkSceneOffOnine(String sceneId, int pos) {
        // A 200 response whose data is true leads to the view's executeScene hook, and false leads
        // to showSceneOffOnineView.
        IntelligenceRepository.getInstance().sceneDeviceOfflineCheck(sceneId, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel response) {
                if (response != null && response.code == 200){
                    // The cast unboxes response.data, so a 200 response must carry a Boolean.
                    if ((boolean)response.data){
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    view.get().executeScene(sceneId,pos);
                                }
                            }
                        });

                    }else{
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    view.get().showSceneOffOnineView(sceneId,pos);
                                }

                            }
                        });
                    }
                }else{
                    // A non-200 response shows its localizedMsg as a toast. A null response goes
                    // to onFail, which shows the generic network-exception string.
                    if (response != null){
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null && view.get() != null){
                                    view.get().showToast(response.localizedMsg);
                                }
                            }
                        });

                    }else{
                        onFail(null);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null && view.get() != null){
                            view.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                        }
                    }
                });

            }
        });
    }

    @Override
    public void detachView() {
        if (view != null && view.get() != null){
            // Clearing the reference makes every callback still in flight skip its view update.
            view.clear();
        }
    }
}
