/*
 * Sends debug, info, error, verbose and warn messages to android.util.Log only when Global.debug
 * is true, wrapping each message between decoded prefix and suffix strings.
 */
package com.quarira.transkey.util;

import android.util.Log;

public class TransKeyLog {

	private static final TransKeyLog singleton = new TransKeyLog();

    public static void debug(String logTag, String logMsg) {

        if (com.quarira.transkey.Global.debug) {
            // String.format never returns null, so nonNull leaves this unchanged; a null logMsg is
            // formatted as the text null.
            Log.d(logTag, nonNull(String.format("%s%s%s", Dlog.decode(""), logMsg, TransKeyHttpConnection.decode(""))));
        }

    }

    /**
     * Turns null into an empty string so that Log always receives a non-null message.
     */
    private static String nonNull(String str) {

        return str == null ? "" : str;
    }

    public static void info(String logTag, String logMsg) {

        if (com.quarira.transkey.Global.debug) {
            // Unlike debug, the prefix and suffix decoders are swapped here and in the error,
            // verbose and warn methods.
            Log.i(logTag, nonNull(String.format("%s%s%s", TransKeyHttpConnection.decode(""), logMsg, Dlog.decode(""))));
        }

    }

    public static void error(String logTag, String logMsg) {
        if (com.quarira.transkey.Global.debug) {
            Log.e(logTag, nonNull(String.format("%s%s%s", TransKeyHttpConnection.decode(""), logMsg, Dlog.decode(""))));
        }
    }

    public static void verbose(String logTag, String logMsg) {
        if (com.quarira.transkey.Global.debug) {
            Log.v(logTag, nonNull(String.format("%s%s%s", TransKeyHttpConnection.decode(""), logMsg, Dlog.decode(""))));
        }
    }

    public static void warn(String logTag, String logMsg) {
        if (com.quarira.transkey.Global.debug) {
            Log.w(logTag, nonNull(String.format("%s%s%s", TransKeyHttpConnection.decode(""), logMsg, Dlog.decode(""))));
        }
    }
    
    public static void debug(String logTag, String logMsg, Throwable throwable) {
        if (com.quarira.transkey.Global.debug) {
            // Appends the throwable's stack trace from Log.getStackTraceString after the message
            // and a separator, then a closing suffix.
            Log.d(logTag, nonNull(String.format("%s%s%s%s%s", Dlog.decode(""), logMsg, TransKeyHttpConnection.decode(""), Log.getStackTraceString(throwable), Dlog.decode(""))));
        }    	
    }

}
