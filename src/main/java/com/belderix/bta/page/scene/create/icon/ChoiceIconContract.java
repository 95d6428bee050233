/*
 * Sets out the agreement between the icon-choice screen and its presenter: the presenter builds
 * the icon and color lists on request and hands them out.
 */
package com.belderix.bta.page.scene.create.icon;

import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;

import java.util.List;

public interface ChoiceIconContract {
    //View是fragment了
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        //获取视图list
        List<ChoiceIconImgBean> getChoiceIconList();
        //获取颜色list
        List<ChoiceIconColorBean> getChoiceColorList();
        //初始化list
        void initColorAndIconList();
    }
}
