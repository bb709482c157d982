/*
 * Applies a two-key XOR counted from the end of the string: the last character uses '2', the one
 * before uses 'y', and the keys alternate toward the front.
 */
package app.notify;

public abstract class XorStringDecoder {

    public static String decode(final Object o) {
        final String s = (String) o;
        final int len = s.length();
        final char[] res = new char[len];
        for (int i = len - 1; i >= 0; i -= 2) {
            res[i] = (char) (s.charAt(i) ^ '2');
            if (!(i - 1 >= 0)) {
                break;
            }
            res[i - 1] = (char) (s.charAt(i - 1) ^ 'y');
        }
        return new String(res);
    }
}
