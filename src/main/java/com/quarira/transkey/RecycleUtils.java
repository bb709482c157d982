package com.quarira.transkey;

/**
 * Hidden-string helper of the keypad classes. Every caller passes an empty literal: the encoded
 * strings are blanked in this source, so nothing is decoded here and the argument is handed back
 * as it is.
 */
public class RecycleUtils {

    public static String decode(Object el) {
        return (String) el;
    }

    public static String decodeString(String el) {
        return el;
    }
}
