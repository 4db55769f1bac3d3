/*
 * Flutter host activity: on engine configuration it registers the generated plugins unless the
 * delegate's settings say to skip that, and in every case it adds a MethodChannelPlugin.
 */
package org.tortano.g1nkgo;

import util.PluginRegistry;

import kotlin.jvm.internal.Intrinsics;

import embedding.FlutterActivityBase;

import engine.FlutterEngineHandle;

import plugins.MethodChannelPlugin;

public final class MainActivity extends FlutterActivityBase {
    @Override
    public final void configureFlutterEngine(FlutterEngineHandle flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        if (delegate == null || !delegate.settings.skipPluginRegistration) {
            PluginRegistry.registerPlugins(flutterEngine);
        }
        flutterEngine.plugins.add(new MethodChannelPlugin());
    }
}
