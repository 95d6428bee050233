package com.aliyun.atm.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.analytics.AnalyticsMgr;
import com.ut.mini.a_2;
import com.ut.mini.b.a.a;
import com.ut.mini.b.a.b;
import com.ut.mini.d.h;
import com.ut.mini.d_2;

/**
 * Description: 数据采集功能初始化
 */
public class ATMAnalytics {
    /**
     * 构造方法
     */
    private ATMAnalytics() {

    }

    /**
     * 数据采集模块初始化
     * @param application Application 上下文，必须是全局 application
     * @param appKey String  UTAnalytics申请的appkey
     * @param appSecret String  UTAnalytics申请的app密钥
     * @param channel String 渠道id
     * @param appVersion String 用户自定义的app版本
     */
    public static void init(final Application application, final String appKey, final String appSecret,
                            final String channel, final String appVersion) {
        // With a null application nothing is initialised and no error reaches the caller beyond
        // the log.
        if(application == null) {
            Log.e("ATMAnalytics","ATMAnalytics init failed, app context can't be null.");
            return ;
        }

        // These static flags are all cleared before the registration calls below; keep them ahead
        // of those calls.
        com.ut.mini.c.c.am = false;
        com.ut.mini.c.c.an = false;
        com.ut.mini.c.c.ao = false;
        com.ut.mini.c.c.ap = false;
        com.ut.mini.c.c.aq = false;
        d_2.a().J();
        // The anonymous object captures the init arguments and hands them back when asked, so the
        // values passed to init are the ones used.
        d_2.a().a(application, new a_2() {
            @Override
            public boolean s() {
                return false;
            }

            @Override
            public boolean t() {
                return false;
            }

            @Override
            public a b() {
                // The flag passed to b is true only when appSecret is neither null nor empty.
                boolean openSSL =!TextUtils.isEmpty(appSecret);
                return new b(appKey,appSecret,openSSL);
            }

            /**
             * 渠道id
             * @return
             */
            @Override
            public String C() {
                return channel;
            }

            /**
             * 用户自定义的app版本
             * @return
             */
            @Override
            public String D() {
                return appVersion;
            }
        });

    }

    /**
     * 获取默认的追踪器
     *
     * @return 返回默认的追踪器（使用前必须先调用init方法)
     */
    public static ATMTracker getDefaultTracker() {
        // Returns the same singleton whether or not init has run.
        return ATMTracker.getInstance();
    }

    /**
     * 标识用户身份，在初始化之后 或者 用户登陆成功之后()调用
     * @param nick 用户昵称
     * @param id 用户账号id
     */
    public static void updateUserAccount(String nick,String id){
        // The third argument is always passed as null here.
        AnalyticsMgr.a(nick,id,null);

    }

    /**
     * 打开调试开关
     * @param debug true or false
     */
    public static void turnOnDebug(boolean debug){
        AnalyticsMgr.a(debug);

    }

    /**
     * 设置提交上来数据HOST
     * @param context 应用上下文
     * @param host 域名
     */
    public static void setHost4Https(Context context, String host){
        h.a().setHost4Https(context,host);
    }

    /**
     * 恢复默认host
     * @param context 应用上下文
     */
    public static void clearHost4Https(Context context){
        h.a().clearHost4Https(context);
    }
}
