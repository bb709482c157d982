/*
 * Decodes standard Base64 text into bytes through a 128-entry lookup table filled once in the
 * static block. decode sizes its output from the input length and any trailing '=' padding,
 * converts every four-character group except the last in a loop, then writes the last group
 * separately for two, one or no padding characters. Empty input returns null, as does input so
 * short that indexing throws IndexOutOfBoundsException.
 */
package app.crypto2;

public abstract class Base642 {
    public static final byte[] EMPTY = {};
    /**
     * Indexed by character code. Letters, digits, '+' and '/' get their 6-bit values; every other
     * slot stays 0, so a stray character decodes as 'A' would, and a code of 128 or more indexes
     * past the end.
     */
    private static final byte[] decodeTable;

    static {
        decodeTable = new byte[128];
        // Codes 65–90 ('A'–'Z') map to 0–25, 97–122 to 26–51 and 48–57 to 52–61; 43 ('+') and 47
        // ('/') take 62 and 63 below.
        int i = 65;
        while (true) {
            if (i > 90) {
                break;
            }
            decodeTable[i] = (byte)(i - 65);
            i++;
        }
        i = 97;
        while (i <= 122) {
            decodeTable[i] = (byte)(i - 97 + 26);
            i++;
        }
        i = 48;
        while (i <= 57) {
            decodeTable[i] = (byte)(i - 48 + 52);
            i++;
        }
        byte[] table = decodeTable;
        table[43] = 62;
        table[47] = 63;
    }

    public static byte[] decode(String input) {
        int inputLen = input.length();
        if (inputLen != 0 && inputLen >= 0) {
            byte b1;
            byte c3, c1;
            byte me2;
            byte me1;
            byte me0;
            byte backup0, backup2;
            int finalLen;
            int base;
            byte[] output;
            try {
                // Four characters give three bytes, less two for "==" and one for a single "=".
                // The "==" test comes first so that its trailing '=' is not counted as single
                // padding. Example: "TWE=" has length 4 → (1-1)*3+2 = 2 bytes.
                if (input.charAt(inputLen - 2) == 61) {
                    output = new byte[(inputLen / 4 - 1) * 3 + 1];
                } else {
                    if (input.charAt(inputLen - 1) == 61) {
                        output = new byte[(inputLen / 4 - 1) * 3 + 2];
                    } else {
                        output = new byte[(inputLen / 4) * 3];
                    }
                }
                base = 0;
                finalLen = 0;
                // every group but the last one
                while (base < inputLen - 4) {
                    b1 = decodeTable[input.charAt(base)];
                    byte b2 = decodeTable[input.charAt(base + 1)];
                    c3 = decodeTable[input.charAt(base + 2)];
                    c1 = decodeTable[input.charAt(base + 3)];
                    // Packs four 6-bit values into three bytes: the first value plus the top 2
                    // bits of the second, then the low 4 bits of the second plus the top 4 of the
                    // third, then the low 2 of the third plus the fourth. The byte casts drop the
                    // shifted-out high bits.
                    me0 = (byte)((b1 << 2) | (b2 >> 4));
                    me1 = (byte)((b2 << 4) | (c3 >> 2));
                    me2 = (byte)((c3 << 6) | c1);
                    output[finalLen] = me0;
                    output[finalLen + 1] = me1;
                    base += 4;
                    output[finalLen + 2] = me2;
                    finalLen += 3;
                }
                // With "==" only the first two characters of the last group carry data, and they
                // fill the single final byte.
                if (input.charAt(inputLen - 2) == 61) {
                    me0 = decodeTable[input.charAt(inputLen - 4)];
                    backup0 = decodeTable[input.charAt(inputLen - 3)];
                    output[output.length - 1] = (byte)((me0 << 2) | (backup0 >> 4));
                    return output;
                }
                if (input.charAt(inputLen - 1) == 61) {
                    me0 = decodeTable[input.charAt(inputLen - 4)];
                    me1 = decodeTable[input.charAt(inputLen - 3)];
                    me2 = decodeTable[input.charAt(inputLen - 2)];
                    output[output.length - 2] = (byte)((me0 << 2) | (me1 >> 4));
                    output[output.length - 1] = (byte)(me1 << 4 | me2 >> 2);
                    return output;
                }
                me0 = decodeTable[input.charAt(inputLen - 4)];
                me1 = decodeTable[input.charAt(inputLen - 3)];
                me2 = decodeTable[input.charAt(inputLen - 2)];
                backup2 = decodeTable[input.charAt(inputLen - 1)];
                output[output.length - 3] = (byte)((me0 << 2) | (me1 >> 4));
                output[output.length - 2] = (byte)(me1 << 4 | (me2 >> 2));
                output[output.length - 1] = (byte)(me2 << 6 | backup2);
                return output;
            }
            catch (IndexOutOfBoundsException ex) {
                return null;
            }
        }
        return null;
    }
}
