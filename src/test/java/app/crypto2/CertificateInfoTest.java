/*
 * Tests the fields CertificateInfo shows for a certificate, its three validity results, and the
 * parsing of a name with only OU and CN. The certificates come from TestCerts, with dates fixed in
 * UTC through the utc helper.
 */
package app.crypto2;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;
import org.spongycastle.asn1.x500.X500Name;

public class CertificateInfoTest {
    /**
     * Parses a yyyyMMddHHmmss string as UTC, so expected dates do not shift with the test
     * machine's time zone.
     */
    private static Date utc(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(time);
    }

    // the fields a certificate row shows. UTCTime dates (before 2050) read with the blank
    // century prefix (hidden string), so this certificate carries GeneralizedTime dates.
    @Test
    public void showsCertificateFields() throws Exception {
        TestCerts cert = new TestCerts(utc("20240101000000"), utc("20550630120000"), true);
        CertificateInfo info = new CertificateInfo(cert.der, "/npki/yessign/USER/hong");

        assertEquals(TestCerts.CN, info.getText());
        assertEquals("yessign", info.getIssuer());
        assertEquals("sha2", info.getFieldTwo());
        assertEquals("범용", info.getOwnerName());
        // getFieldOne is the serial as hex text; comparing it as a number ignores leading zeros
        // and letter case.
        assertEquals(TestCerts.SERIAL, new BigInteger(info.getFieldOne(), 16));
        assertEquals("2055년 06월 30일 12시 00분 00초", info.getAuthority());
        assertEquals("2024년 01월 01일 00시 00분 00초", info.getSecondaryInfo());
        // The fingerprint is the SHA-1 of the whole DER certificate in colon-separated hex;
        // stripping the colons and comparing as BigInteger ignores letter case.
        assertEquals(new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(cert.der)),
            new BigInteger(info.getFingerprint().replace(":", ""), 16));
        // A certificate valid far into the future gives 1.
        assertEquals(1, info.checkValidity());
    }

    // checkValidity: -1 expired, 0 under 31 days left
    @Test
    public void validityBranches() throws Exception {
        Date now = new Date();
        Date soon = new Date(now.getTime() + 10L * 24 * 60 * 60 * 1000);
        // Ten days left, under the 31-day threshold, gives 0; a certificate whose end date has
        // passed gives -1.
        assertEquals(0, new CertificateInfo(new TestCerts(utc("20240101000000"), soon, true).der, "a").checkValidity());
        assertEquals(-1, new CertificateInfo(new TestCerts(utc("20190101000000"), utc("20200101000000"), true).der, "b").checkValidity());
    }

    // a name without an organisation or a country still parses
    @Test
    public void nameWithoutOrganisationParses() throws Exception {
        // The encoded name holds only OU and CN, and getSerial on the record parsed from offset 0
        // must still return the CN bytes.
        byte[] name = new X500Name("OU=personal4IB,CN=" + TestCerts.CN).getEncoded();
        assertEquals(TestCerts.CN, new String(new ParsedRecord(name, 0).getSerial()));
    }
}
