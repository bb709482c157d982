/*
 * Stand-in for the native signing library behind com.selvetra.ks.KSNative (its name is a hidden
 * string; the library is not available), as a Robolectric shadow. Needs instrumentedPackages
 * "com.selvetra.ks". The library is not loaded. Argument use as the class's Java wrappers pass
 * them: data, output buffer, its size, [certificate, its length,] private key (PKCS#1
 * RSAPrivateKey DER), its length, [signing time, its length,] key type. Each call writes its
 * result into the output buffer and returns the length, or a negative value on failure:
 *  - KoscomBriefSign: RSA PKCS#1 v1.5 signature of the data;
 *  - KoscomSign: SignedData of the project's builder (CmsSignedDataBuilder.buildSignedData);
 *  - CmsSign: CMS ContentInfo with SignedData (CmsSignedDataBuilder.encodeContentInfo);
 *  - CmsSignWithSigningTime: the same with signed attributes content type, signing time (ASCII
 *    epoch seconds) and message digest (encodeAuthenticatedAttrWithTime), the signature taken
 *    over their DER SET.
 * icrpcore/icrpcore2 derive the relay session values from the 12-digit number (seed):
 *    block = SHA-256(name || seed) with name "icrpcore" or "icrpcore2" (ASCII);
 *    digest (20 bytes) = SHA-1(block); enc (16) = block[0..16]; key name (16) = block[16..32].
 */
package ksnative;

import app.security.CmsSignedDataBuilder;

import com.selvetra.ks.KSNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

@Implements(value = KSNative.class, isInAndroidSdk = false)
public class ShadowSelvetraKSNative {

    // Replaces the static initializer, which loads the native library
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int KoscomBriefSign(byte[] data, byte[] out, int outLength, byte[] key, int keyLength, int type) {
        try {
            return NativeRsa.put(out, NativeRsa.sign(data, key, keyLength));
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }

    @Implementation
    protected int KoscomSign(byte[] data, byte[] out, int outLength, byte[] cert, int certLength, byte[] key, int keyLength, int type) {
        try {
            byte[] signature = NativeRsa.sign(data, key, keyLength);
            return NativeRsa.put(out, new CmsSignedDataBuilder().buildSignedData(data, Arrays.copyOf(cert, certLength), signature));
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }

    @Implementation
    protected int CmsSign(byte[] data, byte[] out, int outLength, byte[] cert, int certLength, byte[] key, int keyLength, int type) {
        try {
            byte[] signature = NativeRsa.sign(data, key, keyLength);
            return NativeRsa.put(out, new CmsSignedDataBuilder().encodeContentInfo(data, Arrays.copyOf(cert, certLength), signature));
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }

    @Implementation
    protected int CmsSignWithSigningTime(byte[] data, byte[] out, int outLength, byte[] cert, int certLength, byte[] key, int keyLength, byte[] time, int timeLength, int type) {
        try {
            CmsSignedDataBuilder builder = new CmsSignedDataBuilder();
            byte[] signedAttrs = builder.encodeAuthenticatedAttrWithTime(data, Arrays.copyOf(time, timeLength));
            // The signature covers the attributes with the SET tag in place of [0]
            byte[] toSign = signedAttrs.clone();
            toSign[0] = 0x31;
            byte[] signature = NativeRsa.sign(toSign, key, keyLength);
            return NativeRsa.put(out, builder.encodeContentInfoWithAuth(data, Arrays.copyOf(cert, certLength), signature, signedAttrs));
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }

    @Implementation
    protected int icrpcore(byte[] digest, byte[] enc, byte[] name, byte[] seed, int seedLength) {
        return derive("icrpcore", digest, enc, name, seed, seedLength);
    }

    @Implementation
    protected int icrpcore2(byte[] digest, byte[] enc, byte[] name, byte[] seed, int seedLength) {
        return derive("icrpcore2", digest, enc, name, seed, seedLength);
    }

    private static int derive(String label, byte[] digest, byte[] enc, byte[] name, byte[] seed, int seedLength) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(label.getBytes(StandardCharsets.US_ASCII));
            sha256.update(seed, 0, seedLength);
            byte[] block = sha256.digest();
            System.arraycopy(MessageDigest.getInstance("SHA-1").digest(block), 0, digest, 0, 20);
            System.arraycopy(block, 0, enc, 0, 16);
            System.arraycopy(block, 16, name, 0, 16);
            return 0;
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }
}
