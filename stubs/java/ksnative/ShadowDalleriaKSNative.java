/*
 * Stand-in for the native libraries KeySharpCryptoV1_4 and RSKSW_Android_Core behind
 * com.dalleria.crypto.KSNative (not available), as a Robolectric shadow. Needs
 * instrumentedPackages "com.dalleria.crypto". The libraries are not loaded; BriefSign and
 * BriefSign_withHash compute a real RSA PKCS#1 v1.5 signature with the given private key.
 * Argument use as crypto.pkcs7.BriefSigner passes them: output buffer, data, data length,
 * private key (PKCS#1 RSAPrivateKey DER), key length, mode flag.
 */
package ksnative;

import com.dalleria.crypto.KSNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(value = KSNative.class, isInAndroidSdk = false)
public class ShadowDalleriaKSNative {

    // Replaces the static initializer, which loads the native libraries
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int BriefSign(byte[] out, byte[] data, int dataLength, byte[] key, int keyLength, int mode) {
        try {
            return NativeRsa.put(out, NativeRsa.sign(Arrays.copyOf(data, dataLength), key, keyLength));
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }

    // data is already the digest
    @Implementation
    protected int BriefSign_withHash(byte[] out, byte[] hash, int hashLength, byte[] key, int keyLength, int mode) {
        try {
            return NativeRsa.put(out, NativeRsa.signHash(Arrays.copyOf(hash, hashLength), key, keyLength));
        } catch (Exception e) {
            return NativeRsa.ERROR;
        }
    }
}
