package io.flutter.plugin.common;

import java.util.ArrayList;

/**
 * Stand-in for the Dart side's end of a call or an event stream: keeps, in order, each answer and
 * event that arrives.
 */
public class Received extends ArrayList<Object> implements MethodChannel.Result, EventChannel.EventSink {
    @Override
    public void success(Object value) {
        add(value);
    }

    @Override
    public void error(String code, String message, Object details) {
        add("error " + code + ": " + message + ", " + details);
    }

    @Override
    public void notImplemented() {
        add("not implemented");
    }
}
