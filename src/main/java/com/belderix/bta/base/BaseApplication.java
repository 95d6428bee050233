/*
 * Tracks every live activity in a static list and counts started activities to follow foreground
 * state, using lifecycle callbacks registered in onCreate. When the started count rises to one,
 * LogHelper is set to save mode 0; when it falls back to zero, cached logs are flushed to file and
 * mode 1 is set. Static helpers use the list to finish activities by class name and to return the
 * newest live activity, and another kills the process.
 */
package com.belderix.bta.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.ILog;
import com.belderix.bta.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends AApplication {
    private static final String TAG = "BaseApplication";

    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallback());
    }

    public static void killProcess() {
        // The kill is posted to the main-thread handler with a 100 ms delay rather than run at
        // once.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "===>-app-强制退出");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 100);
    }

    public static final String homeActivitySimpleName = "MainAty";

    static final class MyActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            ILog.d(TAG, "onActivityCreated: " + activity);
            mActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ILog.d(TAG, "onActivityStarted: " + activity);
            // appCount counts activities started but not yet stopped, so a move from 0 to 1 means
            // the app has just become visible.
            appCount++;
            if (appCount == 1) {
                LogHelper.setSaveMode(0);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            ILog.d(TAG, "onActivityResumed: " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ILog.d(TAG, "onActivityPaused: " + activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            appCount--;
            // Cached log lines are written to file before the save mode changes.
            if (appCount == 0){
                LogHelper.forceWriteLogFromCacheToFile();
                LogHelper.setSaveMode(1);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ILog.d(TAG, "onActivityDestroyed: " + activity);
            mActivities.remove(activity);
        }
    }

    /**
     * Activities are kept in creation order and removed on destroy, so the last entry is the
     * newest one still alive.
     */
    private static List<Activity> mActivities = new ArrayList<>();

    public static void clearActivity(String basepage_name) {
        for (int i = 0; i < mActivities.size(); i++) {
            Activity activity = mActivities.get(i);
            if (activity != null && !activity.isDestroyed()){
                // Only the class's simple name is compared, so clearActivity("MainAty") finishes
                // every other live activity and keeps any MainAty.
                if (!activity.getClass().getSimpleName().equals(basepage_name)){
                    activity.finish();
                }
            }
        }
    }

    /**
     *  Gets current activity.
     *
     *  @return the current activity
     */public static Activity getCurrentActivity(){
         // Returns null when no activity is alive.
         if (mActivities == null || mActivities.size() == 0)
             return null;
         
         return mActivities.get(mActivities.size()-1);
     }
     
     private static int appCount = 0;
   
}
