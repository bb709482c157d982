/*
 * Runs InitializeAppletActivity under Robolectric for appletType 3 and appletType 2, against an
 * AppServer, a card reset per test and the manager apps CardFixture installs. It checks which
 * screen starts next and what the activity leaves on the card, in preferences and on the servers.
 * setUp installs ExitGuard so app exits don't end the JVM, points UsimHttpClient at the local
 * server through a system property, and picks a line number allowed to install today. Tests then
 * add or omit the manager app, an older or current applet and the install flag, and started()
 * waits for the next intent, since set-up finishes asynchronously.
 */
package com.dalleria.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static com.dalleria.base.settings.SettingPagesTest.waitUntil;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import app.AppConfig;
import app.apdu.CardFixture;
import appserver.AppServer;
import omapi.ShadowChannel;
import omapi.ShadowReader;
import omapi.ShadowSEService;
import omapi.ShadowSession;

import com.dalleria.base.init.InitPinActivity;
import com.dalleria.common.UsimHttpClient;
import com.kt.ollehusimmanager.KTClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

import app.util2.HexCodec;
import semserver.SemServer;
import storage.CertTypeStore;
import usim.card.UsimCard;

/**
 * Applet setup on KT (AppConfig.appletType 3) from InitializeAppletActivity, with the USIM
 * manager and card stand-ins and the app-server stand-in; on SKT (appletType 2) through the SE
 * manager library with the SEIO agent and USP/OTA server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletSetupTest {
    /**
     * Ten digits; installCondition appends an eleventh based on today's day of month.
     */
    static final String CTN_BASE = "0101234567";
    Application app;
    AppServer server;
    UsimCard card;
    String ctn;

    @Before
    public void setUp() throws Exception {
        // Installed first, so a System.exit during setUp or the activity is refused rather than
        // ending the run.
        ExitGuard.install();
        server = new AppServer();
        server.start();
        // The server's base URL plus service path is handed over by system property before any
        // activity starts.
        System.setProperty(UsimHttpClient.SERVER_URL_PROPERTY, server.baseUrl() + AppServer.SERVICE_PATH);
        app = RuntimeEnvironment.getApplication();
        card = freshSim(app, 3, "45008");
        installCondition(true);
    }

    /** A fresh card in a SIM of this operator, the applet set-up of this type not done yet. */
    static UsimCard freshSim(Application app, int appletType, String operator) {
        // These AppConfig fields are static, so every fresh SIM resets them: certType to pending,
        // target applet version to 1.3, cert-type store cleared.
        AppConfig.appletType = appletType;
        AppConfig.certType = AppConfig.STATE_PENDING;
        AppConfig.appletFinalVersion = "1.3";
        AppConfig.certTypeStore = null;
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The SIM is made ready with the given operator code before the card is reset.
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        return UsimCard.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // The manager version field is static; this restores the value one test changes.
        KTClientService.version = "2.1.7";
        // let the test JVM end normally
        ExitGuard.uninstall();
    }

    /** The line number's last digit decides whether an install may run today. */
    void installCondition(boolean allowed) {
        // Example: on day 17 the digit is 7, so allowed gives 01012345677 and refused gives
        // 01012345678; on day 29 the refused digit wraps to (9 + 1) % 10 = 0.
        int digit = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 10;
        ctn = CTN_BASE + (allowed ? digit : (digit + 1) % 10);
        // The leading 0 is dropped after +82, e.g. +821012345677.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+82" + ctn.substring(1));
    }

    InitializeAppletActivity start() {
        // setup() runs create, start and resume, which begins the activity's set-up.
        return Robolectric.buildActivity(InitializeAppletActivity.class).setup().get();
    }

    static Intent started(InitializeAppletActivity activity) throws InterruptedException {
        // The next screen is started only after the activity's asynchronous work, so the intent is
        // awaited rather than read at once.
        waitUntil("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshCardGetsTheAppletThenFirstPin() throws Exception {
        CardFixture.installKtManager(app);
        Intent next = started(start());

        // A fresh card ends on the first-PIN screen with init true, the applet installed and
        // install_flag stored as "1".
        assertEquals(InitPinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("init", false));
        assertTrue(card.isInstalled(AppConfig.appAid));
        assertEquals("1", app.getSharedPreferences("pref", 0).getString("install_flag", null));
    }

    @Test
    public void oldAppletIsReplacedAndReported() throws Exception {
        CardFixture.installKtManager(app);
        card.installApplet(AppConfig.appAid, "1.0");
        // install_flag "1" marks an earlier set-up; with applet 1.0 on the card the activity
        // reaches MainActivity at version 1.3 and reports the install for this line.
        app.getSharedPreferences("pref", 0).edit().putString("install_flag", "1").commit();
        Intent next = started(start());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.3", InitializeAppletActivity.getSecurityLibrary().getAppletVersion());
        waitUntil("9501 report", () -> !server.subscriber(ctn).installs.isEmpty());
        Map<String, String> report = server.subscriber(ctn).installs.get(0);
        // The report's tr_tp and tid fields must match fixed values.
        assertEquals("2", report.get("tr_tp"));
        assertEquals("ODt0OSL8Cvc5JpE7OAQ0", report.get("tid"));
    }

    @Test
    public void installedCurrentAppletGoesToMain() throws Exception {
        // a manager newer by number than the 2.1.5 the library needs, though not by text
        KTClientService.version = "2.1.10";
        // As text 2.1.10 sorts before 2.1.5, since '1' < '5' at the fifth character, so reaching
        // MainActivity requires the check to compare the parts as numbers.
        CardFixture.installKtManager(app);
        card.installApplet(AppConfig.appAid, "1.3");
        app.getSharedPreferences("pref", 0).edit().putString("install_flag", "1").commit();

        assertEquals(MainActivity.class.getName(), started(start()).getComponent().getClassName());
    }

    @Test
    public void missingManagerAppAsksForTheMarket() throws Exception {
        // With no manager app installed, a dialog mentioning the market must show, and its right
        // button opens a market search for the manager's package.
        InitializeAppletActivity activity = start();
        waitUntil("market dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog), text(dialog).contains("마켓"));

        dialog.findViewById(R.id.notice_right_button).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://search?q=com.kt.ollehusimmanager", market.getDataString());
    }

    @Test
    public void appletThatCannotBeInstalledTodayFallsBackToAppStorage() throws Exception {
        CardFixture.installKtManager(app);
        installCondition(false);
        // When today's digit doesn't match, no applet is installed, the cert-type store holds "1",
        // certType becomes done and LoadingActivity is relaunched with type "4".
        start();
        // the relaunch goes through the application context
        waitUntil("relaunch", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();

        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", new CertTypeStore(app).load());
        assertEquals(AppConfig.STATE_DONE, AppConfig.certType);
        assertFalse(card.isInstalled(AppConfig.appAid));
        assertEquals("4", next.getStringExtra("type"));
    }

    @Test
    @Config(shadows = {ShadowSEService.class, ShadowReader.class, ShadowSession.class, ShadowChannel.class})
    public void sktFreshCardGetsTheAppletReportedThenFirstPin() throws Exception {
        // Switches to appletType 2 with operator code 45005 and a newly reset card.
        card = freshSim(app, 2, "45005");
        CardFixture.installSeioAgent(app);
        // Started here, since only appletType 2 needs it, and stopped in finally.
        SemServer sem = CardFixture.startSemServer();
        try {
            Intent next = started(start());

            assertEquals(InitPinActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(card.isInstalled(HexCodec.hexToBytes(CardFixture.SKT_AID)));
            SemServer.Issued issued = sem.card(card.getIccid()).get(CardFixture.SKT_AID);
            assertEquals("1.3", issued.version);
            // Exactly one server transaction: the single issue.
            assertEquals(1, sem.transactions());
            waitUntil("9501 report", () -> !server.subscriber(ctn).installs.isEmpty());
            Map<String, String> report = server.subscriber(ctn).installs.get(0);
            // The app-server report must carry the tid the SE server gave for the issue and the
            // AID issued.
            assertEquals(issued.tid, report.get("tid"));
            assertEquals(CardFixture.SKT_AID, report.get("aid"));
        } finally {
            sem.stop();
        }
    }

    @Test
    public void sktMissingAgentAsksForTheUpdate() throws Exception {
        card = freshSim(app, 2, "45005");
        // No wait here: the update dialog must already be showing when setup() returns.
        InitializeAppletActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog), text(dialog).contains("업데이트"));

        dialog.findViewById(R.id.notice_right_button).performClick();
        // The right button opens the agent's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.cysanix.seio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
