/*
 * Declares the two interfaces for the rule-adding screen. The presenter asks for a device's TSL by
 * product key and condition type. The view receives the parsed properties for a product key, then
 * the outcome of adding a rule as a linkage id or an error code.
 */
package com.belderix.bta.page.scene.pir;

import com.belderix.bta.page.scene.base.BasePresenter;
import com.belderix.bta.page.scene.base.BaseView;
import com.belderix.bta.page.scene.data.ThingAbilityWithTsl;

public class RuleContract {

    /**
     * onAddRuleFinish follows either onAddRuleSuccess or onAddRuleFail, so put cleanup that both
     * outcomes need there.
     */
    public interface View extends BaseView {
        /**
         * 根据tsl属性列表查询条件列表初始化查询条件组列表
         *
         * @param productKey
         * @param thingAbility
         */
        void showDeviceProperty(String productKey, ThingAbilityWithTsl thingAbility);

        /**
         * 新增自动化规则成功
         *
         * @param linkageId
         */
        void onAddRuleSuccess(long linkageId);

        /**
         * 新增自动化规则失败
         *
         * @param code 错误码
         */
        void onAddRuleFail(int code);

        /**
         * 新增自动化规则结束，不管成功还是失败都会触发此回调
         */
        void onAddRuleFinish();
    }

    public interface Presenter extends BasePresenter {

        /**
         * 获取设备tsl
         *
         * @param productKey
         * @param conditionType 条件类型
         */
        void getDeviceTsl(String productKey, int conditionType);
    }
}
