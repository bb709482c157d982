/*
 * Stand-in code of the KSNative shadow of this package (the native signing library behind
 * com.dalleria.crypto.KSNative is not available): RSA PKCS#1 v1.5 signatures with a decrypted private key, done by the JDK. The key is the PKCS#1
 * RSAPrivateKey DER that app.crypto2.FileEnvelope.parseAndStore returns. The digest follows
 * app.security.CmsSignedDataBuilder.mode (2: SHA-256, else SHA-1), as the CMS builder does.
 */
package ksnative;

import app.security.CmsSignedDataBuilder;

import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;

final class NativeRsa {
    // Error result of the stand-in calls (a negative value, as the natives return on failure)
    static final int ERROR = -1;

    private NativeRsa() {
    }

    static PrivateKey privateKey(byte[] key, int keyLength) throws GeneralSecurityException {
        RSAPrivateKey k = RSAPrivateKey.getInstance(Arrays.copyOf(key, keyLength));
        return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(),
                k.getPublicExponent(), k.getPrivateExponent(), k.getPrime1(), k.getPrime2(),
                k.getExponent1(), k.getExponent2(), k.getCoefficient()));
    }

    // Signature of data: digest, DigestInfo, PKCS#1 v1.5 type 1
    static byte[] sign(byte[] data, byte[] key, int keyLength) throws GeneralSecurityException {
        Signature s = Signature.getInstance(CmsSignedDataBuilder.mode == 2 ? "SHA256withRSA" : "SHA1withRSA");
        s.initSign(privateKey(key, keyLength));
        s.update(data);
        return s.sign();
    }

    // Signature of a given digest (32 bytes: SHA-256, else SHA-1)
    static byte[] signHash(byte[] hash, byte[] key, int keyLength) throws Exception {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(hash.length == 32 ? NISTObjectIdentifiers.id_sha256 : OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        Signature s = Signature.getInstance("NONEwithRSA");
        s.initSign(privateKey(key, keyLength));
        s.update(new DigestInfo(alg, hash).getEncoded("DER"));
        return s.sign();
    }

    // Copies value into out; its length, or ERROR when out is too small
    static int put(byte[] out, byte[] value) {
        if (value == null || value.length > out.length) {
            return ERROR;
        }
        System.arraycopy(value, 0, out, 0, value.length);
        return value.length;
    }
}
