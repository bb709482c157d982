/*
 * setUp resets the stores, gives InitializeAppletActivity a card holding two certificates, records
 * a permitted user in the "pref" preferences and turns biometric login on. assertWiped checks the
 * state both wipes must leave: no certificates, the default PIN accepted again, the block and
 * install flags, an empty stored PIN and auth type 0. The PIN initialisation test drives
 * SettingAuth to InitPinActivity. The termination tests feed URLs to SettingTermination's WebView
 * client, once with a working card and once with the applet removed.
 */
package com.dalleria.base.settings;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static com.dalleria.base.settings.SettingPagesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.AppConfig;
import app.apdu.AppletLib;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.MainScreenTest;
import com.dalleria.base.R;
import com.dalleria.base.init.InitPinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import usim.card.UsimCard;

/**
 * The two wipes of the USIM store (certType 0) over the card stand-in: SettingAuth's PIN
 * initialisation and SettingTermination's service termination.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingResetTest {
    Application app;
    AppletLib card;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingPagesTest.startStores();
        AppConfig.certType = 0;
        card = MainScreenTest.cardWithCerts(app, "1.3", 2);
        InitializeAppletActivity.securityLibrary = card;
        // Clearing it keeps a screen from an earlier test out of this one.
        InitializeAppletActivity.currentActivity = null;
        prefs = app.getSharedPreferences("pref", 0);
        // commit writes synchronously, so the value is stored before any screen reads it;
        // termination is expected to empty it.
        prefs.edit().putString("permit_user", "01012345678").commit();
        // With authType 1 a wipe has something to reset, which assertWiped checks as 0.
        AppConfig.authType = 1;
    }

    void assertWiped() throws Exception {
        assertEquals(0, card.getCertCount());
        // After a wipe the card's PIN is expected to be back at its default.
        card.verifyPin(UsimCard.DEFAULT_PIN.getBytes());
        assertEquals("1", prefs.getString("usimblock_flag", null));
        assertEquals("0", prefs.getString("install_flag", null));
        assertEquals(0, AppConfig.authTypeStore.readPin().length);
        assertEquals(0, AppConfig.authType);
    }

    @Test
    public void initialisingThePinWipesTheCardAndAsksForANewPin() throws Exception {
        SettingAuth auth = open(SettingAuth.class, new Intent());
        auth.findViewById(R.id.linear_initialize_pin).performClick();
        confirm(dialog());

        // peekNextStartedActivity does not remove the intent, so next() can still take and check
        // it afterwards.
        waitUntil("PIN registration", () -> shadowOf(auth).peekNextStartedActivity() != null);
        // The "init" extra must be true, marking the PIN screen as reached from initialisation.
        assertTrue(SettingPagesTest.next(auth, InitPinActivity.class).getBooleanExtra("init", false));
        assertWiped();
    }

    /** Hands the termination page's navigation to url to the screen; true when the screen takes it. */
    static boolean navigate(SettingTermination termination, String url) {
        WebView web = termination.findViewById(R.id.webview);
        // The request is a main-frame GET redirect without a gesture; getUrl carries the test's
        // URL, and getRequestHeaders returns null.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void terminationPageRedirectWipesTheCardAndTheSubscriber() throws Exception {
        SettingTermination termination = open(SettingTermination.class, new Intent());
        // the page's own steps load in the page
        assertFalse(navigate(termination, "https://www.mobileauth.example/m/cancel/agree.php"));
        assertTrue(navigate(termination, "mobileauth://"));

        // The screen finishes when termination completes, so finishing marks the end.
        waitUntil("termination", () -> termination.isFinishing());
        assertTrue(AppConfig.terminated);
        // The permitted user is set to an empty string rather than removed.
        assertEquals("", prefs.getString("permit_user", null));
        assertWiped();
    }

    // a card that can't be reset shows the error, and the screen stays
    @Test
    public void terminationThatCannotResetTheCardShowsTheError() throws Exception {
        SettingTermination termination = open(SettingTermination.class, new Intent());
        // Removing the applet after the screen has opened makes the card reset fail.
        UsimCard.get().deleteApplet(AppConfig.appAid);
        navigate(termination, "mobileauth://");

        // The error dialog is polled for because it appears only after the failed reset.
        waitUntil("error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog text must carry the failing code in parentheses.
        assertTrue(text(dialog()).contains("(10033/"));
        // On failure the screen stays open.
        assertFalse(termination.isFinishing());
    }
}
