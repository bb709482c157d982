/*
 * Offers logging entry points that do nothing, a builder that prefixes a message with a stack
 * frame's file and method names, and a two-key XOR string decoder that other classes in the
 * package call.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.RecycleUtils;

@SuppressWarnings("unused")
public class Dlog {
	final static String tag = "DebugLog";

    // These logging methods do nothing.
    public static void d() {}

    public static void e() {}

    public static void i() {}

    public static void v() {}

    public static void w() {}

    public static void d(String message) {}

    public static void e(String message) {}

    public static void i(String message) {}

    public static void v(String message) {}

    public static void w(String message) {}

    public static String buildLogMsg(String message) {

        // Takes a fixed depth of the current thread's stack to name a calling frame; a shallower
        // stack throws ArrayIndexOutOfBoundsException.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        sb.append(SecureRandomUtil.decode(""));
        sb.append(ste.getFileName().replace(RecycleUtils.decode(""), ""));
        sb.append(SecureRandomUtil.decode(""));
        sb.append(ste.getMethodName());
        sb.append(RecycleUtils.decode(""));
        sb.append(message);

        return sb.toString();

    }

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decode(Object el) {
        // A non-String argument throws ClassCastException, and null throws NullPointerException at
        // toCharArray.
        char[] elChar = ((String) el).toCharArray();

        int len = elChar.length;
        char[] mChar = new char[len];

        // Walks back from the last char in pairs: the last, third-last and so on are XORed with
        // 0x4e, the rest with 0x72. For length 3, indexes 2 and 0 use 0x4e and index 1 uses 0x72,
        // so decoding twice restores the input.
        for (int i = len - 1; i >= 0; i -= 2) {
            mChar[i] = (char) (elChar[i] ^ 0x4e);

            int j = i - 1;
            if (j < 0)
                break;

            mChar[j] = (char) (elChar[j] ^ 0x72);
        }

        return new String(mChar);
    }



}
