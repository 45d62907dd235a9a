/*
 * Broadcast receiver that, for any intent it is sent, registers the alarm again through
 * NotificationEventReceiver.setupAlarm with an empty string argument.
 */
package soltario.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import soltario.task.NotificationEventReceiver;

public class NotificationServiceStarterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm here.
        NotificationEventReceiver.setupAlarm(context, "");
    }
}
