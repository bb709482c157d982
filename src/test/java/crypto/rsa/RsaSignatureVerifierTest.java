package crypto.rsa;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Test;

public class RsaSignatureVerifierTest {
    // a SHA-1 RSA signature, as the native library files carry, verifies with the signer's public key
    @Test
    public void sha1SignatureVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        byte[] data = "native library".getBytes("UTF-8");
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data);
        byte[] signature = signer.sign();
        // the RSAPublicKey inside a 1024-bit key's SubjectPublicKeyInfo starts after 22 header bytes
        byte[] spki = keys.getPublic().getEncoded();
        RsaPublicKey key = new RsaPublicKey(Arrays.copyOfRange(spki, 22, spki.length));

        assertEquals(0, new RsaSignatureVerifier().verify(key, data, signature));
    }

    // a primitive context tag, such as [1] of a certificate's issuer unique ID, reads as its number
    @Test
    public void primitiveContextTagGivesItsNumber() throws Exception {
        assertEquals(1, new DerReader().readContextTag(new byte[] {(byte) 0x81, 0x01, 0x00}, 0).contextTag);
    }
}
