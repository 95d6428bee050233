/*
 * Starts third-party sign-in through Alipay's OpenAuthTask or ShareSDK's WeChat platform, and
 * sends the identifier each path yields into authLogin. authLogin maps the platform name to a
 * numeric type, keeps the identifier in the openId field and asks MXIlopHelper to log in. It
 * passes a callback that opens OAAuthLogin with that identifier and type. On the Alipay path the
 * caller's listener gets the auth code only for a successful result, and only after that login has
 * been started.
 */
package com.belderix.bta.aep.oa.page.cooking;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.OpenAuthTask;
import com.belderix.bta.aep.oa.page.OAAuthLogin;
import com.belderix.bta.aep.oa.page.cooking.inf.AliPayLoginListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

public class AliPayLoginUtil {

    /**
     * Written by authLogin and read back inside the login callback, so the intent carries whatever
     * id was stored last when that callback runs.
     */
    String openId;

    public void openAuthScheme(Activity activity,AliPayLoginListener aliPayLoginListener) {
        final String gotoUrl = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init";
        final Map<String, String> bizParams = new HashMap<>();
        bizParams.put("url", gotoUrl);

        final String scheme = "com.chuchu.alipay.login";
        // The result callback checks this reference first and ignores the whole result once the
        // activity has been collected.
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        final boolean regionGuestDialog = true;
        OpenAuthTask authTask = new OpenAuthTask(activity);
        authTask.execute(scheme, OpenAuthTask.BizType.AccountAuth, bizParams, (resultCode, resultMemo, resultData) -> {
            if (activityWeakReference.get() == null) {
                return;
            }
            // The result data carries the auth code, so it is not logged
            Log.e("xwk", String.format("结果码: %s\n结果信息: %s", resultCode, resultMemo));
            if (resultCode == OpenAuthTask.OK) {
                final String authCode = resultData.getString("auth_code");
                // The code is labelled "alipay", which authLogin maps to platform type 2; the
                // listener runs after this, so callers see the code once login is already under
                // way.
                authLogin("alipay",authCode,activity);
                aliPayLoginListener.callback(authCode);
            } else if (resultCode == OpenAuthTask.NOT_INSTALLED) {
                ToastUtils.INSTANCE.showToast("未安装支付宝 App");
            } else if (resultCode == OpenAuthTask.Duplex) {
                ToastUtils.INSTANCE.showToast("请稍后重试");
            } else if (resultCode == OpenAuthTask.SYS_ERR) {
                ToastUtils.INSTANCE.showToast("其他错误");
            }

        }, regionGuestDialog);
    }


    /**
     * A still-valid stored WeChat authorization with a non-empty user id is reused directly;
     * otherwise a listener is registered and showUser(null) runs authorization, and only the
     * user-info completion forwards the user id to authLogin.
     */
    public void authorize(Activity activity) {
        String name = Wechat.NAME;
        final Platform plat = ShareSDK.getPlatform(name);
        if (plat == null) {
            return;
        }

        //判断指定平台是否已经完成授权
        if (plat.isAuthValid()) {
            String token = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(token)) {
                authLogin(name, token,activity);
                return;
            }
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (i == Platform.ACTION_USER_INFOR) {
                    PlatformDb platDB = platform.getDb();
                    authLogin(platform.getName(), platDB.getUserId(),activity);
                }
            }


            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Error and cancel both clear the stored account, so the next call goes through
                // authorization again instead of taking the isAuthValid shortcut.
                plat.removeAccount(true);
                if(!platform.isClientValid()){
                    ToastUtils.INSTANCE.showToast("未安装微信，请安装后再尝试");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                plat.removeAccount(true);
            }
        });
        plat.showUser(null);
    }

    /**
     * Example: Wechat.NAME gives type 1, while "alipay" or any other name gives type 2.
     */
    private void authLogin(String name, String openId, Activity activity) {
        int platform;
        if (TextUtils.equals(name,Wechat.NAME)){
            platform = 1;
        }else {
            platform = 2;
        }
        this.openId = openId;
       int finalPlatformType = platform;
       MXIlopHelper.INSTANCE.authLogin(platform, openId, () -> {
            Intent intent = new Intent(activity, OAAuthLogin.class);
            // Reads the field when the callback runs, not the openId argument.
            intent.putExtra("openId",this.openId);
            intent.putExtra("platform", finalPlatformType);
            activity.startActivity(intent);
            return null;
        });
    }


}
