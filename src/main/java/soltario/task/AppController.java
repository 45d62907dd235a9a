package soltario.task;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * Arms the periodic alarm at process start when none is pending, because scheduled alarms do not
 * survive a reboot or a force stop; a pending alarm keeps its time.
 */
public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("notifications", true);
        if (isNotificationEnabled && !NotificationEventReceiver.isAlarmSet(getApplicationContext())) {
            NotificationEventReceiver.setupAlarm(getApplicationContext(), "");
        }
    }
}
