/*
 * Decodes armored key text to bytes by dropping its first and last lines and Base64-decoding the
 * joined lines between them.
 */
package app.crypto2;

import java.util.StringTokenizer;

public abstract class KeyTextDecoder {
    public static byte[] decodeKeyText(String text) throws ResultException {
        if (text == null) throw new ResultException(ObfuscatedStrings.decodeString(""));
        String trimmed = text.trim();
        StringTokenizer tk = new StringTokenizer(trimmed, "\r\n");
        tk.nextToken(); // skip header
        String b64 = "";
        // Stopping with one token left keeps the footer line out of the Base64 text.
        while (tk.countTokens() > 1) {
            b64 += tk.nextToken();
        }
        return Base642.decode(b64);
    }
}
