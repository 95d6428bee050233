/*
 * Keeps the process-wide language and country that OALanguageUtils reads, and wraps MobPush.
 * initMobPush registers a receiver that turns certain custom messages into OAEventMessage posts on
 * the default EventBus. getRegisterId stores the push registration id through UpgradeHelper, and
 * the stop and restart methods act only when the push state differs.
 */
package com.belderix.bta.aep.oa;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.upgrade.UpgradeHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class OAUIInitHelper {

    /**
     * Both values stay empty until setLanguage is called, and OALanguageUtils treats an empty
     * value as no language override.
     */
    public static String LANGUAGE = "";
    public static String COUNTRY = "";

    public static void setLanguage(Locale locale) {
        LANGUAGE = locale.getLanguage();
        COUNTRY = locale.getCountry();
    }

    public static void initMobPush() {
        MobPush.addPushReceiver(new MobPushReceiver() {

            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage) {
                Log.d("MobPushReceiver", "onCustomMessageReceive;" + customMessage.toString());
                String content = customMessage.getContent();
                OAEventMessage message = new OAEventMessage();
                // Matching is by substring, checked in order, so content containing both markers
                // posts only FISH_LOGOUT_OTHER, and content with neither posts nothing.
                if (content.contains("OtherLogin")) {
                    message.type = "FISH_LOGOUT_OTHER";
                    EventBus.getDefault().post(message);
                } else if (content.contains("MeshRulesDidUpdate")) {
                    message.type = "NEED_DOWN_MESH_RULE";
                    EventBus.getDefault().post(message);
                }
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage) {
                Log.d("MobPushReceiver", "onNotifyMessageReceive;" + notifyMessage.toString());

            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {

            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {

            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {

            }
        });
        Log.d("MobPush", "appKey-->"+ MobSDK.getAppkey());
    }

    public static void getRegisterId() {
        // The id arrives in a callback; only a non-empty id is written under KEY_MX_CLIENT_ID, so
        // an empty result keeps any stored id.
        new Thread(()->{
            MobPush.getRegistrationId(registerId -> {
                Log.d("MobPush", "registerId-->"+registerId);
                if (!TextUtils.isEmpty(registerId)) {
                    UpgradeHelper.putString("KEY_MX_CLIENT_ID", registerId);
                }
            });
        }).start();
    }

    public static void reStartMobPush() {
        // Each guard checks the current push state first, so a repeated restart or stop call does
        // nothing.
        if (MobPush.isPushStopped()) {
            Log.d("OAUIInitHelper", "restartPush()");
            MobPush.restartPush();
        }
    }

    public static void  stopMobPush() {
        if (!MobPush.isPushStopped()) {
            Log.d("OAUIInitHelper", "stopPush()");
            MobPush.stopPush();
        }
    }
}
