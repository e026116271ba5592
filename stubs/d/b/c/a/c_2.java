package d.b.c.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger, under its shortened name. Channels set their handlers
 * here under their names; the Dart side, played by the start example and the tests, calls them
 * through it.
 */
public class c_2 {
    public final Map<String, Object> handlers = new HashMap<>();

    /** Sends a method call; a channel with no method handler answers not implemented. */
    public void send(String channel, String method, Map<String, ?> arguments, k.d_2 result) {
        Object handler = handlers.get(channel);
        if (handler instanceof k.c_2) {
            ((k.c_2) handler).a(new j(method, arguments), result);
        } else {
            result.a();
        }
    }

    public void listen(String channel, d_2.b_2 events) {
        ((d_2.d_3) handlers.get(channel)).a(null, events);
    }

    public void cancel(String channel) {
        ((d_2.d_3) handlers.get(channel)).a(null);
    }
}
