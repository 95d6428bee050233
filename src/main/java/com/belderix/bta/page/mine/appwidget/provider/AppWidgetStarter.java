/*
 * Builds the Intent that a home-screen widget click should launch, or null when nothing should
 * open. It picks the target activity and launch flags from four checks: whether this process is
 * foreground or visible, whether the package is installed, whether a process named after the
 * package is running, and whether HttpHelper reports a login. The single shared instance holds no
 * mutable state, so calls need no particular order.
 */
package com.belderix.bta.page.mine.appwidget.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

class AppWidgetStarter {


    /**
     * 包名
     */
    private final static String PACKAGE_NAME = "com.belderix.bta";
    /**
     * 欢迎页
     */
    private final static String PAGE_WELCOME = "com.belderix.bta.StartActivity";
    /**
     * 首页
     */
    private final static String PAGE_HOME = "com.belderix.bta.page.home.HomeActivity";
    private final static String REC_TAG = "AppWidgetStarter";

    /**
     * Created eagerly when the class loads; callers reach it only through getInstance because the
     * constructor is private.
     */
    private static final AppWidgetStarter ourInstance = new AppWidgetStarter();

    static AppWidgetStarter getInstance() {
        return ourInstance;
    }

    private AppWidgetStarter() {
    }

    /**
     * shortcutId must be a fully qualified activity class name, and it is used only on the
     * logged-in paths where the app is foreground or running. For example, background plus running
     * plus logged out ignores shortcutId and opens StartActivity with reset-task flags.
     */
    Intent applicationStarter(Context context, String shortcutId) {
        // The installed check is skipped on this branch because foregrounded inspects the calling
        // process itself.
        if (foregrounded()) {//处于前台
            if (HttpHelper.INSTANCE.isLogin()) {//已经登录
                Log.d(REC_TAG, "applicationStarter:  user has logged in and app is foregrounded");
                return clearTopIntent(context, shortcutId);
            } else {
                Log.w(REC_TAG, "applicationStarter:  user has not logged in but app is foregrounded");
                // Null tells the caller to launch nothing rather than to interrupt a logged-out
                // foreground session.
                return null;
            }
        } else {//处于后台
            if (isAppInstalled(context)) {//已安装
                if (isAppRunning(context, PACKAGE_NAME)) {//处于运行状态
                    if (HttpHelper.INSTANCE.isLogin()) {//已经登录
                        Log.d(REC_TAG, "applicationStarter:  user has logged in and app is running");
                        return clearTopIntent(context, shortcutId);
                    } else {
                        Log.d(REC_TAG, "applicationStarter:  user has not logged in but app is running");
                        return bringToForegroundIntent(context, PAGE_WELCOME);
                    }
                } else {//处于杀死或未启动状态
                    if (HttpHelper.INSTANCE.isLogin()) {//已登录
                        Log.d(REC_TAG, "applicationStarter:  user logged in but app is not running");
                        // The process is not running, so there is no task to clear; the home page
                        // is opened instead of the requested shortcut.
                        return bringToForegroundIntent(context, PAGE_HOME);
                    } else {//未登录
                        Log.d(REC_TAG, "applicationStarter: neither user has logged in nor app is running");
                        return bringToForegroundIntent(context, PAGE_WELCOME);
                    }
                }
            } else {//没有安装
                Log.w(REC_TAG, "applicationStarter: app is not installed");
                return null;
            }
        }
    }

    private static Intent clearTopIntent(Context context, String shortcutId) {
        try {
            // The name must be loadable by this class's loader; an unknown name is logged and
            // gives null instead of an exception.
            Class<?> pageClass = Class.forName(shortcutId);
            final Intent intent = new Intent(context, pageClass);
            /*
              Intent.FLAG_ACTIVITY_NEW_TASK
              从桌面小部件启动时，活动需要在新任务中启动。

              Intent.FLAG_ACTIVITY_CLEAR_TOP
              如果要启动的活动已经存在于任务栈中，则关闭其上方的所有活动，
              并将此意图传递给该活动，而不是创建新的实例。
             */
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return intent;
        } catch (ClassNotFoundException e) {
            Log.e(REC_TAG, "clearTopIntent: ", e);
            return null;
        }
    }


    /**
     * Despite the parameter name, both callers pass one of the page constants rather than a widget
     * shortcut.
     */
    private static Intent bringToForegroundIntent(Context context, String shortcutId) {
        try {
            Class<?> pageClass = Class.forName(shortcutId);
            final Intent intent = new Intent(context, pageClass);


            /*
              Intent.FLAG_ACTIVITY_NEW_TASK
              从桌面小部件启动时，活动需要在新任务中启动。

              FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
              如果活动所属的任务已存在，则在需要时重置该任务并将其带到前台。
              */
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            return intent;
        } catch (ClassNotFoundException e) {
            Log.e(REC_TAG, "bringToForegroundIntent: ", e);
        }
        // Reached only when the class lookup failed.
        return null;
    }

    /**
     * 判断app是否处于运行状态
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true if applcation is running, else is not running.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "rawtypes", "ConstantConditions"})
    private static boolean isAppRunning(Context context, String packageName) {
        boolean isAppRunning = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is filled only when the ActivityManager service was obtained, so a missing
        // service leaves it empty and the method returns false.
        List runningTaskList = new ArrayList();

        //noinspection ConstantConditions
        if (am != null) {
            runningTaskList.addAll(am.getRunningAppProcesses());
        }

        for (Object element : runningTaskList) {
            ActivityManager.RunningAppProcessInfo runningTask = (ActivityManager.RunningAppProcessInfo) element;
            // Matching is exact, so a process named "com.belderix.bta:push" would not count as the
            // app running.
            if (runningTask.processName.equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    private boolean isAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The returned info is discarded; only whether the lookup throws NameNotFoundException
            // matters.
            packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(REC_TAG, "isAppInstalled()", e);
            return false;
        }
    }

    /**
     * 检查当前进程是否处于前台或可见状态
     *
     * @return true if application is in foreground, else is in background.
     */
    @SuppressWarnings("deprecation")
    private boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo =
                new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object for the calling process, so the result
        // describes this process, not PACKAGE_NAME.
        ActivityManager.getMyMemoryState(appProcessInfo);
        // A visible but not top-most process also counts as foreground here.
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }
}
