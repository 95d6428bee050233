/*
 * Sets up the app process. In the main process only, onCreate installs a crash handler and starts
 * support libraries. It then opens two preference stores, points HttpHelper at the base URL and
 * registers the page routes of each listed helper. Last it sets the theme colour, widget state,
 * DeviceHelper and the classes used for Wi-Fi, mesh and gateway linking. initIlopSDK separately
 * starts crash reporting, the mesh service, the bundle page router, IoTSmart with push settings,
 * analytics and the Mob SDK; pages from bundle configs are opened through NativeUrlHandler, which
 * turns a URL into an Intent.
 */
package com.belderix.bta;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.IBundleRegister;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.blankj.utilcode.util.Utils;
import com.mob.MobSDK;
import com.realsil.sdk.support.RtkSupport;
import com.belderix.bta.aep.oa.OAUIInitHelper;
import com.belderix.bta.aep.util.OAPageRouterHelper;
import com.belderix.bta.base.BaseApplication;
import com.belderix.bta.language.LanguageHelper;
import com.belderix.bta.module.utils.AddDeviceRouterHelper;
import com.belderix.bta.page.device.utils.DeviceRouterHelper;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionRouterHelper;
import com.belderix.bta.page.deviceadd.qrcode.link.GatewayLinkByILop;
import com.belderix.bta.page.message.utils.MessagePageRouterHelper;
import com.belderix.bta.page.mine.utils.MePageRouterHelper;
import com.belderix.bta.page.ota.ble.utils.OTAPageRouterHelper;
import com.belderix.bta.page.scene.utils.ScenePageRouterHelper;
import com.belderix.bta.page.share.utils.SharePageRouterHelper;
import com.belderix.bta.startpage.list.main.utils.StartPageRouterHelper;
import com.belderix.bta.utils.AppPageRouterHelper;
import com.belderix.bta.utils.AppWidgetHelper;
import com.belderix.bta.utils.DeviceHelper;
import com.belderix.bta.utils.upgrade.UpgradeHelper;
import com.belderix.lib_link.LinkConfig;
import com.belderix.lib_link.MeshLinkByMeshSDK;
import com.belderix.lib_link.WifiLinkByMeshSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.base.Components;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;
import belderix.sdk.ilop.belderix_component.utils.MxConfigPreference;

import qk.sdk.mesh.meshsdk.MeshHelper;

public class ILOPApplication extends BaseApplication {
    private static final String TAG = "ILOPApplication·";

    /**
     * Set to this instance in onCreate before the process check, so it is set in every process,
     * including those that skip the rest of initialisation.
     */
    private static AApplication context;
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onCreate() {
        // Start time for the appInit record at the end of onCreate; it is taken before
        // super.onCreate, so the base class's work is included in the measured time.
        long t1 = System.currentTimeMillis();
        super.onCreate();
        this.context = this;
        // 检查进程名称，如果不是主进程，则不初始化sdk
        if (!getPackageName().equals(getProcessName(this, android.os.Process.myPid()))) {
            return;
        }

        // Installed before the remaining init steps, so an exception thrown by any of them on this
        // thread reaches this handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        UpgradeHelper.init();
        Utils.init(this);
        RtkSupport.initialize(this, true); // the Realtek SDK and its settings, as RealtekApplication starts them

        //底层模块初始化
        MXPreference.INSTANCE.init(this,"smart_plus");
        MxConfigPreference.INSTANCE.init(this,"sp_mx_config");
        Components.getInstance().init(this);
        // Runs after both preference stores and Components; it must stay ahead of
        // AppWidgetHelper.init below, which reads HttpHelper.isLogin.
        HttpHelper.INSTANCE.init(this, CommonUtil.INSTANCE.getBASE_URL());

        // Route registrations for each feature helper; they run during startup, before any page is
        // opened by URL.
        OAPageRouterHelper.registerPage();
        DeviceRouterHelper.registerPage();
        AddDeviceRouterHelper.registerPage();
        ProvisionRouterHelper.registerPage();
        MePageRouterHelper.registerPage();
        MessagePageRouterHelper.registerPage();
        OTAPageRouterHelper.registerPage();
        ScenePageRouterHelper.registerPage();
        SharePageRouterHelper.registerPage();
        StartPageRouterHelper.registerPage();
        AppPageRouterHelper.registerPage();

        // BoneConfig takes a string, so the ARGB colour int is written in decimal; an opaque
        // colour has its top bit set and prints negative, e.g. 0xFF000000 becomes "-16777216".
        BoneConfig.set("primaryColor", getResources().getColor(R.color.theme_main_color)+"");

        // Widgets are initialised with the current login state, then given the same refresh that
        // onConfigurationChanged performs.
        AppWidgetHelper.init(AApplication.getInstance(), HttpHelper.INSTANCE.isLogin());
        AppWidgetHelper.onConfigurationChanged(AApplication.getInstance());
        // Records how long onCreate took, from t1 to now, under the appInit event.
        AUserTrack.record("appInit", t1, System.currentTimeMillis());

        DeviceHelper.init();
        // Runs last; it only tells LinkConfig which classes to use and starts no linking itself.
        initLinkTargetClass();
    }


    /**
     * Starts the cloud-side SDKs in a fixed order: crash reporting and the mesh service, then the
     * bundle page router, then IoTSmart with its push settings, and only after IoTSmart.init the
     * analytics and Mob SDKs.
     */
    public void initIlopSDK() {

        CrashReport.initCrashReport(AApplication.getInstance(), "YOUR_BUGLY_APP_ID", false);
        MeshHelper.INSTANCE.initMeshService(this);
        BundleManager.init(AApplication.getInstance(), new IBundleRegister() {
            /**
             * 组件代码注册入口; 注册凌云前端H5页面和Native页面的映射关系
             */
            @Override
            public void registerPage(Application application, PageConfigure pageConfigure) {
                // A config with no navigation list registers nothing.
                if (pageConfigure == null || pageConfigure.navigationConfigures == null) {
                    return;
                }
                ALog.d("vital", "BundleManager MainThreadID: " + Looper.getMainLooper().getThread().getId() + "ThreadID: " + Thread.currentThread().getId());
                List<String> urls = new ArrayList<>();
                List<PageConfigure.NavigationConfigure> tmpLst = new ArrayList<>();
                for (PageConfigure.NavigationConfigure navigationConfigure : pageConfigure.navigationConfigures) {
                    // Only entries with both a non-empty code and a non-empty URL are registered;
                    // other entries are skipped without a log line.
                    if (navigationConfigure.navigationCode != null && !navigationConfigure.navigationCode.isEmpty()
                            && navigationConfigure.navigationIntentUrl != null && !navigationConfigure.navigationIntentUrl.isEmpty()) {
                        // Each kept entry is copied field by field; the handler holds the copy,
                        // not the object passed in by the caller.
                        PageConfigure.NavigationConfigure navigationCopy = new PageConfigure.NavigationConfigure();
                        navigationCopy.navigationCode = navigationConfigure.navigationCode;
                        navigationCopy.navigationIntentUrl = navigationConfigure.navigationIntentUrl;
                        navigationCopy.navigationIntentAction = navigationConfigure.navigationIntentAction;
                        navigationCopy.navigationIntentCategory = navigationConfigure.navigationIntentCategory;
                        tmpLst.add(navigationCopy);
                        urls.add(navigationCopy.navigationIntentUrl);
                        ILog.d("BundleManager", "register-native-page: " + navigationConfigure.navigationCode + ", " + navigationConfigure.navigationIntentUrl);
                        // Two registrations per entry: the code is mapped to its URL, and that one
                        // URL is bound to its own NativeUrlHandler, so opening it builds the
                        // Intent from this entry's action and category.
                        RouterExternal.getInstance().registerNativeCodeUrl(navigationCopy.navigationCode, navigationCopy.navigationIntentUrl);
                        RouterExternal.getInstance().registerNativePages(Collections.singletonList(navigationCopy.navigationIntentUrl), new NativeUrlHandler(navigationCopy));
                    }
                }
            }
        });
        //Init IoT sdk
        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setDebug(true);
        IoTSmart.setCountry("CN", null);
        String fcmApplicationId = "fcmid";//替换为FCM Application ID
        String fcmSendId = "fcmsendid";
        String xiaomiAppId = "YOUR_XIAOMI_APP_ID";
        String xiaomiAppkey = "YOUR_XIAOMI_APP_KEY";
        String oppoAppKey = "YOUR_OPPO_APP_KEY";
        String oppoAppSecret = "YOUR_OPPO_APP_SECRET";
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        pushConfig.fcmApplicationId = fcmApplicationId;//替换为FCM Application ID
        pushConfig.fcmSendId = fcmSendId;
        pushConfig.xiaomiAppId = xiaomiAppId;
        pushConfig.xiaomiAppkey = xiaomiAppkey;
        pushConfig.oppoAppKey = oppoAppKey;
        pushConfig.oppoAppSecret = oppoAppSecret;
        initConfig.setPushConfig(pushConfig);
        IoTSmart.setProductScope("product_scope_all");
        // Runs after the country, push config and product scope are set, so all three are in place
        // when the SDK starts.
        IoTSmart.init(this, initConfig);

        // Analytics and the Mob SDK start only after IoTSmart.init has returned.
        initUM();
        initMob();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; initMobPush then runs after the current message, not inside initIlopSDK.
     */
    private void initMob() {
        MobSDK.init(this,"YOUR_MOB_APP_KEY","YOUR_MOB_APP_SECRET");

        new Handler().post(() -> OAUIInitHelper.initMobPush());

    }

    private void initUM() {
        // Fallback channel, kept only when the lookup throws; for example a null metaData bundle
        // makes getString throw and the catch keeps this value, while a bundle without APK_CHANNEL
        // sets channel to null.
        String channel = "cooking";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("APK_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, 1, null);


    }



    private void initLinkTargetClass() {
        // The three calls chain on the same INSTANCE and set the Wi-Fi, mesh and gateway link
        // classes.
        LinkConfig.INSTANCE
                .wifiTarget(WifiLinkByMeshSDK.class)
                .meshTarget(MeshLinkByMeshSDK.class)
                .gatewayTarget(GatewayLinkByILop.class);
    }


    /**
     * 获取进程名
     * @param curContext 运行的上下文
     * @param pid 进程号
     * @return 返回对应进程号的进程名
     */
    private static String getProcessName(Context curContext, int pid) {
        // Scans this app's running processes for the pid; it returns null when the ActivityManager
        // or its list is unavailable or no entry matches.
        ActivityManager am = (ActivityManager) curContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
        }
        return null;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies language handling and refreshes the widgets on every configuration change.
        LanguageHelper.handleLanguageChanged();
        AppWidgetHelper.onConfigurationChanged(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DeviceHelper.stopDiscoverDevices();
        ILog.d(TAG, "onTerminate: ");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Discovery is also stopped on low memory; nothing in this class starts it again.
        DeviceHelper.stopDiscoverDevices();
        ILog.d(TAG, "onLowMemory: ");
    }


    /**
     * Opens the native page for one registered navigation entry, using the action and category
     * held in its copied entry.
     */
    private static final class NativeUrlHandler implements IUrlHandler {
        private final String TAG = "ApplicationHelper$NativeUrlHandler";
        private final PageConfigure.NavigationConfigure navigationConfigure;

        NativeUrlHandler(PageConfigure.NavigationConfigure navigationConfigure) {
            this.navigationConfigure = navigationConfigure;
        }

        /**
         * 跳转到注册的Native页面
         *
         * @param context          上下文
         * @param url              跳转地址
         * @param params           附加参数
         * @param startActForResult true：startActivityForResult，false：startActivity
         * @param reqCode          startActForResult为true时有效
         */
        @Override
        public void onUrlHandle(Context context, String url, Bundle params,
                                boolean startActForResult, int reqCode) {
            ILog.d(TAG, "onUrlHandle: url: " + url);
            // A null context or an empty URL is ignored without error.
            if (context == null || url == null || url.isEmpty()) {
                return;
            }

            Intent intent = new Intent();
            // The URL passed in, not the registered one, becomes the Intent data; action and
            // category are added only when the entry defines them.
            intent.setData(Uri.parse(url));
            if (navigationConfigure.navigationIntentAction != null) {
                intent.setAction(navigationConfigure.navigationIntentAction);
            }
            if (navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(navigationConfigure.navigationIntentCategory);
            }

            ILog.d(TAG, "startActivity(): url: " + navigationConfigure.navigationIntentUrl
                    + ", startActForResult: " + startActForResult + ", reqCode: " + reqCode);
            startActivity(context, intent, params, startActForResult, reqCode);
        }

        /**
         * 启动页面
         *
         * @param context          上下文
         * @param intent           intent
         * @param params           参数
         * @param startActForResult true:startActivityForResult, false:startActivity
         * @param reqCode          startActForResult为true，该值有效
         */
        private void startActivity(Context context, Intent intent, Bundle params,
                                   boolean startActForResult, int reqCode) {
            if (context == null || intent == null) {
                return;
            }
            // params are merged into the extras before either start path runs.
            if (params != null) {
                intent.putExtras(params);
            }

            // A result request needs an Activity; with any other context nothing is started.
            if (startActForResult) {
                if (!(context instanceof Activity)) {
                    return;
                }
                ((Activity) context).startActivityForResult(intent, reqCode);
            } else {
                // An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                // needed to start an Activity from it; contexts that are neither Application,
                // Activity nor Service are ignored.
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }
}
