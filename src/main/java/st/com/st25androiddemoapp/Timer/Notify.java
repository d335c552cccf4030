package st.com.st25androiddemoapp.Timer;

import android.os.Handler;

/**
 * A periodic notification: sends what to its handler every periodMs; after maxCount sends it sends
 * timeoutWhat once and is done.
 */
public class Notify {
    private final Handler handler;
    private final int periodMs, what, timeoutWhat, maxCount;
    private int count = 0;
    private long next;

    public Notify(Handler handler, int periodMs, int what, int timeoutWhat, int maxCount) {
        this.handler = handler;
        this.periodMs = periodMs;
        this.what = what;
        this.timeoutWhat = timeoutWhat;
        this.maxCount = maxCount;
    }

    void start(long now) {
        next = now + periodMs;
    }

    /** Sends what is due at now; returns false once the notification is done. */
    boolean tick(long now) {
        if (now < next) {
            return true;
        }
        next += periodMs;
        if (count < maxCount) {
            count++;
            handler.sendEmptyMessage(what);
            return true;
        }
        handler.sendEmptyMessage(timeoutWhat);
        return false;
    }
}
