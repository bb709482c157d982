package com.quarira.transkey;

import com.quarira.transkey.ui.SecureKeypadActivity;

/**
 * Keypad activity: the Intent class the keypad options are put on (mTransKeyUtil) and the holder
 * of the default cipher and the key tables per keypad type (4 number, 5/6 qwerty, 7/8 alternate
 * qwerty, 9 symbols). The tables are SecureKeypadActivity's, under the names the callers use.
 */
public class TransKeyActivity extends SecureKeypadActivity {

    public static final String DEFAULT_CIPHER_ALGORITHM = "SEED";

    public static int[] numberKeys = emptyIntArray1;
    public static int[] qwertyKeys = emptyIntArray2;
    public static int[] qwertyShiftKeys = emptyIntArray3;
    public static int[] altQwertyKeys = emptyIntArray4;
    public static int[] altQwertyShiftKeys = emptyIntArray5;
    public static int[] symbolKeys = emptyIntArray6;

    public static int[] keyCodesType4 = numberKeys, true_ = numberKeys;
    public static int[] keyCodesType5 = qwertyKeys, final_ = qwertyKeys;
    public static int[] keyCodesType6 = qwertyShiftKeys, this_ = qwertyShiftKeys;
    public static int[] keyCodesType7 = altQwertyKeys, false_ = altQwertyKeys;
    public static int[] keyCodesType8 = altQwertyShiftKeys, enum_ = altQwertyShiftKeys;
    public static int[] keyCodesType9 = symbolKeys, for_ = symbolKeys;
}
