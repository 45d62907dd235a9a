/*
 * Runs on a worker thread for each intent the alarm receiver starts: on a start request, if
 * notifications are enabled, it counts stored tasks due today and, when that count is above zero,
 * posts one notification that opens TodayActivity. The enabled switch, sound and vibration are
 * read from the default shared preferences on every run. Every intent ends by releasing the wake
 * lock that NotificationEventReceiver took for it.
 */
package soltario.task;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.List;

import soltario.task.database.DatabaseHandler;
import soltario.task.database.Task;
import soltario.task.todaytask.TodayActivity;

public class NotificationIntentService extends IntentService {
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";
    /**
     * A fixed id means each new notification replaces the one already shown rather than stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public NotificationIntentService() {
        // The name is given to the IntentService worker thread.
        super(NotificationIntentService.class.getSimpleName());
    }

    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            String action = intent.getAction();
            // The two actions differ, so at most one branch runs per intent.
            if (ACTION_START.equals(action)) {
                processStartNotification();
            }
            if (ACTION_DELETE.equals(action)) {
                processDeleteNotification(intent);
            }
        } finally {
            // In finally so the receiver's wake lock is released even when handling throws;
            // without it the device would stay awake.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void processDeleteNotification(Intent intent) {
    }

    private void processStartNotification() {
        try {
            boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("notifications", true);
            if (isNotificationEnabled) {
                checkToNotify();
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    private void checkToNotify() {
        int numberOfTask = 0;
        try {
            DatabaseHandler db = new DatabaseHandler(this);
            List<Task> tasklist = db.getAllTask();

            for (Task cn : tasklist) {
                // DateUtils.isToday compares the stored epoch milliseconds with today's date in
                // the device's time zone, ignoring the time of day.
                boolean isToday = DateUtils.isToday(cn.getDueDate());
                if (isToday) {
                    numberOfTask += 1;
                }
            }

            // Zero tasks posts nothing; exactly one uses the singular message and more use the
            // plural one, so three tasks formats notification_msg_2 with 3.
            if (numberOfTask == 1) {
                String msg = String.format(getResources().getString(R.string.notification_msg), numberOfTask);
                postNotification(getResources().getString(R.string.app_name), msg);
            } else if (numberOfTask > 1) {
                String msg = String.format(getResources().getString(R.string.notification_msg_2), numberOfTask);
                postNotification(getResources().getString(R.string.app_name), msg);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    private void postNotification(String notificationTitle, String notificationMessage) {
        try {
            boolean isVibrate = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("notifications_vibrate", false);

            // Vibration pattern: wait 500 ms, vibrate 500 ms, pause 500 ms, vibrate 500 ms;
            // applied only when the vibrate preference is on.
            long[] pattern = {500, 500, 500, 500};
            // The cast needs a bitmap drawable; any other type throws ClassCastException, which
            // the catch below logs, and nothing is posted.
            Bitmap largeIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_notification_white)).getBitmap();
            // Uses the stored ringtone URI, falling back to the system default notification sound
            // URI when none is saved.
            Uri alarmSound = Uri.parse(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("notifications_ringtone", "content://settings/system/notification_sound"));

            // Dismissing the notification sends the delete broadcast to NotificationEventReceiver,
            // which also re-arms the alarm; tapping it opens the content intent and auto-cancel
            // removes it.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.logo_white_96)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationMessage)
                            .setSound(alarmSound)
                            .setLights(Color.BLUE, 500, 500)
                            .setDeleteIntent(NotificationEventReceiver.getDeleteIntent(this))
                            .setAutoCancel(true);
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(this, TodayActivity.class);
            // The stack builder object will contain an artificial back stack for the
            // started Activity. This ensures that navigating backward from the Activity
            // leads out of your app to the Home screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts,
            // replacing its extras.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (isVibrate) {
                mBuilder.setVibrate(pattern);
            }
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }
}
