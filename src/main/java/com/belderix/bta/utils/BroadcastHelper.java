/*
 * Wraps LocalBroadcastManager so parts of the app can send and receive intents by action string
 * inside this process only. A caller registers a callback for a set of actions, keeps the returned
 * receiver, and later hands it back to unRegisterBroadcastReceiver. The senders each build an
 * Intent carrying the action plus at most two extras, and post it through the manager instance for
 * the given context.
 */
package com.belderix.bta.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

public class BroadcastHelper {
    /**
     * Callback that the registered receiver forwards each matching intent to.
     */
    public interface OnReceiveBroadcast {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Builds one filter holding every action in the array, so a single callback hears all of them;
     * the returned receiver is the handle that unRegisterBroadcastReceiver needs, and an empty
     * array registers a filter that matches no action.
     */
    public static BroadcastReceiver registerBroadcastReceiver(Context context, String[] actions, OnReceiveBroadcast onReceiveBroadcast) {
        CustomBroadcastReceiver broadcastReceiver = new CustomBroadcastReceiver(onReceiveBroadcast);
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        return broadcastReceiver;
    }

    /**
     * Posts an intent with only the action set; a null context makes this overload and the next
     * two return without sending.
     */
    public static void sendBroadcast(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent i = new Intent();
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendBroadcast(Context context, String action, Bundle b) {
        if (context == null) {
            return;
        }
        Intent i = new Intent();
        i.setAction(action);
        // Copies the bundle's entries in as top-level extras, so receivers read each one by its
        // own key.
        i.putExtras(b);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendBroadcast(Context context, String action, String key, Bundle extra) {
        if (context == null) {
            return;
        }
        Intent i = new Intent();
        i.setAction(action);
        // Unlike the overload above, the whole bundle is stored as one extra under key, and
        // receivers must read it back with getBundleExtra(key).
        i.putExtra(key, extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * From here on, the overloads do not check context for null before calling
     * LocalBroadcastManager.
     */
    public static void sendBroadcast(Context context, String action, String key, Serializable extra) {
        Intent i = new Intent();
        i.putExtra(key, extra);
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendBroadcast(Context context, String action, String key, String extra) {
        Intent i = new Intent();
        i.putExtra(key, extra);
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendBroadcast(Context context, String action, String key, boolean extra) {
        Intent i = new Intent();
        i.putExtra(key, extra);
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendBroadcast(Context context, String action, String key, long extra) {
        Intent i = new Intent();
        i.putExtra(key, extra);
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    public static void sendBroadcast(Context context, String action, String key, int extra) {
        Intent i = new Intent();
        i.putExtra(key, extra);
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Carries two string extras; if key1 equals key2, the second value replaces the first.
     */
    public static void sendBroadcast(Context context, String action, String key1, String extra1, String key2, String extra2) {
        Intent i = new Intent();
        i.putExtra(key1, extra1);
        i.putExtra(key2, extra2);
        i.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Does nothing when either argument is null, so teardown code can call it even if registration
     * never happened.
     */
    public static void unRegisterBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        if (context != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Adapter that turns the callback interface into a BroadcastReceiver; when the callback is
     * null, received intents are dropped.
     */
    static private class CustomBroadcastReceiver extends BroadcastReceiver {
        private OnReceiveBroadcast onReceiveBroadcast;

        public CustomBroadcastReceiver(OnReceiveBroadcast onReceiveBroadcast) {
            this.onReceiveBroadcast = onReceiveBroadcast;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (onReceiveBroadcast != null) {
                onReceiveBroadcast.onReceive(context, intent);
            }
        }
    }
}
