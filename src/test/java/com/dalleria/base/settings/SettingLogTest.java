/*
 * Covers log consent and log upload. The consent test drives SettingLog through LogAgreeDialog and
 * a withdrawal dialog, checking the stored value, the cached flag and the label after each. The
 * two mail tests write log files into the app's files directory and start a GreenMail SMTPS
 * server. The JVM's default SSL context trusts that server, and system properties point MailSender
 * at it. The send is then run either from LoadingActivity's report dialog or from SettingLog's
 * upload button. ExitGuard is installed so the app's exit after sending shows in
 * ExitGuard.lastExit. Each mail test restores the default SSL context, removes the guard and stops
 * the server in finally.
 */
package com.dalleria.base.settings;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static com.dalleria.base.settings.SettingPagesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import app.AppConfig;
import app.crash.MailSender;

import com.dalleria.base.ExitGuard;
import com.dalleria.base.LoadingActivity;
import com.dalleria.base.R;
import com.dalleria.base.init.LogAgreeDialog;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Log consent on SettingLog: agreeing through LogAgreeDialog stores 1, withdrawing stores 0.
 * Sending the logs (from SettingLog, and from the crash report dialog at the next start): each log file is mailed to a GreenMail SMTPS server on loopback, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingLogTest {

    @Test
    public void consentToggleStoresOneThenZero() {
        SettingPagesTest.startStores();
        // Starting from not agreed makes the first click on the box take the agree route.
        AppConfig.logAgreed = false;
        // The controller is kept, not only the activity, so the screen can be paused and resumed
        // later.
        org.robolectric.android.controller.ActivityController<SettingLog> screen =
                Robolectric.buildActivity(SettingLog.class, new Intent()).setup();
        SettingLog log = screen.get();
        TextView label = log.findViewById(R.id.txt_log_agree);

        log.findViewById(R.id.log_imgbox).performClick();
        // LogAgreeDialog is its own activity started by SettingLog, and its final OK button stores
        // the agreement.
        open(LogAgreeDialog.class, next(log, LogAgreeDialog.class)).findViewById(R.id.finalAgreeOkButton).performClick();
        assertEquals(1, AppConfig.logAgreeDb.getAgree());
        // Agreement was given on another screen, so the test cycles pause and resume before
        // reading the label.
        screen.pause().resume();
        assertEquals("동의", label.getText().toString());

        // A second click on the now agreed box asks to withdraw; confirming stores 0 and updates
        // the label without a resume.
        log.findViewById(R.id.log_imgbox).performClick();
        confirm(dialog());
        assertEquals(0, AppConfig.logAgreeDb.getAgree());
        assertFalse(AppConfig.logAgreed);
        assertEquals("비동의", label.getText().toString());
    }

    /** A GreenMail SMTPS server on loopback that the app's mail settings and SSL socket factory reach. */
    static GreenMail startMailServer() throws Exception {
        // Port 0 together with dynamicPort lets the server take a free port, which is read back
        // for MailSender below.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS).dynamicPort());
        mail.start();
        mail.setUser("crashreport@mail.example", ""); // the app's account there, empty password
        // the app's SSL socket factory trusts the server's own certificate
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        // The trust managers are built from the key store behind GreenMail's SSL server socket
        // factory, so the certificate the server presents passes PKIX validation.
        trust.init(((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(null, trust.getTrustManagers(), null);
        // This replaces the JVM-wide default, so each caller saves the previous context beforehand
        // and restores it in finally.
        SSLContext.setDefault(ssl);
        // MailSender takes the host and port from these system properties, which point it at the
        // loopback server.
        System.setProperty(MailSender.HOST_PROPERTY, "127.0.0.1");
        System.setProperty(MailSender.PORT_PROPERTY, String.valueOf(mail.getSmtps().getPort()));
        // The guard is installed here so that both mail tests can observe the exit.
        ExitGuard.install();
        return mail;
    }

    /** The crash handler's exception log: the next start offers it in the report dialog, and send mails it. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void crashLogIsOfferedAtStartAndSent() throws Exception {
        SettingPagesTest.startStores();
        Application app = RuntimeEnvironment.getApplication();
        // 1 stores consent, so the crash report is allowed to be sent.
        AppConfig.logAgreeDb.insertAgree(1);
        File exception = new File(app.getFilesDir(), "IntegrateUsim_Exception.txt");
        // Only the exception log exists, so exactly one message is expected.
        Files.writeString(exception.toPath(), "java.lang.NullPointerException");
        SSLContext before = SSLContext.getDefault();
        GreenMail mail = startMailServer();
        try {
            open(LoadingActivity.class, new Intent());
            // The report is a platform AlertDialog with its own buttons, so it is read through
            // ShadowAlertDialog instead of the notice-layout helpers.
            AlertDialog report = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.app_exit), shadowOf(report).getTitle().toString());
            report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Sending is not done by the time the click returns, so the test polls until the file
            // is deleted and an exit is recorded.
            waitUntil("log sent, deleted, exit", () -> !exception.exists() && ExitGuard.lastExit != null);
            assertEquals(1, mail.getReceivedMessages().length);
        } finally {
            ExitGuard.uninstall();
            SSLContext.setDefault(before);
            mail.stop();
        }
    }

    /** Conscrypt off: GreenMail's SSL server sets cipher suites Conscrypt does not have. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void confirmedSendMailsEachLogThenDeletesIt() throws Exception {
        SettingPagesTest.startStores();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        AppConfig.logAgreeDb.insertAgree(1);
        // Both the stored consent and the cached flag are set, so SettingLog treats logging as
        // agreed.
        AppConfig.logAgreed = true;
        File exception = new File(app.getFilesDir(), "IntegrateUsim_Exception.txt");
        File debug = new File(app.getFilesDir(), "IntegrateUsim_Debug.txt");
        Files.writeString(exception.toPath(), "java.lang.IllegalStateException");
        Files.writeString(debug.toPath(), "[InitAct] 9001");

        SSLContext before = SSLContext.getDefault();
        GreenMail mail = startMailServer();
        try {
            SettingLog log = open(SettingLog.class, new Intent());
            log.findViewById(R.id.upload_log).performClick();
            // The upload needs two dialogs in a row to be confirmed.
            confirm(dialog());
            confirm(dialog());
            // The debug log is the second file mailed, so its deletion together with the recorded
            // exit marks the end of the send.
            waitUntil("logs sent, deleted, exit", () -> !debug.exists() && ExitGuard.lastExit != null);

            MimeMessage[] sent = mail.getReceivedMessages();
            assertEquals(2, sent.length);
            // Messages are expected in this order: the exception log first, then the debug log.
            String[] names = {exception.getName(), debug.getName()};
            for (int i = 0; i < 2; i++) {
                assertEquals("통합인증앱 로그파일", sent[i].getSubject());
                // Body part 1 is the attachment, and its file name must be the log file's name.
                assertEquals(names[i], ((MimeMultipart) sent[i].getContent()).getBodyPart(1).getFileName());
            }
            assertFalse(exception.exists() || debug.exists());

            SettingLog again = open(SettingLog.class, new Intent());
            again.findViewById(R.id.upload_log).performClick();
            // With both files gone the button shows only the no-files message, and the message
            // count stays at 2.
            assertTrue(text(dialog()).contains("전송할 로그파일이 존재하지 않습니다"));
            assertEquals(2, mail.getReceivedMessages().length);
        } finally {
            ExitGuard.uninstall();
            SSLContext.setDefault(before);
            mail.stop();
        }
    }
}
