/*
 * Builds and posts high-priority notifications that use the launcher image as the large icon,
 * choosing the platform builder by API level. sendNotification calls setNotification. On Android
 * 8.0 and later, that method first registers the channel and attaches a tap intent to the message
 * screen; below that, it builds a compat notification without a channel. The NotificationManager
 * is fetched lazily and shared.
 */
package com.belderix.bta.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belderix.bta.component.R;

/**
 * 通知工具类
 */
public class NotificationUtils extends ContextWrapper {
    //通知标识ID
    public static final String id = "channel_1";
    public static final String name = "channel_name_1";

    /**
     * Field initializers run after the super(base) call, so getResources() already has a base
     * context here; the bitmap is decoded once per instance.
     */
    Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.component_ic_launcher);

    private NotificationManager manager;

    public NotificationUtils(Context base) {
        super(base);
    }

    //Android8.0 之后在通知渠道去创建通知
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        //在创建的时候，首先要创建一个通知渠道
        //通知渠道的id参数
        //通知渠道名称
        //优先级
        NotificationChannel androidChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager().createNotificationChannel(androidChannel);
    }


    /**
     * Caches the system service on first use, so repeated sends reuse one manager.
     */
    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Android 8 (API v26) 以上用这个方法创建通知
     * @param title
     * @param content
     * @return
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content) {
        // The channel id passed here is the same id registered in createNotificationChannel, which
        // API 26+ requires for the notification to be shown.
        return new Notification.Builder(getApplicationContext(), id)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.alicloud_notification_smallicon)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true);
    }

    /**
     * Android 8 (API v26) 以下用这个方法创建通知
     * @param title
     * @param content
     * @return
     */
    public NotificationCompat.Builder getNotification_25(String title, String content) {
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.alicloud_notification_smallicon)
                .setLargeIcon(largeIcon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
    }

    public void sendNotification(String title, String content, int notifyId) {
        // Posting again with the same notifyId replaces the earlier notification.
        getManager().notify(notifyId,setNotification(title, content));
    }

    /**
     * 版本对应
     * Android 8 (API v26) 以上用channelNotification以下用Notification
     * @param title
     * @param content
     */
    public Notification setNotification(String title, String content) {
        Notification notification;
        // On API 26+ the channel is created before every notification, so the id the builder uses
        // is registered before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Class notPlaceClass = null;
            try {
                notPlaceClass = Class.forName(
                        "com.belderix.bta.page.message.MessageActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent notifyIntent = new Intent(this, notPlaceClass);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching pending intent,
            // so only the newest notification's intent stays valid.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{notifyIntent}, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification.Builder builder = getChannelNotification(title, content);
            builder.setContentIntent(pendingIntent);
            builder.setPriority(Notification.PRIORITY_HIGH);
            notification = builder.build();
        } else {
            // No content intent is set on this path.
            notification = getNotification_25(title, content).build();
        }
        return notification;
    }
}
