/*
 * Starts the account login through the platform login adapter and opens the home page once, when
 * the login callback reports success or the login status changes to logged in. OpenLoginActivity
 * passes the country number to the adapter, hands the SDK's login callback to the login activity
 * by reflection, then registers a status listener. hasGotoHome is reset on each OpenLoginActivity
 * call and lets only the first of those two paths navigate. After navigating, the listener is
 * unregistered two seconds later. The activity is held through a WeakReference and finished only
 * while it is alive and not already finishing.
 */
package com.belderix.bta.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.ut.UTUserTrack;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LoginUtils {
    private static final String TAG = "LoginUtils";

    private static ILoginStatusChangeListener loginStatusChangeListener;

    /**
     * The login screen is loaded by class name, so if the class is missing the exception is only
     * printed and nothing starts.
     */
    public static void StartLogin(WeakReference<Activity> activity, Context context){
        try {
            Class class_ = Class.forName("com.belderix.bta.aep.oa.page.OALoginActivity");
            Intent intent = new Intent(context, class_);
            activity.get().startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    public static void  OpenLoginActivity(final String countryNum, final WeakReference<Activity> activity, final String countrycode, final Context context){
        // Reset so that each new login attempt can navigate home once.
        hasGotoHome = false;
        Map<String, String> extras = new HashMap<>();
        extras.put("countryNum", countryNum);
        // The country code's value is not passed on; a non-null code only adds the entry marker.
        if(countrycode != null) {
            extras.put("ENTRANCE", "COUNTRY_LIST");
        }
        ILog.d("JC","countryNum="+countryNum);
        final long st = System.currentTimeMillis();
        // The cast requires the registered adapter to be an OALoginAdapter; any other type throws
        // ClassCastException.
        OALoginAdapter oaLoginAdapter =  (OALoginAdapter) LoginBusiness.getLoginAdapter();//阿里云账号登录接口
        oaLoginAdapter.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                long sp = System.currentTimeMillis();
                AUserTrack.record("oaLogin", st, sp, "");//记录登录耗时
                ILog.d(TAG,"onLoginSuccess");
                gotoHomePage(activity,context);//进入主页
            }

            @Override
            public void onLoginFailed(int i, String s) {
                long sp = System.currentTimeMillis();
                // On failure the error code is recorded as the track extra and logged, and the
                // method does not navigate.
                AUserTrack.record("oaLogin", st, sp, String.valueOf(i));
                ILog.d(TAG,"onLoginFailed: errorCode" + ":" + i + " errorMsg" + ":" + s);
            }
        },extras);
        if (OpenAccountUIServiceImpl._loginCallback != null){
            try {
                //通过反射设置登录页面的回调
                Class class_ = Class.forName("com.belderix.bta.aep.oa.page.OALoginActivity");
                Method method =  class_.getMethod("setLoginCallback",LoginCallback.class);
                // setLoginCallback is called with a null receiver, so it has to be a static method
                // of the login activity.
                method.invoke(null,OpenAccountUIServiceImpl._loginCallback);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            ILog.e(TAG,"OpenAccountUIServiceImpl._loginCallback=null");
        }
        listenLoginStatus(activity,context);//监听登录状态的变化
    }

    private static boolean hasGotoHome;

    private static void listenLoginStatus(final WeakReference<Activity> activity, final Context context) {
        // The previous listener is removed first, so repeated calls do not stack listeners.
        unListenLoginStatus();
        loginStatusChangeListener = new ILoginStatusChangeListener(){//声明接口
            @Override
            public void onLoginStatusChange() {
                if (LoginBusiness.getLoginAdapter().isLogin()) {//用LoginBusiness类中的LoginAdapter来判断是否已登录
                    ILog.d(TAG, "login status change: login");
                    UTUserTrack.userLogin();
                    gotoHomePage(activity,context);
                } else {
                    ILog.d(TAG, "login status change: logout");
                    // On logout the login activity is closed if it is still alive.
                    if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
                        activity.get().finish();
                    }
                }
            }
        };
        LoginBusiness.getLoginAdapter().registerLoginListener(loginStatusChangeListener);
    }

    private static void unListenLoginStatus() {
        if (loginStatusChangeListener != null) {
            try{
                LoginBusiness.getLoginAdapter().unRegisterLoginListener(loginStatusChangeListener);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private static void gotoHomePage(WeakReference<Activity> activity, Context context) {
        // The success callback and the status listener can both arrive, and this guard lets only
        // the first one navigate.
        if (hasGotoHome) {
            ILog.d(TAG, "already goto home");
            return;
        }
        hasGotoHome = true;
        GuideUtil.routerToHomeFinnally(context);//GuideUtil类中的方法，跳转到主页面
        if (activity != null && activity.get() != null && !activity.get().isFinishing()) {
            activity.get().finish();//用WeakReference判断，finish掉activity
        }
        // The listener is unregistered on the main thread 2000 ms after navigation, not at once.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                unListenLoginStatus();
            }
        }, 2000);
        // Reached only after the hasGotoHome guard, so this runs once per login attempt.
        AppWidgetHelper.sendActionToDeviceWidget(context,"GETDEVICELIST");
    }
}
