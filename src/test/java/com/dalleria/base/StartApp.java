/*
 * Drives one full start of the app under Robolectric as a console run. start() configures a local
 * AppServer and the telephony, card and QR setup from system properties. It then opens the
 * launcher activity and loops: drive() acts on each screen, and any newly shown dialog is
 * answered. open() builds each activity, and print() with collect() dumps its visible texts,
 * numbered by the shared step counter. The shown list keeps the loop from acting twice on the same
 * object. forResult and callers let a finishing child hand its result back to the activity that
 * started it.
 */
package com.dalleria.base;

import app.apdu.CardFixture;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import omapi.ShadowChannel;
import omapi.ShadowReader;
import omapi.ShadowSEService;
import omapi.ShadowSession;
import semserver.SemServer;
import qrrelay.QrRelay;

import com.dalleria.base.feature.CopyCertEnd;
import com.dalleria.base.init.LogAgreeDialog;
import com.dalleria.base.init.PermissionAgreeDialog;
import com.dalleria.base.init.RegisterActivity2;
import com.dalleria.common.UsimHttpClient;
import com.dalleria.mobiletoken.FCMDataReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start command (not a unit test): starts the app under Robolectric from its manifest's
 * Application and launcher, with the app-server stand-in running, and prints every screen it
 * reaches (activity or dialog, with its visible texts). It plays the user: it agrees, confirms
 * (right-hand button), grants what is asked and finishes the sign-up page as the page would.
 * Run: mvn -q test -Dtest=StartApp
 * Stand-in settings (system properties): start.ctn, start.operator (45006 LG U+, 45005 SKT,
 * 45008 KT), start.registered, start.notice, start.latest, start.minimum, start.service
 * (1003/1004), start.pcSession, start.refusal (004/021/010), start.certs (card already holding
 * the applet, a PIN and that many certificates), start.qr (QR import on the main screen),
 * start.push (sign request pushed while the main screen is up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSEService.class, ShadowReader.class, ShadowSession.class, ShadowChannel.class})
public class StartApp {
    // Started only when start.qr is set; start() calls stop() on it at the end of every run that
    // gets that far.
    private final QrRelay relay = new QrRelay();
    // Maps an activity opened through a for-result start to the request that opened it, so its
    // result can be delivered when it finishes; entries are added and removed together with
    // callers.
    private final Map<Activity, ShadowActivity.IntentForResult> forResult = new HashMap<>();
    // Holds mixed keys: handled activities and dialogs, granted permission requests, and the
    // marker strings "push" and "qr" for one-off events; only contains and add are used, so any
    // object type works.
    private final List<Object> shown = new ArrayList<>();
    // Counts opened activities; it numbers printed titles, dialogs reuse the current count, and it
    // caps the main loop at 30.
    private int step;

    @Test
    public void start() throws Exception {
        ExitGuard.install();
        String ctn = System.getProperty("start.ctn", "01012345678");
        AppServer server = new AppServer();
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so an
        // absent start.registered means an unregistered subscriber.
        server.subscriber(ctn).registered = Boolean.getBoolean("start.registered");
        String notice = System.getProperty("start.notice", "서버 점검 안내: 매일 04:00-04:10");
        // An explicitly empty start.notice turns the notice off, while an absent one uses the
        // default text.
        server.notice = notice.isEmpty() ? null : notice;
        // Absent start.latest or start.minimum leave these versions null.
        server.latestVersion = System.getProperty("start.latest");
        server.minimumVersion = System.getProperty("start.minimum");
        server.serviceType = System.getProperty("start.service", "1003");
        server.subscriber(ctn).refusal = System.getProperty("start.refusal");
        server.start();
        if (Boolean.getBoolean("start.pcSession")) {
            System.out.println("[stand-in] PC session opened, PC screen shows key " + server.openPcSession(ctn));
        }
        // Points UsimHttpClient at the local server's service path before any activity of the app
        // runs.
        System.setProperty(UsimHttpClient.SERVER_URL_PROPERTY, server.baseUrl() + AppServer.SERVICE_PATH);
        System.out.println("[stand-in] app server at " + server.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Defaults to 45006 when start.operator is absent; the same default is used below when
        // choosing which card apps to install.
        shadowOf(tm).setSimOperator(System.getProperty("start.operator", "45006"));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number(ctn);
        CardFixture.installKtManager(app);
        System.out.println("[stand-in] KT USIM manager app with its card");
        // Compares against the same default, so the TSM proxy is installed for 45006 even when
        // start.operator is unset.
        if (System.getProperty("start.operator", "45006").equals("45006")) {
            CardFixture.installTsmProxy(app);
            System.out.println("[stand-in] LG U+ TSM proxy app, the card through the Open Mobile API");
        }
        SemServer sem = null;
        // Here there is no default, so the SEIO agent and SemServer appear only when
        // start.operator is explicitly 45005; otherwise sem stays null and is not stopped at the
        // end.
        if ("45005".equals(System.getProperty("start.operator"))) {
            CardFixture.installSeioAgent(app);
            sem = CardFixture.startSemServer();
            System.out.println("[stand-in] SKT SEIO agent app; USP server at " + sem.uspUrl() + ", OTA server at " + sem.otaUrl());
        }
        // Integer.getInteger gives -1 when the property is unset or not a number; 0 still prepares
        // the card, with the applet and PIN but no certificates.
        int certs = Integer.getInteger("start.certs", -1);
        if (certs >= 0) {
            MainScreenTest.cardWithCerts(app, server.appletFinalVersion, certs);
            System.out.println("[stand-in] the card holds applet " + server.appletFinalVersion + ", PIN " + MainScreenTest.PIN + " and " + certs + " certificates");
        }
        if (Boolean.getBoolean("start.qr")) {
            relay.start();
            // Registers CaptureActivity under that package so an intent for it resolves in
            // Robolectric's package manager.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.dalleria.ktmobiletoken", CaptureActivity.class.getName()));
            String text = relay.open(MainScreenTest.CERT_PASSWORD);
            // The relay's text becomes a QR image file, and its path is handed to CaptureActivity
            // through a system property, so the scan reads that image.
            System.setProperty(CaptureActivity.IMAGE_PROPERTY, QrRelay.showQr(text).getPath());
            System.out.println("[stand-in] QR relay; the PC shows the QR code of \"" + text + "\" (password " + MainScreenTest.CERT_PASSWORD + "), the camera sees it");
        }
        System.out.println("[process] Application " + app.getClass().getName());
        // Sets up ProcessLifecycleOwner through its initializer provider before the first activity
        // is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = open(launch);
        long quietSince = System.currentTimeMillis();
        // Stops when no screen is left, after 6 s with no new activity, dialog or tap, or after 30
        // opened screens; since each pass sleeps 50 ms, a dialog left untouched gets its tap after
        // about 1 s, which restarts the 6 s window.
        while (current != null && System.currentTimeMillis() - quietSince < 6000 && step < 30) {
            try {
                // Runs pending main-looper tasks so posted UI work and callbacks finish before the
                // screen is examined.
                shadowOf(Looper.getMainLooper()).idle();
                Activity next = drive(current, server);
                if (next != current) {
                    current = next;
                    quietSince = System.currentTimeMillis();
                }
                // Only the most recently created dialog is checked: its first sighting is printed,
                // and if it stays showing for over 1 s without other progress, its right-hand
                // button is pressed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
                    shown.add(dialog);
                    print("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                    quietSince = System.currentTimeMillis();
                } else if (dialog != null && dialog.isShowing() && System.currentTimeMillis() - quietSince > 1000) {
                    View right = dialog.findViewById(R.id.notice_right_button);
                    // Falls back to token_dialog_button_1 when the dialog has no
                    // notice_right_button.
                    right = right != null ? right : dialog.findViewById(R.id.token_dialog_button_1);
                    System.out.println("    [user] taps \"" + ((TextView) right).getText() + "\"");
                    right.performClick();
                    quietSince = System.currentTimeMillis();
                }
            } catch (SecurityException e) {
                System.out.println("[process] " + e.getMessage());
            }
            Thread.sleep(50);
        }
        System.out.println("[end] " + (current == null ? "no screen" : current.getClass().getSimpleName()) + " after " + step + " screens");
        server.stop();
        if (sem != null) sem.stop();
        relay.stop();
        ExitGuard.uninstall();
    }

    /** One round of the user's part on the current screen; returns the screen now on top. */
    private Activity drive(Activity current, AppServer server) throws Exception {
        // Each branch handles one screen type; the isFinishing checks skip screens already
        // closing, and shown makes the main-screen, certificate and sign-up actions happen once
        // per activity.
        if (current instanceof LogAgreeDialog && !current.isFinishing()) {
            tap(current, R.id.finalAgreeOkButton);
        } else if (current instanceof PermissionAgreeDialog && !current.isFinishing()) {
            tap(current, R.id.confirm_btn);
        } else if (current instanceof MainActivity && !current.isFinishing() && !shown.contains(current) && (Boolean.getBoolean("start.qr") || Boolean.getBoolean("start.push"))) {
            shown.add(current);
            if (Boolean.getBoolean("start.push") && !shown.contains("push")) {
                shown.add("push");
                System.out.println("    [push] sign request from the PC, app in the foreground");
                // Delivers a RemoteMessage with an empty bundle straight to the receiver service's
                // onMessageReceived.
                Robolectric.buildService(FCMDataReceiver.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
            } else if (Boolean.getBoolean("start.qr") && !shown.contains("qr")) {
                shown.add("qr");
                // Asks MainScreenTest.row for the pager's last position, which is the add card,
                // and clicks its itemAction view.
                View add = MainScreenTest.row((MainActivity) current, ((ViewPager2) current.findViewById(R.id.pager)).getAdapter().getItemCount() - 1);
                System.out.println("    [user] taps the add card");
                add.findViewById(R.id.itemAction).performClick();
            }
        } else if (current instanceof CopyCertEnd && !shown.contains(current)) {
            shown.add(current);
            System.out.println("    [user] types the certificate password and the PIN (handed on as the keypad's done callback does)");
            // A Throwable returned while typing into index 0 is only printed; the PIN is still
            // typed into index 1 and completion is tapped.
            Throwable stop = MainScreenTest.typeOnKeypad((CopyCertEnd) current, 0, MainScreenTest.CERT_PASSWORD);
            if (stop != null) System.out.println("    [process] password check: " + stop);
            MainScreenTest.typeOnKeypad((CopyCertEnd) current, 1, MainScreenTest.PIN);
            tap(current, R.id.btn_complete);
        } else if (current instanceof RegisterActivity2 && !current.isFinishing() && !shown.contains(current)) {
            shown.add(current);
            // The WebView runs no script, so the page it loaded is fetched from the AppServer's
            // join path with the same query, and its bridge call is replayed on the activity's
            // JsInterface.
            String url = shadowOf((WebView) current.findViewById(R.id.webView)).getLastLoadedUrl();
            System.out.println("    [web] " + url + " (served by the stand-in's join page)");
            String page;
            // Keeps the URL from '?' on, e.g. "...?tel_type=1&ctn=01012345678" becomes baseUrl +
            // JOIN_PATH + "?tel_type=1&ctn=01012345678".
            try (InputStream in = new URL(server.baseUrl() + AppServer.JOIN_PATH + url.substring(url.indexOf('?'))).openStream()) {
                page = new String(in.readAllBytes(), "UTF-8");
            }
            // Captures the single-quoted argument of the first call found; a page without one
            // leaves the activity untouched.
            Matcher m = Pattern.compile("receiveMessageFromWebView\\('([^']*)'\\)").matcher(page);
            if (m.find()) {
                ((RegisterActivity2) current).new JsInterface().receiveMessageFromWebView(m.group(1));
            }
        }
        ShadowActivity shadow = shadowOf(current);
        // Each request object is answered once: the application-level grant is made, then the
        // activity's callback gets PERMISSION_GRANTED for every requested name, in order.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        if (asked != null && !shown.contains(asked)) {
            shown.add(asked);
            System.out.println("    [user] grants " + String.join(", ", asked.requestedPermissions));
            shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // A for-result start is also listed among the plain started activities, so that entry is
        // taken as well and is not opened again on the next round.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent next = started != null ? started.intent : shadow.getNextStartedActivity();
        if (started != null) {
            shadow.getNextStartedActivity();
        }
        if (next != null) {
            // The system permission dialog intent is ignored, since permission requests are
            // answered above.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                return current;
            }
            // An implicit intent, such as a market view, is only printed, and the current screen
            // stays on top.
            if (next.getComponent() == null) {
                System.out.println("    [system] opens " + next.getAction() + " " + next.getDataString());
                return current;
            }
            Activity opened = open(next);
            // Only for-result starts record a request and a caller.
            if (started != null) {
                forResult.put(opened, started);
                callers.put(opened, current);
            }
            return opened;
        }
        // A finishing activity opened for a result passes its result code and data to its caller,
        // which becomes current; a finishing activity started plainly stays current until the
        // loop's limits end it.
        if (current.isFinishing()) {
            Activity caller = callers.remove(current);
            ShadowActivity.IntentForResult request = forResult.remove(current);
            if (caller != null) {
                shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
                return caller;
            }
        }
        return current;
    }

    // Child activity to the activity that started it for a result; keys are always added together
    // with forResult.
    private final Map<Activity, Activity> callers = new HashMap<>();

    private Activity open(Intent intent) throws Exception {
        step++;
        // Needs an explicit component naming an Activity subclass; asSubclass throws
        // ClassCastException otherwise.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the view tree is ready
        // to print.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        StringBuilder extras = new StringBuilder();
        // Extras are added as key=value pairs; e.g. type=loading gives the title "screen
        // LogAgreeDialog type=loading".
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                extras.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        print("screen " + cls.getSimpleName() + extras,
                activity.getWindow().getDecorView());
        return activity;
    }

    private static void tap(Activity activity, int id) {
        View button = activity.findViewById(id);
        // The view must be a TextView, such as a Button, for the printed label.
        System.out.println("    [user] taps \"" + ((TextView) button).getText() + "\"");
        button.performClick();
    }

    private void print(String title, View root) {
        System.out.println("[" + step + "] " + title);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String t : texts) {
            // Multi-line texts keep the indent and bar on every line.
            System.out.println("    | " + t.replace("\n", "\n    | "));
        }
    }

    private static void collect(View v, List<String> texts) {
        // A hidden or gone view skips its whole subtree, so only visible texts are listed, depth
        // first in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
