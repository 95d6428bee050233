/*
 * View callbacks the home-guide presenter uses, on top of IBaseView's loading, toast and error
 * methods.
 */
package com.belderix.bta.page.device.home.guide.view;

import com.belderix.bta.page.device.module.base.IBaseView;

public interface IHomeGuideView extends IBaseView {

    /**
     * 添加家庭成功
     */
    void addHomeSuccess(String homeId);

    /**
     * 显示家庭信息
     */
    void showHomeInfo();

    /**
     * Receives the new name after a successful rename.
     */
    void updateNameSuccess(String buildName);
}
