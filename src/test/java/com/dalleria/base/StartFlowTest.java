/*
 * Tests the app's start from the launcher through the server checks under Robolectric against a
 * local AppServer, with one scenario per test. setUp starts the server, points UsimHttpClient at
 * it, resets static AppConfig stores and fakes a ready SIM with permissions already granted. Each
 * test sets the server's answers, then startFromLauncher walks the loading and log agreement
 * screens by hand. The helpers nextStarted, started and waitForDialog read the shadow
 * started-intent queue and the latest dialog, which the assertions then check along with server
 * state.
 */
package com.dalleria.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static com.dalleria.base.settings.SettingPagesTest.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import app.AppConfig;
import appserver.AppServer;

import com.dalleria.base.init.LogAgreeDialog;
import com.dalleria.base.init.RegisterActivity2;
import com.dalleria.common.UsimHttpClient;
import com.priralio.mobiletoken.USIMApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start of the app from its manifest (USIMApplication, launcher LoadingActivity) through
 * InitializeActivity's server checks, against the app-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * The SIM line number is given with the +82 prefix; startFromLauncher expects AppConfig.ctn to
     * equal this local form.
     */
    static final String CTN = "01012345678";
    AppServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        ExitGuard.install();
        server = new AppServer();
        server.start();
        // Must be set before any activity runs, so the app's HTTP calls reach this test's server.
        System.setProperty(UsimHttpClient.SERVER_URL_PROPERTY, server.baseUrl() + AppServer.SERVICE_PATH);
        // static stores of an earlier test point at its (deleted) data directory
        AppConfig.logAgreeDb = null;
        AppConfig.certTypeStore = null;
        AppConfig.splitPinRequired = false;
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator("45006");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number("+821012345678");
        // Granted before any activity starts, so the start flow finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
    }

    @After
    public void tearDown() {
        server.stop();
        ExitGuard.uninstall();
    }

    /** Launcher → log agreement → InitializeActivity; returns the started InitializeActivity. */
    InitializeActivity startFromLauncher() {
        // Checks the manifest wiring first: the application class and the launcher activity.
        assertTrue(app instanceof USIMApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();

        // LoadingActivity starts LogAgreeDialog for a result with type=loading; the dialog is
        // built by hand, its OK is tapped, and its result is fed back to LoadingActivity, which
        // then starts InitializeActivity.
        ShadowActivity.IntentForResult agree = shadowOf(loading).getNextStartedActivityForResult();
        assertEquals(LogAgreeDialog.class.getName(), agree.intent.getComponent().getClassName());
        assertEquals("loading", agree.intent.getStringExtra("type"));
        LogAgreeDialog dialog = Robolectric.buildActivity(LogAgreeDialog.class, agree.intent).setup().get();
        dialog.findViewById(R.id.finalAgreeOkButton).performClick();
        shadowOf(loading).receiveResult(agree.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(AppConfig.logAgreed);

        // After the agreement, AppConfig holds the number turned from +821012345678 into CTN,
        // appletType 1 and certType 0 under operator 45006.
        Intent init = nextStarted(loading, InitializeActivity.class);
        assertEquals(CTN, AppConfig.ctn);
        assertEquals(1, AppConfig.appletType);
        assertEquals(0, AppConfig.certType);
        return Robolectric.buildActivity(InitializeActivity.class, init).setup().get();
    }

    /** Takes every started activity off the (shared) list and returns the one of cls. */
    static Intent nextStarted(Activity from, Class<?> cls) {
        Intent next;
        Intent found = null;
        // Drains the whole queue and keeps the last match, so later calls no longer see any of
        // these intents; throws AssertionError when no started intent names cls.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError(cls.getSimpleName() + " not started");
        }
        return found;
    }

    static Dialog waitForDialog(String text) throws InterruptedException {
        // Polls through waitUntil until the latest dialog is showing and its text contains the
        // fragment, then returns that dialog.
        waitUntil("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text(d).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    static boolean started(Activity from, Class<?> cls) {
        // Consumes one entry only if there is one and reports whether it names cls; as a waitUntil
        // condition it discards non-matching starts until the match arrives.
        Intent next = shadowOf(from).peekNextStartedActivity();
        if (next == null) {
            return false;
        }
        shadowOf(from).getNextStartedActivity();
        return next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
    }

    @Test
    public void noticeThenOptionalUpdateLaterGoesOnToServiceCheck() throws Exception {
        // Notice first, then an optional update: the right button on the notice continues, and the
        // left button on the update dialog defers the update.
        server.notice = "서버 점검 안내: 02:00-04:00";
        server.latestVersion = "99.0";
        server.subscriber(CTN).registered = true;
        InitializeActivity init = startFromLauncher();

        Dialog notice = waitForDialog("서버 점검 안내");
        notice.findViewById(R.id.notice_right_button).performClick();
        Dialog update = waitForDialog(app.getString(R.string.update_available));
        // the manifest's version name went to the server's version check
        assertEquals("update 1.0 -> 99.0", InitializeActivity.getResponseData(init).get("retmsg"));
        update.findViewById(R.id.notice_left_button).performClick();
        waitUntil("applet screen", () -> started(init, InitializeAppletActivity.class));
        // After the service check, the permit_list preference starts with the service-use entry.
        assertTrue(app.getSharedPreferences("pref", 0).getString("permit_list", "").startsWith("com.dalleria.service_use|"));
    }

    @Test
    public void serviceCheckWithoutTheServerShowsTheConnectionError() throws Exception {
        server.notice = "서버 점검 안내: 02:00-04:00";
        startFromLauncher();

        Dialog notice = waitForDialog("서버 점검 안내");
        // Stopping the server between the notice and its confirm makes the next service request
        // fail.
        server.stop();
        notice.findViewById(R.id.notice_right_button).performClick();
        waitForDialog("인터넷 문제로 서버 연결에 실패");
    }

    @Test
    public void forcedUpdateOpensMarket() throws Exception {
        // A minimum above the app's version forces the update; confirming opens server.appUrl with
        // ACTION_VIEW and finishes the activity.
        server.minimumVersion = "99.0";
        InitializeActivity init = startFromLauncher();

        Dialog update = waitForDialog(app.getString(R.string.update_required));
        update.findViewById(R.id.notice_right_button).performClick();
        Intent market = shadowOf(init).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(server.appUrl, market.getDataString());
        assertTrue(init.isFinishing());
    }

    @Test
    public void registeredSubscriberGoesToAppletSetup() throws Exception {
        server.subscriber(CTN).registered = true;
        InitializeActivity init = startFromLauncher();

        waitUntil("applet screen", () -> started(init, InitializeAppletActivity.class));
        // The permit_user preference records the subscriber number once the registered check
        // passes.
        assertEquals(CTN, app.getSharedPreferences("pref", 0).getString("permit_user", null));
    }

    @Test
    public void unknownSubscriberSignsUpAndReturnsToLauncher() throws Exception {
        InitializeActivity init = startFromLauncher();

        // For an unknown subscriber, InitializeActivity starts RegisterActivity2 and finishes
        // itself.
        waitUntil("sign-up screen", () -> shadowOf(init).peekNextStartedActivity() != null);
        Intent reg = nextStarted(init, RegisterActivity2.class);
        assertTrue(init.isFinishing());
        RegisterActivity2 register = Robolectric.buildActivity(RegisterActivity2.class, reg).setup().get();

        // The web view runs no script here: fetch the page it loads from the stand-in and hand the
        // page's message to the app's JS bridge, as the page would.
        String url = shadowOf((android.webkit.WebView) register.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("tel_type=1&ctn=" + CTN));
        String page;
        try (InputStream in = new URL(server.baseUrl() + AppServer.JOIN_PATH + url.substring(url.indexOf('?'))).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        Matcher m = Pattern.compile("receiveMessageFromWebView\\('([^']*)'\\)").matcher(page);
        assertTrue(page, m.find());
        register.new JsInterface().receiveMessageFromWebView(m.group(1));

        // The bridge message registers the subscriber at the server, sets registerState to 1, and
        // sends the app back to LoadingActivity.
        assertEquals(1, AppConfig.registerState);
        assertTrue(server.subscriber(CTN).registered);
        nextStarted(register, LoadingActivity.class);
        assertTrue(register.isFinishing());
    }

    @Test
    public void minorIsRefusedWithServerMessage() throws Exception {
        // Refusal code 021 makes the server return a minor refusal message with the number, which
        // the dialog shows.
        server.subscriber(CTN).refusal = "021";
        InitializeActivity init = startFromLauncher();

        Dialog refused = waitForDialog("minor: sign-up refused for " + CTN);
        refused.findViewById(R.id.notice_right_button).performClick();
        assertTrue(init.isFinishing());
        // Closing the refusal finishes the activity with no next screen started.
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void pcSessionPinMatchCancelEndsSession() throws Exception {
        // With service type 1004 and an open PC session, the dialog shows the key in two groups of
        // four, e.g. key 12345678 appears as "1234 - 5678".
        server.serviceType = "1004";
        server.subscriber(CTN).registered = true;
        String key = server.openPcSession(CTN);
        InitializeActivity init = startFromLauncher();

        Dialog pin = waitForDialog(key.substring(0, 4) + " - " + key.substring(4, 8));
        assertEquals(1, AppConfig.sessionState);
        // The left button cancels: the server's session key is cleared, and the activity finishes
        // without reaching the applet screen.
        pin.findViewById(R.id.notice_left_button).performClick();
        waitUntil("4018 at the server", () -> server.subscriber(CTN).sessionKey == null);
        waitUntil("process end", () -> init.isFinishing());
        assertFalse(started(init, InitializeAppletActivity.class));
    }
}
