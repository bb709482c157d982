package app.startup;

import android.content.Context;

import app.crash.DebugLog;

/**
 * Process start-up set-up, called from USIMApplication.attachBaseContext before any activity or
 * the crash handler runs.
 */
public class AppInitializer {

    /**
     * Gives the file logger its context, so that DebugLog (used by the crash handler installed in
     * onCreate) can write its files from the first moment of the process.
     */
    public static void init(Context context) {
        DebugLog.setContext(context);
    }
}
