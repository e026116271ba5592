package d.b.c.a;

import java.util.Map;

/**
 * Stand-in for Flutter's method call, under its shortened name: the method's name and its
 * arguments.
 */
public class j {
    public final String a;

    private final Map<String, ?> arguments;

    public j(String method, Map<String, ?> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
