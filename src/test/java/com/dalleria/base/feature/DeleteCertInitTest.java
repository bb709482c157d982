/*
 * Each test resets the stores, puts a card holding one certificate into
 * InitializeAppletActivity.securityLibrary and turns biometric login on. It then runs the delete
 * request, its confirmation and a matching fingerprint through one shared helper. With a valid
 * stored PIN the flow returns to MainActivity with both the card and the cached list empty. With
 * stored PIN bytes that can't be decrypted, a dialog leads to DeleteCertMain for the same position
 * and the card keeps its certificate.
 */
package com.dalleria.base.feature;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.AppConfig;
import app.apdu.AppletLib;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.MainActivity;
import com.dalleria.base.MainScreenTest;
import com.dalleria.base.R;
import com.dalleria.base.settings.SettingPagesTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.AuthTypeStore;

/**
 * Deleting a USIM certificate with biometric login on: the stored PIN, decrypted, removes it from
 * the card (the password screen DeleteCertMain needs the secure keypad).
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteCertInitTest {

    Application app = RuntimeEnvironment.getApplication();
    AppletLib card;

    @Before
    public void setUp() throws Exception {
        SettingPagesTest.startStores();
        // certType 0 makes the screens work on the card set below.
        AppConfig.certType = 0;
        card = MainScreenTest.cardWithCerts(app, "1.3", 1);
        InitializeAppletActivity.securityLibrary = card;
        // authType is set after startStores, which resets it to 0, so biometric login is on when
        // the delete screen opens.
        AppConfig.authType = 1;
    }

    /** Asks to delete the first certificate and confirms it with a matching fingerprint. */
    DeleteCertInit deleteWithFingerprint() throws Exception {
        DeleteCertInit delete = open(DeleteCertInit.class, new Intent().putExtra("position", 0));
        // On this screen the delete request is the view with id cancel_btn; its click raises the
        // confirmation dialog that confirm accepts.
        delete.findViewById(R.id.cancel_btn).performClick();
        confirm(dialog());
        BioAuthManagerTest.fingerMatches(delete);
        return delete;
    }

    @Test
    public void fingerprintDeletesTheCertificateWithTheStoredPin() throws Exception {
        DeleteCertInit delete = deleteWithFingerprint();

        next(delete, MainActivity.class);
        assertEquals(0, card.getCertCount());
        // After the delete the cached list may be null or empty, and the assertion counts both as
        // zero.
        assertEquals(0, AppConfig.cachedCerts == null ? 0 : AppConfig.cachedCerts.size());
    }

    @Test
    public void fingerprintWithAnUnreadableStoredPinFallsBackToThePassword() throws Exception {
        // Bytes that were never encrypted replace the stored PIN, so decrypting them fails after
        // the fingerprint matches.
        new AuthTypeStore(app).savePin("not-encrypted".getBytes());
        DeleteCertInit delete = deleteWithFingerprint();

        // The dialog reporting the failure is confirmed before the password screen is expected.
        confirm(dialog());
        assertEquals(0, next(delete, DeleteCertMain.class).getIntExtra("position", -1));
        // The card is untouched because no PIN reached it.
        assertEquals(1, card.getCertCount());
    }
}
