package st.com.st25androiddemoapp.Activity;

import android.app.Application;

import st.com.st25androiddemoapp.Timer.TimerThread;

/**
 * The application: starts the timer thread that the pages register their periodic notifications
 * with.
 */
public class MyApp extends Application {
    private static MyApp Instance;
    public TimerThread timerThread;

    public static MyApp GetInstance() {
        return Instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
        timerThread = new TimerThread();
        timerThread.start();
    }
}
