// Stand-in for Media3's ListenerSet: a add, c queue an event, b flush the queued events in order.
package x0;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class n_2<T> {
    public interface Event<T> {
        void invoke(T listener);
    }

    private final List<T> listeners = new ArrayList<>();
    private final ArrayDeque<Runnable> queuedEvents = new ArrayDeque<>();
    private boolean flushing;
    private boolean released;

    public void a(T listener) {
        if (!released) listeners.add(listener);
    }

    public void c(int eventFlag, Event<T> event) {
        List<T> recipients = new ArrayList<>(listeners);
        queuedEvents.add(() -> {
            for (T listener : recipients) {
                if (!released) event.invoke(listener);
            }
        });
    }

    public void b() {
        // A flush started from inside a listener leaves the events to the flush already running.
        if (flushing) return;
        flushing = true;
        try {
            while (!released && !queuedEvents.isEmpty()) queuedEvents.poll().run();
        } finally {
            flushing = false;
        }
    }

    public void release() {
        released = true;
        listeners.clear();
        queuedEvents.clear();
    }
}
