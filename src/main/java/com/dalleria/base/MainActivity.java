/*
 * Main screen of a certificate app: it shows stored certificates as a swipeable card pager, offers
 * settings, promotion, back-exit and signature-request dialogs, and turns a scanned QR result into
 * a certificate import. onCreate loads the certificate list through CertListFactory, then
 * startupCheck either refreshes the pager or restarts the app when no list could be loaded. When
 * the "needReset" preference is set, the user is walked into InitAppTask. That task runs on a
 * background thread and reports back to the UI only through messageHandler message codes. A single
 * shared dialog field holds whichever NoticeDialog was shown last, and every listener dismisses
 * that current instance.
 */
package com.dalleria.base;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.cert.CertMenuAdapter;
import app.cert.CertMenuItem;
import app.cert.CryptoUtil;
import app.cert.KeyStoreHandler;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.crash.PermissionChecker;
import app.crash.PhoneInfo;
import qr.QrRelayException;
import qr.QrRelaySession;
import cert.CertList;
import cert.CertListFactory;
import storage.AuthTypeStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.dalleria.base.feature.CopyCertEnd;
import com.dalleria.base.init.InitPinActivity;
import com.dalleria.base.settings.SettingMain;
import com.dalleria.common.PActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that drives the home screen; every dialog, the QR import and the reset task all run
 * inside it and share its fields.
 */
public class MainActivity extends PActivity {

    /**
     * Reassigned by each show method, so a listener always dismisses the most recently created
     * dialog, not necessarily the one it was attached to.
     */
    private NoticeDialog dialog;
    /**
     * Raw certificate list shown as cards, taken from AppConfig.cachedCerts or loaded from
     * certList; null means loading failed and triggers restartApp.
     */
    private ArrayList cards;
    private ViewPager2 pager;
    /**
     * Taken from InitializeAppletActivity when the activity is constructed; InitAppTask checks it
     * for null before every secure-element call.
     */
    private final AppletLib secureElement = InitializeAppletActivity.getSecurityLibrary();
    private CertList certList;
    /**
     * Set only when a QR relay session is built successfully; handleQrResult treats null as "no
     * session to read".
     */
    private QrRelaySession qrSession = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppConfig.mainVisible = true;
        
        // Runs after setContentView but before any other setup, so a flagged install ends every
        // activity in the task and the process before certificates are loaded.
        if (AppConfig.tamperDetected) {
            finishAffinity();
            System.exit(0);
        }
        
        logVersionInfo();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        
        // certType selects the storage backend; the same factory is used again in InitAppTask so
        // both see the same certificates.
        certList = CertListFactory.create(AppConfig.certType, getApplicationContext());
        getSharedPreferences("pref", MODE_PRIVATE).getBoolean("TestModeSet", false);
        
        // The boolean delivered by the base class listener is passed to showTamperWarning, which
        // only acts on true.
        setStateListener(state -> {
            showTamperWarning(state);
        });
        // The callback is wrapped so the dialog is always built on the UI thread, whatever thread
        // the base class invokes it from.
        signCallback = () -> runSignatureRequest();
        
        // Order matters: initViews must assign pager before startupCheck reaches setupCardPager,
        // which uses it.
        initViews();
        checkPromotion();
        startupCheck();
    }

    private void initViews() {
        // Settings buttons
        Button settingsBtn = findViewById(R.id.Set_Btn);
        settingsBtn.setContentDescription("메뉴");
        settingsBtn.setOnClickListener(v -> onSettingsButtonClick(v));
        
        LinearLayout settingsLayout = findViewById(R.id.Set_Lay);
        settingsLayout.setContentDescription("메뉴");
        settingsLayout.setOnClickListener(v -> onSettingsLayoutClick(v));
        
        // Setup ViewPager2 for cards
        pager = findViewById(R.id.pager);
        // Resets the shared card position to the first page each time the screen is created.
        AppConfig.cardIndex = 0;
    }

    private void onSettingsButtonClick(View v) {
        AppConfig.mainVisible = false;
        Intent intent = new Intent(this, SettingMain.class);
        startActivity(intent);
    }

    private void onSettingsLayoutClick(View v) {
        AppConfig.mainVisible = false;
        Intent intent = new Intent(this, SettingMain.class);
        startActivity(intent);
    }

    /**
     * Shows a dialog leading to app settings when permissions are missing, but returns true in
     * every case, so startupCheck always goes on to load the cards.
     */
    private boolean checkPermission() {
        if (!PermissionChecker.checkPermissions(this, 1)) {
            dialog = new NoticeDialog(this, 1);
            dialog.setMessageRes(R.string.need_permissions);
            dialog.setRightListener(v -> openAppSettings(v));
            dialog.show();
        }
        return true;
    }

    private void openAppSettings(View view) {
        dialog.dismiss();
        String packageName = AppConfig.packageName;
        // telType 3 and 1 select alternative package names. Every other type uses
        // AppConfig.packageName.
        if (AppConfig.telType == 3) {
            packageName = AppConfig.packageNameAlt1;
        } else if (AppConfig.telType == 1) {
            packageName = AppConfig.packageNameAlt2;
        }
        
        // Opens the system details page for the chosen package; NEW_TASK is set, and this activity
        // is finished right after starting it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        // A missing value defaults to "0", so a fresh preference file and the value InitAppTask
        // writes after a reset both bring up the reinstall dialog on every resume.
        String installFlag = preferences.getString("install_flag", "0");
        
        if (installFlag.equals("0")) {
            dialog = new NoticeDialog(this, 1);
            dialog.setMessageRes(R.string.iss_reinstall_app);
            dialog.setRightListener(v -> onReinstallConfirm(v));
            dialog.show();
        }
    }

    /**
     * Confirming the reinstall dialog re-initialises the applet through InitializeAppletActivity
     * and closes this screen.
     */
    private void onReinstallConfirm(View view) {
        dialog.dismiss();
        exitApplication();
    }

    /**
     * Shows the promotion only when AppConfig.promoYn is "Y" in any case; otherwise nothing is
     * read from preferences.
     */
    private void checkPromotion() {
        if (AppConfig.promoYn.equalsIgnoreCase("Y")) {
            SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
            // Defaults to true, so a first run always shows the promotion; after the user hides
            // it, it returns only when the stored sequence differs from AppConfig.promoSeq, e.g.
            // stored "3" and configured "4".
            boolean promotionYn = preferences.getBoolean("promotion_yn", true);
            String promotionSeq = preferences.getString("promotion_seq", "1");
            
            if (promotionYn) {
                showPromotion();
            } else {
                if (!promotionSeq.equalsIgnoreCase(AppConfig.promoSeq)) {
                    showPromotion();
                }
            }
        }
    }

    /**
     * Type-4 dialog hosting a web page at AppConfig.promoUrl; left hides it, right just closes it,
     * and touching the page opens promoAccessUrl.
     */
    private void showPromotion() {
        dialog = new NoticeDialog(this, 4);
        dialog.setContentView(R.layout.info_webview);
        dialog.setLeftListener(v -> hidePromotionForToday(v));
        dialog.setRightListener(v -> onPromotionClose(v));
        dialog.showWebPage(AppConfig.promoUrl);
        dialog.setWebTouchListener((v, event) -> onPromotionTouch(v, event));
        dialog.show();
    }

    /**
     * Hides the promotion until AppConfig.promoSeq changes. No date is stored.
     */
    private void hidePromotionForToday(View view) {
        dialog.dismiss();
        SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
        editor.putBoolean("promotion_yn", false);
        editor.putString("promotion_seq", AppConfig.promoSeq);
        editor.apply();
    }

    private void onPromotionClose(View view) {
        dialog.dismiss();
    }

    /**
     * Acts only on ACTION_UP, so a tap opens the external link once; returning false leaves the
     * touch to the web view as well.
     */
    private boolean onPromotionTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppConfig.promoAccessUrl));
            startActivity(intent);
        }
        return false;
    }

    /**
     * Prefers the in-memory certificate cache over reading storage again; InitAppTask clears that
     * cache so the next start reloads.
     */
    private void startupCheck() {
        if (checkPermission()) {
            if (AppConfig.cachedCerts != null) {
                cards = AppConfig.cachedCerts;
            } else {
                cards = certList.loadCerts();
            }
        }
        
        SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
        NoticeDialog mDialog = new NoticeDialog(this, 1);
        
        // The reset dialog cannot be cancelled; its only button starts InitAppTask, and the card
        // check below still runs while the dialog is showing.
        if (preferences.getBoolean("needReset", false)) {
            mDialog.setMessage("앱 초기화 이슈로 인해 비밀번호 설정 화면으로 이동합니다.");
            mDialog.setRightText("확인");
            mDialog.setRightListener(v -> startInitThread(v));
            mDialog.setCancelable(false);
            mDialog.show();
        }
        
        // A null list means neither the cache nor storage produced certificates, so the app
        // restarts instead of showing an empty pager.
        if (cards == null) {
            restartApp();
        } else {
            refreshCards();
        }
    }

    /**
     * The reset talks to the secure element and storage, so it runs off the UI thread and reports
     * back through messageHandler.
     */
    private void startInitThread(View view) {
        InitAppTask initAppTask = new InitAppTask();
        Thread thread = new Thread(initAppTask);
        thread.start();
    }

    /**
     * Builds one menu item per certificate by index, then appends an "add card" placeholder when
     * there is room; with maxCardCount 5 and 3 certificates the pager gets 4 pages, and an empty
     * list gets only the placeholder.
     */
    private void refreshCards() {
        List cardItems = new ArrayList();
        
        if (!cards.isEmpty()) {
            for (Object card : cards) {
                // certList.getItem is index-based, so the position of each certificate in cards
                // selects its item.
                int index = cards.indexOf(card);
                cardItems.add(certList.getItem(index));
            }
        }
        
        if (cards.size() < AppConfig.maxCardCount) {
            cardItems.add(new CertMenuItem(R.drawable.img_card_add, 0, "", "", "", 1, "0"));
        }
        
        setupCardPager(cardItems, cards);
    }

    /**
     * Installs the adapter and a transformer that keeps the centre card full size while
     * neighbouring cards peek in at reduced size and opacity.
     */
    private void setupCardPager(List cardItems, ArrayList cardList) {
        CertMenuAdapter adapter = new CertMenuAdapter(this, cardItems, cardList, null);
        pager.setAdapter(adapter);
        // Disabling clipping and keeping 3 pages off screen lets the side cards render outside the
        // pager's padding.
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
        pager.setOffscreenPageLimit(3);
        // Child 0 of a ViewPager2 is its internal RecyclerView; turning its overscroll off removes
        // the edge glow.
        pager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        CompositePageTransformer compositePageTransformer = 
            new CompositePageTransformer();
        compositePageTransformer.addTransformer(
            new MarginPageTransformer(40));
        
        // Only an exactly centred page (position 0) is fully opaque at scale 1; any other
        // position, including mid-swipe, is drawn at half opacity.
        compositePageTransformer.addTransformer((view, position) -> {
            float r = 0.25f;
            // For a 310-pixel card the offset is 100, so a page at position 1 moves 100 pixels
            // left and one at 0.5 moves 50.
            float nextItemVisibleOffset = (float) (view.getWidth() / 3.1);
            if (position == 0f) {
                view.setAlpha(1.0f);
                view.setTranslationX(0);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            } else {
                view.setAlpha(0.5f);
                view.setTranslationX(-nextItemVisibleOffset * position);
                // Scale falls linearly from 1 at the centre to 0.75 at one page away; at position
                // 0.5 it is 0.25 × 0.5 + 0.75 = 0.875.
                float scaleFactor = r * (1 - Math.abs(position)) + (1 - r);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            }
        });
        pager.setPageTransformer(compositePageTransformer);
    }

    /**
     * Confirming the warning ends every activity in the task through closeApp.
     */
    private void showTamperWarning(boolean isTampered) {
        if (isTampered) {
            dialog = new NoticeDialog(this, 1);
            dialog.setMessage("악성 코드가 검출되었습니다. 앱을 다시 실행해 주시기 바랍니다.");
            dialog.setRightListener(v -> closeApp(v));
            dialog.show();
        }
    }

    private void closeApp(View view) {
        dialog.dismiss();
        finishAffinity();
    }

    /**
     * The right button opens LoadingActivity and then dismisses; the left button only dismisses.
     */
    private void showSignatureRequest() {
        dialog = new NoticeDialog(this, 2);
        dialog.setMessage("PC에서 전자서명 요청을 받았습니다.\n확인 버튼을 눌러 전자서명을 진행해주세요.");
        dialog.setRightListener(v -> openLoadingScreen(v));
        dialog.setLeftListener(v -> onSignatureCancel(v));
        dialog.show();
    }

    private void openLoadingScreen(View view) {
        Intent intent = new Intent(this, LoadingActivity.class);
        startActivity(intent);
        dialog.dismiss();
    }

    private void onSignatureCancel(View view) {
        dialog.dismiss();
    }

    private void runSignatureRequest() {
        runOnUiThread(() -> showSignatureRequest());
    }

    private void showMessage(String message) {
        dialog = new NoticeDialog(this, 1);
        dialog.setMessage(message);
        dialog.setRightListener(v -> onMessageConfirm(v));
        dialog.show();
    }

    private void onMessageConfirm(View view) {
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handled as a QR scan whatever the request or result code; the work runs
        // on a new thread because building the relay session can block.
        new Thread(() -> handleQrResult(data)).start();
    }

    /**
     * Runs off the UI thread, so all messages go through showErrorMessage; a null intent shows a
     * generic error and closes the screen.
     */
    private void handleQrResult(Intent data) {
        if (data == null) {
            showErrorMessage(getString(R.string.info_abnormal));
            finish();
        } else {
            try {
                QrRelaySession.setServer("203.0.113.10");
                // The scanned text, a keystore asset name and this activity feed the session; a
                // QrRelayException leaves qrSession unchanged.
                qrSession = new QrRelaySession(data.getStringExtra("SCAN_RESULT"), "priralio.bks", this);
            } catch (QrRelayException e) {
                DebugLog.logDebug("[HomeAct] QRRelayException Exception : " + e.getMessage());
                String errorCode = e.getMessage();
                // The exception message carries a numeric error code; two specific codes map to
                // their own string resources and all others get a generic retry message.
                if (errorCode.equals(String.valueOf(-3113))) {
                    showErrorMessage(getString(R.string.error_qr_version_unsupport));
                } else if (errorCode.equals(String.valueOf(-3115))) {
                    showErrorMessage(getString(R.string.error_qr_input));
                } else {
                    showErrorMessage("QR 코드 인식에 실패하였습니다. 잠시후 다시 시도해 주시기 바랍니다.");
                }
            }
            
            // Success needs both a certificate and a key; they go to CopyCertEnd tagged as "qr"
            // and this screen closes, otherwise an error is shown.
            if (qrSession != null) {
                if (qrSession.getCert() != null && qrSession.getKey() != null) {
                    DebugLog.logDebug("      * QR 스캔 성공");
                    Intent intent = new Intent(getApplication(), CopyCertEnd.class);
                    intent.putExtra("cert", qrSession.getCert());
                    intent.putExtra("key", qrSession.getKey());
                    intent.putExtra("type", "qr");
                    startActivity(intent);
                    finish();
                } else {
                    DebugLog.logDebug("      * QR 스캔 실패");
                    showErrorMessage(getString(R.string.error_qr_code));
                }
            }
        }
    }

    private void showErrorMessage(String message) {
        runOnUiThread(() -> showMessage(message));
    }

    /**
     * Called when no certificate list could be obtained: re-initialises the applet screen if it
     * exists, relaunches LoadingActivity with type "4" and then kills the process.
     */
    private void restartApp() {
        InitializeAppletActivity activity = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
        if (activity != null) {
            activity.initApplet();
            activity.finish();
        }
        
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("type", "4");
        // Starting an activity from the application context needs NEW_TASK; CLEAR_TOP drops any
        // copy of LoadingActivity already above it in the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        // Runs right after startActivity, so the relaunch relies on the system starting a new
        // process for LoadingActivity.
        System.exit(0);
    }

    /**
     * Confirmed exit from the back dialog: re-initialises the applet, ends its task, then ends
     * this one.
     */
    private void exitApp(View view) {
        dialog.dismiss();
        InitializeAppletActivity activity = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
        if (activity != null) {
            activity.initApplet();
            activity.finishAffinity();
        }
        finishAffinity();
    }

    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Unlike exitApp, only this activity is finished, not its whole task.
     */
    private void exitApplication() {
        InitializeAppletActivity activity = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
        if (activity != null) {
            activity.initApplet();
            activity.finishAffinity();
        }
        finish();
    }

    /**
     * super is never called, so back never closes the screen directly; it always asks for
     * confirmation first.
     */
    @Override
    public void onBackPressed() {
        dialog = new NoticeDialog(this, 2);
        dialog.setMessageRes(R.string.info_exit);
        dialog.setLeftListener(v -> dismissDialog(v));
        dialog.setRightListener(v -> exitApp(v));
        dialog.show();
    }

    /**
     * Logs version, storage mode (certType 1), biometric use (authType 1), carrier and phone
     * number; a missing package only logs the exception.
     */
    private void logVersionInfo() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            String versionName = packageInfo.versionName;
            PhoneInfo phoneInfo = new PhoneInfo(getApplicationContext());
            
            DebugLog.logDebug("[HomeAct] 현재 버전 정보 : " + versionName);
            DebugLog.logDebug("[HomeAct] 앱내 저장 여부 : " + (AppConfig.certType == 1));
            DebugLog.logDebug("[HomeAct] 생체인증 사용 여부 : " + (AppConfig.authType == 1));
            DebugLog.logDebug("[HomeAct] 사용자 통신사 및 번호 : (" + phoneInfo.getCarrierName() + ") " + phoneInfo.getPhoneNumber());
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logDebug("[HomeAct] Exception : " + e.getMessage());
        }
    }

    /**
     * Walks the view tree depth first and applies the asset font to every TextView, which also
     * covers Buttons since they extend TextView.
     */
    private void applyTypeface(ViewGroup vg) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    /**
     * Resets the app's credentials: deletes stored certificates or resets the secure element,
     * clears auth state, writes the reset preferences and then asks messageHandler to open
     * InitPinActivity.
     */
    public class InitAppTask implements Runnable {
        @Override
        public void run() {
            DebugLog.logDebug("Menu_Setting_Auth Thread_Initialize_App");
            SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            CertList certs = CertListFactory.create(AppConfig.certType, MainActivity.this);
            
            // certType 1 keeps certificates in app storage, so deleting them needs the stored PIN;
            // other types go through the secure element instead.
            if (AppConfig.certType == 1) {
                try {
                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    
                    if (AppConfig.keyStoreHandler == null) {
                        AppConfig.keyStoreHandler = new KeyStoreHandler(getApplicationContext());
                    }
                    
                    // The stored PIN is read as bytes and decrypted through the keystore handler;
                    // any failure in this block sends error 9000/10033 and stops the task before
                    // any reset flags are written.
                    byte[] source = AppConfig.authTypeStore.readPin();
                    byte[] decryptedData = AppConfig.keyStoreHandler.decryptBytes(new String(source));
                    
                    // Deletes from the last index down so that removing one entry does not shift
                    // the indexes still to be deleted.
                    for (int i = certs.loadCerts().size() - 1; i >= 0; i--) {
                        certs.deleteCert(i, decryptedData);
                    }
                    
                    CryptoUtil.updateRemainCount(getApplicationContext());
                } catch (Exception e) {
                    DebugLog.logCert("Exception :: " + e.getMessage());
                    Message msg = new Message();
                    msg.what = 9000;
                    msg.arg1 = 10033;
                    msg.arg2 = 0;
                    messageHandler.sendMessage(msg);
                    return;
                }
            } else {
                // The two fixed values differ only in their last digit and are used as the current
                // PIN in the changePin calls below.
                byte[] pinFail = "22222222".getBytes();
                byte[] pinLock = "22222223".getBytes();
                
                // Repeated verification with fixed values before committing the reset
                if (secureElement != null) {
                try {
                    // If this first call succeeds, ten more calls follow with pinLock; each
                    // failure inside the loop is logged and the loop goes on.
                    secureElement.changePin(pinFail, "00000000".getBytes());
                    for (int i = 0; i < 10; i++) {
                        try {
                            secureElement.changePin(pinLock, "00000000".getBytes());
                        } catch (ApduException e) {
                            DebugLog.logCert("AuthSetting MTL Error :: [" + e.getStatusCode() + "] " + e.getMessage());
                        }
                    }
                } catch (ApduException e) {
                    // When the first call fails, nine more are made with pinFail, so this path
                    // makes ten pinFail calls in total.
                    for (int i2 = 0; i2 < 9; i2++) {
                        try {
                            secureElement.changePin(pinFail, "00000000".getBytes());
                        } catch (ApduException e2) {
                            DebugLog.logCert("AuthSetting MTL Error :: [" + e2.getStatusCode() + "] " + e2.getMessage());
                        }
                    }
                }
                }
                
                // Written as "0" before the commit and set to "1" only after the reset completes.
                // If resetApplet throws, the flag stays "0".
                editor.putString("usimblock_flag", "0");
                editor.apply();
                
                // A reset failure sends 9000 with the card's status code as arg2 and returns, so
                // the commit below is skipped.
                try {
                    if (secureElement != null) {
                        secureElement.resetApplet();
                    } else {
                        Message msg = new Message();
                        msg.what = 9000;
                        msg.arg1 = 10033;
                        msg.arg2 = 0;
                        messageHandler.sendMessage(msg);
                    }
                } catch (ApduException mtlException) {
                    DebugLog.logCert("Menu_Setting_Auth Thread_Initialize_App MTLException :: " + mtlException.getMessage());
                    Message msg = new Message();
                    msg.what = 9000;
                    msg.arg1 = 10033;
                    msg.arg2 = mtlException.getStatusCode();
                    messageHandler.sendMessage(msg);
                    return;
                }
            }
            
            // Commit point reached by both branches: marks the block flag done, clears needReset
            // and sets install_flag to "0".
            SharedPreferences.Editor editor2 = getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor2.putString("usimblock_flag", "1");
            editor2.putBoolean("needReset", false);
            editor2.putString("install_flag", "0");
            editor2.apply();
            
            // Clearing and dropping the cache makes the next startupCheck load certificates from
            // storage again.
            if (AppConfig.cachedCerts != null) {
                AppConfig.cachedCerts.clear();
                AppConfig.cachedCerts = null;
            }
            
            if (AppConfig.authTypeStore == null) {
                AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
            }
            
            // Clears stored auth data and sets authType to 0, the value logVersionInfo reads as
            // biometrics off.
            AppConfig.authTypeStore.clear();
            AppConfig.authType = 0;
            
            // Order matters: 301 hides the progress dialog before 1 starts InitPinActivity and
            // finishes this screen.
            messageHandler.sendMessage(messageHandler.obtainMessage(301));
            messageHandler.sendMessage(messageHandler.obtainMessage(1));
        }
    }

    /**
     * The field is initialised on the thread that constructs the activity, so messages from
     * InitAppTask are handled there and can touch views and dialogs.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DebugLog.logCert("Handler 0");
                    break;
                case 1:
                    DebugLog.logCert("Start handler.sendMessage(handler.obtainMessage(1))");
                    Intent intent = new Intent(MainActivity.this, InitPinActivity.class);
                    intent.putExtra("init", true);
                    startActivity(intent);
                    finish();
                    break;
                // Shows the shared progress dialog only if it is not already showing, then sets
                // its text and makes it non-cancellable.
                case 300:
                    DebugLog.logCert("Start handler.sendMessage(handler.obtainMessage(300))");
                    if (!PActivity.isLoading) {
                        PActivity.showProgress();
                    }
                    PActivity.messageView.setText("초기화를 진행중입니다.");
                    PActivity.progressDialog.setCancelable(false);
                    break;
                case 301:
                    DebugLog.logCert("Start handler.sendMessage(handler.obtainMessage(301))");
                    PActivity.hideProgress();
                    break;
                case 9001:
                    PActivity.hideProgress();
                    break;
                // Error report from InitAppTask: arg1 and arg2 appear in the dialog text; message
                // 300 is queued and handled after this case returns.
                case 9000:
                    DebugLog.logCert("Handler 9000");
                    messageHandler.sendMessage(messageHandler.obtainMessage(300));
                    
                    try {
                        dialog = new NoticeDialog(MainActivity.this, 1);
                        dialog.setMessage("아래와 같은 오류로 더이상 진행이 불가능 합니다.\n(" + msg.arg1 + "/" + msg.arg2 + ")\n문의: 1500-0000");
                        dialog.setRightListener(v -> onRetryClick(v));
                        dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        DebugLog.logCert("Menu_Setting_Auth handler 9000 : " + e.getMessage());
                        Message errorMsg = new Message();
                        errorMsg.what = 9001;
                        messageHandler.sendMessage(errorMsg);
                    }
                    break;
            }
        }
        
        // Closing the error dialog sends 9001, which hides the progress dialog shown through
        // message 300.
        private void onRetryClick(View view) {
            dialog.dismiss();
            Message message = new Message();
            message.what = 9001;
            messageHandler.sendMessage(message);
        }
    };
}
