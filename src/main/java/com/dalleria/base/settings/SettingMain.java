/*
 * Shows the settings menu screen. onCreate inflates the layout, then initViews wires the back
 * buttons, two button areas and six menu icons to onClick, loads two fonts from assets and applies
 * them across the view tree. onClick turns each tap into an Intent for another settings screen or
 * back to MainActivity. A public Handler reacts to numeric message codes sent to it, driving the
 * shared progress view, an error dialog, the PIN setup screen and applet reinitialization.
 */
package com.dalleria.base.settings;

import app.crash.NoticeDialog;
import app.crash.DebugLog;

import app.AppConfig;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.MainActivity;
import com.dalleria.base.init.InitPinActivity;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;

public class SettingMain extends PActivity implements View.OnClickListener {
    /**
     * Built fresh each time message 9000 arrives; the dialog's right-button listener reads this
     * field back to dismiss it.
     */
    private NoticeDialog ndDefault = null;
    /**
     * Both fonts stay null until loadFonts runs inside initViews, so code that reads them earlier
     * gets null.
     */
    private Typeface regularFont = null;
    private Typeface boldFont = null;
    /**
     * Public so other classes can post codes to it. The no-argument Handler constructor binds to
     * the looper of the thread that creates the activity, normally the main thread, so every case
     * below runs on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 replaces this screen with the PIN setup screen. finish removes settings
                // from the back stack, so Back from PIN setup does not return here.
                case 1: {
                    Intent myIntent = new Intent(SettingMain.this, InitPinActivity.class);
                    SettingMain.this.startActivity(myIntent);

                    SettingMain.this.finish();
                    break;
                }
                case 301: {
                    PActivity.hideProgress();
                    break;
                }
                // Code 300 shows the shared progress view unless isLoading is set. It then
                // restyles the progress title and message and sets the in-progress text, so a
                // repeated 300 only refreshes the text.
                case 300: {
                    if (!isLoading) {
                        PActivity.showProgress();
                    }

                    PActivity.titleView.setTypeface(regularFont);
                    PActivity.messageView.setTypeface(regularFont);
                    PActivity.messageView.setText("초기화를 진행중입니다.");
                    break;
                }

                // Code 9000 is the fatal-error path. The queued 300 runs after this case returns,
                // so the progress view comes up alongside the dialog. The dialog text embeds
                // msg.arg1 and msg.arg2; for example arg1=3 and arg2=12 render as "(3/12)".
                case 9000: {
                    DebugLog.logDebug("Handler 9000");

                    handler.sendMessage(handler.obtainMessage(300));
                    ndDefault = new NoticeDialog(SettingMain.this, 1);

                    ndDefault.setMessage("아래와 같은 오류로 더이상 진행이 불가능 합니다.\n(" + msg.arg1 + "/" + msg.arg2 + ")\n문의: 1600-0000");

                    // The right button dismisses the dialog and sends 9001, which only hides
                    // progress; the activity itself stays open.
                    ndDefault.setRightListener((view) ->  {
                        ndDefault.dismiss();
                        Message lastMessage = new Message();
                        lastMessage.what = 9001;
                        handler.sendMessage(lastMessage);
                    });

                    ndDefault.show();
                    break;
                }
                case 9001: {
                    DebugLog.logDebug("Handler 9001");
                    PActivity.hideProgress();
                    break;
                }
                // Code 9002 acts only when InitializeAppletActivity.currentActivity is non-null;
                // otherwise nothing happens. When it is set, the applet is reinitialized,
                // finishAffinity closes that activity's task, and then this screen finishes.
                case 9002: {
                    DebugLog.logDebug("Handler 9002");
                    InitializeAppletActivity iam = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
                    if (iam != null) {
                        iam.initApplet();
                        iam.finishAffinity();
                        SettingMain.this.finish();
                    }

                    break;
                }
            }
        }
    };


    /**
     * 화면상의 뷰 및 이벤트 설정
     */
    private void initViews() {
        // Every view wired here dispatches to the same onClick, which tells them apart by view id.
        Button btn2 = (Button) findViewById(R.id.btnBack2);
        Button btn3 = (Button) findViewById(R.id.btnBack3);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        LinearLayout btnLayout1 = (LinearLayout) findViewById(R.id.btnArea1);
        LinearLayout btnLayout2 = (LinearLayout) findViewById(R.id.btnArea2);
        btnLayout1.setOnClickListener(this);
        btnLayout2.setOnClickListener(this);

        ImageView ivMenu1 = (ImageView) findViewById(R.id.ivMenu1);
        ImageView ivMenu2 = (ImageView) findViewById(R.id.ivMenu2);
        ImageView ivMenu3 = (ImageView) findViewById(R.id.ivMenu3);
        ImageView ivMenu4 = (ImageView) findViewById(R.id.ivMenu4);
        ImageView ivMenu5 = (ImageView) findViewById(R.id.ivMenu5);
        ImageView ivMenu6 = (ImageView) findViewById(R.id.ivMenu6);
        ivMenu1.setOnClickListener(this);
        ivMenu2.setOnClickListener(this);
        ivMenu3.setOnClickListener(this);
        ivMenu4.setOnClickListener(this);
        ivMenu5.setOnClickListener(this);
        ivMenu6.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.title);

        titleView.setText("설정");

        // Fonts must load before applyTypeface runs. The bold title must be set after it, because
        // the recursive pass gives every TextView, the title included, the regular font.
        loadFonts();
        //폰트지정
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        titleView.setTypeface(boldFont);
    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // btnBack2 falls through into btnArea1, so both open MainActivity and finish this screen.
        switch (v.getId()) {
            case R.id.btnBack2:
                //초기화면으로 이동
            case R.id.btnArea1:
                Intent myIntent = new Intent(SettingMain.this, MainActivity.class);
                SettingMain.this.startActivity(myIntent);
                SettingMain.this.finish();
                break;
            // Menu entries leave this screen on the back stack, so Back from them returns here.
            // Menu 2 reuses the clause screen with type "notice", which that screen maps to its
            // notice page.
            case R.id.ivMenu1: {
                Intent introIntent = new Intent(SettingMain.this, SettingServiceInfo.class);
                SettingMain.this.startActivity(introIntent);
                break;
            }
            case R.id.ivMenu2: {
                Intent introIntent = new Intent(SettingMain.this, SettingServiceInfoClause.class);
                introIntent.putExtra("type", "notice");
                SettingMain.this.startActivity(introIntent);
                break;
            }
            case R.id.ivMenu3:
                Intent accountIntent = new Intent(SettingMain.this, SettingKeyWallet.class);
                accountIntent.putExtra("type", "keywallet");
                SettingMain.this.startActivity(accountIntent);
                break;
            case R.id.ivMenu4:
                Intent logTermIntent = new Intent(SettingMain.this, SettingLog.class);
                SettingMain.this.startActivity(logTermIntent);
                break;
            case R.id.ivMenu5:
                Intent authTermIntent = new Intent(SettingMain.this, SettingAuth.class);
                SettingMain.this.startActivity(authTermIntent);
                break;
            case R.id.ivMenu6:
                Intent etcTermIntent = new Intent(SettingMain.this, SettingEtc.class);
                SettingMain.this.startActivity(etcTermIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main_layout);

        DebugLog.logDebug("Menu_Setting onCreate");
        DebugLog.logDebug("Menu_Setting Config.Operator : " + AppConfig.telType);
        initViews();
    }  //onCreate

    /**
     * Walks the tree depth-first. Any TextView, including Buttons and other subclasses, gets
     * regularFont, and nested ViewGroups are recursed into. Other leaves such as ImageView are
     * left unchanged.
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
}
