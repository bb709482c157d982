package app.crypto2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // deleting a certificate removes its certificate and key files
    @Test
    public void deletesCertificateAndKey() throws Exception {
        File dir = tmp.newFolder("hong");
        byte[] der = new TestCerts(new Date(), new Date(System.currentTimeMillis() + 86400000L), false).der;
        Files.write(new File(dir, "signCert.der").toPath(), der);
        Files.write(new File(dir, "signPri.key").toPath(), new byte[] {1, 2, 3});

        assertEquals(0, CertManager.deleteCertificate(new CertificateInfo(der, dir.getPath())));
        assertFalse(new File(dir, "signCert.der").exists());
        assertFalse(new File(dir, "signPri.key").exists());
    }

    // A missing key file is reported as -3008
    @Test
    public void reportsMissingKeyFile() throws Exception {
        File dir = tmp.newFolder("kim");
        byte[] der = new TestCerts(new Date(), new Date(System.currentTimeMillis() + 86400000L), false).der;
        Files.write(new File(dir, "signCert.der").toPath(), der);

        assertEquals(-3008, CertManager.deleteCertificate(new CertificateInfo(der, dir.getPath())));
    }

    // a re-encrypted key starts with its version, INTEGER 0, as the parser reads it back
    @Test
    public void rewrittenKeyKeepsItsZeroVersion() throws Exception {
        byte[] key = new EnvelopeData().serialize(new byte[] {1, 2, 3}, null);
        assertEquals(0, BerCodec.decodeInteger(key, BerCodec.decodeSequence(key, 0).consumed).value);
    }

    // the key's iteration count stays a positive INTEGER when its top byte has the high bit set
    @Test
    public void roundsWithTheHighBitSetStayPositive() throws Exception {
        byte[] rounds = BerCodec.encodeInteger(50000);
        assertEquals(50000, new BigInteger(Arrays.copyOfRange(rounds, 2, rounds.length)).intValue());
    }
}
