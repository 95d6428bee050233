/*
 * Maps in-app router URLs under /page/me, plus /page/feedback, to the activities that show them.
 * registerPage gives thirteen regex patterns to the Router, all bound to one shared UrlHandler.
 * When a URL reaches that handler, it tests the URL against the same patterns in sequence and puts
 * the first matching activity class into an Intent. It then passes that Intent, with the caller's
 * extras, finish flag and request code, to the base handler's startActivity. Adding a page
 * therefore needs both a registration here and a branch with the identical pattern in onUrlHandle.
 */
package com.belderix.bta.page.mine.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.page.mine.about.activity.MineProtocolActivity;
import com.belderix.bta.page.mine.about.activity.MineSettingAboutPageActivity;
import com.belderix.bta.page.mine.appwidget.activity.AppWidgetActivity;
import com.belderix.bta.page.mine.faq.MineFAQActivity;
import com.belderix.bta.page.mine.feedback.MineFeedbackActivity;
import com.belderix.bta.page.mine.setting.activity.MineSettingHomePageActivity;
import com.belderix.bta.page.mine.setting.activity.MineSettingLanguageActivity;
import com.belderix.bta.page.mine.tripartite_platform.activity.H5Activity;
import com.belderix.bta.page.mine.tripartite_platform.activity.TmallGenieActivity;
import com.belderix.bta.page.mine.tripartite_platform.activity.TripartitePlatformListActivity;
import com.belderix.bta.page.mine.user.activity.ClipImageActivity;
import com.belderix.bta.page.mine.user.activity.MineSettingAccountManagerPageActivity;
import com.belderix.bta.page.mine.user.activity.OARemoveAccountActivity;

public class MePageRouterHelper {

    private static final String TAG = "MePageRouterHelper";
    /**
     * Each pattern string here is repeated verbatim in an onUrlHandle branch; keep the two lists
     * in step when adding or renaming a page, or a registered URL reaches the handler with no
     * branch to pick its activity.
     */
    public static void registerPage() {
        // One field-less instance serves all patterns, so the handler, not the registration,
        // decides which activity opens.
        UrlHandler urlHandler = new UrlHandler();
        // The leading .*? accepts any text before the path, such as a scheme and host.
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/settings", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/settings/language", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/settings/account", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/tp", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/h5", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/tmallgenie", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/about", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/about/protocol", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/account/clip/image", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/account/remove", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/appwidget", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/me/faq", urlHandler);
        // The feedback route lies outside /page/me but uses the same handler.
        Router.getInstance().registerRegexUrlHandler(".*?/page/feedback", urlHandler);
    }

    /**
     * Turns a routed URL into an explicit Intent; it keeps no state, so the single shared instance
     * can serve every call.
     */
    private static final class UrlHandler extends BaseUrlHandler {

        @Override
        public void onUrlHandle(Context context, String urlStr, Bundle extras, boolean finish, int requestCode) {
            Log.d(TAG, "onUrlHandle: "+urlStr);
            Intent intent = new Intent();
            // Branches are checked top to bottom and the first pattern isMatches accepts wins. The
            // shorter settings and about patterns are prefixes of settings/language,
            // settings/account and about/protocol, so reorder these branches with care.
            if (isMatches(".*?/page/me/settings", urlStr)) {
                intent.setClass(context, MineSettingHomePageActivity.class);
            } else if (isMatches(".*?/page/me/settings/language", urlStr)) {
                intent.setClass(context, MineSettingLanguageActivity.class);
            } else if (isMatches(".*?/page/me/settings/account", urlStr)) {
                intent.setClass(context, MineSettingAccountManagerPageActivity.class);
            } else if (isMatches(".*?/page/me/tp", urlStr)) {
                intent.setClass(context, TripartitePlatformListActivity.class);
            } else if (isMatches(".*?/page/me/h5", urlStr)) {
                intent.setClass(context, H5Activity.class);
            } else if(isMatches(".*?/page/me/tmallgenie", urlStr)) {
                intent.setClass(context,TmallGenieActivity.class);
            } else if (isMatches(".*?/page/me/about", urlStr)) {
                intent.setClass(context, MineSettingAboutPageActivity.class);
            } else if (isMatches(".*?/page/me/about/protocol", urlStr)) {
                intent.setClass(context, MineProtocolActivity.class);
            } else if (isMatches(".*?/page/me/account/clip/image", urlStr)) {
                intent.setClass(context, ClipImageActivity.class);
            } else if (isMatches(".*?/page/me/account/remove", urlStr)) {
                intent.setClass(context, OARemoveAccountActivity.class);
            } else if (isMatches(".*?/page/me/appwidget", urlStr)) {
                intent.setClass(context, AppWidgetActivity.class);
            } else if (isMatches(".*?/page/me/faq", urlStr)) {
                intent.setClass(context, MineFAQActivity.class);
            }  else if (isMatches(".*?/page/feedback", urlStr)) {
                intent.setClass(context, MineFeedbackActivity.class);
            }
            // Runs on every path, so the caller's extras, finish flag and request code reach the
            // base class unchanged, whichever branch set the class.
            super.startActivity(context,intent, extras, finish, requestCode);
        }
    }
}
