/*
 * Stand-in for the Aliyun link SDK's long-lived app channel com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel.
 * Binding, unbinding and subscribing always succeed (answered on a background thread, as the SDK
 * does). The local cloud pushes a message with dispatchDownstream(topic, data): each downstream
 * listener whose shouldHandle(topic) is true gets onCommand(topic, data), on the main thread when it
 * was registered with needUISafety.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<IMobileDownstreamListener, Boolean> downstream = new ConcurrentHashMap<>();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public String getClientId() {
        return clientId;
    }

    public void bindAccount(String iotToken, IMobileRequestListener listener) {
        succeed(listener);
    }

    public void unBindAccount(IMobileRequestListener listener) {
        succeed(listener);
    }

    public void subscrbie(final String topic, final IMobileSubscrbieListener listener) {
        if (listener == null) {
            return;
        }
        run(listener.needUISafety(), new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(topic);
            }
        });
    }

    public void unSubscrbie(String topic, IMobileSubscrbieListener listener) {
        subscrbie(topic, listener);
    }

    public void registerDownstreamListener(boolean needUISafety, IMobileDownstreamListener listener) {
        if (listener != null) {
            downstream.put(listener, needUISafety);
        }
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        if (listener != null) {
            downstream.remove(listener);
        }
    }

    /** The channel counts as connected: the listener hears CONNECTED at once. */
    public void registerConnectListener(boolean needUISafety, final IMobileConnectListener listener) {
        if (listener == null) {
            return;
        }
        run(needUISafety, new Runnable() {
            @Override
            public void run() {
                listener.onConnectStateChange(MobileConnectState.CONNECTED);
            }
        });
    }

    /** Connect listeners are not kept, so there is nothing to release. */
    public void unRegisterConnectListener(IMobileConnectListener listener) {
    }

    /** Delivers one pushed message to the downstream listeners that handle its topic. */
    public void dispatchDownstream(final String topic, final String data) {
        for (final Map.Entry<IMobileDownstreamListener, Boolean> e : downstream.entrySet()) {
            if (e.getKey().shouldHandle(topic)) {
                run(e.getValue(), new Runnable() {
                    @Override
                    public void run() {
                        e.getKey().onCommand(topic, data);
                    }
                });
            }
        }
    }

    private void succeed(final IMobileRequestListener listener) {
        if (listener == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess("success");
            }
        });
    }

    private void run(boolean onMain, Runnable r) {
        if (onMain) {
            main.post(r);
        } else {
            executor.execute(r);
        }
    }
}
