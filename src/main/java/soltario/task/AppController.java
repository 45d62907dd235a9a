package soltario.task;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * Re-arms the periodic alarm at each process start, because scheduled alarms do not survive a
 * reboot or a force stop.
 */
public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("notifications", true);
        if (isNotificationEnabled) {
            NotificationEventReceiver.setupAlarm(getApplicationContext(), "");
        }
    }
}
