package d.b.c.a;

/**
 * Stand-in for Flutter's method channel, under its shortened name.
 */
public class k {
    private final d.b.c.a.c_2 messenger;

    private final String name;

    public k(d.b.c.a.c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of the calls that come in on this channel. */
    public void a(c_2 handler) {
        messenger.handlers.put(name, handler);
    }

    /** Stand-in for Flutter's method-call handler. */
    public interface c_2 {
        void a(j call, d_2 result);
    }

    /** Stand-in for Flutter's method result. */
    public interface d_2 {
        /** Success. */
        void a(Object value);

        /** Error. */
        void a(String code, String message, Object details);

        /** Not implemented. */
        void a();
    }
}
