/*
 * Shows the issuance web page from AppConfig.ISSUE_CERT_URL in a WebView and routes its
 * navigations. A non-http(s) URL containing "package" is parsed as an intent URI and either
 * launched or sent to the market page. A URL containing "usimsmartauth", the scheme of the link
 * IssueCertEnd parses, is opened with a view intent, and any other URL loads in the same WebView.
 * Page permission requests are granted only for the origin of ISSUE_CERT_URL, and back moves
 * through the web history before asking to leave.
 */
package com.dalleria.base.feature;

import app.AppConfig;
import app.cert.SslWebViewClient;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.secure.SecureSession;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;
import com.dalleria.base.R;

public class IssueCertInit extends Activity implements View.OnClickListener {
    WebView webView;
    SecureSession serverConnection;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certinit);
        serverConnection =  new SecureSession("203.0.113.10",  Integer.parseInt ("10500"));
        initWebView();

    }
    public  String extractPackageName(String url) {
        if (url == null) {
            return null;
        }
        int startIndex = url.indexOf("package=");
        if (startIndex == -1) {
            return null;
        }
        int endIndex = url.indexOf(";", startIndex);
        if (endIndex == -1) {
            return null;
        }
        return url.substring(startIndex + 8, endIndex);
    }
    public void initWebView(){
        RelativeLayout intentURLLayout = findViewById(R.id.mainLayout22);
        intentURLLayout.setVisibility(View.GONE);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //웹페이지에서 자바스크립트 사용 여부
        webSettings.setDomStorageEnabled(true); //로컬 스토리지 (localStorage) 사용여부
        webSettings.setSupportMultipleWindows(true); //멀티 윈도우 사용 여부
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        webSettings.setDomStorageEnabled(true);
        // Under this setting, a secure page cannot load any insecure subresource.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setUseWideViewPort(true);   // wide viewport 설정
        webSettings.setLoadWithOverviewMode(true); // overview mode 로드
        webSettings.setMediaPlaybackRequiresUserGesture(false);    // 미디어 자동 재생

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (isSameOrigin(request.getOrigin(), Uri.parse(AppConfig.ISSUE_CERT_URL))) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });

            }
        });


        webView.setWebViewClient(new SslWebViewClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri url = request.getUrl();
                String scheme = url.toString();
                // This matches URLs such as intent: links that contain "package" anywhere and are
                // not http or https.
                if (scheme.contains("package") && !URLUtil.isNetworkUrl(scheme)) {
                    try {
                        Intent intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);   // webIntent 파싱
                        // 웹에서 받은 인텐트가 임의의 컴포넌트를 직접 호출하지 못하도록 제한
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // A null result means no installed app can handle the intent. The market
                        // page then opens only if a package name can be extracted; otherwise
                        // nothing is launched.
                        ComponentName app = intent.resolveActivity(getPackageManager());    // 인텐트 처리 가능한 앱 있는지 체크
                        if (app != null) {
                            startActivity(intent);   // 해당 서비스 url 내 존재하는 경우 실행
                        } else { // 없는 경우 해당 url 에 대한 market 화면 오픈
                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                            String packageName = extractPackageName(scheme);
                            if (packageName != null) {
                                marketLaunch.setData(Uri.parse("market://details?id=" + packageName));
                                startActivity(marketLaunch);
                            }
                        }
                    } catch (URISyntaxException e) {
                        DebugLog.logCert("URIException :: "+e.getMessage());
                    } catch (ActivityNotFoundException e) {
                        DebugLog.logCert("ActivityNotFoundException :: "+e.getMessage());
                    }
                }
                else if(scheme.contains("usimsmartauth")) {
                    Uri uri = Uri.parse(url.toString ());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.logCert("ActivityNotFoundException :: "+e.getMessage());
                    }
                }  else {
                    webView.loadUrl(scheme);                    // 웹에서 처리하는 경우 그냥 현재 페이지에서 load
                }
                // Every URL is reported as handled, so the WebView never navigates by itself; web
                // URLs load only through the explicit loadUrl above.
                return true;
            }

        });


        webView.loadUrl(AppConfig.ISSUE_CERT_URL);
    }

    private static boolean isSameOrigin(Uri a, Uri b) {
        if (a == null || b == null || a.getScheme() == null || a.getHost() == null) {
            return false;
        }
        return a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && effectivePort(a) == effectivePort(b);
    }

    /**
     * An explicit port wins; otherwise https gives 443, http gives 80, and any other scheme gives
     * -1.
     */
    private static int effectivePort(Uri u) {
        int port = u.getPort();
        if (port != -1) {
            return port;
        }
        if ("https".equalsIgnoreCase(u.getScheme())) {
            return 443;
        }
        if ("http".equalsIgnoreCase(u.getScheme())) {
            return 80;
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Web history is used up first, and only then does back ask for confirmation, with the
        // right button running the default back action.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            final NoticeDialog dialog = new NoticeDialog(this, 2) ;
            dialog.setMessage("인증서 발급을 취소하시겠습니까?");
            dialog.setLeftListener(__ -> dialog.dismiss());
            //default 뒤로가기
            dialog.setRightListener(__-> super.onBackPressed());
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
