/*
 * Sends all app logging to android.util.Log under the single tag "AppLog", at debug, info or error
 * level. d and debug behave the same, and e, exception and logException all forward to
 * error(Throwable).
 */
package app.util2;

import android.util.Log;

/**
 * The app's logger. A message with arguments is a String.format pattern; without arguments it is
 * logged as it is.
 */
public abstract class AppLog {
  private static final String TAG = "AppLog";

  public static void d(String message, Object... args) {
    Log.d(TAG, format(message, args));
  }

  public static void debug(String message, Object... args) {
    Log.d(TAG, format(message, args));
  }

  public static void log(String message, Object... args) {
    Log.i(TAG, format(message, args));
  }

  public static void error(String message, Object... args) {
    Log.e(TAG, format(message, args));
  }

  public static void error(Throwable t) {
    // String.valueOf turns a null message into the text "null", and the throwable's stack trace is
    // attached.
    Log.e(TAG, String.valueOf(t.getMessage()), t);
  }

  public static void e(Throwable t) {
    error(t);
  }

  public static void exception(Throwable t) {
    error(t);
  }

  public static void logException(Throwable t) {
    error(t);
  }

  private static String format(String message, Object... args) {
    // Without arguments no formatting happens, so a plain message such as "100%" is logged
    // literally instead of failing as a pattern.
    return args.length == 0 ? message : String.format(message, args);
  }
}
