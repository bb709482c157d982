/*
 * Decodes a string by XOR from its last character toward index 0, using 0x29 on the last, 0x5f on
 * the one before, and so on; output length equals input length.
 */
package app.crypto2;

public abstract class ErrorMessages {
    public ErrorMessages() {
    }

    public static String decodeString(String encoded) {
        int length = encoded.length();
        char[] output = new char[length];
        int i = length - 1;
        int j = 0x29;
        while (i >= 0) {
            output[i] = (char)(encoded.charAt(i) ^ j);
            i--;
            if (i < 0) {
                break;
            }
            j = 0x5f;
            output[i] = (char)(encoded.charAt(i) ^ j);
            i--;
            j = 0x29;
        }
        return new String(output);
    }
}
