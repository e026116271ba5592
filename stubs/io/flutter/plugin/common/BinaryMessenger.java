package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger. Channels set their handlers here under their names; the
 * Dart side, played by the start example and the tests, calls them through it.
 */
public class BinaryMessenger {
    public final Map<String, Object> handlers = new HashMap<>();

    /** Sends a method call; a channel with no method handler answers not implemented. */
    public void send(String channel, String method, Map<String, ?> arguments, MethodChannel.Result result) {
        // Calls reach the handler directly on the caller's thread, unencoded, unlike Flutter's
        // messenger, which carries codec-encoded bytes.
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    public void listen(String channel, EventChannel.EventSink events) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(null, events);
    }

    public void cancel(String channel) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(null);
    }
}
