package app.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 with the call shape of Sha1Digest; the JDK's digest does the work.
 */
public class Sha256Digest {
    private final MessageDigest md;

    public Sha256Digest() {
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] in, int inOffset, int length) {
        md.update(in, inOffset, length);
    }

    /**
     * Writes the 32-byte result at outOffset and resets.
     */
    public int doFinalInto(byte[] out, int outOffset) {
        byte[] result = md.digest();
        System.arraycopy(result, 0, out, outOffset, result.length);
        return result.length;
    }

    /**
     * Hashes any bytes already passed to update plus message, then resets.
     */
    public byte[] digest(byte[] message) {
        return md.digest(message);
    }
}
