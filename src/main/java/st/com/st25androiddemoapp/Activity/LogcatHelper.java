/*
 * Copies this app's own logcat lines into a per-day file under the app's external files directory.
 * getInstance creates the single shared instance on first use; its constructor runs init to build
 * and create the log directory, and records the current process id. start launches a LogDumper
 * thread that reads logcat output, keeps only lines containing that id, and appends each one,
 * prefixed with the current time, to LOG-<yyyy-MM-dd>.log. stop only asks that thread to end.
 * PATH_LOGCAT is static, so every caller of init or getPathLogcat sees the last directory set.
 */
package st.com.st25androiddemoapp.Activity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import st.com.st25androiddemoapp.Log.MyLog;

public class LogcatHelper {
    private static String PATH_LOGCAT;
    private static LogcatHelper INSTANCE = null;
    private LogDumper mLogDumper = null;
    private int mPId;
    public static String DEFAULT_LOG_PATH = "/LogFile";

    /**
     * 初始化目录
     */

    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();

    }

    public void init(Context context) {

        // Throws NullPointerException when getExternalFilesDir returns null, which happens when
        // shared storage is not available.
        PATH_LOGCAT = Objects.requireNonNull(context.getExternalFilesDir(null))
                .getPath();
        PATH_LOGCAT = PATH_LOGCAT + DEFAULT_LOG_PATH;
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
    }

    public String getPathLogcat() {
        return PATH_LOGCAT;
    }

    public static void printLog(String head, String info) {
        MyLog.i(head, info);
    }

    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            // Later calls return this same instance and ignore the context they pass.
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    /**
     * A Thread can start only once, so a dumper already running is left to run.
     */
    public void start() {
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
            mLogDumper.start();
        }
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            // stopLogs only sets a flag, so the old thread ends after its next readLine returns;
            // clearing the field lets a later start create a fresh thread.
            mLogDumper = null;
        }
    }

    //生成文件名称
    public static String getFileName() {
        // The date fixes the file name when a dumper is created, so a dumper that runs past
        // midnight keeps writing to the previous day's file.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        return date;
    }

    public static String gettime() {
        // HH is the 24-hour clock, so 13:05:00 stays 13:05:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        return date;
    }

    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        /**
         * Set false by stopLogs from another thread; the read loop checks it before and after each
         * blocking readLine.
         */
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;

            try {
                // Opened in append mode, so several runs on the same day add to one file; if
                // opening fails, out stays null and run reads lines but writes none.
                out = new FileOutputStream(new File(dir, "LOG-" + getFileName() + ".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            cmds = "logcat *:d *:e *:w *:i | grep \"(" + mPID + ")\"";
        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime()
                        .exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                while (mRunning && (line = mReader.readLine()) != null) {
                    // Catches a stop requested while readLine was blocked, so that line is not
                    // written.
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // A plain substring test, so a pid of 123 also matches lines that contain
                    // 1234.
                    if (out != null && line.contains(mPID)) {
                        out.write((gettime() + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Destroying the process keeps logcat from running on after the loop ends, whether
                // it ended by stop, end of stream or an IOException.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }

}
