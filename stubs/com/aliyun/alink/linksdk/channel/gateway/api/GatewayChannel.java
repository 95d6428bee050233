/*
 * Stand-in for the Aliyun link SDK's gateway channel com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel.
 * The app is no MQTT gateway here (no persistent connection): registering or adding a sub-device
 * fails at once, on a background thread.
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
                listener.onFailure(request, error());
            }
        });
    }

    public void addSubDevice(SubDeviceInfo info, final ISubDeviceConnectListener listener) {
        if (listener == null) {
            return;
        }
        final ISubDeviceChannel channel = new ISubDeviceChannel() {
            @Override
            public void online(ISubDeviceActionListener l) {
                if (l != null) {
                    l.onFailed(error());
                }
            }

            @Override
            public void offline(ISubDeviceActionListener l) {
                online(l);
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onConnectResult(false, channel, error());
            }
        });
    }

    private static AError error() {
        AError e = new AError();
        e.setCode(-1);
        e.setMsg("gateway channel not connected");
        return e;
    }
}
