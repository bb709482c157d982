/*
 * Tests BriefSigner.briefSign under Robolectric, with ShadowDalleriaKSNative in place and the
 * com.dalleria.crypto package instrumented. One case signs with a key taken from TestCerts and
 * checks the result with the JDK's own verifier; the other passes null data and expects a coded
 * CryptoException.
 */
package crypto.pkcs7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto2.TestCerts;
import app.exception.CryptoException;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Date;
import ksnative.ShadowDalleriaKSNative;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDalleriaKSNative.class, instrumentedPackages = "com.dalleria.crypto")
public class BriefSignerTest {
    // a PKCS#1 "brief" signature with an opened key, checked by the JDK
    @Test
    public void signsWithOpenedKey() throws Exception {
        // The certificate is valid from now for one day, since 86400000 ms is 24 hours.
        TestCerts cert = new TestCerts(new Date(), new Date(System.currentTimeMillis() + 86400000L), false);
        byte[] data = "login challenge 0123".getBytes(StandardCharsets.UTF_8);

        byte[] signature = BriefSigner.briefSign(cert.pkcs1Key(), data, 20);

        // SHA256withRSA checks a PKCS#1 v1.5 signature over the raw data bytes, so briefSign must
        // hash and pad exactly that way with the private half of cert.keys.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert.keys.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
    }

    @Test
    public void rejectsMissingData() {
        // Null data must make briefSign throw a CryptoException whose code field is -8002.
        CryptoException e = assertThrows(CryptoException.class, () -> BriefSigner.briefSign(new byte[16], null, 20));
        assertEquals(-8002, e.code);
    }
}
