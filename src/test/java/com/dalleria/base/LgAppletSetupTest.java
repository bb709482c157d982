/*
 * Runs InitializeAppletActivity for appletType 1 with operator code 45006 and a fixed line number,
 * reaching the card through the Open Mobile API shadows, with ExitGuard installed around each
 * test. Tests add or omit the TSM proxy app and an earlier applet, then check the next screen and
 * the version and free room the security library reports. The last test calls AppletLib's PIN
 * check directly, without the activity.
 */
package com.dalleria.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.telephony.TelephonyManager;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.apdu.CardFixture;

import com.dalleria.base.init.InitPinActivity;
import com.dalleria.base.settings.SettingPagesTest;

import omapi.ShadowChannel;
import omapi.ShadowReader;
import omapi.ShadowSEService;
import omapi.ShadowSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import usim.card.UsimCard;

/**
 * Applet setup on LG U+ (AppConfig.appletType 1) from InitializeAppletActivity, with the TSM proxy
 * stand-in and the USIM card reached through the Open Mobile API shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSEService.class, ShadowReader.class, ShadowSession.class, ShadowChannel.class})
public class LgAppletSetupTest {
    Application app;
    UsimCard card;

    @Before
    public void setUp() {
        ExitGuard.install();
        app = RuntimeEnvironment.getApplication();
        // Reuses AppletSetupTest.freshSim so the same static AppConfig reset applies.
        card = AppletSetupTest.freshSim(app, 1, "45006");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
    }

    @After
    public void tearDown() {
        ExitGuard.uninstall();
    }

    String next() throws InterruptedException {
        // Builds and sets up the activity, then waits for the screen it starts and returns that
        // class name.
        return AppletSetupTest.started(Robolectric.buildActivity(InitializeAppletActivity.class).setup().get()).getComponent().getClassName();
    }

    @Test
    public void freshCardGetsTheAppletThenFirstPin() throws Exception {
        CardFixture.installTsmProxy(app);

        assertEquals(InitPinActivity.class.getName(), next());
        assertTrue(card.isInstalled(AppConfig.appAid));
        // After a fresh issue the library reports 6 empty rooms.
        assertEquals(6, InitializeAppletActivity.getSecurityLibrary().getEmptyRoomCount());
    }

    /** The screen after the set-up of a card that had the applet of this version on an earlier run. */
    String nextWithApplet(String version) throws InterruptedException {
        // The proxy is installed and install_flag set to "1" so the card counts as set up before;
        // only the applet version varies.
        CardFixture.installTsmProxy(app);
        card.installApplet(AppConfig.appAid, version, 6);
        app.getSharedPreferences("pref", 0).edit().putString("install_flag", "1").commit();
        return next();
    }

    @Test
    public void currentAppletGoesToMain() throws Exception {
        assertEquals(MainActivity.class.getName(), nextWithApplet("1.3"));
    }

    @Test
    public void oldAppletIsDeletedAndIssuedAgain() throws Exception {
        // An applet at 1.0 ends on the first-PIN screen, with the library reporting 1.3
        // afterwards.
        assertEquals(InitPinActivity.class.getName(), nextWithApplet("1.0"));
        assertEquals("1.3", InitializeAppletActivity.getSecurityLibrary().getAppletVersion());
    }

    @Test
    public void missingTsmProxyAsksForTheStore() throws Exception {
        InitializeAppletActivity activity = Robolectric.buildActivity(InitializeAppletActivity.class).setup().get();
        SettingPagesTest.waitUntil("store dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without the proxy, a market dialog shows and its right button opens the proxy's store
        // page.
        assertTrue(SettingPagesTest.text(dialog).contains("마켓"));

        dialog.findViewById(R.id.notice_right_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.priralio.tsmproxy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pinCheckOverTheOpenMobileApiChannel() throws Exception {
        card.installApplet(AppConfig.appAid, "1.3", 6);
        // The library is used straight over the Open Mobile API channel, with the applet installed
        // but no activity running.
        AppletLib lib = AppletLib.getInstance(3);
        lib.initialize();
        // The card's default PIN must verify without throwing.
        lib.verifyPin(UsimCard.DEFAULT_PIN.getBytes());
        try {
            lib.verifyPin("12345678".getBytes());
            fail("wrong PIN accepted");
        } catch (ApduException e) {
            // A wrong PIN must throw ApduException with status code -319.
            assertEquals(-319, e.getStatusCode());
        }
    }
}
