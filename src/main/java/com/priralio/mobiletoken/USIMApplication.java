/*
 * Application subclass that runs startup initialization, exposes a static application Context, and
 * replaces the default uncaught exception handler so a crash is logged with its stack trace chain
 * and ends the process with exit status 2. A Handler can also, on message 1, schedule
 * LoadingActivity to launch 15 seconds later through AlarmManager and then exit the process.
 */
package com.priralio.mobiletoken;

import app.startup.AppInitializer;
import app.startup.BaseApplication;

import app.crash.DebugLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.dalleria.base.LoadingActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

@SuppressWarnings("unused")
public class USIMApplication extends BaseApplication {
    private static USIMApplication instance;


    /**
     * Returns null until onCreate has stored the instance, so calls made earlier, such as during
     * attachBaseContext, get null.
     */
    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    private String toStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the throwable and then each cause in turn into one string; the loop ends when
        // getCause returns null.
        while (t != null) {
            t.printStackTrace(pw);
            t = t.getCause();
        }
        String stackTrace = sw.toString();
        pw.close();
        return stackTrace;
    }

    File logFile = new File("/sdcard/usimcertlg_ex.txt");

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.init(this);
    }

    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        // The instance is set first so getAppContext works for everything that runs after this
        // point.
        instance = this;
        // 获取 默认的 UncaughtExceptionHandler
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 设置 自定义的 UncaughtExceptionHandler
        CrashHandler mLogHandler = new CrashHandler();
        // Installed before super.onCreate so a crash inside the base class startup also goes
        // through CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(mLogHandler);
        super.onCreate();
    }

    //异常信息管理类
    class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, final Throwable ex) {

            String message = ex.getMessage();
            // Crashes whose message mentions firebase exit without logging, while every other
            // crash is logged first; both paths end the process with status 2.
            if (message != null && message.contains("firebase")) {
                System.exit(2);
            } else {
                DebugLog.logException("Error" + USIMApplication.stackTraceOf(USIMApplication.this, ex));
                System.exit(2);  //app 退出

            }
        }
    }

    static String stackTraceOf(USIMApplication usimApplication, Throwable ex) {
        return usimApplication.toStackTraceString(ex);
    }


    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * constructs the application, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent launchIntent = new Intent(USIMApplication.this, LoadingActivity.class);
                PendingIntent restartIntent = PendingIntent.getActivity(USIMApplication.this, 522100, launchIntent, PendingIntent.FLAG_IMMUTABLE);

                AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // ELAPSED_REALTIME_WAKEUP counts time since boot, so the launch fires 15000 ms
                // from now even if the wall clock changes, and it can wake the device; the process
                // exits right after, so LoadingActivity starts in a new process.
                mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000L, restartIntent);
                System.exit(2);
            }
        }
    };
}
