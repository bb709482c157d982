/*
 * Drives the main screen under Robolectric against a simulated USIM card and checks its
 * certificate pager, the QR certificate import and the handling of a PC sign push. cardWithCerts
 * prepares the card and the app's stored state, and setUp fixes the operator, the stores and
 * AppConfig before each test. Tests reach MainActivity in one of three ways: through
 * InitializeAppletActivity (openMain), directly with the card injected into
 * InitializeAppletActivity.securityLibrary (mainWithTwo), or through a full lifecycle controller
 * so ProcessLifecycleOwner follows the activity (mainShownWithTwo). row and text read cells from
 * the pager's inner RecyclerView, and tearDown removes the exit guard and stops the QR relay.
 */
package com.dalleria.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.AppConfig;
import app.apdu.AppletLib;
import app.apdu.CardFixture;
import app.cert.KeyStoreHandler;
import app.crypto2.CertificateInfo;

import com.dalleria.base.feature.CopyCertEnd;
import com.dalleria.base.settings.SettingMain;
import com.dalleria.mobiletoken.FCMDataReceiver;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.client.android.CaptureActivity;
import com.dalleria.base.settings.SettingPagesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;

import qrrelay.QrRelay;
import storage.AuthTypeStore;
import usim.card.UsimCard;

/**
 * The main screen in USIM mode on a KT card holding certificates: its certificate cards (reached
 * from the applet check), the QR import and the PC sign request pushed while it is up or stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The fixture changes the card PIN to this value and also stores it for the app; tests type it
     * on the keypad as well.
     */
    public static final String PIN = "13572468";
    /**
     * Each fixture certificate's key is encrypted under this password, and the QR relay session is
     * opened with it.
     */
    public static final String CERT_PASSWORD = "keypass1!";
    Application app = RuntimeEnvironment.getApplication();
    QrRelay relay = new QrRelay();
    /**
     * Tests that read the card back after the screen has acted keep it here.
     */
    AppletLib card;

    /**
     * A registered KT subscriber's card already holding the current applet, a PIN and n
     * certificates; the app has its PIN stored and is past its first install.
     */
    public static AppletLib cardWithCerts(Application app, String appletVersion, int n) throws Exception {
        // The simulated card is reset before the applet is installed, so no certificates or PIN
        // change from an earlier test carry over.
        UsimCard.reset().installApplet(AppConfig.appAid, appletVersion);
        AppletLib card = CardFixture.ktLibrary(app);
        // The card starts with UsimCard.DEFAULT_PIN, and changing it to PIN keeps it equal to the
        // PIN saved for the app below.
        card.changePin(UsimCard.DEFAULT_PIN.getBytes(), PIN.getBytes());
        for (int i = 0; i < n; i++) {
            // Subject identifiers differ only in the appended index, so n = 2 gives ...1234560 and
            // ...1234561 as two distinct certificates.
            CardFixture cert = new CardFixture("800101123456" + i, CERT_PASSWORD);
            card.putCertAndKey(cert.cert.getEncoded(), cert.encryptedKey, CERT_PASSWORD.getBytes(), PIN.getBytes());
        }
        // An install_flag of "1" in the "pref" preferences marks the first install as already
        // done.
        app.getSharedPreferences("pref", 0).edit().putString("install_flag", "1").commit();
        // The PIN is stored in its KeyStoreHandler-encrypted form, the same form in which
        // AuthTypeStore holds it.
        new AuthTypeStore(app).savePin(new KeyStoreHandler(app).encryptString(app, PIN).getBytes());
        return card;
    }

    @Before
    public void setUp() throws Exception {
        ExitGuard.install();
        // The tests rely on this SIM operator code for the KT case.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("45008");
        SettingPagesTest.startStores();
        // This is the same version every test installs through cardWithCerts.
        AppConfig.appletFinalVersion = "1.3";
        AppConfig.certType = AppConfig.STATE_PENDING;
    }

    @After
    public void tearDown() throws Exception {
        ExitGuard.uninstall();
        // stop is called even in tests that never started the relay.
        relay.stop();
    }

    static MainActivity openMain() throws Exception {
        // The route goes through the applet check: AppletSetupTest.started(init) yields the intent
        // that InitializeAppletActivity launched, and MainActivity is opened with it.
        InitializeAppletActivity init = SettingPagesTest.open(InitializeAppletActivity.class, null);
        return SettingPagesTest.open(MainActivity.class, AppletSetupTest.started(init));
    }

    static View row(MainActivity main, int position) {
        // ViewPager2 keeps its pages in a RecyclerView as its first child, and the cast relies on
        // that; a position that is not laid out yields a null holder and throws here.
        RecyclerView rows = (RecyclerView) ((ViewPager2) main.findViewById(R.id.pager)).getChildAt(0);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCardsCertificatesThenTheAddCard() throws Exception {
        card = cardWithCerts(app, "1.3", 2);
        MainActivity main = openMain();

        // Two certificates plus the trailing add card make 3 pages.
        assertEquals(3, ((ViewPager2) main.findViewById(R.id.pager)).getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Expected texts are derived from each certificate read back by index, so the check
            // follows the card's own order.
            CertificateInfo cert = new CertificateInfo(card.getCert(card.getCertificateIndexes()[i]), "");
            View row = row(main, i);
            assertEquals(cert.getText(), text(row, R.id.tvCertIdText));
            assertTrue(text(row, R.id.tvCertExpDate).endsWith(cert.getSerial()));
        }
        // The settings button must lead to SettingMain.
        main.findViewById(R.id.Set_Btn).performClick();
        SettingPagesTest.next(main, SettingMain.class);
    }

    /** The main screen opened on a card holding two certificates, with the QR relay running. */
    MainActivity mainWithTwo() throws Exception {
        card = cardWithCerts(app, "1.3", 2);
        // Injecting the card lets MainActivity open directly, without passing through the applet
        // check.
        InitializeAppletActivity.securityLibrary = card;
        relay.start();
        return SettingPagesTest.open(MainActivity.class, new Intent());
    }

    /** The main screen on a card holding two certificates, the process watched as the platform starts it. */
    ActivityController<MainActivity> mainShownWithTwo() throws Exception {
        // Starting ProcessLifecycleOwner through its initializer provider lets the process
        // lifecycle follow this activity, which is what makes the push tests tell foreground from
        // background.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        InitializeAppletActivity.securityLibrary = cardWithCerts(app, "1.3", 2);
        // setup runs create, start and resume, so the activity counts as shown.
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    }

    /** The text of the dialog the scan result brought up. */
    static String scanned(MainActivity main, String text) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // The result is fed straight to onActivityResult with request code 1888, and a null text
        // sends null data.
        main.onActivityResult(1888, Activity.RESULT_OK, text == null ? null : new Intent().putExtra("SCAN_RESULT", text));
        // The wait ends only once a different dialog than the one latest before becomes latest, so
        // an older dialog cannot satisfy it.
        SettingPagesTest.waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != before);
        return SettingPagesTest.text(ShadowDialog.getLatestDialog());
    }

    /**
     * What the secure keypad's done callback hands on (its licence gate keeps it shut): keypad 0
     * the certificate password, keypad 1 the PIN. Returns the failure the screen's code met.
     */
    public static Throwable typeOnKeypad(CopyCertEnd copy, int keypad, String value) throws Exception {
        // The private transKeyUtil field and its handleCopyResult method are reached by
        // reflection, since the keypad itself never reports input here.
        Field util = CopyCertEnd.class.getDeclaredField("transKeyUtil");
        util.setAccessible(true);
        Method done = mTransKeyUtil.class.getDeclaredMethod("handleCopyResult", int.class, byte[].class);
        done.setAccessible(true);
        try {
            // Any exception from handleCopyResult arrives wrapped in InvocationTargetException,
            // and its cause is what gets returned.
            done.invoke(util.get(copy), keypad, value.getBytes());
            return null;
        } catch (InvocationTargetException e) {
            // the password check stops in FileEnvelope's static init (hidden string), after the password is kept
            return e.getCause();
        }
    }

    @Test
    public void qrImportStoresTheCertificateOnTheCard() throws Exception {
        MainActivity main = mainWithTwo();
        // CaptureActivity reads its image from this property, here a QR image for a relay session
        // opened with CERT_PASSWORD.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, QrRelay.showQr(relay.open(CERT_PASSWORD)).getPath());
        // Position 2 is the add card that follows the two certificates.
        row(main, 2).findViewById(R.id.itemAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.token_dialog_button_1).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's result code and intent are handed back to main, as if the scan had
        // finished.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The copy screen starts only after the scan result has been processed, hence the wait.
        SettingPagesTest.waitUntil("copy screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        CopyCertEnd copy = SettingPagesTest.open(CopyCertEnd.class, SettingPagesTest.next(main, CopyCertEnd.class));

        // The returned failures are ignored, because the password is kept before the check stops.
        typeOnKeypad(copy, 0, CERT_PASSWORD);
        typeOnKeypad(copy, 1, PIN);
        copy.findViewById(R.id.btn_complete).performClick();
        SettingPagesTest.confirm(SettingPagesTest.dialog());

        // The import must have added one certificate to the two already on the card.
        assertEquals(3, card.getCertCount());
        MainActivity after = SettingPagesTest.open(MainActivity.class, SettingPagesTest.next(copy, MainActivity.class));
        assertEquals(3, ((ViewPager2) after.findViewById(R.id.pager)).getAdapter().getItemCount());
    }

    @Test
    public void scanAndRelayErrorsShowTheirTexts() throws Exception {
        MainActivity main = mainWithTwo();
        // Each input brings up its own dialog: an unsupported QR version, text that is not a
        // certificate code, a version-1 code whose failure text is checked literally, and a
        // cancelled scan with no data.
        assertTrue(scanned(main, "CERTQR2:000000000001").contains(main.getString(R.string.error_qr_version_unsupport)));
        assertTrue(scanned(main, "not a certificate code").contains(main.getString(R.string.error_qr_input)));
        assertTrue(scanned(main, "CERTQR1:000000000001").contains("QR 코드 인식에 실패하였습니다"));
        assertTrue(scanned(main, null).contains(main.getString(R.string.info_abnormal)));
        // The last case leaves the screen finishing.
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushInTheForegroundAsksToSign() throws Exception {
        ActivityController<MainActivity> shown = mainShownWithTwo();
        MainActivity main = shown.get();
        FCMDataReceiver receiver = Robolectric.buildService(FCMDataReceiver.class).create().get();
        // An empty message is enough for the receiver to raise the sign request while the screen
        // is in the foreground.
        receiver.onMessageReceived(new RemoteMessage(new Bundle()));
        Dialog asked = SettingPagesTest.dialog();
        assertTrue(SettingPagesTest.text(asked).contains("PC에서 전자서명 요청"));
        // The left button declines, and the dialog must close.
        asked.findViewById(R.id.notice_left_button).performClick();
        assertFalse(asked.isShowing());

        // A second push is confirmed this time, which must start LoadingActivity.
        receiver.onMessageReceived(new RemoteMessage(new Bundle()));
        SettingPagesTest.confirm(SettingPagesTest.dialog());
        SettingPagesTest.next(main, LoadingActivity.class);
        // LoadingActivity covers the main screen
        shown.pause().stop();
    }

    @Test
    public void pushInTheBackgroundPostsANotificationToLoading() throws Exception {
        // Pausing and stopping the only activity puts the process in the background.
        mainShownWithTwo().pause().stop();
        // ProcessLifecycleOwner reports the stop after its delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The push arrives while the process counts as stopped.
        Robolectric.buildService(FCMDataReceiver.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));

        // The notification is expected under id 0.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("USIMCERT_LGU_DETECTED_NOTIFICATION", posted.getChannelId());
        // Tapping the notification must open LoadingActivity.
        assertEquals(LoadingActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
