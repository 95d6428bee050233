package com.belderix.bta.utils;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.DeviceBasicData;
import com.aliyun.alink.linksdk.tmp.api.IDiscoveryFilter;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.data.discovery.DiscoveryConfig;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.component.router.RouterRequest;
import com.belderix.bta.ILog;

public class DeviceHelper {
    private static final String PREFIX_PLUGIN = "link://router/";
    public static final String TAG = "DeviceHelper";

    public static void init() {
        // The interceptor returns the request unchanged and only triggers discovery as a side
        // effect.
        Router.getInstance().addUrlInterceptor(new Router.UrlInterceptor() {
            @Override
            public RouterRequest onIntercept(RouterRequest routerRequest) {
                if (routerRequest.getUrl() != null && routerRequest.getUrl().startsWith(PREFIX_PLUGIN)) {
                    ALog.d(TAG, "enter " + routerRequest.getUrl());
                    discoveryDevices();
                }
                return routerRequest;
            }
        });
        discoveryDevices();
    }

    public static void discoveryDevices() {
        // Default scan: no model filter and a 40000 ms timeout.
        discoveryDevices(null, 40000);
    }

    public static void discoveryDevices(final String model, long timeOut) {
        ILog.d(TAG, "discoveryDevices");
        try {
            DiscoveryConfig discoveryConfig = new DiscoveryConfig();
            DiscoveryConfig.DiscoveryParams params = new DiscoveryConfig.DiscoveryParams();
            params.discoveryStrategy = DiscoveryConfig.DiscoveryStrategy.LOW_LATENCY;
            discoveryConfig.discoveryParams = params;
            TmpSdk.getDeviceManager().discoverDevices(
                    null,
                    false,
                    timeOut,
                    discoveryConfig,
                    new IDiscoveryFilter() {
                        @Override
                        public boolean doFilter(DeviceBasicData discoveryDevInfo) {
                            // An empty or null model accepts every device; otherwise only devices
                            // whose model type equals it exactly pass.
                            if (TextUtils.isEmpty(model)) {
                                return true;
                            }
                            return model.equals(discoveryDevInfo.getModelType());
                        }
                    },
                    new IDevListener() {
                        @Override
                        public void onSuccess(Object o, OutputParams outputParams) {
                            ILog.d(TAG, "IDevListener#onSuccess");
                        }

                        @Override
                        public void onFail(Object o, ErrorInfo errorInfo) {
                            ILog.d(TAG, "IDevListener#onFail");
                        }
                    }
            );
        } catch (Exception ignore) {
        }
    }

    /**
     * Any exception from the SDK while stopping is ignored.
     */
    public static void stopDiscoverDevices() {
        try {
            TmpSdk.getDeviceManager().stopDiscoverDevices();
        } catch (Exception ignore) {
        }
    }
}
