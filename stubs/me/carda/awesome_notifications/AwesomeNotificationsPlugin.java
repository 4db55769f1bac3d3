/*
 * Stand-in for the awesome_notifications Flutter plugin (its Android core is not on a registry
 * reached here): the generated registrant adds it; it serves nothing.
 */
package me.carda.awesome_notifications;

import engine.FlutterEngineHandle;
import engine.FlutterPlugin;

public final class AwesomeNotificationsPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterEngineHandle flutterEngine) {
    }
}
