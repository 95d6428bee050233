/*
 * Declares the view and presenter halves of the automation-creation screen. The View side receives
 * the outcome of saving, success or failure with an error message, plus one exclusion notice; the
 * Presenter side holds two TCA lists, accepts additions and edits by position, validates and
 * saves, and keeps a name and an integer TCA type.
 */
package com.belderix.bta.page.scene.create.automation;

import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.create.BaseCreateView;
import com.belderix.bta.page.scene.data.scene.TCA;

import java.util.List;

public interface CreateAutomationContract {

    /**
     * BaseCreateView is parameterised with this contract's Presenter, binding the screen to that
     * presenter type.
     */
    interface View extends BaseCreateView<Presenter> {
        void showSunAndTimeExclusion();

        void saveSceneSuccess();

        /**
         * errMsg carries the failure text; success has no payload.
         */
        void saveSceneFail(String errMsg);
    }

    interface Presenter extends BasePresenter {

        List<TCA> getTcaActionList();

        List<TCA> getTcaConditionOrTriggerList();

        /**
         * 添加条件 或者 触发
         *
         * @param tca
         */
        void addConditionOrTrigger(TCA tca);

        /**
         * 添加执行动作
         *
         * @param tca
         */
        void addTcaAction(TCA tca);

        /**
         * 修改自动化的条件
         *
         * @param tca
         */
        void editCondition(TCA tca, int position);

        /**
         * 修改自动化的执行动作
         *
         * @param tca
         */
        void editAction(TCA tca, int position);

        /**
         * 保存并且校验自动化条件
         *
         * @return
         */
        SceneInfo saveAndcheck();

        /**
         * 保存自动化
         */
        void saveAutomation();

        /**
         * 更新自动化名称
         */
        void upDataAutomationName(String name);

        /**
         * 获取条件 or 触发
         */
        int getTCAType();

        /**
         * 条件/触发变更
         */
        void upDataTCAType(int type);

    }
}
