/*
 * Shows the service information screen, a list of entries for termination, phone, email and the
 * legal documents. initViews wires those entries and two pairs of navigation controls to onClick,
 * then applies the regular font across the tree and the bold font to the title. onClick launches
 * the matching screen or system intent. The document entries all open SettingServiceInfoClause
 * with a type extra that picks the page and then finish this screen; the clause screen starts this
 * one again when the user leaves one of those documents.
 */
package com.dalleria.base.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppConfig;

import com.dalleria.base.MainActivity;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;

public class SettingServiceInfo extends PActivity implements View.OnClickListener {
    /**
     * Null until loadFonts runs inside initViews.
     */
    private Typeface regularFont = null;
    private Typeface boldFont = null;

    /**
     * 화면상의 뷰 및 이벤트 설정
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("서비스 이용 안내");


        Button btn2 = (Button) findViewById(R.id.btnBack2);
        Button btn3 = (Button) findViewById(R.id.btnBack3);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        LinearLayout btnLayout1 = (LinearLayout) findViewById(R.id.btnArea1);
        LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.btnArea2);
        btnLayout1.setOnClickListener(this);
        btnLayout2.setOnClickListener(this);

        ImageView btnTermination = (ImageView) findViewById(R.id.btnTermination);
        ImageView btnPhone = (ImageView) findViewById(R.id.btnPhone);
        ImageView btnMail = (ImageView) findViewById(R.id.btnEmail);
        ImageView btnPrivacyPolicy = (ImageView) findViewById(R.id.btnPrivacyPolicy);
        ImageView btnClause = (ImageView) findViewById(R.id.btnClause);
        ImageView btnPersonal = (ImageView) findViewById(R.id.btnPersonal);

        btnTermination.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnMail.setOnClickListener(this);
        btnPrivacyPolicy.setOnClickListener(this);
        btnClause.setOnClickListener(this);
        btnPersonal.setOnClickListener(this);

        // Fonts load first, then the tree-wide regular pass, then the bold title; swapping the
        // last two steps would leave the title regular.
        loadFonts();
        //폰트지정
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        titleView.setTypeface(boldFont);
    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * Uses the same recursive pass as the settings menu. TextViews, Buttons included, get
     * regularFont, nested groups are walked, and other views are left unchanged.
     */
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
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            // Termination opens its own screen and finishes this one, so Back from there does not
            // land here.
            case R.id.btnTermination:
            {
                Intent introIntent = new Intent(SettingServiceInfo.this, SettingTermination.class);
                SettingServiceInfo.this.startActivity(introIntent);
                SettingServiceInfo.this.finish();
            }
                break;
            case R.id.btnEmail: {
                // The body lists the device model, OS release, SDK level (Build.VERSION.SDK is the
                // string form) and AppConfig.ctn.
                String mailto = "Model : " + Build.MODEL + "\n"
                        + "Version Release : " + Build.VERSION.RELEASE + "\n"
                        + "Version SDK : " + Build.VERSION.SDK + "\n"
                        + "CTN : " + AppConfig.ctn + "\n";

                Uri sendTo = Uri.parse("mailto:support@example.com");
                // ACTION_SENDTO with a mailto Uri limits the choice to email apps. startActivity
                // throws ActivityNotFoundException if no such app is installed.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, sendTo);
                sendIntent.putExtra(Intent.EXTRA_TEXT, mailto);
                startActivity(sendIntent);
            }
                break;
            // ACTION_CALL places the call directly instead of opening the dialer. It needs the
            // CALL_PHONE permission; without it startActivity throws SecurityException.
            case R.id.btnPhone:
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:16000000"));
                startActivity(intent);
                break;
            // The three document entries share one Intent, and the id check picks the type value.
            // The clause screen maps these values as clause to 1, personal to 2 and privacy_policy
            // to 10.
            case R.id.btnClause:
            case R.id.btnPersonal:
            case R.id.btnPrivacyPolicy:
            {
                Intent introIntent = new Intent(SettingServiceInfo.this, SettingServiceInfoClause.class);

                if(v.getId() == R.id.btnClause){
                    introIntent.putExtra("type", "clause");
                }
                else if(v.getId() == R.id.btnPersonal){
                    introIntent.putExtra("type", "personal");
                }
                else if(v.getId() == R.id.btnPrivacyPolicy){
                    introIntent.putExtra("type", "privacy_policy");
                }

                SettingServiceInfo.this.startActivity(introIntent);
                SettingServiceInfo.this.finish();
            }
                break;
            // btnBack2 and btnArea1 return to whatever screen is below on the stack. btnBack3 and
            // btnArea2 jump to MainActivity and close this screen.
            case R.id.btnBack2:
            case R.id.btnArea1:
                SettingServiceInfo.this.onBackPressed();
                break;

            case R.id.btnBack3:
            case R.id.btnArea2:
                Intent myIntent = new Intent(SettingServiceInfo.this, MainActivity.class);
                SettingServiceInfo.this.startActivity(myIntent);
                SettingServiceInfo.this.finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
