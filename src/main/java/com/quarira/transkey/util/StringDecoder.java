package com.quarira.transkey.util;

/**
 * Hidden-string helper of the keypad view. Every caller passes an empty literal: the encoded
 * strings are blanked in this source, so nothing is decoded here and the argument is handed back
 * as it is.
 */
public class StringDecoder {

    public static String decode(Object el) {
        return (String) el;
    }
}
