/*
 * Registers the one generated plugin, AwesomeNotificationsPlugin, by adding it to the engine's
 * list; the host activity attaches the listed plugins after configuration.
 */
package util;

import engine.FlutterEngineHandle;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;

/** The generated registrant: adds the app's generated plugins to the engine. */
public final class PluginRegistry {
    private PluginRegistry() {
    }

    public static void registerPlugins(FlutterEngineHandle flutterEngine) {
        flutterEngine.plugins.add(new AwesomeNotificationsPlugin());
    }
}
