/*
 * Shows the open-source license page in a WebView loaded from a bundled asset chosen by
 * AppConfig.telType. init_Resource wires the back views, turns on JavaScript, makes the background
 * transparent and installs a client that hands links to an external ACTION_VIEW activity. Back,
 * from the key or from the title-bar views, starts a new SettingEtc and finishes this screen. The
 * page is loaded in init_Resource and again in every onResume, so the first start loads it twice.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.crash.DebugLog;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.base.R;
import com.dalleria.common.PActivity;

/**
 * 기타 - 라이선스 보여주는 부분
 */

public class SettingLicense  extends PActivity implements View.OnClickListener {

    /**
     * Set in init_Resource; onResume depends on it, and onCreate always runs before the first
     * onResume.
     */
    private WebView	licenseView;

    /**
     * regularFont goes to every TextView through applyTypeface; boldFont is applied only to the
     * title.
     */
    private Typeface regularFont = null;
    private Typeface boldFont = null;

    private void init_Resource() {
        DebugLog.logCert("Menu_Setting_License Init_Resource :: " + AppConfig.telType);

        TextView menuTitle = (TextView) findViewById(R.id.a_title_menu_text);

        Button menuBack = (Button) findViewById(R.id.a_left_button);
        menuBack.setOnClickListener(this);
        // menuOk and the logo get the listener, but onClick has no case for their ids, so taps on
        // them reach default.
        Button menuOk = (Button)findViewById(R.id.a_right_button);
        menuOk.setOnClickListener(this);

        LinearLayout logo = (LinearLayout)findViewById(R.id.img_back);
        logo.setOnClickListener(this);

        LinearLayout btn_back = (LinearLayout)findViewById(R.id.img_back_line);
        btn_back.setOnClickListener(this);


        licenseView =(WebView) findViewById(R.id.CPRTWebView);
        licenseView.getSettings().setJavaScriptEnabled(true); //자바스크립트 지원

        // Color 0 is fully transparent, so the layout behind the WebView shows through the page.
        licenseView.setBackgroundColor(0);

        // 링크는 외부 앱으로 연다
        licenseView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the link itself; the URI is passed to
            // whichever app handles ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        menuTitle.setText("오픈소스 라이선스");

        loadFonts();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        // The tree walk had just made the title regular, so bold is set on it afterwards.
        menuTitle.setTypeface(boldFont);

        // telType 3 selects the other license asset; any other value loads the default page.
        if( AppConfig.telType == 3 )
            licenseView.loadUrl("file:///android_asset/License_(UFIN_USIM_Extension)_20210305.html");
        else
            licenseView.loadUrl("file:///android_asset/SmartCertOpenSourceLicense.html");

    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    void applyTypeface(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(regularFont);
            } else if (childView instanceof ViewGroup) {
                applyTypeface((ViewGroup) childView);
            }
        }
    }


    /**
     * Replaces the default back behavior with a new SettingEtc, because SettingEtc finished itself
     * before opening this screen.
     */
    @Override
    public void onBackPressed() {
        DebugLog.logCert("Menu_Setting_License onBackPressed");
        // BACK키 눌렀을 때의 동작
        startActivity(new Intent(SettingLicense.this, SettingEtc.class));
        finish();
    } // End of onBackPressed();

    @Override
    public void onClick(View v) {
        if ( v == null ) {
            return ;
        }

        switch( v.getId()) {
            case R.id.a_left_button:
            case R.id.img_back_line:
                startActivity(new Intent(SettingLicense.this, SettingEtc.class));
                finish();
                break;

            default:
                break;
        }
    } // End of onClick

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logCert("Menu_Setting_License onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting_license);

        init_Resource();
    }

    @Override
    protected void onDestroy() {
        DebugLog.logCert("Menu_Setting_License onDestroy");
        super.onDestroy();
    }


    /**
     * Reloads the asset chosen by telType each time the screen comes back, for example after a
     * link opened in another app.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if( AppConfig.telType == 3 )
            licenseView.loadUrl("file:///android_asset/License_(UFIN_USIM_Extension)_20210305.html");
        else
            licenseView.loadUrl("file:///android_asset/SmartCertOpenSourceLicense.html");


    } // End of activity onResume();



} // End of main
