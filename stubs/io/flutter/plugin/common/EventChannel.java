package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's event channel.
 */
public class EventChannel {
    private final BinaryMessenger messenger;

    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that the Dart side's listen and cancel reach. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Stand-in for Flutter's stream handler. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Stand-in for Flutter's event sink. */
    public interface EventSink {
        /**
         * Only success exists here; Flutter's EventSink also has error and endOfStream.
         */
        void success(Object event);
    }
}
