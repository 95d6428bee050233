/*
 * Loads the current home's scenes from the repository twenty at a time and reports them to the
 * view. pageNum is shared by three parts: getSceneList resets it to 1, loadMore advances it, and
 * the response callback reads it to choose between showSceneList and appendSceneList. A failed
 * later page steps pageNum back, so the next loadMore asks for that page again.
 */
package com.belderix.bta.page.scene.action.scene;

import com.alibaba.fastjson.JSON;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.base.BasePresenterImpl;
import com.belderix.bta.page.scene.network.IotCallbackMainThread;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseScenePresenterImpl extends BasePresenterImpl implements ChooseSceneContract.Presenter {

    private ChooseSceneContract.View mView;
    private int pageNum = 1;
    private int pageSize = 20;

    public ChooseScenePresenterImpl(ChooseSceneContract.View view) {
        this.mView = view;
        // Registers itself with the view, so constructing the presenter is enough to wire the
        // pair.
        view.setPresenter(this);
    }

    @Override
    public void getSceneList() {
        pageNum = 1;
        fetchData();
    }

    private void fetchData() {
        IntelligenceRepository.getInstance().getSceneList(pageNum, pageSize, "0", UserHomeCachHelper.userSelectHomeId(), new HashMap<>(), new IotCallbackMainThread(null) {
            @Override
            protected void onResponse(ResponseModel responseModel) {
                // Responses that arrive after the presenter is destroyed are dropped, so the view
                // is not touched.
                if (ChooseScenePresenterImpl.this.isDestroyed()) return;
                Object data = responseModel.data;
                if (data instanceof JSONObject) {
                    List<Scene> sceneList = null;
                    try {
                        // The scenes array is read as a string through org.json and parsed into
                        // Scene objects by fastjson. A missing key throws JSONException, and then
                        // nothing reaches the view.
                        sceneList = JSON.parseArray(((JSONObject) data).getString("scenes"), Scene.class);
                        if (pageNum > 1) {
                            mView.appendSceneList(sceneList);
                        } else {
                            mView.showSceneList(sceneList);
                        }
                        int total = ((JSONObject) data).getInt("total");
                        // Paging stops when total does not exceed the rows requested so far. For example,
                        // with total 45 on page 3, 45 <= 60 ends it; with total 40 on page 2, 40 <=
                        // 40 ends it as well, so no empty page is requested.
                        if (total <= pageNum * pageSize) {
                            mView.allLoaded();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailureOverrideThis(Exception exception) {
                if (ChooseScenePresenterImpl.this.isDestroyed()) return;
                if (pageNum > 1) {
                    // If page 3 fails, pageNum returns to 2, so the next loadMore requests page 3
                    // again; page 1 is never stepped below 1.
                    pageNum--;
                }
                super.onFailureOverrideThis(exception);
                mView.getSceneListError(exception);
            }
        });

    }

    @Override
    public void loadMore() {
        pageNum++;
        fetchData();
    }
}
