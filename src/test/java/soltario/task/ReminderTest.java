/*
 * Checks the reminder cycle under Robolectric. The boot broadcast must arm one alarm at the
 * preferred frequency. Firing that alarm runs NotificationIntentService, which posts the count of
 * tasks due today, and TodayActivity lists those tasks. Tasks go straight into the app's database
 * and settings into default shared preferences, while pending intents are sent and the main looper
 * drained so receivers run.
 */
package soltario.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import soltario.task.database.DatabaseHandler;
import soltario.task.database.Task;
import soltario.task.todaytask.TodayActivity;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * 60 × 60 × 1000 = 3,600,000 ms.
     */
    private static final long HOUR = 60L * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = new DatabaseHandler(app);
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void alignHostClock() {
        // The framework's DateUtils reads Robolectric's clock, the app's code the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Anything other than a Boolean is cast to String, so other types fail with
     * ClassCastException; commit writes before returning, so the next read sees the value.
     */
    private void setPreference(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    private void send(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the pending alarm, then delivers the boot broadcast; returns the alarms it armed. */
    private List<ShadowAlarmManager.ScheduledAlarm> boot() {
        // Cancelling first means the returned list holds only what the boot broadcast armed.
        NotificationEventReceiver.cancelAlarm(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.getScheduledAlarms();
    }

    /** Hours from now to the one alarm that boot arms; fails unless exactly one is pending. */
    private long bootAndReadAlarmHours() {
        long before = System.currentTimeMillis();
        List<ShadowAlarmManager.ScheduledAlarm> pending = boot();
        assertEquals(1, pending.size());
        // Rounding absorbs the time spent in boot: a trigger 43,200,050 ms after before gives
        // 12.00001, so 12.
        return Math.round((pending.get(0).triggerAtTime - before) / (double) HOUR);
    }

    @Test
    public void bootArmsOneAlarmAtThePreferredFrequency() {
        // With no preference set the expected interval is 12 hours, and the non-numeric "often" is
        // expected to give the same 12.
        assertEquals(12, bootAndReadAlarmHours());
        setPreference("notifications_frequency", "3");
        assertEquals(3, bootAndReadAlarmHours());
        setPreference("notifications_frequency", "often");
        assertEquals(12, bootAndReadAlarmHours());

        setPreference("notifications", false);
        // Turning notifications off must leave no alarm armed after boot.
        assertEquals(0, boot().size());
    }

    /** Fires the pending alarm and runs the service it starts; returns the posted notification. */
    private Notification fireAlarm() throws Exception {
        send(alarms.getNextScheduledAlarm().operation);
        // Robolectric only records started services, so the test builds the service and calls
        // onHandleIntent itself.
        Intent started = shadowOf(app).getNextStartedService();
        NotificationIntentService service =
                Robolectric.buildService(NotificationIntentService.class, started).create().get();
        service.onHandleIntent(started);
        // Handling the alarm must leave exactly one alarm pending for the next round.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Null when nothing was posted under id 1; cancelAll clears it, so the next call sees only
        // new posts.
        Notification posted = shadowOf(notificationManager).getNotification(1);
        notificationManager.cancelAll();
        return posted;
    }

    private static String text(Notification notification) {
        // Throws if the notification carries no text extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmPostsTheCountOfTasksDueToday() throws Exception {
        long now = System.currentTimeMillis();
        // Due in 48 hours, so not today, and no notification is expected.
        db.addTask(new Task("later", now + 48 * HOUR));
        assertNull(fireAlarm());

        db.addTask(new Task("today", now));
        Notification one = fireAlarm();
        assertEquals("You have 1 task due today", text(one));
        // Tapping the notification must open TodayActivity.
        assertEquals(TodayActivity.class.getName(),
                shadowOf(one.contentIntent).getSavedIntent().getComponent().getClassName());

        db.addTask(new Task("also today", now));
        assertEquals("You have 2 tasks due today", text(fireAlarm()));

        setPreference("notifications", false);
        // With notifications off nothing is posted, even though two tasks are due today.
        assertNull(fireAlarm());

        // Dismissing the notification reaches the receiver's delete branch, which re-arms the alarm.
        NotificationEventReceiver.cancelAlarm(app);
        // deleteIntent belongs to the first notification, kept from before cancelAll.
        send(one.deleteIntent);
        assertEquals("ACTION_DELETE", shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void todayScreenListsOnlyTodaysTasks() {
        long now = System.currentTimeMillis();
        db.addTask(new Task("today", now));
        // Due tomorrow, so it must not be listed; the two rows due today stay in stored order.
        db.addTask(new Task("tomorrow", now + 24 * HOUR));
        db.addTask(new Task("also today", now));

        TodayActivity today = Robolectric.buildActivity(TodayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) today.findViewById(R.id.recycler_view_today);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView second = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.taskname);
        assertEquals("also today", second.getText().toString());
        TextView bottom = (TextView) today.findViewById(R.id.textViewBottom);
        // Without a stored name, the bottom line shows the plain today string.
        assertEquals(app.getString(R.string.todays_task_today), bottom.getText().toString());

        setPreference("name", "Ann");
        // The stored name must appear in the greeting of a newly built screen.
        today = Robolectric.buildActivity(TodayActivity.class).setup().get();
        bottom = (TextView) today.findViewById(R.id.textViewBottom);
        assertEquals("Task wishes you a good day, Ann", bottom.getText().toString());
        // The close button must finish the screen.
        today.findViewById(R.id.buttonClose).performClick();
        assertTrue(today.isFinishing());
    }
}
