// Stand-in for Media3's ListenerSet: add, queue an event, flush the queued events in order.
package androidx.media3.common.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class ListenerSet<T> {
    public interface Event<T> {
        void invoke(T listener);
    }

    private final List<T> listeners = new ArrayList<>();
    private final ArrayDeque<Runnable> queuedEvents = new ArrayDeque<>();
    private boolean flushing;
    private boolean released;

    public void add(T listener) {
        if (!released) listeners.add(listener);
    }

    public void queueEvent(int eventFlag, Event<T> event) {
        List<T> recipients = new ArrayList<>(listeners);
        queuedEvents.add(() -> {
            for (T listener : recipients) {
                if (!released) event.invoke(listener);
            }
        });
    }

    public void flushEvents() {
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
