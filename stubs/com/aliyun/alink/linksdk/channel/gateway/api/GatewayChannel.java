/*
 * Stand-in for the Aliyun link SDK's gateway channel com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel.
 * The phone's gateway channel to the local cloud (localcloud.Gateway), answered on a background
 * thread: a product_register RPC gets the cloud's answer, a sub-device whose sign is right logs in
 * (its result on the main thread) and goes online/offline.
 */
package com.aliyun.alink.linksdk.channel.gateway.api;

import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceConnectListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tools.AError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayChannel {
    private static final GatewayChannel INSTANCE = new GatewayChannel();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static GatewayChannel getInstance() {
        return INSTANCE;
    }

    public void subDeviceRegister(final ARequest request, final IConnectSendListener listener) {
        if (listener == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object payload = request instanceof com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest
                        ? ((com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest) request).payloadObj : null;
                if (payload == null) {
                    listener.onFailure(request, error());
                    return;
                }
                com.aliyun.alink.linksdk.cmp.core.base.AResponse response = new com.aliyun.alink.linksdk.cmp.core.base.AResponse();
                response.data = localcloud.Gateway.register(payload.toString());
                listener.onResponse(request, response);
            }
        });
    }

    public void addSubDevice(SubDeviceInfo info, final ISubDeviceConnectListener listener) {
        if (listener == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String iotId = info == null ? null
                        : localcloud.Gateway.login(info.productKey, info.deviceName, listener.getClientId(), listener.getSignValue());
                ISubDeviceChannel channel = new ISubDeviceChannel() {
                    @Override
                    public void online(ISubDeviceActionListener l) {
                        status(true, l);
                    }

                    @Override
                    public void offline(ISubDeviceActionListener l) {
                        status(false, l);
                    }

                    private void status(final boolean online, final ISubDeviceActionListener l) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                localcloud.Gateway.online(iotId, online);
                                if (l != null) {
                                    l.onSuccess();
                                }
                            }
                        });
                    }
                };
                final ISubDeviceChannel result = channel;
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConnectResult(iotId != null, result, iotId == null ? error() : null);
                    }
                });
            }
        });
    }

    private static AError error() {
        AError e = new AError();
        e.setCode(-1);
        e.setMsg("rejected by the cloud");
        return e;
    }
}
