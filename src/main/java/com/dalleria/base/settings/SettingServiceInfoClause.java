/*
 * Shows one web document inside a WebView, with the page chosen by the "type" Intent extra.
 * onCreate maps that string to pageType. initViews configures the WebView, the fonts and a first
 * title. onResume sets the final title and loads the URL for that pageType, and it reloads the
 * page each time the screen resumes. The same pageType decides where Back and the back controls
 * lead: the previous screen for the notice page, the registration screen for the join pages, or
 * the service info screen otherwise.
 */
package com.dalleria.base.settings;

import app.cert.SslWebViewClient;

import app.crash.DebugLog;

import app.AppConfig;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.base.init.RegisterActivity2;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;

import java.util.UnknownFormatConversionException;

public class SettingServiceInfoClause extends PActivity implements View.OnClickListener {
    private Typeface regularFont = null;
    private Typeface boldFont = null;

    private WebView webView;
    /**
     * Set once in onCreate from the "type" extra to 1–7, 9 or 10. Unknown strings become 1, and a
     * missing type leaves it at 0. The back handlers treat 4 and above, except 10, as the join
     * group.
     */
    int pageType = 0;

    /**
     * Kept as a field because onResume sets the title again after initViews.
     */
    private TextView titleView3;

    /**
     * 화면상의 뷰 및 이벤트 설정
     */
    private void initViews() {
        titleView3 = (TextView) findViewById(R.id.title);


        Button btn2 = (Button) findViewById(R.id.btnBack2);
        Button btn3 = (Button) findViewById(R.id.btnBack3);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        LinearLayout btnLayout1 = (LinearLayout) findViewById(R.id.btnArea1);
        LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.btnArea2);
        btnLayout1.setOnClickListener(this);
        btnLayout2.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SslWebViewClient());

        WebSettings settings = webView.getSettings();

        // JavaScript, DOM storage and automatically opened windows are enabled for the remote
        // pages. Wide viewport with overview mode scales a page to the screen width. Compatibility
        // mixed-content mode lets an https page load some http content.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //이벤트 등록
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // The catch stops an UnknownFormatConversionException from the log call from
                // escaping this callback; the URL has already been loaded by then.
                try {
                    DebugLog.logDebug("Menu_Setting_ServiceInfo_Clause shouldOverrideUrlLoading :: " + url);
                } catch (UnknownFormatConversionException e) {
                    DebugLog.logDebug("Menu_Setting_ServiceInfo_Clause shouldOverrideUrlLoading UnknownFormatConversionException :: " + e.getMessage());
                }

                return true;
            }
        });

        // This title is provisional: onResume sets it again together with the page load, so a
        // title change has to be made in both chains.
        if(pageType == 1){
            titleView3.setText("서비스 이용약관");
        }
        else if(pageType == 2){
            titleView3.setText("개인정보 수집 및 이용동의");
        }
        else if(pageType == 3){
            titleView3.setText("공지사항");
        }
        else if(pageType == 4){
            titleView3.setText("서비스 이용약관");
        }
        else if(pageType == 5){
            titleView3.setText("개인정보 수집 및 이용동의");
        }
        else if(pageType == 6){
            titleView3.setText("KT 개인정보 제3자 제공동의");
        }
        else if(pageType == 7){
            titleView3.setText("광고성 정보 수신 동의");
        }
        else if(pageType == 9){
            titleView3.setText("개인정보 제3자 제공동의");
        }
        else if(pageType == 10){
            titleView3.setText("개인정보 처리 방침");
        }
        else {
            titleView3.setText("서비스 이용약관");
        }
        // Same order as the other screens: fonts load, the regular pass covers the tree, then the
        // bold title is set.
        loadFonts();
        //폰트지정
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        titleView3.setTypeface(boldFont);
    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    void applyTypeface(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(regularFont);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.logDebug("Menu_Setting_ServiceInfo_Clause onBackPressed");

        // pageType 3 is opened from the settings menu, so plain back returns there. Types 4–9
        // start the registration screen as a new activity. Types 1, 2, 10 and 0 start the service
        // info screen again, because that screen finished itself before opening this one.
        if(pageType == 3){
            super.onBackPressed();
        }
        else if(pageType>=4 && pageType!=10) {
            Intent introIntent = new Intent(SettingServiceInfoClause.this, RegisterActivity2.class);
            SettingServiceInfoClause.this.startActivity(introIntent);
            SettingServiceInfoClause.this.finish();
        }
        else {
            Intent introIntent = new Intent(SettingServiceInfoClause.this, SettingServiceInfo.class);
            SettingServiceInfoClause.this.startActivity(introIntent);
            SettingServiceInfoClause.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // These reach the same destinations as onBackPressed. Type 3 defers to onBackPressed. Type
        // 10 is tested before the >=4 branch, so it goes to service info rather than registration.
        switch (v.getId()) {
            case R.id.btnBack2:
            case R.id.btnArea1:

                if(pageType == 3){
                    onBackPressed();
                }
                else if(pageType==10) {
                    Intent introIntent = new Intent(SettingServiceInfoClause.this, SettingServiceInfo.class);
                    SettingServiceInfoClause.this.startActivity(introIntent);
                    SettingServiceInfoClause.this.finish();
                }
                else if(pageType>=4) {
                    Intent introIntent = new Intent(SettingServiceInfoClause.this, RegisterActivity2.class);
                    SettingServiceInfoClause.this.startActivity(introIntent);
                    SettingServiceInfoClause.this.finish();
                }
                else {
                    Intent introIntent = new Intent(SettingServiceInfoClause.this, SettingServiceInfo.class);
                    SettingServiceInfoClause.this.startActivity(introIntent);
                    SettingServiceInfoClause.this.finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logDebug("Menu_Setting_ServiceInfo_Clause onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info_clause_layout);

        // If "type" is absent, event is null and pageType stays 0. That leads to the default title
        // and, in onResume, the notice page.
        Bundle bundle = getIntent().getExtras();
        String event = bundle.getString("type");

        if(event != null) {
            // Example: "personal_join" maps to 5, which onResume loads as the privacy page and
            // whose back routes to registration. No case maps to 8.
            switch (event) {
                case "clause":
                    pageType = 1;
                    break;
                case "personal":
                    pageType = 2;
                    break;
                case "notice":
                    pageType = 3;
                    break;
                case "clause_join":
                    pageType = 4;
                    break;
                case "personal_join":
                    pageType = 5;
                    break;
                case "kt_personal_join":
                    pageType = 6;
                    break;
                case "marketing_join":
                    pageType = 7;
                    break;
                case "raon_personal_join":
                    pageType = 9;
                    break;
                case "privacy_policy":
                    pageType = 10;
                    break;
                default:
                    pageType = 1;
                    break;
            }
        }
        // Runs after pageType is set, because initViews picks its title from it.
        initViews();

    }  //onCreate

    @Override
    protected void onResume() {
        // The page loads here rather than in onCreate, and onResume runs after onCreate and again
        // on every return. Coming back to this screen therefore reloads the document from its
        // start.
        super.onResume();

        if(pageType == 1){
            titleView3.setText("서비스 이용약관");
            // AppConfig.telType is passed as the tel_type query value, so the server receives the
            // configured type with each request.
            webView.loadUrl("https://www.service.example/m/agree/rules.php?tel_type=" + AppConfig.telType);
        }
        else if(pageType == 2){
            titleView3.setText("개인정보 수집 및 이용동의");
            webView.loadUrl("https://www.service.example/m/agree/privacy.php?tel_type=" + AppConfig.telType);
        }
        else if(pageType == 3){
            titleView3.setText("공지사항");
            webView.loadUrl("https://www.service.example/bbs/bbs/board.php?bo_table=notice");
        }
        else if(pageType == 4){
            titleView3.setText("서비스 이용약관");
            webView.loadUrl("https://www.service.example/m/agree/rules.php?tel_type=" + AppConfig.telType);
        }
        else if(pageType == 5){
            titleView3.setText("개인정보 수집 및 이용동의");
            webView.loadUrl("https://www.service.example/m/agree/privacy.php?tel_type=" + AppConfig.telType);
        }
        else if(pageType == 6){
            // 통신사 별로 변경
           if(AppConfig.telType == 3) {
                titleView3.setText("KT 개인정보 제3자 제공동의");
                webView.loadUrl("https://service.example/m/agree/kt_privacy.php");
           }
           else if(AppConfig.telType == 1){
                titleView3.setText("LGU+ 개인정보 제3자 제공동의");
                webView.loadUrl("https://service.example/m/agree/lg_privacy.php");
            }
            else {
                titleView3.setText("KT 개인정보 제3자 제공동의");
                webView.loadUrl("https://service.example/m/agree/kt_privacy.php");
            }
        }
        else if(pageType == 7){
            titleView3.setText("광고성 정보 수신 동의");
            webView.loadUrl("https://service.example/m/agree/markt_rules.php");
        }
        else if(pageType == 9){
            titleView3.setText("개인정보 제3자 제공동의");
            webView.loadUrl("https://service.example/m/agree/3party_privacy.php?tel_type=" + AppConfig.telType);
        }
        // 개인정보 처리 방침
        else if(pageType == 10){
            titleView3.setText("개인정보 처리 방침");
            webView.loadUrl("https://privacy.company.example/ko/web/privacy.html");
        }
        else {
            titleView3.setText("공지사항");
            webView.loadUrl("https://www.service.example/bbs/bbs/board.php?bo_table=notice");
        }

    }
}
