/*
 * Schedules a daily alarm that broadcasts back to this receiver, and when it fires, posts a
 * notification that opens the launcher activity with a "bonus" extra. scheduleBonus sets an
 * inexact repeating alarm for the next 19:00, while cancelNotification clears all of the app's
 * notifications and cancels that alarm. Both build their broadcast PendingIntent with the same
 * target, action and request code 1234, which is what lets the cancel match the scheduled one.
 * onReceive posts only when the intent carries need_show set to true, which only the scheduled
 * intent adds.
 */
package com.garvatia.liner.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garvatia.liner.AndroidLauncher;
import com.garvatia.liner.R;

import java.util.Calendar;

import app.game2.GfxUtil;

import app.game3.TextHolder;

public class MessageNotification extends BroadcastReceiver {

    private static void logPush(String text) {
        GfxUtil.logTagged("PUSH_MESSAGE_CLIENT: ", text);
    }
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // The extra is left out here because PendingIntent matching ignores extras, so this still
        // matches the scheduled alarm.
        Intent intent = new Intent(context, MessageNotification.class);
        intent.setAction("com.one1line.onetouch.onestroke.dotgame.notification");
        PendingIntent pendingIntent;


        // Android 12 and later require an explicit mutability flag on every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 1234, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 1234, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) alarmManager.cancel(pendingIntent);
    }

    public static void scheduleBonus(Context context) {
        scheduleDailyAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Example: actionSet 0 gives eyes + message + face, and any other value gives action + message
     * + star. smileSet is drawn from emojiEyes' length but also indexes the other emoji arrays,
     * which must be at least that long.
     */
    private static String buildRandomText() {
        int actionSet = (int) (Math.random() * TextHolder.motivationMessages.length);
        int smileSet = (int) (Math.random() * TextHolder.emojiEyes.length);

        String prepend = actionSet == 0 ? TextHolder.emojiEyes[smileSet] : TextHolder.emojiActions[smileSet];
        String append = actionSet == 0 ? TextHolder.emojiFaces[smileSet] : TextHolder.emojiStars[smileSet];
        return prepend + TextHolder.motivationMessages[actionSet] + append;
    }

    private static void scheduleDailyAlarm(Context context, AlarmManager alarmManager) {
        PendingIntent pendingIntent;
        Calendar bonusTime = Calendar.getInstance();

        logPush("scheduleBonusPush");

        int currentHour = bonusTime.get(Calendar.HOUR_OF_DAY);

        // At 18:30 the first alarm is today at 19:00; at 19:10 it is tomorrow at 19:00. Only hour
        // and minute are set, so seconds keep the current values.
        if (currentHour >= 19) bonusTime.add(Calendar.DATE, 1);

        bonusTime.set(Calendar.HOUR_OF_DAY, 19);
        bonusTime.set(Calendar.MINUTE, 0);

        Intent intent = new Intent(context, MessageNotification.class);
        intent.setAction("com.one1line.onetouch.onestroke.dotgame.notification");
        intent.putExtra("need_show", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, 1234,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 1234,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Inexact, so the system may shift delivery to batch alarms; RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                bonusTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        logPush("scheduled on " + bonusTime.getTime());
    }

    /**
     * id is only logged; notify always uses 1234, so each new notification replaces the previous
     * one.
     */
    private void showNotification(Context context, int id) {
        logPush("send notification. id = " + id);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("com.one1line.onetouch.onestroke.dotgame.notification",
                    "Note", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);

            Calendar now = Calendar.getInstance();
            // Vibration is enabled only from 9:00 up to 21:59.
            if (now.get(Calendar.HOUR_OF_DAY) < 22 && now.get(Calendar.HOUR_OF_DAY) >= 9) {
                channel.enableVibration(true);
            }

            notificationManager.createNotificationChannel(channel);
        }

        Intent appIntent = new Intent(context, AndroidLauncher.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing launcher instance brought to the top
        // instead of stacking a new one.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appIntent.putExtra("bonus", true);

        PendingIntent contentIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context,
                    0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context,
                    0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder nB = new NotificationCompat.Builder(context, "com.one1line.onetouch.onestroke.dotgame.notification");
        nB.setContentIntent(contentIntent)
                .setContentText(TextHolder.progressBar2)
                .setContentTitle(buildRandomText())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.new_icon)
                .setTicker("One Line");
        Notification notification = nB.build();
        notificationManager.notify(1234, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logPush("on receive");
        // Other broadcasts, or ones without the extra, are only logged.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("need_show")) {
            showNotification(context, 1234);
        }
    }
}
