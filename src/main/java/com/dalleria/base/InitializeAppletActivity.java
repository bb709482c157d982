/*
 * Runs the setup of a SIM-based security applet behind a loading screen, choosing one of three
 * manager classes by AppConfig.appletType (1, 2 or 3). onCreate either jumps straight to the
 * install check or creates the manager for the current type, whose asynchronous results arrive in
 * usimListener.onResult by stage and are turned into numbered messages for messageHandler. The
 * handler moves the flow along: 101 loads the AppletLib, 102 checks the applet, 103 runs the
 * install-state check, 104 and 105 install or remove, and 106 and 107 open the main or PIN
 * screens. Codes 9000 and 9001 record completion or prompt a store visit, then restart
 * LoadingActivity. Shared state lives in static AppConfig fields and the "pref" preferences, which
 * the restart paths depend on.
 */
package com.dalleria.base;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.crash.CommonUtil;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.crash.PhoneInfo;

import applet.AppletInstaller;
import applet.AppletManager;
import applet.AppletManager2;
import applet.ResultListener;
import applet.UsimResultCode;

import storage.AuthTypeStore;
import storage.CertTypeStore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dalleria.base.feature.PC_To_APP;
import com.dalleria.base.init.InitPinActivity;
import com.dalleria.common.UsimHttpClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class InitializeAppletActivity extends Activity {

    /**
     * Points at the most recently created instance; it is set in onCreate and cleared in onDestroy.
     */
    public static Activity currentActivity;
    /**
     * Managers for applet types 2, 1 and 3 respectively. startAppletSetup creates only the one
     * matching AppConfig.appletType, so the handler's type branches each touch only the manager
     * that was built for the current type.
     */
    public AppletInstaller secondaryAppletManager;
    public AppletManager2 primaryAppletManager;
    public AppletManager tertiaryAppletManager;
    /**
     * Set by message 101 from whichever manager matches the type and read by checkInstallState to
     * set the default PIN. It is static so getSecurityLibrary can hand it out, and it stays null
     * until 101 has run.
     */
    public static AppletLib securityLibrary;
    /**
     * Created in onCreate. The handler and listener reach it through getDialog, and every store
     * prompt reuses this one dialog, replacing its message and right-button listener before
     * calling show.
     */
    private NoticeDialog messageDialog;
    /**
     * The "pref" file: install_flag stays "0" until the first pending install check writes "1",
     * and checkInstallState clears needReset.
     */
    private SharedPreferences prefs;

    /**
     * Constructed with no Looper argument during activity construction, so it binds to the main
     * thread's looper; every message below, including dialog and activity starts, is handled on
     * the UI thread.
     */
    public Handler messageHandler = new Handler() {
        // Starts LoadingActivity with type "4" in a new task, clearing the top, then System.exit
        // ends the process so all static AppConfig state starts over.
        private void restartLoadingScreen() {
            Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
            intent.putExtra("type", "4");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            System.exit(0);
        }

        // Right-button handler for the install prompt: dismisses the shared dialog, opens the
        // store page through launchLgStore and finishes this activity.
        private void onLgStoreConfirm(View view) {
            getDialog(InitializeAppletActivity.this).dismiss();
            launchLgStore(InitializeAppletActivity.this);
            InitializeAppletActivity.this.finish();
        }

        private void onLgStoreCancel(View view) {
            getDialog(InitializeAppletActivity.this).dismiss();
            launchLgStore(InitializeAppletActivity.this);
            InitializeAppletActivity.this.finish();
        }

        @Override
        public void handleMessage(Message msg) {
            int appletType;
            DebugLog.logDebug("[InitApp] Handler " + msg.what);

            switch (msg.what) {
                // Records "1" in certTypeStore, saving it when nothing is stored and updating it
                // otherwise. The restart is posted 100 ms later so that this message finishes
                // first.
                case 9000:
                    DebugLog.logCert("[InitApp] Handler 9000, " + msg.arg1 + ", " + msg.arg2);
                    if (AppConfig.certTypeStore == null) {
                        AppConfig.certTypeStore = new CertTypeStore(getApplicationContext());
                    }
                    String savedState = AppConfig.certTypeStore.load();
                    if (savedState == null || savedState.isEmpty()) {
                        AppConfig.certTypeStore.saveValue("1");
                    } else {
                        AppConfig.certTypeStore.updateValue("1");
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> restartLoadingScreen(), 100);
                    break;

                case 9001:
                    // Stops here when the activity is already finishing, so no prompt is shown on
                    // a closing window and no initialization is recorded.
                    if (isFinishing()) {
                        break;
                    }
                    // On LG U+ (type 1), detail 1000 or 1004 prompts an install of the TSM proxy and
                    // detail 1002 prompts enabling it. Any other detail, and any other type, marks
                    // the setup initialized.
                    if (AppConfig.appletType == 1) {
                        // Traced: arg2 1004 skips this block and shows the install prompt; arg2
                        // 1002 shows the enable prompt; arg2 1001 marks the setup initialized.
                        if (msg.arg2 != 1000 && msg.arg2 != 1004) {
                            if (msg.arg2 == 1002) {
                                getDialog(InitializeAppletActivity.this).setMessage("서비스 이용을 위한 필수 프로그램을 사용 중으로 전환해 주세요.\n이후 '휴대폰 설정 > 앱'에서 사용 여부를 변경할 수 있습니다.");
                                getDialog(InitializeAppletActivity.this).setRightListener((view) -> onLgStoreCancel(view));
                                getDialog(InitializeAppletActivity.this).show();
                                break;
                            }
                            runMarkInitialized(InitializeAppletActivity.this);
                            break;
                        }
                        getDialog(InitializeAppletActivity.this).setMessage("서비스 이용을 위한 필수 프로그램을 설치해야 합니다. 마켓으로 이동합니다.");
                        getDialog(InitializeAppletActivity.this).setRightListener((view) -> onLgStoreConfirm(view));
                        getDialog(InitializeAppletActivity.this).show();
                        break;
                    }
                    runMarkInitialized(InitializeAppletActivity.this);
                    break;

                case 101:
                    // Sent after stage 0 succeeds. The flow advances again only when the listener
                    // reports stage 2 success, which sends 102.
                    appletType = AppConfig.appletType;
                    if (appletType == 1) {
                        securityLibrary = primaryAppletManager.initLib(getApplicationContext());
                    }
                    if (appletType == 2) {
                        securityLibrary = secondaryAppletManager.initializeLibrary(getApplicationContext());
                    }
                    if (appletType == 3) {
                        securityLibrary = tertiaryAppletManager.initApplet(getApplicationContext());
                    }
                    break;

                case 102:
                    // Type-specific check step; for type 2 it checks the applet version and for
                    // type 3 the USIM.
                    appletType = AppConfig.appletType;
                    if (appletType == 1) {
                        primaryAppletManager.initialize(getApplicationContext());
                    }
                    if (appletType == 2) {
                        secondaryAppletManager.checkAppletVersion(getApplicationContext());
                    }
                    if (appletType == 3) {
                        tertiaryAppletManager.checkUsim(getApplicationContext());
                    }
                    break;

                case 103:
                    // checkInstallState decides between 106 (main screens) and 107 (PIN setup).
                    runInstallCheck(InitializeAppletActivity.this);
                    break;

                case 104:
                    // Install step for types 1 and 2; for type 3 it only logs handle information.
                    appletType = AppConfig.appletType;
                    if (appletType == 1) {
                        primaryAppletManager.install(InitializeAppletActivity.this);
                    }
                    if (appletType == 2) {
                        secondaryAppletManager.sendIssueMessage(InitializeAppletActivity.this);
                    }
                    if (appletType == 3) {
                        tertiaryAppletManager.logHandleInfo();
                    }
                    break;

                case 105:
                    // Stop or removal step; for type 2 it requests deletion of the applet.
                    appletType = AppConfig.appletType;
                    if (appletType == 1) {
                        primaryAppletManager.stop(InitializeAppletActivity.this);
                    }
                    if (appletType == 2) {
                        secondaryAppletManager.requestAppletDeletion(InitializeAppletActivity.this);
                    }
                    if (appletType == 3) {
                        tertiaryAppletManager.requestHandle();
                    }
                    break;

                case 106:
                    // sessionState 1 or 2 opens PC_To_APP, and any other value, including 0, opens
                    // MainActivity. This activity is not finished here.
                    int deviceType = AppConfig.sessionState;
                    Intent appIntent;
                    if (deviceType == 2 || deviceType == 1) {
                        appIntent = new Intent(InitializeAppletActivity.this, PC_To_APP.class);
                        InitializeAppletActivity.this.startActivity(appIntent);
                        break;
                    }
                    appIntent = new Intent(InitializeAppletActivity.this, MainActivity.class);
                    InitializeAppletActivity.this.startActivity(appIntent);
                    break;

                case 107:
                    // The "init" extra tells InitPinActivity to run its initial PIN setup.
                    Intent pinIntent = new Intent(InitializeAppletActivity.this, InitPinActivity.class);
                    pinIntent.putExtra("init", true);
                    InitializeAppletActivity.this.startActivity(pinIntent);
                    break;
            }
        }
    };

    /**
     * Receives each manager result and forwards a freshly built Message to messageHandler rather
     * than acting directly. The exceptions are the type 3 store prompt and the markInitialized
     * calls in stage 3. Stages other than 0, 2, 3, 6 and 7 are ignored.
     */
    public ResultListener usimListener = new ResultListener() {
        // Same dismiss, open-store and finish sequence as the handler's store callbacks.
        private void onKtStoreClick(View view) {
            getDialog(InitializeAppletActivity.this).dismiss();
            launchKtStore(InitializeAppletActivity.this);
            InitializeAppletActivity.this.finish();
        }

        @Override
        public void onResult(int stage, UsimResultCode code) {
            DebugLog.logDebug("[InitApp] integrateUsimListener INITIALIZE_APPLET onIntegrateUsimResult  : " + stage);
            Message msg = new Message();
            switch (stage) {
                case 0:
                    // Success loads the library via 101. A failure for types 1 and 2 goes to 9001
                    // carrying the result and detail codes.
                    if (code.getResultCode() == 0) {
                        msg.what = 101;
                        messageHandler.sendMessage(msg);
                    } else if (AppConfig.appletType == 1) {
                        msg.what = 9001;
                        msg.arg1 = code.getResultCode();
                        msg.arg2 = code.getDetailCode();
                        messageHandler.sendMessage(msg);
                    } else if (AppConfig.appletType == 2) {
                        msg.what = 9001;
                        msg.arg1 = code.getResultCode();
                        msg.arg2 = code.getDetailCode();
                        messageHandler.sendMessage(msg);
                    } else if (AppConfig.appletType == 3) {
                        // For type 3, detail 4757 or 7010 goes to 9001, which for any type other
                        // than 1 marks the setup initialized. Any detail not listed goes to 9000,
                        // which records "1" and restarts with a process exit.
                        switch (code.getDetailCode()) {
                            case 4757:
                            case 7010:
                                msg.what = 9001;
                                msg.arg1 = code.getResultCode();
                                msg.arg2 = code.getDetailCode();
                                messageHandler.sendMessage(msg);
                                break;
                            // these codes send the user to the market to install the USIM manager
                            case 7000:
                            case 7003:
                            case 7004:
                                getDialog(InitializeAppletActivity.this).setMessage("서비스 이용을 위한 필수 프로그램을 설치해야 합니다. 마켓으로 이동합니다.");
                                getDialog(InitializeAppletActivity.this).setRightListener((view) -> onKtStoreClick(view));
                                getDialog(InitializeAppletActivity.this).show();
                                break;
                            default:
                                msg.what = 9000;
                                msg.arg1 = code.getResultCode();
                                msg.arg2 = code.getDetailCode();
                                messageHandler.sendMessage(msg);
                                break;
                        }
                    }
                    break;

                case 2:
                    // Only success advances; a failed library initialization sends nothing and
                    // leaves the loading screen showing.
                    if (code.getResultCode() == 0) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener INITIALIZE_LIBRARY onIntegrateUsimResult : 0");
                        msg.what = 102;
                        messageHandler.sendMessage(msg);
                    }
                    break;

                case 3:
                    // Result 1 goes to the install check (103). Result 0 with type 1 marks the
                    // setup initialized and also installs (104). Other types install only when
                    // PhoneInfo.isInstallCondition holds and otherwise mark it initialized. Result
                    // 2 removes (105) under the same condition, or else goes to 9001.
                    if (code.getResultCode() == 1) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener Applet_CHECK onIntegrateUsimResult : 1");
                        msg.what = 103;
                        messageHandler.sendMessage(msg);
                    } else if (code.getResultCode() == 0) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener Applet_CHECK onIntegrateUsimResult : 0");
                        if (AppConfig.appletType == 1) {
                            // The 104 message is queued immediately while markInitialized's
                            // restart is posted 100 ms later on the same main looper, so the
                            // install message is dispatched first.
                            runMarkInitialized(InitializeAppletActivity.this);
                            msg.what = 104;
                            messageHandler.sendMessage(msg);
                        } else {
                            PhoneInfo phoneInfo = new PhoneInfo(getApplicationContext());
                            if (phoneInfo.isInstallCondition()) {
                                msg.what = 104;
                                messageHandler.sendMessage(msg);
                            } else {
                                runMarkInitialized(InitializeAppletActivity.this);
                            }
                        }
                    } else if (code.getResultCode() == 2) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener Applet_CHECK onIntegrateUsimResult : 0");
                        PhoneInfo phoneInfo = new PhoneInfo(getApplicationContext());
                        if (AppConfig.appletType == 1 || phoneInfo.isInstallCondition()) {
                            msg.what = 105;
                            messageHandler.sendMessage(msg);
                            if (AppConfig.appletType == 3) {
                                // The report makes a network request, so it runs on its own
                                // thread; the 105 message is already queued and does not wait for
                                // the report.
                                Thread thread = new Thread(new AppletInstalledReporter());
                                thread.start();
                            }
                        } else {
                            msg.what = 9001;
                            msg.arg1 = code.getResultCode();
                            msg.arg2 = code.getDetailCode();
                            messageHandler.sendMessage(msg);
                        }
                    }
                    break;

                case 6:
                    // Unlike stage 3, result 0 never marks the setup initialized. A type other
                    // than 1 without the install condition goes to 103, and every other case goes
                    // to 104. Result 2 is handled as in stage 3.
                    if (code.getResultCode() == 1) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener Applet_CHECK onIntegrateUsimResult : 1");
                        msg.what = 103;
                        messageHandler.sendMessage(msg);
                    } else if (code.getResultCode() == 0) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener Applet_CHECK onIntegrateUsimResult : 0");
                        if (AppConfig.appletType != 1 && !new PhoneInfo(getApplicationContext()).isInstallCondition()) {
                            msg.what = 103;
                            messageHandler.sendMessage(msg);
                        } else {
                            msg.what = 104;
                            messageHandler.sendMessage(msg);
                        }
                    } else if (code.getResultCode() == 2) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener Applet_CHECK onIntegrateUsimResult : 0");
                        PhoneInfo phoneInfo = new PhoneInfo(getApplicationContext());
                        if (AppConfig.appletType == 1 || phoneInfo.isInstallCondition()) {
                            msg.what = 105;
                            messageHandler.sendMessage(msg);
                            if (AppConfig.appletType == 3) {
                                new Thread(new AppletInstalledReporter()).start();
                            }
                        } else {
                            msg.what = 9001;
                            msg.arg1 = code.getResultCode();
                            msg.arg2 = code.getDetailCode();
                            messageHandler.sendMessage(msg);
                        }
                    }
                    break;

                case 7:
                    // Removal result: 0 reinstalls through 104, and 1 records completion and
                    // restarts through 9000. Other results send nothing.
                    if (code.getResultCode() == 0) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener DELETE_APPLET onIntegrateUsimResult : 0");
                        msg.what = 104;
                        messageHandler.sendMessage(msg);
                    } else if (code.getResultCode() == 1) {
                        DebugLog.logDebug("[InitApp] integrateUsimListener DELETE_APPLET onIntegrateUsimResult : 1");
                        msg.what = 9000;
                        msg.arg1 = code.getResultCode();
                        msg.arg2 = code.getDetailCode();
                        messageHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    };

    /**
     * These static helpers take the activity as an argument so the anonymous handler and listener
     * can reach its private dialog and methods.
     */
    static NoticeDialog getDialog(InitializeAppletActivity activity) {
        return activity.messageDialog;
    }

    static void runInstallCheck(InitializeAppletActivity activity) {
        activity.checkInstallState();
    }

    static void runMarkInitialized(InitializeAppletActivity activity) {
        activity.markInitialized();
    }

    static void launchKtStore(InitializeAppletActivity activity) {
        activity.openKtStore();
    }

    static void launchLgStore(InitializeAppletActivity activity) {
        activity.openLgStore();
    }

    /**
     * Called from onDestroy. Types 1 and 3 build a new manager just to release, while type 2
     * reuses an existing one. All AppConfig applet fields are then reset; with appletType back to
     * 0, a later startAppletSetup in the same process falls to its restart branch.
     */
    private void releaseApplets() {
        DebugLog.logCert("[InitApp] Applet_Finalize :: " + AppConfig.appletType);
        int appletType = AppConfig.appletType;
        if (appletType == 1) {
            primaryAppletManager = new AppletManager2(getApplicationContext(), usimListener);
            primaryAppletManager.release(getApplicationContext());
        } else if (appletType == 2) {
            if (secondaryAppletManager == null) {
                secondaryAppletManager = new AppletInstaller(getApplicationContext(), usimListener);
            }
            // Sets the same flag that onStop sets, before release is called.
            secondaryAppletManager.stopped = 1;
            secondaryAppletManager.release(getApplicationContext());
        } else if (appletType == 3) {
            tertiaryAppletManager = new AppletManager(getApplicationContext(), usimListener);
            tertiaryAppletManager.reset(getApplicationContext());
        }
        AppConfig.appletType = 0;
        AppConfig.appletAid = "";
        AppConfig.appletVersion = "";
        AppConfig.cardSerial = "";
        AppConfig.issuerCode = "";
        AppConfig.appletStatus = "";
        AppConfig.retryCount = 0;
        AppConfig.appletOpened = false;
        // Ten "0" characters: the cleared value for the PIN flags.
        AppConfig.pinFlags = "0000000000";
        AppConfig.appletSession = null;
    }

    /**
     * Creates the manager for the current type and starts it; its progress comes back through
     * usimListener. For type 2, a return of -2 shows the update prompt, whose right button calls
     * onSktStoreClick.
     */
    private void startAppletSetup() {
        int appletType = AppConfig.appletType;
        if (appletType == 1) {
            primaryAppletManager = new AppletManager2(getApplicationContext(), usimListener);
            primaryAppletManager.reinitialize(getApplicationContext());
        } else if (appletType == 2) {
            secondaryAppletManager = new AppletInstaller(getApplicationContext(), usimListener);
            int result = secondaryAppletManager.reinitialize(getApplicationContext());
            if (result == -2) {
                messageDialog.setMessage("서비스 이용을 위한 필수 프로그램을 업데이트 해야합니다. 마켓으로 이동합니다.");
                messageDialog.setRightListener((view) -> onSktStoreClick(view));
                messageDialog.show();
            }
        } else if (appletType == 3) {
            tertiaryAppletManager = new AppletManager(getApplicationContext(), usimListener);
            tertiaryAppletManager.restart(getApplicationContext());
        } else {
            // Any other type, such as 0 after releaseApplets, restarts the app. Posting to the
            // main looper means restartApp runs only after onCreate has returned.
            new Handler(Looper.getMainLooper()).postDelayed(() -> restartApp(), 100);
        }
    }

    private void checkInstallState() {
        // True when install_flag is missing or "0". needReset is cleared on every call.
        boolean freshInstall = prefs.getString("install_flag", "0").equals("0");
        prefs.edit().putBoolean("needReset", false).apply();
        DebugLog.logDebug("[InitApp] first : " + freshInstall);

        // When setup is done: an install that is not fresh and has a valid stored PIN goes to the
        // main screens (106); otherwise the user sets a PIN (107).
        if (AppConfig.certType == AppConfig.STATE_DONE) {
            if (!freshInstall && hasValidInitPin()) {
                messageHandler.sendMessage(messageHandler.obtainMessage(106));
            } else {
                messageHandler.sendMessage(messageHandler.obtainMessage(107));
            }
        }

        if (AppConfig.certType == AppConfig.STATE_PENDING) {
            // Written before the PIN attempt, so any later check treats the install as not fresh
            // even if changePin fails.
            prefs.edit().putString("install_flag", "1").apply();
            if (freshInstall) {
                byte[] pin = "00000000".getBytes();
                try {
                    // Sets the default PIN bytes as both old and new values. Success goes to PIN
                    // setup.
                    securityLibrary.changePin(pin, pin);
                    messageHandler.sendMessage(messageHandler.obtainMessage(107));
                    return;
                } catch (ApduException e) {
                    DebugLog.logDebug("MTLException :: [" + e.getStatusCode() + "] " + e.getMessage());
                    // Any status other than -310 goes on to the main screens. Traced: a fresh
                    // install where changePin throws -310 falls through, markInitialized sets
                    // STATE_DONE and schedules a restart, and 107 is still sent.
                    if (e.getStatusCode() != -310) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(106));
                        return;
                    }
                }
            } else {
                messageHandler.sendMessage(messageHandler.obtainMessage(106));
                return;
            }

            // status -310 while setting the default PIN: reset and ask for a new PIN
            markInitialized();
            messageHandler.sendMessage(messageHandler.obtainMessage(107));
        }
    }

    private void startSplashAnimation() {
        // The background of img_loading must be an AnimationDrawable, or this cast throws.
        ImageView imageView = findViewById(R.id.img_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

    /**
     * Does the same certTypeStore write as code 9000 and also sets certType to STATE_DONE. It then
     * restarts after 100 ms without killing the process.
     */
    private void markInitialized() {
        // The store is created lazily, as in handler code 9000, when AppConfig does not hold one
        // yet.
        if (AppConfig.certTypeStore == null) {
            AppConfig.certTypeStore = new CertTypeStore(getApplicationContext());
        }
        String saved = AppConfig.certTypeStore.load();
        if (saved == null || saved.isEmpty()) {
            AppConfig.certTypeStore.saveValue("1");
            AppConfig.certType = AppConfig.STATE_DONE;
        } else {
            AppConfig.certType = AppConfig.STATE_DONE;
            AppConfig.certTypeStore.updateValue("1");
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> restartAppAffinity(), 100);
    }

    /**
     * Returns null until message 101 has run. Nothing here clears it, so it stays set after the
     * activity is destroyed.
     */
    public static AppletLib getSecurityLibrary() {
        return securityLibrary;
    }

    /**
     * Inner class, so the report thread holds this activity, which it uses for the HTTP client and
     * for shutting down on failure.
     */
    public class AppletInstalledReporter implements Runnable {
        @Override
        public void run() {
            Map<String, String> params = new HashMap<>();
            UsimHttpClient client = new UsimHttpClient(InitializeAppletActivity.this);
            CommonUtil util = new CommonUtil(InitializeAppletActivity.this);
            byte[] keyBytes = "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg".getBytes();
            Map<String, String> response;

            // Builds the 9501 request from the phone number, the current time from formatNow, the
            // terminal id and fixed fields. The call blocks this background thread until
            // sendRequest returns.
            try {
                String number = client.getPhoneNumber();
                params.clear();
                params.put("ctn", number);
                params.put("tr_tp", "2");
                params.put("tr_dttm", util.formatNow("YYYYMMDDHHNNSS"));
                params.put("tid", AppConfig.terminalId.toString());
                params.put("bp_id", new String(keyBytes));
                params.put("api_name", "");
                params.put("auth_yn", "");
                response = client.sendRequest("9501", params);
            } catch (Exception e) {
                DebugLog.logCert("[InitApp] Thread_Send_AppletInstalled Error - Http_9501 " + e.getMessage());
                // Any failure while reading the number or sending the request moves the task back,
                // finishes the activity and kills the process.
                InitializeAppletActivity.this.moveTaskToBack(true);
                InitializeAppletActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }

            // The response is only logged; retcode is not checked and the flow does not wait on
            // it.
            DebugLog.logDebug("[InitApp] Thread_Send_AppletInstalled retcode : " + response.get("retcode"));
            DebugLog.logDebug("[InitApp] Thread_Send_AppletInstalled retmsg : " + response.get("retmsg"));
        }
    }

    private void openKtStore() {
        // Uses a market: search URI, which needs a store app that handles that scheme.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://search?q=com.kt.ollehusimmanager"));
        startActivity(intent);
    }

    private void openLgStore() {
        // Opens the details page through any VIEW handler and also finishes this activity.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.priralio.tsmproxy"));
        startActivity(intent);
        this.finish();
    }

    private void openSktStore() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cysanix.seio"));
        startActivity(intent);
    }

    /**
     * Right-button handler for the update prompt shown by startAppletSetup.
     */
    private void onSktStoreClick(View v) {
        messageDialog.dismiss();
        openSktStore();
        this.finish();
    }

    /**
     * Releases the applet, then relaunches LoadingActivity and ends the process. Static AppConfig
     * state such as certType is lost.
     */
    private void restartApp() {
        // initApplet releases the current type's applet but leaves the AppConfig fields as they
        // are.
        initApplet();
        finish();
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("type", "4");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        System.exit(0);
    }

    /**
     * Same relaunch, but it uses finishAffinity instead of System.exit. The process and the static
     * certType set by markInitialized survive.
     */
    private void restartAppAffinity() {
        // Releases as restartApp does, then relaunches LoadingActivity with the same intent.
        initApplet();
        finish();
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("type", "4");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so a newer
        // instance's reference is kept.
        if (currentActivity == this) {
            currentActivity = null;
        }
        releaseApplets();
    }

    /**
     * The same release as releaseApplets but without the AppConfig reset. The relaunched
     * LoadingActivity on the restartAppAffinity path can therefore still read the applet fields.
     */
    public void initApplet() {
        int appletType = AppConfig.appletType;
        if (appletType == 1) {
            primaryAppletManager = new AppletManager2(getApplicationContext(), usimListener);
            primaryAppletManager.release(getApplicationContext());
        } else if (appletType == 2) {
            if (secondaryAppletManager == null) {
                secondaryAppletManager = new AppletInstaller(getApplicationContext(), usimListener);
            }
            secondaryAppletManager.stopped = 1;
            secondaryAppletManager.release(getApplicationContext());
        } else if (appletType == 3) {
            tertiaryAppletManager = new AppletManager(getApplicationContext(), usimListener);
            tertiaryAppletManager.reset(getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // prefs must be set before the handler runs 103, which reads it in checkInstallState.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        startSplashAnimation();
        currentActivity = this;
        // Must exist before startAppletSetup, because a type 2 reinitialize result of -2 shows it
        // right away.
        messageDialog = new NoticeDialog(this, 1);

        // certType 1 skips applet setup and goes straight to the install check.
        if (AppConfig.certType == 1) {
            DebugLog.logDebug("[InitApp] 앱내 저장방식이므로 애플릿 초기화 PASS");
            Message msg = new Message();
            msg.what = 103;
            // Sent asynchronously, so the install check runs after onCreate returns.
            messageHandler.sendMessage(msg);
        } else {
            startAppletSetup();
        }
    }

    /**
     * Reads the stored PIN and decrypts it with keyStoreHandler; if decryption throws, the raw
     * stored bytes are checked instead. Valid means at least 8 bytes and different from the
     * default PIN bytes: a decrypted "12345678" passes, while "1234" or the default fails.
     */
    public boolean hasValidInitPin() {
        if (AppConfig.authTypeStore == null) {
            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
        }
        byte[] data = AppConfig.authTypeStore.readPin();
        try {
            String decoded = AppConfig.keyStoreHandler.decryptString(new String(data));
            data = decoded.getBytes();
        } catch (Exception e) {
            DebugLog.logCert("[InitApp] CheckInitPin Exception :: " + e.getMessage());
        }
        return data.length >= 8 && !Arrays.equals(data, "00000000".getBytes());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (secondaryAppletManager != null) {
            secondaryAppletManager.stopped = 1;
        }
    }
}
