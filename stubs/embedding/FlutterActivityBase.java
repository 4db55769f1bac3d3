/*
 * Stand-in for the Flutter embedding's host activity, which no registry reached here serves: on
 * create it makes the delegate and the engine, lets the app configure the engine, then attaches
 * every plugin added to it.
 */
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.FlutterEngineHandle;
import engine.FlutterPlugin;

public abstract class FlutterActivityBase extends Activity {
    public EngineState delegate;

    public FlutterEngineHandle flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new EngineState();
        flutterEngine = new FlutterEngineHandle();
        configureFlutterEngine(flutterEngine);
        for (FlutterPlugin plugin : flutterEngine.plugins) {
            plugin.onAttachedToEngine(flutterEngine);
        }
    }

    /**
     * This does nothing here, unlike FlutterActivity, whose default registers the generated
     * plugins on the engine.
     */
    public void configureFlutterEngine(FlutterEngineHandle flutterEngine) {
    }
}
