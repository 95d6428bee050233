/*
 * Pairs the view and presenter interfaces for the scene picker with paging: the first page
 * replaces the list, later pages are appended, and allLoaded marks the end.
 */
package com.belderix.bta.page.scene.action.scene;

import com.belderix.bta.data.model.Scene;
import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;

import java.util.List;

public class ChooseSceneContract {

    /**
     *  描述: view接口，用于通知View更新视图
     */
    interface View extends BaseView {
        void showSceneList(List<Scene> sceneList);
        void appendSceneList(List<Scene> sceneList);
        void getSceneListError(Exception exception);
        void allLoaded();
    }

    /**
     *  描述:  presenter接口，定义业务的定义
     */
    interface Presenter extends BasePresenter {
        void getSceneList();
        void loadMore();
    }

}
