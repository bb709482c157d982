package app.util;

import app.security.CardException;

/**
 * Byte helpers for card responses (status words).
 */
public abstract class CardResponseUtil {

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** Upper-case hex of data, e.g. {0x6A, 0x82} gives "6A82". */
    public static String toHexString(byte[] data) throws CardException {
        if (data == null) throw new CardException("toHexString error : input is null");
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    /** Big-endian int of 4 bytes. */
    public static int toInt(byte[] data) {
        return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }
}
