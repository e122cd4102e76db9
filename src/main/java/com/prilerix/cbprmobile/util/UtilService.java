/*
 * Runs an Android service in the foreground. The helpers create or delete the notification channel
 * that Android O and later require, build a low-priority service notification, start the service,
 * and repost or cancel that notification by its id. startService and startForeground work as a
 * pair, because from O a service started with startForegroundService must soon call
 * startForeground. isServiceRunning finds a service by its class name.
 */
package com.prilerix.cbprmobile.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public final class UtilService {

    /**
     * A channel that already exists is left as it is, so a new name or importance under the same
     * id has no effect. Below O the call does nothing.
     */
    public static void registerChannel(Context context, String channelId, String channelName, String channelDescription, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setDescription(channelDescription);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * The channel is deleted only if it exists, and below O nothing happens.
     */
    public static void unregisterChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
    }

    /**
     * Matches on the fully qualified class name. From Android O, getRunningServices reports only
     * the caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static Notification createNotification(Context context, String title, String text, PendingIntent notificationIntent, boolean autoCancel,
                                                  int resIdIcon, Class<?> activityClass, String channelId) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // Low priority and the service category govern only before O; from O the channel's
        // importance decides.
        notificationBuilder.setAutoCancel(autoCancel)
                .setSmallIcon(resIdIcon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        // A null intent is replaced by one that opens activityClass, with request code 0 and no
        // flags.
        if (notificationIntent == null) {
            notificationIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), 0);
        }
        notificationBuilder.setContentIntent(notificationIntent);

        return notificationBuilder.build();
    }

    public static void updateNotificationForeground(Context context, String title, String text, int idNotification, boolean autoCancel, int resIdIcon,
                                                    Class<?> activityClass, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the visible notification, so a running service
        // can change its text without restarting.
        notificationManager.notify(idNotification, createNotification(context, title, text, null, autoCancel, resIdIcon, activityClass, channelId));
    }

    public static void stopForegroundNotification(Context context, int idNotification, String channelId, boolean unregisterChannel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling removes only the notification. Keeping the channel lets a later
        // startForeground reuse it unchanged.
        notificationManager.cancel(idNotification);
        if (unregisterChannel) {
            unregisterChannel(context, channelId);
        }
    }

    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O the started service must call startForeground shortly after starting, as the
            // method below does, or the system treats it as an error.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startForeground(Service service, int idNotification, String channelId, String channelName, int channelImportance, String notificationTitle,
                                       String notificationText, int resIdIcon, Class<?> activityClass) {
        // The channel gets an empty description, and autoCancel is false, so tapping the
        // notification does not dismiss it.
        registerChannel(service, channelId, channelName, "", channelImportance);
        PendingIntent intentNotification = PendingIntent.getActivity(service, 0, new Intent(service, activityClass), 0);
        service.startForeground(idNotification, createNotification(service.getApplicationContext(), notificationTitle, notificationText, intentNotification, false, resIdIcon,
                activityClass, channelId));
    }

}
