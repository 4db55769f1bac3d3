package org.tortano.g1nkgo;

import util.PluginRegistry;

import kotlin.jvm.internal.Intrinsics;

import embedding.EngineState;
import embedding.FlutterActivityBase;

import engine.FlutterEngineHandle;

import plugins.MethodChannelPlugin;

public final class MainActivity extends FlutterActivityBase {
    @Override
    public final void configureFlutterEngine(FlutterEngineHandle flutterEngineHandle) {
        // A plugin registered twice could double-handle calls, so generated registration is
        // skipped when the delegate settings ask for it.
        Intrinsics.checkNotNullParameter(flutterEngineHandle, "flutterEngine");
        EngineState engineState = delegate;
        // With no delegate yet, plugins are always registered.
        if (engineState == null || !engineState.settings.skipPluginRegistration) {
            PluginRegistry.registerPlugins(flutterEngineHandle);
        }
        // Added every time, after generated registration, whatever the skip flag says.
        flutterEngineHandle.plugins.add(new MethodChannelPlugin());
    }
}
