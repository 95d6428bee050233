/*
 * Fills a SceneEventMessage with a type, a message, an optional subType and optional extra data,
 * and publishes it on the default EventBus.
 */
package com.belderix.bta.page.scene.utils;

import com.belderix.bta.data.model.SceneEventMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    private static final String TAG = "EventBusUtils";

    public static void postSticky(String type, String message) {
        postSticky(type, message, null);
    }

    /**
     * The two-argument form passes a null subType. This overload logs its arguments at debug level
     * before posting.
     */
    public static void postSticky(String type, String message, String subType) {
        ALog.d(TAG, "postSticky() called with: type = [" + type + "], message = [" + message + "], subType = [" + subType + "]");
        SceneEventMessage messageEvent = new SceneEventMessage();
        messageEvent.type = type;
        messageEvent.message = message;
        messageEvent.subType = subType;
        // Uses EventBus.post, so only subscribers registered at this moment receive the message,
        // and none is kept for later subscribers.
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Only this overload sets extraData, and unlike the others it does not log.
     */
    public static void postSticky(String type, String message, String subType, Map data) {
        SceneEventMessage messageEvent = new SceneEventMessage();
        messageEvent.type = type;
        messageEvent.message = message;
        messageEvent.subType = subType;
        messageEvent.extraData = data;
        EventBus.getDefault().post(messageEvent);
    }
}
