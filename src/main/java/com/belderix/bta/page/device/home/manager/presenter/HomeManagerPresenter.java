/*
 * Loads the home list and creates new homes through HomeManagerModel, turning the JSON replies
 * into HomeData objects for the attached view. Each request shows the loading indicator first and
 * hides it in both callbacks. Every callback checks that a view is still attached, and a reply
 * that arrives without one changes nothing on screen.
 */
package com.belderix.bta.page.device.home.manager.presenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.manager.view.IHomeManagerView;
import com.belderix.bta.page.device.home.model.HomeManagerModel;

import java.util.List;

public class HomeManagerPresenter extends IHomeManagerPresenter {
    @Override
    public void initPresenter() {
        super.initPresenter();
    }

    @Override
    public void showHomeListInfo() {
        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }
       HomeManagerModel.getInstance().getHomeListData(new ApiDataCallBack() {
           @Override
           public void onSuccess(Object data) {
               if (mPresenterView != null) {
                   mPresenterView.hideLoading();
                   if(data!=null){
                       // The reply's string form is parsed as a JSON object whose "data" field
                       // holds a JSON array; for example {"data":[{...},{...}]} becomes a two-item
                       // list. If "data" is absent, loading is hidden but neither content nor the
                       // error view is shown.
                       JSONObject  jsonObject = JSON.parseObject(data.toString());
                       if(jsonObject.getString("data")!=null){
                           List<HomeData> homeDatas = JSON.parseArray(jsonObject.getString("data"),HomeData.class);
                           mPresenterView.showHomeListView(homeDatas);
                       }
                   }
               }
           }

           @Override
           public void onFail(int code, String message) {
               if (mPresenterView != null) {
                   mPresenterView.hideLoading();
                   // The error view offers a retry, which calls showHomeListInfo again.
                   mPresenterView.showErrorView();
               }
           }
       });
    }

    @Override
    public void addHomeInfo(String homeName) {
        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }
        HomeManagerModel.getInstance().addHomeInfo(homeName,new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    if(data!=null){
                        JSONObject  jsonObject = JSON.parseObject(data.toString());
                        if(jsonObject!=null && jsonObject.get("homeId")!=null){
                            // Only the new homeId comes from the reply; the name is the one passed
                            // in, and the room count is set to a fixed value rather than read
                            // back.
                            String homeId = jsonObject.get("homeId").toString();
                            HomeData homeData = new HomeData();
                            homeData.setName(homeName);
                            homeData.setHomeId(homeId);
                            homeData.setRoomCnt(6);
                            mPresenterView.addHomeList(homeData);
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(message);
                }
            }
        });
    }
}
