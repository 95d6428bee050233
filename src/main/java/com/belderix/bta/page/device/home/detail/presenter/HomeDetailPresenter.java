/*
 * Carries out the home detail screen's four requests (load, rename, relocate and delete) by
 * handing each to the shared HomeManagerModel instance and passing the answer on to the attached
 * view. Every method follows the same pattern: show loading, start the call, then in either
 * callback hide loading and report success or failure. The view reference comes from the base
 * presenter and is checked for null before the call and again inside each callback, so nothing is
 * shown unless a view is attached.
 */
package com.belderix.bta.page.device.home.detail.presenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.detail.view.IHomeDetailView;
import com.belderix.bta.page.device.home.model.HomeManagerModel;

public class HomeDetailPresenter extends IHomeDetailPresenter {



    @Override
    public void getHomeDetailInfo(String homeId) {
        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }
        HomeManagerModel.getInstance().getHomeDetailInfo(homeId, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Checked again here because this callback runs after the request finishes, when
                // the view may no longer be attached.
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // A null result hides the spinner but shows neither the content nor the error
                    // view.
                    if (result != null) {
                        // The result's text form is parsed by fastjson into a HomeData object.
                        HomeData homeData = JSON.parseObject(result.toString(), HomeData.class);
                        mPresenterView.getHomeDetailSuccess(homeData);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // Load failures switch to the error view, whose retry action in the activity
                    // repeats this request; the other requests only show a toast.
                    mPresenterView.showErrorView();
                }
            }
        });
    }

    @Override
    public void updateHomeName(String homeId, String name, String locationId) {

        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }
        HomeManagerModel.getInstance().updateHomeName(homeId, name, locationId, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // Reports the name that was sent, not a value read from the result.
                    mPresenterView.updateNameSuccess(name);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(errorMsg);
                }
            }
        });

    }

    @Override
    public void updateHomeLocation(String homeId, String locationId, String country, String province, String city, String district, String address) {

        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }
        HomeManagerModel.getInstance().updateHomeLocation(homeId, locationId, country, province, city, district, address, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // Echoes the request arguments back so the view can patch its copy without
                    // reloading.
                    mPresenterView.updateLocationSuccess(locationId, country, province, city, district, address);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.showToast(errorMsg);
                }
            }
        });

    }

    @Override
    public void deleteHomeData(String homeId) {

        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }
        HomeManagerModel.getInstance().deleteHomeData(homeId, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.deleteHomeSuccess(homeId);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // Shows a fixed string resource and ignores errorMsg, unlike the rename and
                    // relocate failures.
                    mPresenterView.showToast(AApplication.getInstance().getResources().getString(R.string.home_delete_group_fail));
                }
            }
        });

    }

}
