/*
 * Presenter for the home-setup guide. It calls the HomeManagerModel singleton and turns each async
 * result into calls on the attached view, checking the view for null in every callback. getHomeNum
 * fetches the home list and, when the list is empty, chains into addHomeInfo with the localized
 * default home name. updateHomeName renames a home. Failures hide the loading indicator and then
 * either show the error view or toast the message.
 */
package com.belderix.bta.page.device.home.guide.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.guide.view.IHomeGuideView;
import com.belderix.bta.page.device.home.model.HomeManagerModel;

import java.util.List;

public class HomeGuidePresenter extends IHomeGuidePresenter{

    @Override
    public void addHomeInfo(String name) {
        // Runs directly or from getHomeNum's empty-list branch. The reply is parsed as JSON and
        // only a non-null homeId field reaches the view. A reply without it just hides loading.
        HomeManagerModel.getInstance().addHomeInfo(name, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(mPresenterView != null) {
                    mPresenterView.hideLoading();
                    if(data != null){
                        JSONObject jsonData = JSON.parseObject(data.toString());
                        if(jsonData != null && jsonData.get("homeId") != null){
                            String homeId = jsonData.get("homeId").toString();
                            mPresenterView.addHomeSuccess(homeId);
                        }

                    }

                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.showErrorView();
                }
            }
        });
    }

    @Override
    public void updateHomeName(String homeId, String name) {
        if(mPresenterView != null) {
            mPresenterView.showLoading();
        }

        // The third argument is passed as null. On success the view gets back the name this method
        // was given, not a value read from the reply.
        HomeManagerModel.getInstance().updateHomeName(homeId, name, null, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.updateNameSuccess(name);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(msg);
                }
            }
        });
    }

    @Override
    public void getHomeNum() {
        if(mPresenterView != null) {
            mPresenterView.showLoading();
        }
        HomeManagerModel.getInstance().getHomeListData(new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(mPresenterView != null) {
                    mPresenterView.hideLoading();

                    if(data != null){
                        JSONObject jsonData = JSON.parseObject(data.toString());
                        // The reply's data field is parsed as a JSON array of HomeData. If the
                        // field is absent, neither branch runs and the view only has loading
                        // hidden.
                        if(jsonData.getString("data") != null){
                            List<HomeData> list = JSON.parseArray(jsonData.getString("data"), HomeData.class);
                            //1.有家庭数据/list不为空-》进入首页
                            //0.无家庭数据，list为空-》重新走新建家庭流程
                            if(list.size() == 0) {
                                // Example: data "[]" gives a list size of 0, so a home is created
                                // with the default name from resources and the view later gets
                                // addHomeSuccess. Any non-empty list goes straight to
                                // showHomeInfo.
                                addHomeInfo(AApplication.getInstance().getString(R.string.device_home_myhome));
                            } else {
                                mPresenterView.showHomeInfo();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // A failed list fetch shows the error view, which HomeGuideActivity handles by
                    // logging out.
                    mPresenterView.showErrorView();
                }
            }
        });
    }

}
