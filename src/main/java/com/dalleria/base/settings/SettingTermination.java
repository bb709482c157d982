/*
 * Runs the service-termination screen. A WebView loads the cancellation page for the current tel
 * type and number. When that page navigates to one of the recognised completion targets, the
 * activity blanks the permit preferences, re-initialises the applet on the loading screen if it is
 * still alive, and starts TerminationWorker on a background thread. The worker either deletes
 * stored certificates or repeatedly calls changePin and then resets the applet, depending on
 * AppConfig.certType, and then clears stored flags, cached certificates and the auth type. It
 * reports back only through messageHandler, whose cases run on the main thread.
 */
package com.dalleria.base.settings;

import app.cert.KeyStoreHandler;
import app.cert.SslWebViewClient;

import app.crash.NoticeDialog;
import app.crash.DebugLog;

import app.AppConfig;
import app.apdu.AppletLib;
import app.apdu.ApduException;
import app.cert.CryptoUtil;
import cert.CertList;
import cert.CertListFactory;
import storage.AuthTypeStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;

import java.util.UnknownFormatConversionException;

public class SettingTermination extends PActivity {
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;
    private String pendingText = null;
    /**
     * Applet session copied from InitializeAppletActivity.securityLibrary in onCreate. When it is
     * null, the non-certType-1 path skips the PIN calls and posts error 9000 instead of resetting.
     */
    private AppletLib authSession = null;
    /**
     * Created in setupViews and used by the 9000 error case. The back-press callback treats a
     * showing dialog as the signal to leave the screen rather than step back in the WebView.
     */
    NoticeDialog dialog = null;
    boolean pendingFlag = false;
    WebView webView;
    /**
     * While true, both the back button and back press are ignored, so the user cannot leave the
     * screen.
     */
    private boolean inProgress;

    /**
     * Built with the no-argument Handler constructor during field initialisation on the main
     * thread, so it is bound to the main looper. TerminationWorker can therefore post UI changes
     * to it from its background thread.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the shared progress dialog only if it is not already up, then restyles and
                // fills the static progress views owned by PActivity.
                case 300: {
                    if(!isLoading)
                        showProgress();
                    titleView.setTypeface(regularTypeface);
                    messageView.setTypeface(regularTypeface);
                    messageView.setText("서비스 해지중입니다");
                    break;
                }
                case 301: {
                    if(isLoading)
                        hideProgress();
                    break;
                }
                // arg1 and arg2 carry the codes posted by TerminationWorker and are shown in
                // parentheses. arg2 is the APDU status code when resetApplet fails and 0
                // otherwise. The right button only dismisses the dialog.
                case 9000: {
                    dialog.setMessage("아래와 같은 오류로 더이상 진행이 불가능 합니다.\n(" + msg.arg1 + "/" + msg.arg2 + ")\n문의: 1234-5678");
                    dialog.setRightListener(v -> dialog.dismiss());
                    dialog.show();
                    break;
                }
            }
        }
    };

    /**
     * Must run after setContentView, since every lookup here needs the layout. Fonts are loaded
     * before applyTypeface so that it has a non-null regular face, and the title is set bold only
     * after the recursive pass so the pass does not overwrite it.
     */
    private void setupViews() {
        TextView title = findViewById(R.id.txt_title);
        Button goBack = findViewById(R.id.btn_back);
        goBack.setOnClickListener(this::goToServiceInfo);
        webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SslWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true); // 새창 띄우기 허용 여부
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트 새창 띄우기(멀티뷰) 허용 여부
        webSettings.setJavaScriptEnabled(true); // 자바스크립트 허용 여부

        // java script 및 데이터 설정
        webSettings.setDomStorageEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Blocks HTTP subresources on the HTTPS cancellation page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 화면 사이즈 조절
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        dialog = new NoticeDialog(this, 1);
        // This client replaces the one set above and is the one the WebView uses from here on.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();
                    // Any of four targets confirms termination: two full URLs compared exactly, or
                    // the bare scheme, with or without "://", compared case-insensitively.
                    if (url.equals("https://192.168.13.19:6443/m/cancel/info.php") || url.equals("https://dev.mobileauth.example:6443/m/cancel/MobileAuth")||
                            url.equalsIgnoreCase("mobileauth") || url.equalsIgnoreCase("mobileauth://")) {
                        // Empties the permit entries in the "pref" file before any applet work
                        // starts.
                        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("permit_user", "");
                        editor.putString("permit_date", "");
                        editor.apply();

                        // currentActivity is null when that screen no longer exists; in that case
                        // only the worker runs.
                        InitializeAppletActivity loadingActivity = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
                        if (loadingActivity != null)
                            loadingActivity.initApplet();
                        AppConfig.terminated = true;
                        new Thread(new TerminationWorker()).start();
                        // Returning true stops the WebView from loading the matched target. Every
                        // other URL returns false and loads normally.
                        return true;
                    }

                } catch (UnknownFormatConversionException e) {
                    DebugLog.logCert("Setting_Termination shouldOverrideUrlLoading UnknownFormatConversionException :: " + e.getMessage());
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error instead of proceeding.
                handler.cancel();
            }

        });
        // While the error dialog is hidden, back walks the WebView history. Once the dialog is
        // showing, back opens SettingServiceInfo and finishes every activity in the task, unless
        // inProgress is set.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!dialog.isShowing()) {
                    webView.goBack();
                } else {
                    if (!inProgress) {
                        Intent intent = new Intent(getBaseContext(), SettingServiceInfo.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // 서버 연결
        webView.loadUrl("https://www.mobileauth.example/m/cancel/cancel.php?tel_type=" + AppConfig.telType + "&ctn=" + (AppConfig.ctn == null ? "" : Uri.encode(AppConfig.ctn)));

        // "서비스 해지" 텍스트 설정
        title.setText("서비스 해지");

        // 로딩 효과 텍스트 Typeface(폰트) 로딩
        loadTypefaces();

        // 모든 텍스트에 기본 폰트(기본 TextView Typeface - Roboto-Regular) 적용
        applyTypeface((ViewGroup)findViewById(android.R.id.content));

        // 타이틀 텍스트 Typeface(폰트) - 볼드체로 설정
        title.setTypeface(boldTypeface);
    }
    /**
     * The back button returns to SettingServiceInfo and finishes only this activity, unlike the
     * back-press path, which finishes the whole task.
     */
    private void goToServiceInfo(View view) {
        if (inProgress) {
            return;
        }
        startActivity(new Intent(this, SettingServiceInfo.class));
        finish();
    }

    /**
     * Must run before applyTypeface and before message 300, because both read regularTypeface.
     */
    private void loadTypefaces() {
        // 기본 폰트
        regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        // 볼드 폰트
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }
    private AppletLib getAuthSession() {
        return this.authSession;
    }

    // 모든 텍스트에 기본 폰트(기본 TextView Typeface - Roboto-Regular) 적용 메서드
    void applyTypeface(ViewGroup mContainer) {
        // Walks the tree depth-first. TextViews, including Buttons because they extend TextView,
        // get the regular face, and nested ViewGroups are recursed into; other views are left
        // unchanged.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View mView = mContainer.getChildAt(i);

            if (mView instanceof TextView) {
                ((TextView) mView).setTypeface(regularTypeface);
            } else if (mView instanceof ViewGroup) {
                applyTypeface((ViewGroup) mView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_termination);

        setupViews();

        // Assigned after setupViews has started the page load. The worker reads this field only
        // once a completion target is reached, by which point onCreate has finished.
        authSession = InitializeAppletActivity.securityLibrary;
    }
    @Override
    protected void onDestroy() {
        // Dismisses the shared progress dialog if it is still showing before this activity goes
        // away.
        if(isLoading)
            hideProgress();
        super.onDestroy();
    }

    /**
     * Runs off the main thread, and every UI effect goes through messageHandler. Each error path
     * returns early and skips the shared cleanup at the end, so install_flag, cached certificates
     * and the auth type stay as they were.
     */
    public class TerminationWorker implements Runnable {
        @Override
        public void run() {
            SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Created for both branches but used only when certType is 1.
            CertList storeObject = CertListFactory.create(AppConfig.certType, SettingTermination.this);

            if (AppConfig.certType == 1) {
                try {
                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    if (AppConfig.keyStoreHandler == null) {
                        AppConfig.keyStoreHandler = new KeyStoreHandler(getApplicationContext());
                    }
                    // The stored PIN bytes are turned into a string and decrypted by the key-store
                    // handler. The result is the key that deleteCert needs for every certificate.
                    byte[] keyID = AppConfig.authTypeStore.readPin();
                    String result = new String(keyID);
                    byte[] securedKeyID = AppConfig.keyStoreHandler.decryptBytes(result);

                    // Indices run from highest to lowest, and the size is read once at the start.
                    // If deleting an entry shifts later entries, the indices still to be deleted
                    // remain valid.
                    for (int i = storeObject.loadCerts().size() - 1; i >= 0; i--) {
                        storeObject.deleteCert(i, securedKeyID);
                    }
                    CryptoUtil.updateRemainCount(getApplicationContext());

                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 9000;
                    message.arg1 = 10033;
                    message.arg2 = 0;
                    messageHandler.sendMessage(message);
                    return;
                }
            } else {
                byte[] jumin = "22222222".getBytes();
                byte[] usim = "22222223".getBytes();


                // Without a session, the PIN calls are skipped and the reset step below reports
                // the error.
                if (getAuthSession() != null) {
                try {
                    // If this first call succeeds, ten calls with the other value follow, and each
                    // failure is only logged. If it throws, nine more calls with the first value
                    // follow instead. Either way the loop continues past failed attempts.
                    getAuthSession().changePin(jumin, "00000000".getBytes());
                    // USIM 인증을 10번 시도
                    for (int i = 0; i < 10; i++) {
                        try {
                            getAuthSession().changePin(usim, "00000000".getBytes());
                        } catch (ApduException e) {
                            DebugLog.logCert("AuthSetting MTL Error :: [" + e.getStatusCode() + "] " + e.getMessage());
                        }
                    }
                } catch (ApduException e) {
                    // MTL 에러가 발생할 경우 주민번호 인증으로 9번 잠금 처리
                    for (int i = 0; i < 9; i++) {
                        try {
                            getAuthSession().changePin(jumin, "00000000".getBytes());
                        } catch (ApduException se) {
                            DebugLog.logCert("AuthSetting MTL Error :: [" + se.getStatusCode() + "] " + se.getMessage());
                        }
                    }
                }
                }
                // Written before the reset, so the value persists even when the reset fails and
                // the worker returns early.
                editor.putString("usimblock_flag", "0");
                editor.apply();
                try {
                    // A null session, or an ApduException from resetApplet, posts error 9000 and
                    // stops the worker; in the APDU case arg2 is the status code.
                    if (getAuthSession() != null) {
                        getAuthSession().resetApplet();
                    } else {
                        Message message = new Message();
                        message.what = 9000;
                        message.arg1 = 10033;
                        message.arg2 = 0;
                        messageHandler.sendMessage(message);
                        return;
                    }
                } catch (ApduException e) {
                    DebugLog.logCert("Menu_Setting_Auth Thread_Initialize_App MTLException :: " + e.getMessage());
                    Message message = new Message();
                    message.what = 9000;
                    message.arg1 = 10033;
                    message.arg2 = e.getStatusCode();
                    messageHandler.sendMessage(message);
                    return;
                }
                messageHandler.sendMessage(messageHandler.obtainMessage(1));
            }
            // A fresh editor for the final flags. This point is reached from either branch only
            // when no error path returned.
            editor = prefs.edit();
            editor.putString("usimblock_flag", "1");
            editor.putString("install_flag", "0");
            editor.apply();

            // Clears the list before dropping the reference, so any other holder of the same list
            // also sees it empty.
            if (AppConfig.cachedCerts != null) {
                AppConfig.cachedCerts.clear();
                AppConfig.cachedCerts = null;
            }

            if (AppConfig.authTypeStore == null) {
                AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
            }

            // Wipes the stored auth type and resets the in-memory copy to 0 to match.
            AppConfig.authTypeStore.clear();
            AppConfig.authType = 0;

            // Hides the progress dialog on the main thread before the task is closed.
            messageHandler.sendMessage(messageHandler.obtainMessage(301));

            finishAffinity();
        }
    }
}
