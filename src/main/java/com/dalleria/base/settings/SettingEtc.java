/*
 * Shows the settings "etc" screen: a title, the app version label and two image buttons that both
 * lead to the license screen. onCreate inflates the layout and calls init_Resource, which wires
 * the clickable views to onClick, fills the version text, then loads the bold font and walks the
 * content tree so every TextView uses it. onClick either goes back or starts SettingLicense and
 * finishes this activity, so the license screen comes back here by starting a new SettingEtc.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.crash.DebugLog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.base.R;
import com.dalleria.common.PActivity;

/**
 * 앱 설정의 기타 - 버전 정보와 라이선스 메뉴를 보여주는 부분
 */

public class SettingEtc  extends PActivity implements View.OnClickListener {

    /**
     * Set by loadFonts; loadFonts must run before applyTypeface so the walk has this face to
     * apply.
     */
    private Typeface boldFont = null;

    /**
     * Reads views of a_setting_etc, so it must run after setContentView; an id missing from that
     * layout makes findViewById return null and the following listener call throw.
     */
    private void init_Resource() {
        TextView menuTitle = (TextView) findViewById(R.id.a_title_menu_text);

        Button menuBack = (Button) findViewById(R.id.a_left_button);
        menuBack.setOnClickListener(this);
        menuBack.setVisibility(View.VISIBLE);

        // The logo container gets the listener, but onClick has no case for img_back, so a tap on
        // it reaches default and does nothing.
        LinearLayout logo = (LinearLayout)findViewById(R.id.img_back);
        logo.setOnClickListener(this);

        LinearLayout btn_back = (LinearLayout)findViewById(R.id.img_back_line);
        btn_back.setOnClickListener(this);

        ImageView copy_right = (ImageView)findViewById(R.id.etc_imgbox5);
        copy_right.setOnClickListener(this);
        ImageView open_source = (ImageView)findViewById(R.id.etc_imgbox6);
        open_source.setOnClickListener(this);

        TextView txt_version = (TextView) findViewById(R.id.txt_version);
        String version = null;
        // A cached AppConfig.appVersion is used only when it has at least three characters.
        // Otherwise the installed package's versionName is read and written back to AppConfig, so
        // later openings skip the lookup. If that lookup throws, version stays null and the label
        // gets null text.
        if (AppConfig.appVersion != null && AppConfig.appVersion.length() >= 3) {
            // Example: a cached "1.2.3" gives the label "v1.2.3"; a cached "12" is under three
            // characters and triggers the package lookup.
            version = "v" + AppConfig.appVersion;
        } else {
            PackageManager pm = this.getPackageManager();
            PackageInfo info = null;

            try {
                info = pm.getPackageInfo(this.getPackageName(), 0);
                version = "v" + info.versionName;
                AppConfig.appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logCert("Exception : " + e.getMessage());
            }
        }

        txt_version.setText(version);

        Toast.makeText(getApplicationContext(), "인앱 전환 " + 10 + "회 남음", Toast.LENGTH_SHORT);

        menuTitle.setText("기타");

        // Fonts come last, after every text is set; the walk starts at android.R.id.content so it
        // reaches each TextView in the inflated layout.
        loadFonts();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));

    }

    private void loadFonts() {
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * Depth-first walk: each TextView child gets boldFont and each other ViewGroup is descended.
     * Buttons and EditTexts are TextView subclasses, so they are styled and not descended.
     */
    void applyTypeface(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(boldFont);
            } else if (childView instanceof ViewGroup) {
                applyTypeface((ViewGroup) childView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if ( v == null ) {
            return ;
        }

        switch( v.getId()) {
            case R.id.a_left_button:
            case R.id.img_back_line:
                super.onBackPressed();
                break;

            case R.id.etc_imgbox5:
            case R.id.etc_imgbox6:
                //Copy Right, open source: both open the license screen
                startActivity(new Intent(SettingEtc.this, SettingLicense.class));
                // Finishing removes this screen, so SettingLicense later goes back by starting a
                // fresh SettingEtc rather than returning to this instance.
                finish();
                break;

            default:
                break;
        }
    } // End of onClick

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting_etc);

        DebugLog.logCert("Menu_Setting_Etc onCreate");

        DebugLog.logCert("Menu_Setting_Etc Config.Operator : " + AppConfig.telType);

        // Must follow setContentView because every lookup in init_Resource reads the inflated
        // layout.
        init_Resource();
    }

    @Override
    protected void onDestroy() {
        DebugLog.logCert("Menu_Setting_Etc onDestroy");
        super.onDestroy();
    }

} // End of main
