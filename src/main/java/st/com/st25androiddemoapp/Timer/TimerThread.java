/*
 * Keeps the notifications in a map under ids that only increase, and ticks each of them every
 * TICK_MS. A notification whose tick returns false is removed. Registration, removal and ticking
 * all lock this thread object, so pages can add and drop notifications while the loop runs. The
 * thread is a daemon, so it does not keep the process alive.
 */
package st.com.st25androiddemoapp.Timer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Drives the registered notifications from one background thread.
 */
public class TimerThread extends Thread {
    private static final long TICK_MS = 10;
    private final Map<Integer, Notify> notifies = new HashMap<>();
    private int lastId = 0;

    public TimerThread() {
        super("TimerThread");
        setDaemon(true);
    }

    /** Registers notify and returns its id. */
    public synchronized int RegisterNotify(Notify notify) {
        // The first send is due one period after registration.
        notify.start(now());
        notifies.put(++lastId, notify);
        return lastId;
    }

    /** Drops the notification with this id; an unknown id is ignored. */
    public synchronized void UnsubscribeNotify(int id) {
        notifies.remove(id);
    }

    private static long now() {
        // nanoTime is monotonic, so changing the wall clock does not shift due times.
        return System.nanoTime() / 1000000;
    }

    private synchronized void tickAll() {
        long now = now();
        Iterator<Notify> it = notifies.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick(now)) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the walk.
                it.remove();
            }
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            tickAll();
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                // Interruption while sleeping ends the thread. Interruption at any other time ends
                // it at the next loop check.
                return;
            }
        }
    }
}
