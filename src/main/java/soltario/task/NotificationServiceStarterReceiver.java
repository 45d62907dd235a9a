/*
 * Re-arms the notification alarm from the stored frequency whenever a broadcast arrives, provided
 * the notifications preference, which defaults to on, is enabled.
 */
package soltario.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class NotificationServiceStarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isNotificationEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("notifications", true);
        if (isNotificationEnabled) {
            NotificationEventReceiver.setupAlarm(context, "");
        }
    }
}
