/*
 * Decides whether the signed-in user already has a home, and routes to the home page. A per-user
 * flag in SpUtil, keyed by "home_guide_" plus the session's user id, records that a home exists.
 * tryGetHomeInfo answers from that flag; otherwise it queries "/living/home/query" and sets the
 * flag when the result's data array is non-empty. The static isQueryOnGoing flag keeps only one
 * query in flight, and the static sCallBack receives its result.
 */
package com.belderix.bta.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;

import java.util.HashMap;
import java.util.Map;

public class GuideUtil {
    /**
     * Both fields are shared by every caller. sCallBack is overwritten on each tryGetHomeInfo
     * call, including calls that then return early, so a running query's result goes to the most
     * recent caller's callback, or nowhere if that caller passed null.
     */
    private static boolean isQueryOnGoing = false;
    private static ApiDataCallBack sCallBack;

    public static void routerToHomeFinnally(Context context) {
        toHomeHadLogin(context);
    }

    public static void toHomeHadLogin(Context context) {
        Bundle bundle = new Bundle();
        // The extra tells the home page that the user has logged in.
        bundle.putBoolean("hadLogin", true);
        Router.getInstance().toUrl(context, "/page/home", bundle);
    }

    private static void finishActivity(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private static boolean isHomeCreated(Context context) {
        // Without a session the key is empty, and the home counts as not created.
        if (TextUtils.isEmpty(getHomeSpUserKey())) {
            return false;
        }
        return SpUtil.getBoolean(context, getHomeSpUserKey(), false);
    }

    private static String getHomeSpUserKey() {
        if (OpenAccountSDK.getService(OpenAccountService.class) != null && OpenAccountSDK.getService(OpenAccountService.class).getSession() != null) {
            // 使用userId来区别同一手机上登入不同用户需要显示的情况
            return "home_guide_" + OpenAccountSDK.getService(OpenAccountService.class).getSession().getUserId();
        }
        return "";
    }

    /**
     * Does nothing without a session, since there is no user key to store the flag under.
     */
    public static void setHomeCreated(Context context) {
        if (!TextUtils.isEmpty(getHomeSpUserKey())) {
            SpUtil.putBoolean(context, getHomeSpUserKey(), true);
        }
    }

    public static void tryGetHomeInfo() {
        tryGetHomeInfo(null);
    }

    public static void tryGetHomeInfo(ApiDataCallBack callBack) {
        try {
            sCallBack = callBack;
            // Order matters: a stored flag answers success even when the user is logged out, while
            // a logged-out user without the flag gets onFail(0, "") and no request is sent.
            if (isHomeCreated(AApplication.getInstance())) {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
                return;
            }
            if (!LoginBusiness.isLogin()) {
                if (callBack != null) {
                    callBack.onFail(0, "");
                }
                return;
            }
            // A call made while a query is running returns without calling back; its callback only
            // hears from the running query through sCallBack.
            if (isQueryOnGoing) {
                return;
            }
            isQueryOnGoing = true;
            final Map map = new HashMap();
            // Only the first page of up to 10 homes is requested, since one home is enough to set
            // the flag.
            map.put("pageNo", 1);
            map.put("pageSize", 10);
            BaseApiClient.send("/living/home/query", "1.0.0", map, new ApiDataCallBack() {
                @Override
                public void onSuccess(Object object) {
                    if (object != null) {
                        JSONObject jsonObject = JSON.parseObject(object.toString());
                        // Success is reported with null whether or not a home was found; the
                        // outcome is kept only in the SpUtil flag.
                        if (jsonObject.getString("data") != null && JSON.parseArray(jsonObject.getString("data"), Object.class).size() > 0) {
                            setHomeCreated(AApplication.getInstance());
                        }
                    }
                    // The in-flight flag is cleared before calling back, so the callback may start
                    // another query.
                    isQueryOnGoing = false;
                    if (sCallBack != null) {
                        sCallBack.onSuccess(null);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    isQueryOnGoing = false;
                    if (sCallBack != null) {
                        sCallBack.onFail(0, "");
                    }
                }
            });
        } catch (Exception e) {
            // Clears the in-flight flag so that a failure while starting the query does not block
            // later calls.
            isQueryOnGoing = false;
            if (sCallBack != null) {
                sCallBack.onFail(0, "");
            }
        }
    }
}
