/*
 * Shows the service join web page inside a WebView, with a progress dialog inherited from
 * PActivity covering the load. The page URL carries a carrier code and the device phone number.
 * Page script reports back through the JsInterface exposed as "Android": the message
 * AppConfig.joinSuccessMessage sets AppConfig.registerState to 1 and opens LoadingActivity, and
 * any other message only shows a failure toast. Pages with SSL errors are cancelled, and back
 * presses are ignored.
 */
package com.dalleria.base.init;

import app.AppConfig;

import app.crash.DebugLog;
import app.crash.PhoneInfo;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalleria.base.LoadingActivity;
import com.dalleria.common.PActivity;

public class RegisterActivity2 extends PActivity {
    WebView webView;
    long startTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_webview);

        showProgress();
        // The progress dialog cannot be cancelled, so it stays until onPageFinished hides it.
        progressDialog.setCancelable(false);
        messageView.setText("서비스 가입 페이지 로딩중입니다 ... ");

        loadJoinPage();
    }

    public class JsInterface {
        /**
         * Page script calls this as Android.receiveMessageFromWebView(...); only an exact match
         * with AppConfig.joinSuccessMessage ends this screen, and any other text leaves the page
         * open with a toast.
         */
        @JavascriptInterface
        public void receiveMessageFromWebView(String arg){
            if(arg.equals(AppConfig.joinSuccessMessage)) {
                Intent intent = new Intent(RegisterActivity2.this, LoadingActivity.class);
                // registerState is set before LoadingActivity starts, so it already reads 1 when
                // that activity starts.
                AppConfig.registerState = 1;
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(RegisterActivity2.this, "서비스 가입에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadJoinPage() {
        ((LinearLayout) findViewById(R.id.centerhelpfirst)).setVisibility(View.GONE);
        webView = findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                DebugLog.logCert("SSL Error : " + error);
                handler.cancel();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Registers the bridge under the name "Android", which page script uses to call
        // receiveMessageFromWebView.
        webView.addJavascriptInterface(new JsInterface(), "Android");

        // Replaces the whole user-agent string with a fixed value instead of adding to the default
        // one.
        webView.getSettings().setUserAgentString("USIMCERT_ANDROID");

        // tel_type
        // 0:그 외
        // 1:LGU+
        // 2:SKT
        // 3:KT
        int tel_type = 0;

        PhoneInfo phoneInfo = new PhoneInfo(this.getApplicationContext());
        String carrier = phoneInfo.getCarrierName();

        // Case-sensitive match on the carrier name: "skt" gives 2, "kt" gives 3, "lgt" gives 1,
        // and anything else gives 0, matching the code table above.
        switch (carrier) {
            case "skt" :
                tel_type = 2;
                break;
            case "kt" :
                tel_type = 3;
                break;
            case "lgt" :
                tel_type = 1;
                break;
            default :
                tel_type = 0;
                break;
        }

        String ctn = phoneInfo.getPhoneNumber();

        // A null number becomes an empty ctn parameter; otherwise Uri.encode escapes it, so "+1 2"
        // is sent as "%2B1%202".
        String url = "https://join.service.example/m/app/join.php?tel_type=" + tel_type + "&ctn=" + (ctn == null ? "" : Uri.encode(ctn));
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {

    }
}
