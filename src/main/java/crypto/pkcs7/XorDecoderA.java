package crypto.pkcs7;

// Decodes a string by XOR-ing its characters, from the end, alternately with two keys
public abstract class XorDecoderA {
    public static String decode(String obfuscatedHex) {
        char[] result = new char[obfuscatedHex.length()];
        for (int i = obfuscatedHex.length() - 1; i >= 0; i--) {
            result[i] = (char) (obfuscatedHex.charAt(i) ^ 0x1a);  // Apply XOR
            if (--i < 0) break;
            result[i] = (char) (obfuscatedHex.charAt(i) ^ 0x21);  // Apply XOR
        }
        return new String(result);
    }

}
