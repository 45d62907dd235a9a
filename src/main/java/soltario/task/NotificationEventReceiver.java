/*
 * Schedules a one-shot exact alarm that wakes the device after a number of hours and, each time it
 * fires, starts NotificationIntentService under a wake lock and schedules the next alarm, which is
 * what makes it repeat. setupAlarm cancels the old start PendingIntent before making a new one, so
 * only one start alarm is pending. The receiver also takes the broadcast sent when the
 * notification is dismissed, and isAlarmSet lets start-up code arm the alarm only when none is
 * pending.
 */
package soltario.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";

    private final static int NOTIFICATIONS_INTERVAL_IN_HOURS = 4;

    /**
     * An empty notificationFrequency means read the notifications_frequency preference, default
     * "12"; a non-empty value is used as is. The value is whole hours, and text that is not an
     * integer falls back to 12.
     */
    public static void setupAlarm(Context context, String notificationFrequency) {
        int SDK_INT = Build.VERSION.SDK_INT;
        String notifications_frequency = "";
        if (TextUtils.isEmpty(notificationFrequency)) {
            notifications_frequency = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("notifications_frequency", "12");
        } else {
            notifications_frequency = notificationFrequency;
        }
        int freq;
        try {
            freq = Integer.parseInt(notifications_frequency);
        } catch (NumberFormatException e) {
            freq = 12;
            Log.e("Could not parse ", e.getMessage());
        }

        // Hours to milliseconds: 12 gives 12 * 3,600,000 = 43,200,000 ms, so the alarm fires
        // twelve hours from now.
        final int freqInMS = freq * 60 * 60 * 1000;

        // Cancelling first means each call restarts the countdown from now instead of keeping an
        // earlier trigger time.
        cancelAlarm(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getStartPendingIntent(context);

        long timeInMillis = System.currentTimeMillis() + freqInMS;

        // Every branch sets a one-shot alarm. From KitKat a plain set may be deferred, so setExact
        // is used, and from Marshmallow setExactAndAllowWhileIdle also fires while the device
        // dozes.
        if (SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
        } else if (Build.VERSION_CODES.KITKAT <= SDK_INT && SDK_INT < Build.VERSION_CODES.M) {

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
        } else if (SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Intent serviceIntent = null;
        // Alarm broadcasts start the notification check and dismissals start the delete handling;
        // any other action starts no service.
        if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
            serviceIntent = NotificationIntentService.createIntentStartNotificationService(context);
        } else if (ACTION_DELETE_NOTIFICATION.equals(action)) {
            serviceIntent = NotificationIntentService.createIntentDeleteNotification(context);
        }

        if (serviceIntent != null) {
            // The wake lock taken here is held until the service calls completeWakefulIntent.
            startWakefulService(context, serviceIntent);
        }

        // Runs for every broadcast, dismissals included, so the next alarm counts a full interval
        // from this moment.
        NotificationEventReceiver.setupAlarm(context, "");
    }

    private static long getTriggerAt(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        return calendar.getTimeInMillis();
    }

    private static PendingIntent getStartPendingIntent(Context context) {
        // The same request code and intent identity always resolve to the same PendingIntent,
        // which lets cancelAlarm and isAlarmSet match it.
        return PendingIntent.getBroadcast(context, 0, getStartIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);
        return intent;
    }

    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_DELETE_NOTIFICATION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelAlarm(Context context) {
        PendingIntent alarmIntent = NotificationEventReceiver.getStartPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        // Cancelling the PendingIntent itself, not only the alarm, makes the FLAG_NO_CREATE lookup
        // in isAlarmSet return null afterwards.
        alarmIntent.cancel();
    }

    /**
     * True while an alarm from setupAlarm is pending: its PendingIntent exists until cancelAlarm,
     * a reboot or a force stop cancels it.
     */
    public static boolean isAlarmSet(Context context) {
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one,
        // so checking arms nothing.
        return PendingIntent.getBroadcast(context, 0, getStartIntent(context), PendingIntent.FLAG_NO_CREATE) != null;
    }
}
