/*
 * Tests the certificate list that CertListFactory.create returns for type 0, running on a card
 * reset with the app applet and a security library taken from CardFixture. One test saves a
 * certificate with its encrypted key and reads it back, and the other loads from an empty card and
 * checks the stored cert type.
 */
package cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.AppConfig;
import app.apdu.CardFixture;
import app.crypto2.CertificateInfo;

import com.dalleria.base.InitializeAppletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import storage.CertTypeStore;
import usim.card.UsimCard;

/**
 * The USIM certificate list (CertListFactory type 0) over the card library and card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MtlCertListTest {
    Application app;

    /**
     * AppConfig's cached certificates and cert-type store are static, so they are cleared here or
     * they would carry over between tests.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UsimCard.reset().installApplet(AppConfig.appAid, "1.3");
        InitializeAppletActivity.securityLibrary = CardFixture.ktLibrary(app);
        AppConfig.cachedCerts = null;
        AppConfig.certTypeStore = null;
    }

    @Test
    public void listsTheCardsCertificates() throws Exception {
        CardFixture fixture = new CardFixture("8001011234567", "keypass1!");
        CertList list = CertListFactory.create(0, app);
        byte[] der = fixture.cert.getEncoded();

        // saveCert gets the DER, the fixture's encrypted key and the key password, and must report
        // success.
        assertTrue(list.saveCert(der, fixture.encryptedKey, "keypass1!".getBytes(), "00000000".getBytes()));
        ArrayList certs = list.loadCerts();
        assertEquals(1, certs.size());
        assertArrayEquals(der, ((CertificateInfo) certs.get(0)).getData());
        // isUnique is false once the same DER is already listed.
        assertFalse(list.isUnique(der));
    }

    @Test
    public void emptyCardOnFirstInstallSwitchesToAppStorage() {
        // With nothing saved, loadCerts returns null, and afterwards CertTypeStore holds "1".
        assertNull(CertListFactory.create(0, app).loadCerts());
        assertEquals("1", new CertTypeStore(app).load());
    }
}
