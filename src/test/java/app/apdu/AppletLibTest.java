/*
 * Exercises the card library under Robolectric against the card that UsimCard.reset() provides.
 * The certificate fixture is built once per class. Each test reinstalls the applet on a fresh card
 * and builds a new library, so PIN counters and stored certificates do not carry over between
 * tests. Failures are checked by turning each ApduException into its status code through status,
 * where 0 means success.
 */
package app.apdu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Signature;

import usim.card.UsimCard;

/**
 * The card library through its public calls, over the KT channel (USIM manager stand-in) to the
 * card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletLibTest {
    /**
     * The PIN each test treats as correct for a freshly set-up applet.
     */
    static final byte[] PIN = "00000000".getBytes();
    static CardFixture fixture;
    AppletLib lib;

    @BeforeClass
    public static void makeCertificate() throws Exception {
        fixture = new CardFixture("8001011234567", "keypass1!");
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsimCard.reset().installApplet(AppConfig.appAid, "1.3");
        lib = CardFixture.ktLibrary(app);
    }

    /**
     * Runs a card call and returns 0 on success, or the ApduException's status code on failure.
     * Other exceptions propagate.
     */
    static int status(ThrowingCall call) {
        try {
            call.run();
            return 0;
        } catch (ApduException e) {
            return e.getStatusCode();
        }
    }

    interface ThrowingCall {
        void run() throws ApduException;
    }

    @Test
    public void wrongPinCountsDownAndBlocksAtTen() throws Exception {
        for (int left = 9; left >= 1; left--) {
            // Each wrong 8-digit try returns -310 minus the tries left: the first gives -319, the
            // ninth -311.
            assertEquals(-310 - left, status(() -> lib.verifyPin("11111111".getBytes())));
        }
        // The tenth wrong try gives -310. From then on even the right PIN is refused with the same
        // code.
        assertEquals(-310, status(() -> lib.verifyPin("11111111".getBytes())));
        assertEquals("a blocked PIN refuses the right one too", -310, status(() -> lib.verifyPin(PIN)));
        // While the PIN is blocked, a 4-byte PIN still gives -301, a code separate from the
        // counter ones.
        assertEquals(-301, status(() -> lib.verifyPin("1234".getBytes())));

        // After resetApplet the original PIN verifies again. After changePin the old PIN fails
        // with -319, meaning nine tries are left.
        lib.resetApplet();
        lib.verifyPin(PIN);
        lib.changePin(PIN, "13572468".getBytes());
        assertEquals(-319, status(() -> lib.verifyPin(PIN)));
        lib.verifyPin("13572468".getBytes());
    }

    @Test
    public void storeListReadFindDelete() throws Exception {
        byte[] der = fixture.cert.getEncoded();
        // A wrong key password gives -2125 and stores nothing, as the count of 1 after the next
        // put confirms.
        assertEquals(-2125, status(() -> lib.putCertAndKey(der, fixture.encryptedKey, "wrong".getBytes(), PIN)));
        assertFalse(lib.verifyPassword(fixture.encryptedKey, "wrong".getBytes()));
        assertTrue(lib.verifyPassword(fixture.encryptedKey, "keypass1!".getBytes()));

        lib.putCertAndKey(der, fixture.encryptedKey, "keypass1!".getBytes(), PIN);
        assertEquals(1, lib.getCertCount());
        // One stored certificate plus two empty rooms.
        assertEquals(2, lib.getEmptyRoomCount());
        assertArrayEquals(new int[] {0}, lib.getCertificateIndexes());
        assertArrayEquals(der, lib.getCert(0));
        assertEquals(0, lib.findCertIndex(der));
        // Storing the same certificate again gives -320.
        assertEquals(-320, status(() -> lib.putCertAndKey(der, fixture.encryptedKey, "keypass1!".getBytes(), PIN)));

        // A wrong PIN gives -319 and leaves the certificate in place for the next call to delete.
        assertEquals(-319, status(() -> lib.deleteCert(0, "99999999".getBytes())));
        lib.deleteCert(0, PIN);
        assertEquals(0, lib.getCertCount());
        // findCertIndex returns -1 when no stored certificate matches.
        assertEquals(-1, lib.findCertIndex(der));
    }

    @Test
    public void signaturesVerifyWithTheCertificateKey() throws Exception {
        lib.putCertAndKey(fixture.cert.getEncoded(), fixture.encryptedKey, "keypass1!".getBytes(), PIN);
        byte[] data = "이체 100000원".getBytes("UTF-8");

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(fixture.cert.getPublicKey());
        verifier.update(data);
        // The PKCS#1 signature from slot 0 verifies under SHA256withRSA with the fixture
        // certificate's public key.
        assertTrue(verifier.verify(lib.signPkcs1(data, 0, PIN)));
        assertEquals(-319, status(() -> lib.signPkcs1(data, 0, "12121212".getBytes())));

        // The time is passed as ASCII digits. The CMS result is not parsed; the test only checks
        // that it contains the certificate and the signed data.
        byte[] p7 = lib.signCmsWithTime(data, 0, "1700000000".getBytes(), PIN);
        assertTrue(indexOf(p7, fixture.cert.getEncoded()) > 0);
        assertTrue(indexOf(p7, data) > 0);
    }

    @Test
    public void vidRandomMatchesTheStoredKey() throws Exception {
        lib.putCertAndKey(fixture.cert.getEncoded(), fixture.encryptedKey, "keypass1!".getBytes(), PIN);

        byte[] random = lib.getVidRandom(0, PIN);
        // The random read from slot 0 must equal fixture.random.
        assertArrayEquals(fixture.random, random);
        // verifyVid accepts the identifier the fixture was built with and rejects one that differs
        // in the last digit.
        assertTrue(lib.verifyVid("8001011234567".getBytes(), 0, random));
        assertFalse(lib.verifyVid("8001011234568".getBytes(), 0, random));
    }

    /**
     * Naive search for the first position where part occurs in data, or -1 if it never does. An
     * empty part matches at 0.
     */
    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
