/*
 * Stand-in for the Flutter engine, which no registry reached here serves and which is not rebuilt:
 * it holds the added plugins and the method channels, and takes the calls the Dart side would make.
 */
package engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlutterEngineHandle {
    /** The channel's answer to a method that no handler implements. */
    public static final Object NOT_IMPLEMENTED = new Object();

    /**
     * This handler answers by return value, while Flutter's MethodCallHandler gets a MethodCall
     * and replies through a Result.
     */
    public interface MethodCallHandler {
        Object onMethodCall(String method, Object arguments);
    }

    public final List<FlutterPlugin> plugins = new ArrayList<>();

    private final Map<String, MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A call from the Dart side on the channel; the handler's answer comes back. */
    public Object invokeMethod(String channel, String method, Object arguments) {
        MethodCallHandler handler = handlers.get(channel);
        return handler == null ? NOT_IMPLEMENTED : handler.onMethodCall(method, arguments);
    }
}
