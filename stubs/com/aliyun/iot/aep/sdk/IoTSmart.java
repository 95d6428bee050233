/* Stand-in for the Living SDK's entry point com.aliyun.iot.aep.sdk.IoTSmart: keeps the settings it is given; there is no SDK to start. */
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class IoTSmart {
    private static InitConfig initConfig;
    private static String countryCode;
    private static String productScope;

    public static class PushConfig {
        public String fcmApplicationId;
        public String fcmSendId;
        public String xiaomiAppId;
        public String xiaomiAppkey;
        public String oppoAppKey;
        public String oppoAppSecret;
    }

    public static class InitConfig {
        private int regionType;
        private boolean debug;
        private PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }
    }

    public static class Country {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        public String pinyin;
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> countries);

        void onFail(String errorCode, int code, String error);
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean needRestartApp);
    }

    /**
     * In this stub, application is ignored and only the config is kept, while the SDK's init uses
     * the Application to start its components.
     */
    public static void init(Application application, InitConfig config) {
        initConfig = config;
    }

    public static void setCountry(String isoCode, ICountrySetCallBack callBack) {
        countryCode = isoCode;
        if (callBack != null) {
            callBack.onCountrySet(false);
        }
    }

    public static void setProductScope(String scope) {
        productScope = scope;
    }

    /** No region list ships with this stand-in: the list is empty. */
    public static void getCountryList(ICountryListGetCallBack callBack) {
        if (callBack != null) {
            callBack.onSucess(new ArrayList<Country>());
        }
    }
}
