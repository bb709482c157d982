/*
 * Walks issuance end to end in one test. A local AppServer serves the issuance page, and
 * MainActivity's add card and token dialog open IssueCertInit, whose WebView must have loaded that
 * page's URL. The test fetches the same page over HTTP, extracts its usimsmartauth link and hands
 * it to the WebView client as a tap. The resulting intent must resolve to IssueCertEnd, which
 * shows a licence error and finishes once that dialog is confirmed. The server is stopped in
 * finally, so a failed assertion still frees its port.
 */
package com.dalleria.base.feature;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;

import app.AppConfig;
import appserver.AppServer;

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.base.settings.SettingPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issuance from the main screen's add card: the issuance page of the app-server stand-in hands
 * the app its usimsmartauth://issuecert link, which opens IssueCertEnd; the licence server
 * stand-in refuses the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueCertEndTest {

    @Test
    public void issueCardPageLinkOpensIssuanceThenLicenceIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingPagesTest.startStores();
        AppConfig.certType = 1;
        AppServer server = new AppServer();
        server.start();
        // AppConfig read its setting "issue.cert.url" when an earlier test of this JVM loaded it
        AppConfig.ISSUE_CERT_URL = server.baseUrl() + AppServer.ISSUE_PATH;
        try {
            MainActivity main = open(MainActivity.class, new Intent());
            // The pager's first child is the RecyclerView of cards, and the first card holds the
            // action button.
            RecyclerView cards = (RecyclerView) ((android.view.ViewGroup) main.findViewById(R.id.pager)).getChildAt(0);
            cards.getChildAt(0).findViewById(R.id.itemAction).performClick();
            // The token dialog's third button is the one that starts issuance.
            dialog().findViewById(R.id.token_dialog_button_3).performClick();
            // IssueCertInit is opened with the intent MainActivity started, so it gets the same
            // extras as in the app.
            IssueCertInit init = open(IssueCertInit.class, next(main, IssueCertInit.class));

            WebView web = init.findViewById(R.id.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(AppConfig.ISSUE_CERT_URL, url);
            String page;
            // The page is fetched over a real connection because Robolectric's WebView only
            // records the URL it was asked to load.
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), "UTF-8");
            }
            Matcher link = Pattern.compile("href=\"(usimsmartauth://issuecert\\?[^\"]+)\"").matcher(page);
            assertTrue(page, link.find());
            // the user taps the page's link
            WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(link.group(1)));
            // The boolean result is ignored; the test checks only the intent the client starts.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap);

            Intent view = shadowOf(init).getNextStartedActivity();
            // Resolving through the package manager checks that the manifest routes this intent to
            // IssueCertEnd.
            assertEquals(IssueCertEnd.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            IssueCertEnd issue = open(IssueCertEnd.class, view);
            String message = text(dialog());
            assertTrue(message, message.contains("등록되지 않은 라이센스입니다."));
            confirm(dialog());
            // Confirming the licence error must end the screen.
            assertTrue(issue.isFinishing());
        } finally {
            server.stop();
        }
    }
}
