/* Stand-in for the Flutter embedding's plugin interface (see FlutterEngineHandle). */
package engine;

public interface FlutterPlugin {
    /**
     * This takes the engine itself, while Flutter's takes a FlutterPluginBinding and also has
     * onDetachedFromEngine.
     */
    void onAttachedToEngine(FlutterEngineHandle flutterEngine);
}
