/*
 * Holds the helpers the feature and settings tests import statically, plus a few tests of its own.
 * startStores clears AppConfig's shared stores and runs LoadingActivity's create. open builds and
 * sets up an activity, and next takes the next started intent and checks its class. dialog and
 * confirm idle the main looper around dialogs, and waitUntil polls while advancing the looper. The
 * tests check that each settings menu starts its screen with the right type extra, and that the
 * terms and licence pages load the carrier's address.
 */
package com.dalleria.base.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import app.AppConfig;

import com.dalleria.base.LoadingActivity;
import com.dalleria.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Settings menu and its static pages (terms, licence), opened as SettingMain, SettingServiceInfo
 * and SettingEtc open them. Also holds the few steps the feature/settings tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    /** The stores LoadingActivity makes at start, made afresh for this test's application. */
    public static void startStores() {
        // The static AppConfig fields outlive a single test in the JVM, so they are cleared before
        // LoadingActivity builds them for this application.
        AppConfig.logAgreeDb = null;
        AppConfig.certTypeStore = null;
        AppConfig.authTypeStore = null;
        AppConfig.keyStoreHandler = null;
        AppConfig.keyManager = null;
        AppConfig.keyStore = null;
        AppConfig.keyList = null;
        AppConfig.cachedCerts = null;
        AppConfig.authType = 0;
        // Only onCreate runs; LoadingActivity is never started or resumed here.
        Robolectric.buildActivity(LoadingActivity.class).create();
        // Whatever LoadingActivity started is discarded, so a test's first next() sees only
        // intents started by its own screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the activity started; it must be of the given class. */
    public static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so successive calls take started
        // screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Dialog dialog() {
        // Idling first lets dialogs posted to the main looper appear before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no dialog was ever shown or the latest one has already been dismissed.
        assertTrue("no dialog showing", d != null && d.isShowing());
        return d;
    }

    public static String text(Dialog d) {
        // Joins the message and body views of the app's notice layout with a newline; a dialog
        // without these ids cannot be read this way.
        return ((TextView) d.findViewById(R.id.message_view)).getText() + "\n" + ((TextView) d.findViewById(R.id.notice_body)).getText();
    }

    public static void confirm(Dialog d) {
        // The right button is the confirming one; idling afterwards runs the work its handler
        // posts.
        d.findViewById(R.id.notice_right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is 20 s. Each round advances the main looper by 20 ms of virtual time and
        // sleeps 20 ms of real time so other threads progress, giving at most about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        startStores();
    }

    @Test
    public void eachMenuOpensItsScreen() {
        SettingMain main = open(SettingMain.class, new Intent());
        int[] menus = {R.id.ivMenu1, R.id.ivMenu2, R.id.ivMenu3, R.id.ivMenu4, R.id.ivMenu5, R.id.ivMenu6};
        Class<?>[] screens = {SettingServiceInfo.class, SettingServiceInfoClause.class, SettingKeyWallet.class,
                SettingLog.class, SettingAuth.class, SettingEtc.class};
        // Only the clause and key wallet menus pass a type extra; the others pass none, read as
        // null.
        String[] types = {null, "notice", "keywallet", null, null, null};
        for (int i = 0; i < menus.length; i++) {
            main.findViewById(menus[i]).performClick();
            assertEquals(types[i], next(main, screens[i]).getStringExtra("type"));
        }
    }

    @Test
    public void clauseLoadsTheTermsOfTheCarrier() {
        // telType 3 is expected to appear in the terms URL as tel_type=3.
        AppConfig.telType = 3;
        SettingServiceInfo info = open(SettingServiceInfo.class, new Intent());
        info.findViewById(R.id.btnClause).performClick();
        SettingServiceInfoClause clause = open(SettingServiceInfoClause.class, next(info, SettingServiceInfoClause.class));

        WebView web = clause.findViewById(R.id.webView);
        assertEquals("https://www.service.example/m/agree/rules.php?tel_type=3", shadowOf(web).getLastLoadedUrl());
    }

    // both the copyright and the open-source image open the licence page
    @Test
    public void licencePageLoadsTheAssetOfTheCarrier() {
        AppConfig.telType = 3;
        SettingEtc etc = open(SettingEtc.class, new Intent());
        // Both images start SettingLicense; the first intent is only checked by class, and the
        // second is opened.
        etc.findViewById(R.id.etc_imgbox6).performClick();
        next(etc, SettingLicense.class);
        etc.findViewById(R.id.etc_imgbox5).performClick();
        SettingLicense licence = open(SettingLicense.class, next(etc, SettingLicense.class));

        WebView web = licence.findViewById(R.id.CPRTWebView);
        assertEquals("file:///android_asset/License_(UFIN_USIM_Extension)_20210305.html", shadowOf(web).getLastLoadedUrl());
    }
}
