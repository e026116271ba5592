package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method channel.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;

    private final String name;

    /**
     * No invokeMethod here, unlike Flutter's MethodChannel, so Android code cannot call Dart.
     */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of the calls that come in on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Stand-in for Flutter's method-call handler. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Stand-in for Flutter's method result. */
    public interface Result {
        void success(Object value);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
