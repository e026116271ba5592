package d.b.c.a;

import java.util.ArrayList;

/**
 * Stand-in for the Dart side's end of a call or an event stream: keeps, in order, each answer and
 * event that arrives.
 */
public class Received extends ArrayList<Object> implements k.d_2, d_2.b_2 {
    @Override
    public void a(Object value) {
        add(value);
    }

    @Override
    public void a(String code, String message, Object details) {
        add("error " + code + ": " + message + ", " + details);
    }

    @Override
    public void a() {
        add("not implemented");
    }
}
