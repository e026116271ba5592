/*
 * Sends log lines to Flutter as JSON strings through one shared event sink, held in a static field
 * that the event channel handler sets and clears. Each level method formats the tag and text,
 * wraps them in JSON and posts delivery to the main thread. The sink is read only when the posted
 * task runs, so a message logged while no listener is attached is dropped, not queued.
 */
package com.example.onboarding.logging;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Logger {
    private static Handler handler;
    private static EventChannel.EventSink channel;

    public static final Logger logger;

    private final void postLog(final String json) {
        // Posting keeps every sink call on the main looper, whatever thread logged the message.
        this.handler.post(new Runnable() {
            public final void run() {
                EventChannel.EventSink sink = Logger.getChannel(Logger.logger);
                if (sink != null) {
                    sink.success(json);
                }

            }
        });
    }

    private final String formatMessage(String name, String message) {
        return name + ": " + message;
    }

    /**
     * For debug with tag Wifi and message up, the result is a JSON object with level D and message
     * Wifi: up.
     */
    private final String toJsonMessage(String level, String message) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("level", level);
            msg.put("message", message);
            String result = msg.toString();
            Intrinsics.checkNotNullExpressionValue(result, "msg.toString()");
            return result;
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked JSONException; it is rethrown unchanged rather
            // than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final void clearChannel() {
        channel = null;
    }

    public final void setChannel(EventChannel.EventSink value) {
        Intrinsics.checkNotNullParameter(value, "channel");
        channel = value;
    }

    public final void debug(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        this.postLog(this.toJsonMessage("D", this.formatMessage(tag, message)));
    }

    public final void error(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        this.postLog(this.toJsonMessage("E", this.formatMessage(tag, message)));
    }

    public final void info(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        this.postLog(this.toJsonMessage("I", this.formatMessage(tag, message)));
    }

    public final void warn(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        this.postLog(this.toJsonMessage("W", this.formatMessage(tag, message)));
    }

    private Logger() {
    }

    public static final EventChannel.EventSink getChannel(Logger instance) {
        return channel;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        logger = new Logger();
        // Created in the static initializer, so the handler is bound to the main looper as soon as
        // the class is loaded.
        handler = new Handler(Looper.getMainLooper());
    }

}
