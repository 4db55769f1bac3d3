/*
 * Stand-in for awesome_notifications' Android core (not on a registry reached here): the class
 * that receives the broadcast of every action that does not open the app.
 */
package me.carda.awesome_notifications.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AwesomeNotifications {
    public static Class actionReceiverClass = ActionReceiver.class;

    /** Stand-in receiver: the library would hand the action on to the Dart side. */
    public static final class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
