package app.crypto2;

import com.selvetra.ks.KSNative;

/**
 * Software signing with a certificate of the app's store (storage mode 1), through the signing
 * calls of com.selvetra.ks.KSNative. The certificate directory holds the certificate and its
 * encrypted private key; the password opens the key.
 */
public abstract class CmsSigner {
    // Output buffer of the signing calls
    private static final int BUFFER_SIZE = 8192;

    // CMS SignedData
    public static byte[] cmsSign(CertificateInfo cert, byte[] data, byte[] password) throws ResultException {
        byte[] out = new byte[BUFFER_SIZE];
        return result(out, KSNative.getInstance().cmsSign(data, out, cert.getName(), password));
    }

    // CMS SignedData with a signing time (ASCII epoch seconds)
    public static byte[] cmsSignWithTime(CertificateInfo cert, byte[] data, byte[] password, byte[] time) throws ResultException {
        byte[] out = new byte[BUFFER_SIZE];
        return result(out, KSNative.getInstance().cmsSignWithSigningTime(data, out, cert.getName(), password, time));
    }

    // Koscom P7 signature
    public static byte[] koscomP7Sign(CertificateInfo cert, byte[] data, byte[] password) throws ResultException {
        byte[] out = new byte[BUFFER_SIZE];
        return result(out, KSNative.getInstance().koscomSign(data, out, cert.getName(), password));
    }

    // Koscom simple (PKCS#1) signature
    public static byte[] koscomSimpleSign(CertificateInfo cert, byte[] data, byte[] password) throws ResultException {
        byte[] out = new byte[BUFFER_SIZE];
        return result(out, KSNative.getInstance().koscomBriefSign(data, out, cert.getName(), password));
    }

    // A negative result is an error code, otherwise the length written to out
    private static byte[] result(byte[] out, int length) throws ResultException {
        if (length < 0) {
            throw new ResultException(length);
        }
        byte[] signed = new byte[length];
        System.arraycopy(out, 0, signed, 0, length);
        return signed;
    }
}
