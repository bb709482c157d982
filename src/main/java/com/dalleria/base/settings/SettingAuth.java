/*
 * Runs the authentication settings screen: it shows whether biometric or password mode is active,
 * opens the PIN-change and registration screens, removes the biometric registration and resets the
 * smart-auth store. A reset is confirmed in a dialog. onInitConfirmClick then posts 300 to show a
 * progress dialog and starts SettingAuthInitTask on a worker thread. The task wipes certificates
 * either through CertList or through the applet, rewrites the shared "pref" flags, and clears the
 * cached certificates and the stored auth type. It reports back through handler messages. The
 * handler hides the progress and opens InitPinActivity on success, or shows an error notice for
 * code 9000.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import cert.CertList;
import cert.CertListFactory;
import app.cert.CryptoUtil;
import app.cert.KeyStoreHandler;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import storage.AuthTypeStore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.base.feature.BioAuthManager;
import com.dalleria.base.init.InitPinActivity;
import com.dalleria.common.PActivity;

import java.util.Arrays;

/**
 * applet is copied from InitializeAppletActivity.securityLibrary in onCreate and may be null. Only
 * the reset task uses it, and it checks for null before each applet call.
 */
public class SettingAuth extends PActivity implements View.OnClickListener {
    /**
     * Inner, non-static class, so run can reach the activity's applet, handler and preferences. It
     * runs on its own thread, so it never touches views. On success it posts 301 then 1. On a
     * failure it posts 9000 with arg1 10033.
     */
    public class SettingAuthInitTask implements Runnable{

        public SettingAuthInitTask() {
        }//SettingAuthInitTask

        @Override
        public void run() {
            DebugLog.logCert("Menu_Setting_Auth Thread_Initialize_App");

            // This editor is written only by the applet branch, which sets usimblock_flag to "0".
            // The certType 1 branch does not write through it.
            SharedPreferences _pref = getSharedPreferences("pref",Context.MODE_PRIVATE);
            SharedPreferences.Editor _editor = _pref.edit();
            CertList certList = CertListFactory.create(AppConfig.certType, SettingAuth.this);

            // certType 1 deletes certificates through CertList with the decrypted stored PIN.
            // Every other mode goes through the applet instead.
            if(AppConfig.certType == 1) {
                try {
                    // authTypeStore and keyStoreHandler are created here when missing, before they
                    // are used. A failure is caught by the catch and ends in the 9000 error path.
                    if(AppConfig.authTypeStore == null){
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    if(AppConfig.keyStoreHandler == null) {
                        AppConfig.keyStoreHandler = new KeyStoreHandler(getApplicationContext());
                    }
                    // The stored PIN is kept encrypted. Its bytes are turned into a String and
                    // decrypted by keyStoreHandler, and the plain bytes in decP are passed to
                    // every deleteCert call.
                    byte[] pin = AppConfig.authTypeStore.readPin();
                    String encP = new String(pin);
                    byte[] decP = AppConfig.keyStoreHandler.decryptBytes(encP);
                    // loadCerts is called once, to start the index. With three certificates the
                    // loop deletes 2, 1, then 0. If a deletion shifts later entries down, going
                    // backwards keeps each remaining index pointing at an entry that still exists.
                    for(int i=certList.loadCerts().size()-1 ; i>=0 ; i--) {
                        certList.deleteCert(i, decP);
                    }
                    if(AppConfig.authTypeStore == null){
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    if(AppConfig.keyStoreHandler == null) {
                        AppConfig.keyStoreHandler = new KeyStoreHandler(getApplicationContext());
                    }
                    // updateRemainCount runs only after every deletion succeeded. Any exception
                    // along the way skips it and jumps to the catch.
                    CryptoUtil.updateRemainCount(getApplicationContext());
                } catch (Exception e) {
                    // Any failure in this branch posts 9000 with arg1 10033 and arg2 0 and
                    // returns. None of the flag, cache or store resets below happen then.
                    DebugLog.logCert(e.getMessage());
                    Message msg_ = new Message();
                    msg_.what = 9000;
                    msg_.arg1 = 10033;
                    msg_.arg2 = 0;
                    handler.sendMessage(msg_);
                    return;
                }

            } else {
                // usim authentication
                byte[] operatorPin = "22222222".getBytes();
                byte[] wrongPin = "22222223".getBytes();
                byte[] puk = "00000000".getBytes();
                // With a null applet all PIN calls are skipped. Otherwise changePin is tried once
                // with operatorPin. If that succeeds, ten more calls follow with wrongPin, each
                // failure logged and ignored. If the first call throws, the catch makes nine more
                // calls with operatorPin instead, again logging each failure.
                if(applet != null) {
                try {
                    applet.changePin(operatorPin, puk);
                    for(int i=0; i <10; i++) {
                        try {
                            applet.changePin(wrongPin, puk);
                        } catch (ApduException e) {
                            DebugLog.logCert("AuthSetting MTL Error :: ["  + e.getStatusCode() + "] " + e.getMessage());
                        }
                    }
                } catch (ApduException e) {
                    for(int i = 0; i < 9; i++) {
                        try {
                            applet.changePin(operatorPin, puk);
                        } catch (ApduException e1) {
                            DebugLog.logCert("AuthSetting MTL Error :: ["  + e1.getStatusCode() + "] " + e1.getMessage());
                        }
                    }
                }
                }
                // usimblock_flag stays "0" while the storage reset runs. If resetApplet throws,
                // the task returns with the flag still "0".
                _editor.putString("usimblock_flag", "0");
                _editor.apply();

                // resetApplet runs only when applet is present. With a null applet the 9000
                // message is posted but the task does not return, so it still continues into the
                // shared steps below and later posts 301 and 1.
                try {
                    if(applet != null) {
                        applet.resetApplet();
                    } else {
                        Message msg_ = new Message();
                        msg_.what = 9000;
                        msg_.arg1 = 10033;
                        msg_.arg2 = 0;
                        handler.sendMessage(msg_);
                    }
                } catch (ApduException e) {
                    DebugLog.logCert("Menu_Setting_Auth Thread_Initialize_App MTLException :: " + e.getMessage());
                    // An ApduException from the reset returns early and carries its status code in
                    // arg2. The error notice then shows 10033 together with that code.
                    Message msg_ = new Message();
                    msg_.what = 9000;
                    msg_.arg1 = 10033;
                    msg_.arg2 = e.getStatusCode();
                    handler.sendMessage(msg_);
                    return;
                }
            }
            // Shared finish for both branches: in the "pref" preferences, usimblock_flag becomes
            // "1" and install_flag becomes "0".
            _pref = getSharedPreferences("pref",Context.MODE_PRIVATE);
            _editor = _pref.edit();
            _editor.putString("usimblock_flag", "1");
            _editor.putString("install_flag", "0");
            _editor.apply();

            // The cached certificate list is emptied and then nulled, so AppConfig keeps no
            // reference to the old entries.
            if(AppConfig.cachedCerts != null) {
                AppConfig.cachedCerts.clear();
                AppConfig.cachedCerts = null;
            }

            if(AppConfig.authTypeStore == null){
                AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
            }
            // Clearing the store and setting authType to 0 leaves password mode. This matches what
            // the label shows for any authType other than 1.
            AppConfig.authTypeStore.clear();
            AppConfig.authType = 0;

            // 301 is queued before 1. The handler therefore hides the progress dialog first, then
            // starts InitPinActivity with "init" true and finishes this activity, in that order on
            // the UI thread.
            handler.sendMessage(handler.obtainMessage(301));
            handler.sendMessage(handler.obtainMessage(1));
        }//run
    }//settingAuthInitTask

    /**
     * Holds whichever NoticeDialog was created last. Every listener dismisses through this field,
     * so a new dialog replaces the reference before it is shown.
     */
    private NoticeDialog dialog 	= null;
    private TextView authModeLabel;

    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;

    private AppletLib applet = null;
    /**
     * Loads both faces from assets. applyBoldFont and handler case 300 read these fields, so
     * initViews must run before either of them.
     */
    private void loadTypefaces() {
        regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }//loadTypefaces

    /**
     * Wires the back and home buttons and their hidden layouts to onClick, and hides the home
     * button. Hooks the three menu images and sets the mode label: authType 1 shows "생체인증"
     * (biometric), any other value "비밀번호" (password).
     */
    private void initViews() {
        TextView tv_head = null;
        Button bt_back  = null;
        Button bt_home  = null;
        LinearLayout ll_back = null;
        LinearLayout ll_home = null;

        tv_head 		= (TextView)findViewById(R.id.textview_pagetitle);
        bt_back  		= (Button)findViewById(R.id.button_top_back);
        bt_home  		= (Button)findViewById(R.id.button_top_home);

        ll_back = (LinearLayout)findViewById(R.id.hide_linear_top_back);
        ll_home = (LinearLayout)findViewById(R.id.hide_linear_top_home);

        bt_back.setOnClickListener	(this);
        bt_home.setOnClickListener	(this);

        ll_back.setOnClickListener	(this);
        ll_home.setOnClickListener	(this);

        bt_back.setVisibility(View.VISIBLE);
        bt_home.setVisibility(View.INVISIBLE);

        ImageView setPin_bt 		= (ImageView)findViewById(R.id.linear_auth_type);
        ImageView editPin_bt 		= (ImageView)findViewById(R.id.linear_edit_pin);
        ImageView initialPin_bt 	= (ImageView)findViewById(R.id.linear_initialize_pin);

        setPin_bt.setOnClickListener(this);
        editPin_bt.setOnClickListener(this);
        initialPin_bt.setOnClickListener(this);

        authModeLabel = (TextView)findViewById(R.id.textview_auth_mode);
        tv_head.setText("인증");

        if(AppConfig.authType == 1) {
            authModeLabel.setText("생체인증");
        } else {
            authModeLabel.setText("비밀번호");
        }

        // Every TextView under the content root becomes bold. The title is then set bold on its
        // own.
        loadTypefaces();
        applyBoldFont((ViewGroup)findViewById(android.R.id.content));
        tv_head.setTypeface(boldTypeface);
    }//initViews

    private void onRemoveCancelClick(View v) {
        dialog.dismiss();
    }//onRemoveCancelClick

    private void onResetCancelClick(View v) {
        dialog.dismiss();
    }//onResetCancelClick

    /**
     * Confirming removal clears authTypeStore, sets authType to 0 and updates the label at once.
     * It then shows a notice whose single button only dismisses it.
     */
    private void onRemoveConfirmClick(View v) {
        dialog.dismiss();
        if(AppConfig.authTypeStore == null){
            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
        }
        AppConfig.authTypeStore.clear();
        AppConfig.authType = 0;
        if(authModeLabel != null) {
            authModeLabel.setText("비밀번호");
        }
        dialog = new NoticeDialog(this, 1);
        dialog.setMessage("USIM 스마트인증에 등록되어 있는 생체인증이 제거되었습니다. USIM 스마트인증 비밀번호를 이용해 주세요.");
        dialog.setRightListener(v2 -> onResetCancelClick(v2));
        dialog.show();
    }//onRemoveConfirmClick

    private void onInitCancelClick(View v) {
        dialog.dismiss();
    }//onInitCancelClick

    /**
     * 300 is posted before the thread starts, so the progress dialog is queued ahead of any
     * message the task sends back.
     */
    private void onInitConfirmClick(View v) {
        dialog.dismiss();
        handler.sendMessage(handler.obtainMessage(300));
        new Thread(new SettingAuthInitTask()).start();
    }//onInitConfirmClick

    @Override
    public void onClick(View src) {

        DebugLog.logCert("Menu_Setting_Auth onClick");

        if(src == null) {
            return;
        }

        switch(src.getId()) {
            case R.id.button_top_back		:
            case R.id.hide_linear_top_back	:
                super.onBackPressed();
                break;
            case R.id.button_top_home		:
            case R.id.hide_linear_top_home	:
                DebugLog.logCert("bt_home");
                startActivity(new Intent(SettingAuth.this, MainActivity.class));
                finish();
                break;
            case R.id.linear_auth_type		:
                DebugLog.logCert("btn_auth_type :: " + AppConfig.authType);
                // With authType 1 the user is asked to remove the biometric registration instead
                // of opening a registration screen.
                if(AppConfig.authType == 1) {
                    dialog = new NoticeDialog(this, 2);
                    dialog.setMessage("USIM 스마트인증에 등록되어 있는 생체인증을 제거하시겠습니까?");
                    dialog.setLeftListener(v -> onRemoveCancelClick(v));
                    dialog.setRightListener(v -> onRemoveConfirmClick(v));
                    dialog.show();

                } else {
                    // Otherwise the stored PIN bytes decide the target. If they equal the eight
                    // ASCII characters "00000000", SettingKeyWallet opens with type "input_auth".
                    // A null PIN or any other value opens BioAuthManager with type "reg_setting".
                    // Either way this activity finishes.
                    if(AppConfig.authTypeStore == null){
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    byte[] pin = AppConfig.authTypeStore.readPin();
                    Intent _intent;
                    if(pin != null && Arrays.equals(pin, new byte[]{'0', '0', '0', '0', '0', '0', '0', '0'})) {
                        _intent = new Intent(SettingAuth.this, SettingKeyWallet.class);
                        _intent.putExtra("type", "input_auth");
                    } else {
                        DebugLog.logCert("Menu_Setting_Auth strPin");
                        _intent = new Intent(SettingAuth.this, BioAuthManager.class);
                        _intent.putExtra("type", "reg_setting");
                    }//if
                    startActivity(_intent);
                    finish();
                }//if
                break;
            case R.id.linear_edit_pin		:
                DebugLog.logCert("btn_edit_pin");
                startActivity(new Intent(SettingAuth.this, SettingAuthPinEdit.class));
                finish();
                break;
            case R.id.linear_initialize_pin	:
                DebugLog.logCert("btn_Initialize_pin");
                // The reset starts only from the right button, relabelled "초기화". The left button
                // just dismisses.
                dialog = new NoticeDialog(this, 2);
                dialog.setMessage("USIM 스마트인증 비밀번호를 초기화 하시겠습니까?\n초기화 시 USIM 및 App에 저장된 공동인증서가 모두 삭제되어, 다시 가져와야 합니다.\n초기화 버튼을 누르면 App이 자동 재실행되며, 비밀번호 등록화면으로 이동합니다.");
                dialog.setLeftListener(v -> onInitCancelClick(v));
                dialog.setRightText("초기화");
                dialog.setRightListener(v -> onInitConfirmClick(v));
                dialog.show();
                break;
        }//switch
    }//onClick

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_setting_auth);

        DebugLog.logCert("Menu_Setting_Auth onCreate");
        DebugLog.logCert("Menu_Setting_Auth Config.Operator : " + AppConfig.telType);
        initViews();
        // applet is read from a static field after the views are built. It may be null, and the
        // reset task checks that before each use.
        applet = InitializeAppletActivity.securityLibrary;
    }//onCreate

    @Override
    protected void onDestroy() {
        DebugLog.logCert("Menu_Setting_Auth onDestroy");
        super.onDestroy();
    }//onDestroy

    @Override
    protected void onResume() {
        // Refreshes the label on return, since authType can change while another screen is in
        // front.
        super.onResume();
        if (authModeLabel != null) {
            if (AppConfig.authType == 1) {
                authModeLabel.setText("생체인증");
            } else {
                authModeLabel.setText("비밀번호");
            }
        }
    }//onResume

    /**
     * Built with the no-argument constructor while the activity is created on the UI thread.
     * Messages sent from SettingAuthInitTask are therefore handled on the UI thread, where dialogs
     * and views can be touched.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DebugLog.logCert("Start handler.sendMessage(handler.obtainMessage(1))");
                    Intent intent=new Intent(SettingAuth.this, InitPinActivity.class);
                    intent.putExtra("init", true);
                    startActivity(intent);
                    finish();
                    break;

                case 300:
                    DebugLog.logCert("Start handler.sendMessage(handler.obtainMessage(300))");
                    // isLoading, showProgress, titleView, messageView and progressDialog are
                    // inherited from PActivity. Case 9000 posts 300 again, so this case can run
                    // while a progress dialog is already up; the isLoading check decides whether
                    // showProgress is called again.
                    if(!isLoading) {
                        showProgress();
                    }
                    titleView.setTypeface(regularTypeface);
                    messageView.setTypeface(regularTypeface);
                    messageView.setText("초기화를 진행중입니다.");
                    // Non-cancelable so the reset cannot be dismissed halfway; only 301 or 9001 hides it.
                    progressDialog.setCancelable(false);
                    break;

                case 301:
                    DebugLog.logCert("Start handler.sendMessage(handler.obtainMessage(301))");
                    hideProgress();
                    break;

                case 9001:
                    DebugLog.logCert("Handler 9001");
                    hideProgress();
                    break;

                case 9000:
                    DebugLog.logCert("Handler 9000");
                    // Re-posting 300 keeps a non-cancelable progress dialog behind the error
                    // notice. The notice shows arg1/arg2, e.g. "(10033/0)" for a failure in the
                    // certType 1 branch, and its button posts 9001 to hide the progress.
                    handler.sendMessage(handler.obtainMessage(300));
                    try {
                        dialog = new NoticeDialog(SettingAuth.this, 1);
                        dialog.setMessage("아래와 같은 오류로 더이상 진행이 불가능 합니다.\n(" + msg.arg1 + "/" + msg.arg2 + ")\n문의: 1234-5678");
                        dialog.setRightListener(v3 -> {
                            dialog.dismiss();
                            Message msg_ = new Message();
                            msg_.what = 9001;
                            handler.sendMessage(msg_);
                        });
                        dialog.show();
                    } catch(WindowManager.BadTokenException e) {
                        DebugLog.logCert("Menu_Setting_Auth handler 9000 : " + e.getMessage());
                        Message msg_ = new Message();
                        msg_.what = 9001;
                        handler.sendMessage(msg_);
                    }
                    break;

                case 0:
                    // Code 0 is only logged and changes nothing.
                    DebugLog.logCert("Handler 0");
                    break;
            }//switch
        }//handleMessage
    };//handler

    /**
     * Depth-first walk of the view tree. TextViews, including subclasses such as Button, get
     * boldTypeface, nested ViewGroups are descended into, and other views are left as they are.
     */
    void applyBoldFont(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof TextView){
                ((TextView) child).setTypeface(boldTypeface);
            } else if (child instanceof ViewGroup) {
                applyBoldFont((ViewGroup)child);
            }
        }
    }//applyBoldFont
}//class
