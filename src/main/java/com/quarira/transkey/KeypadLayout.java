/*
 * Keeps one shared static flag for re-arranging blank keys, settable through two static methods,
 * and passes text to Android accessibility announcements.
 */
package com.quarira.transkey;

import android.content.Context;
import android.view.View;

/** Keypad-wide layout setting (re-arranging the blank keys) and accessibility announcements. */
public class KeypadLayout {

    static boolean reArrange = true;

    public static void arrange(Context context, boolean enable) {
        reArrange = enable;
    }

    public static void setReArrange(Context context, boolean enable) {
        // Delegates to arrange, so both entry points update the same flag.
        arrange(context, enable);
    }

    public static void announce(View view, String text) {
        view.announceForAccessibility(text);
    }
}
