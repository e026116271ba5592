package d.b.c.a;

/**
 * Stand-in for Flutter's event channel, under its shortened name.
 */
public class d_2 {
    private final c_2 messenger;

    private final String name;

    public d_2(c_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that the Dart side's listen and cancel reach. */
    public void a(d_3 handler) {
        messenger.handlers.put(name, handler);
    }

    /** Stand-in for Flutter's stream handler. */
    public interface d_3 {
        /** On listen. */
        void a(Object arguments, b_2 events);

        /** On cancel. */
        void a(Object arguments);
    }

    /** Stand-in for Flutter's event sink. */
    public interface b_2 {
        void a(Object event);
    }
}
