/*
 * Registers one URL handler with the Router for five regex page routes. The handler maps a matched
 * URL to its activity and starts it with the caller's options and request code. The same five
 * patterns are written in both registerPage and onUrlHandle, so adding or changing a route means
 * editing both places.
 */
package com.belderix.bta.page.scene.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.page.scene.condition.atmosphere.SwitchCityActivity;
import com.belderix.bta.page.scene.pir.AddPIRRuleActivity;
import com.belderix.bta.page.scene.pir.PIRRulesActivity;
import com.belderix.bta.page.scene.pir.RuleButtonListActivity;
import com.belderix.bta.page.scene.virtualbtn.VirtualBtnActivity;

public class ScenePageRouterHelper {
    private static final String TAG = "ScenePageRouterHelper";
    /**
     * Registration must happen before these URLs are opened. One handler instance serves all five
     * patterns.
     */
    public static void registerPage(){
        OTAUrlHandler handler = new OTAUrlHandler();
        // The leading .*? accepts any prefix, such as a scheme and host, before the path.
        final String sceneSelectCity =".*?/page/scene/selectCity";
        final String mx_chip_pir_rule_list =".*?/page/scene/belderix/pirRules";
        final String mx_chip_rule_button_list =".*?/page/scene/belderix/ruleButtonList";
        final String mx_chip_add_pir_rule =".*?/page/scene/belderix/addPIRRules";
        final String mx_chip_virtual_btn =".*?/page/scene/belderix/virtualBtn";

        Router.getInstance().registerRegexUrlHandler(sceneSelectCity, handler);
        Router.getInstance().registerRegexUrlHandler(mx_chip_virtual_btn, handler);
        Router.getInstance().registerRegexUrlHandler(mx_chip_pir_rule_list, handler);
        Router.getInstance().registerRegexUrlHandler(mx_chip_rule_button_list, handler);
        Router.getInstance().registerRegexUrlHandler(mx_chip_add_pir_rule, handler);
    }

    private static class OTAUrlHandler extends BaseUrlHandler {

        @Override
        public void onUrlHandle(Context context, String urlWithParams, Bundle options, boolean isScrollTab,
                                   int requestCode) {
            ILog.e(TAG,"onUrlHandle: "+urlWithParams);
            Intent intent = new Intent();
            final String sceneSelectCity =".*?/page/scene/selectCity";
            final String mx_chip_pir_rule_list =".*?/page/scene/belderix/pirRules";
            final String mx_chip_rule_button_list =".*?/page/scene/belderix/ruleButtonList";
            final String mx_chip_add_pir_rule =".*?/page/scene/belderix/addPIRRules";
            final String mx_chip_virtual_btn =".*?/page/scene/belderix/virtualBtn";

            // Checks run in order and the first match wins. If none matches, startActivity still
            // receives the intent with no target class set.
            if (isMatches(sceneSelectCity, urlWithParams)) {
                intent.setClass(context,SwitchCityActivity.class);
            } else if (isMatches(mx_chip_virtual_btn, urlWithParams)) {
                intent.setClass(context, VirtualBtnActivity.class);
            }else if (isMatches(mx_chip_pir_rule_list, urlWithParams)) {
                intent.setClass(context, PIRRulesActivity.class);
            }else if (isMatches(mx_chip_rule_button_list, urlWithParams)) {
                intent.setClass(context, RuleButtonListActivity.class);
            }else if (isMatches(mx_chip_add_pir_rule, urlWithParams)) {
                intent.setClass(context, AddPIRRuleActivity.class);
            }

            startActivity(context, intent, options, isScrollTab, requestCode);
        }
    }
}
