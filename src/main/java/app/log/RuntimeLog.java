/*
 * Static wrappers over android.util.Log that prefix each tag with TRuntime. and check
 * Log.isLoggable for the matching level before writing. Because the check comes first,
 * String.format runs only when the level is enabled, and a bad format string throws only in that
 * case. debug, info and warn format a single argument, debugArgs takes varargs, and error passes
 * the message and throwable through unformatted.
 */
package app.log;

import android.util.Log;

public abstract class RuntimeLog {
    public static void debug(String prefix, String format, Object obj) {
        String tag = tag(prefix);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            // obj has static type Object, so it is wrapped as the one format argument even if it
            // is an array; use debugArgs for several values.
            Log.d(tag, String.format(format, obj));
        }
    }

    public static void debugArgs(String prefix, String format, Object... args) {
        String tag = tag(prefix);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void error(String prefix, String message, Throwable tr) {
        String tag = tag(prefix);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, tr);
        }
    }

    /**
     * Example: prefix Net gives the tag TRuntime.Net, so the level checked is the one set for that
     * full tag.
     */
    private static String tag(String prefix) {
        return "TRuntime." + prefix;
    }

    public static void info(String prefix, String format, Object obj) {
        String tag = tag(prefix);
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format(format, obj));
        }
    }

    public static void warn(String prefix, String format, Object obj) {
        String tag = tag(prefix);
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, String.format(format, obj));
        }
    }
}
