/*
 * Schedules a wake-up alarm whose broadcast reaches AlarmReceiver, which posts a notification.
 * Both scheduling methods go through setAlarm. showNotification saves a shown flag in the
 * notifications preferences before posting, so later alarms do nothing.
 */
package com.elsario.rollsroyce.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import com.elsario.rollsroyce.LaunchActivity;
import com.elsario.rollsroyce.RRApp;
import com.elsario.rollsroyce.data.prefs.GateKeeper;

public class NotificationUtils {

    private static final String PREFS_NAME = "notifications";
    private static final String NOTIFICATION_SHOWN = "notification_shown";

    public static void setEndOfShowAlarm(final Context c, final long endTime) {
        // Alarms for a past end time are dropped; an end time equal to now is still scheduled.
        if (endTime < System.currentTimeMillis()) return;

        setAlarm(c, endTime);
    }

    public static void setThreeHourAlarm(final Context c) {
        // Three hours is 10,800,000 ms from now.
        long endTime = System.currentTimeMillis() + 1000 * 60 * 60 * 3;
        setAlarm(c, endTime);
    }

    private static void setAlarm(Context c, long endTime) {
        Intent intent = new Intent(c, AlarmReceiver.class);
        // Request code 0 and the same explicit intent yield the same PendingIntent, so a newer
        // alarm replaces the one already set, whichever method set it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager manager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        manager.set(AlarmManager.RTC_WAKEUP, endTime, pendingIntent);
    }

    public static void showNotification(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The flag is saved before posting, so only the first call shows anything; nothing in this
        // file clears it.
        if (prefs.getBoolean(NOTIFICATION_SHOWN, false)) return;
        prefs.edit().putBoolean(NOTIFICATION_SHOWN, true).apply();

        int notifyId = 1;
        Intent i = new Intent(c, LaunchActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("notification_intent", true);
        PendingIntent intent = PendingIntent.getActivity(c, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(c).setContentIntent(intent)
                .setSmallIcon(R.drawable.ic_rr).setContentTitle(c.getString(R.string.notification_title))
                .setContentText(c.getString(
                        RRApp.get(c).getObjectGraph().get(GateKeeper.class).hasUnlockedApp()
                                ? R.string.notification_text_visited
                                : R.string.notification_text)).setAutoCancel(true).build();

        NotificationManager mNotificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 means a repost replaces the existing notification.
        mNotificationManager.notify(notifyId, notification);
    }

    public static class AlarmReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            NotificationUtils.showNotification(context);
        }
    }
}
