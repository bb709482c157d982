/*
 * Runs the app's startup checks. onCreate starts ConfigFetchTask on a worker thread, which sends
 * request 9001, applies each returned entry to the notice fields and to shared AppConfig values,
 * and then posts a 9001 message. messageHandler then moves through the steps in order: the notice
 * dialog, the update check, and a service check (1003 or 1004) that ServiceAuthTask runs on
 * another thread. The worker threads only post Messages, and every dialog and activity launch
 * happens inside handleMessage. The service check's flags, serviceAuthenticated and sessionActive,
 * decide whether the user goes to the registration screen, to a PIN-matching dialog, or straight
 * to the applet activity.
 */
package com.dalleria.base;

import app.AppConfig;
import storage.CertTypeStore;

import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.dalleria.base.init.RegisterActivity2;
import com.dalleria.common.ResponseDataParser;
import com.dalleria.common.UsimHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One activity instance holds all startup state. Every worker Runnable is an inner class that
 * reads and writes this state through the static accessors further down.
 */
public class InitializeActivity extends Activity {
    /**
     * Each request replaces this with the map returned by sendRequest. Until the first request
     * succeeds it stays the empty HashMap from the constructor, and parsing then runs on that
     * empty map.
     */
    private Map responseData;
    /**
     * A single map shared by every request. Each task clears it and refills it before sending, and
     * putCertStorage adds cert_storage to it, so only one request should be built at a time.
     */
    private final Map requestParams;
    /**
     * Created in onCreate by initApiClient. ConfigFetchTask creates it again if it is still null.
     * DisconnectTask and ServiceAuthTask use it without a null check.
     */
    private UsimHttpClient apiClient;
    /**
     * Built in onCreate as type 1 and used for one-button messages, which only set a right
     * listener. The handler uses it directly, so it must exist before any message is handled.
     */
    private NoticeDialog primaryDialog;
    /**
     * Set only by applyConfigEntry from the notiYn entry. It is read once by showNotification to
     * decide whether to show the notice or skip it.
     */
    private boolean notiEnabled;
    /**
     * Built in onCreate as type 2 and used where a left listener and a right listener are both
     * set: the optional-update dialog and the PIN-matching dialog.
     */
    private NoticeDialog secondaryDialog;
    /**
     * Stays null unless notiYn is "Y" and noti_contents is non-empty. In that null case the notice
     * dialog is shown with a null message.
     */
    private String notiContents;
    private String notiSequence;
    /**
     * Starts as "". It is replaced only when the 9001 retcode is 001 or 002 and app_url is
     * present, and it is opened by both update buttons.
     */
    private String marketUrl;
    /**
     * Defaults to false. It changes only when a service response carries a non-empty svc_auth
     * value, so a response without that key leaves the user sent to registration.
     */
    private boolean serviceAuthenticated;
    private boolean sessionActive;
    /**
     * Written by ServiceAuthTask just before it posts 9000 with arg1 17. The handler reads it to
     * fill the error dialog.
     */
    private String serverMessage;
    /**
     * Set in onCreate. onPinMatched measures its 50-second limit from this moment, not from the
     * moment the PIN dialog appeared.
     */
    private long startTimeMillis;
    public Handler messageHandler;

    /**
     * The Handler is created in the constructor with no Looper argument, so it binds to the looper
     * of the thread that builds the activity. Every handleMessage case below therefore runs on
     * that thread, while the tasks post to it from workers.
     */
    public InitializeActivity() {
        super();
        this.responseData = new HashMap();
        this.requestParams = new HashMap();
        this.apiClient = null;
        this.notiEnabled = false;
        this.notiContents = null;
        this.notiSequence = null;
        this.marketUrl = "";
        this.serviceAuthenticated = false;
        this.sessionActive = false;
        this.serverMessage = null;
        // Startup flow: 9001 runs the notice (arg1 1) and version (arg1 2) steps,
        // 1003/1004 check the service, 1001 handles its result, 1100 opens the applet, 9000 shows errors.
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Message msgObj;
                // msg.what chooses the step. For 9000 and 9001, arg1 chooses the sub-case, and an
                // arg1 that no case matches is ignored.
                switch (msg.what) {
                    // Shows the finish caution in the primary dialog. Confirming it dismisses the
                    // dialog and finishes only this activity.
                    case 0:
                        String finishMessage = getString(R.string.caution_finish);
                        InitializeActivity.this.primaryDialog.setTitle(R.string.dialog_title);
                        InitializeActivity.this.primaryDialog.setMessage(finishMessage);
                        InitializeActivity.this.primaryDialog.setRightListener(view -> onExitConfirmed(view));
                        InitializeActivity.this.primaryDialog.show();
                        break;
                    case 1100:
                        // Opens the applet activity without a transition animation. This activity
                        // is not finished here, so it stays below the applet in the back stack.
                        Intent appletIntent = new Intent(InitializeActivity.this, InitializeAppletActivity.class);
                        startActivity(appletIntent);
                        overridePendingTransition(0, 0);
                        break;
                    case 9000:
                        DebugLog.logDebug("[InitAct] Handler 9000 :: " + msg.arg1);
                        switch (msg.arg1) {
                            // Connection failure. Confirming it resets any open applet activity
                            // and then calls finishAffinity, which closes the whole task rather
                            // than just this screen.
                            case -932:
                                // The isFinishing checks skip the dialog when the activity is
                                // already closing, so the window the dialog needs is still there
                                // when it is shown.
                                if (!InitializeActivity.this.isFinishing()) {
                                    InitializeActivity.this.primaryDialog.setMessage("인터넷 문제로 서버 연결에 실패하였습니다.\n 계속 실패할 경우 고객센터(0000-0000)로 문의 부탁드립니다.\n (국외 접근 시, 서비스가 차단됩니다.)");
                                    InitializeActivity.this.primaryDialog.setRightListener(view -> onExitAllTasks(view));
                                    InitializeActivity.this.primaryDialog.show();
                                }
                                break;
                            case -930:
                                // Case -930 switches the stored certificate type to "1": saveValue
                                // when nothing is stored yet, updateValue otherwise. It then
                                // restarts the app, so the next launch reads the new value.
                                if (null == AppConfig.certTypeStore) {
                                    AppConfig.certTypeStore = new CertTypeStore(InitializeActivity.this.getApplicationContext());
                                }
                                String storedValue = AppConfig.certTypeStore.load();
                                if (storedValue == null || storedValue.isEmpty()) {
                                    AppConfig.certTypeStore.saveValue("1");
                                } else {
                                    AppConfig.certTypeStore.updateValue("1");
                                }
                                // restartApp runs 100 ms later on the main looper instead of
                                // running inside this handler call.
                                Handler delayHandler = new Handler(Looper.getMainLooper());
                                delayHandler.postDelayed(() -> restartApp(), 100L);
                                break;
                            case -924:
                                if (!InitializeActivity.this.isFinishing()) {
                                    // Posted by ConfigFetchTask when the exception message
                                    // contains "connect timed out".
                                    InitializeActivity.this.primaryDialog.setMessage("서버 타임아웃. 앱을 재시작해 주십시오.");
                                    InitializeActivity.this.primaryDialog.setRightListener(view -> onConnectErrorExit(view));
                                    InitializeActivity.this.primaryDialog.show();
                                }
                                break;
                            case -923:
                                if (!InitializeActivity.this.isFinishing()) {
                                    // Posted for service retcode 004. Confirming it resets the
                                    // applet, if one is open, and finishes this activity.
                                    InitializeActivity.this.primaryDialog.setMessage("통신사 정책에 따라 유사 부가서비스에 중복 가입할 수 없습니다.\n본 'USIM 스마트인증' 서비스를 이용하시려면, 콜센터(114)를 통해 현재 사용중인 '스마트공인인증' 서비스 해지 후 이용해 주시기 바랍니다.");
                                    InitializeActivity.this.primaryDialog.setRightListener(view -> onNetworkErrorExit(view));
                                    InitializeActivity.this.primaryDialog.show();
                                }
                                break;
                            case 17:
                                // serverMessage is either the server's retmsg or a built-in text.
                                // ServiceAuthTask sets it before posting this case.
                                InitializeActivity.this.primaryDialog.setMessage(InitializeActivity.this.serverMessage);
                                InitializeActivity.this.primaryDialog.setRightListener(view -> onServiceErrorExit(view));
                                InitializeActivity.this.primaryDialog.show();
                                break;
                        }
                        break;
                    case 9001:
                        // Case 1 runs the notice step and case 2 runs the update step. The notice
                        // step posts arg1 2 when it is done or skipped.
                        switch (msg.arg1) {
                            case 1:
                                showNotification();
                                break;
                            case 2:
                                showUpdateNotice();
                                break;
                        }
                        break;
                    case 1004:
                        // Cases 1004 and 1003 start the same task. The task picks its request code
                        // from AppConfig.serviceType, not from msg.what.
                        new Thread(new ServiceAuthTask()).start();
                        break;
                    case 1003:
                        new Thread(new ServiceAuthTask()).start();
                        break;
                    case 1001:
                        // The decision tree works like this. If the user is not authenticated, the
                        // app registers and closes. If authenticated with no active session, it
                        // opens the applet. If authenticated with an active session and
                        // splitPinRequired, it asks the user to match the PIN. If authenticated
                        // with a session and no PIN is required, it opens the applet.
                        if (InitializeActivity.isServiceAuthenticated(InitializeActivity.this)) {
                            if (InitializeActivity.isSessionActive(InitializeActivity.this)) {
                                if (AppConfig.splitPinRequired) {
                                    if (!InitializeActivity.this.isFinishing()) {
                                        // displayPin is already formatted as "XXXX - XXXX" by
                                        // ServiceAuthTask. splitPinRequired is set only in the
                                        // 1004 branch of that task.
                                        InitializeActivity.this.secondaryDialog.setMessage("PC화면의 인증번호와 일치하면\n'확인'버튼을 눌러주세요.\n\n" + AppConfig.displayPin);
                                        InitializeActivity.this.secondaryDialog.setLeftListener(view -> onPinMismatch(view));
                                        InitializeActivity.this.secondaryDialog.setRightListener(view -> onPinMatched(view));
                                        InitializeActivity.this.secondaryDialog.show();
                                    }
                                } else {
                                    msgObj = InitializeActivity.this.messageHandler.obtainMessage(1100);
                                    InitializeActivity.this.messageHandler.sendMessage(msgObj);
                                }
                            } else {
                                msgObj = InitializeActivity.this.messageHandler.obtainMessage(1100);
                                InitializeActivity.this.messageHandler.sendMessage(msgObj);
                            }
                        } else {
                            // Registration replaces this screen, so finish removes it from the
                            // back stack.
                            Intent registerIntent = new Intent(InitializeActivity.this, RegisterActivity2.class);
                            startActivity(registerIntent);
                            InitializeActivity.this.finish();
                        }
                        break;
                }
            }

            // Dismisses the dialog and closes only this activity.
            private void onExitConfirmed(View view) {
                primaryDialog.dismiss();
                finish();
            }
            // Rejecting the PIN starts DisconnectTask. That task sends 4018 and then kills the
            // process, so nothing runs after it.
            private void onPinMismatch(View view) {
                secondaryDialog.dismiss();
                new Thread(new DisconnectTask()).start();
            }
            // Only closes the dialog. The activity stays open, with no step pending.
            private void onDialogDismissed(View view) {
                primaryDialog.dismiss();
            }
            // Confirmation only counts within 50000 ms of onCreate. For example, a tap 42 s after
            // onCreate gives 42000 < 50000, so 1100 opens the applet. A tap at 55 s instead shows
            // a timeout dialog that the back key cannot dismiss.
            private void onPinMatched(View view) {
                InitializeActivity.this.secondaryDialog.dismiss();
                if (System.currentTimeMillis() - InitializeActivity.this.startTimeMillis < 50000L) {
                    Message msg = InitializeActivity.this.messageHandler.obtainMessage(1100);
                    InitializeActivity.this.messageHandler.sendMessage(msg);
                } else {
                    InitializeActivity.this.primaryDialog.setMessage("대기시간이 초과되어, 연결이 끊어집니다.\n다시 시도 해주세요.");
                    InitializeActivity.this.primaryDialog.setRightListener(view1 -> onDialogDismissed(view1));
                    InitializeActivity.this.primaryDialog.setCancelable(false);
                    InitializeActivity.this.primaryDialog.show();
                }
            }
            private void onNetworkErrorExit(View view) {
                primaryDialog.dismiss();
                // currentActivity must be an InitializeAppletActivity or null for this cast to
                // hold. When it is set, initApplet runs before that activity is finished.
                InitializeAppletActivity applet = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
                if (applet != null) {
                    applet.initApplet();
                    applet.finish();
                }
                finish();
            }
            // Same steps as onNetworkErrorExit, but used for server-message errors (arg1 17).
            private void onServiceErrorExit(View view) {
                primaryDialog.dismiss();
                InitializeAppletActivity applet = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
                if (applet != null) {
                    applet.initApplet();
                    applet.finish();
                }
                finish();
            }
            // Same steps again, used for the timeout error (-924).
            private void onConnectErrorExit(View view) {
                primaryDialog.dismiss();
                InitializeAppletActivity applet = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
                if (applet != null) {
                    applet.initApplet();
                    applet.finish();
                }
                finish();
            }
            // Starts LoadingActivity with type "4". NEW_TASK is required because the launch goes
            // through the application context, and CLEAR_TOP drops any activities above an
            // existing instance. System.exit(0) then ends the current process.
            private void restartApp() {
                Intent restartIntent = new Intent(getApplicationContext(), LoadingActivity.class);
                restartIntent.putExtra("type", "4");
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(restartIntent);
                System.exit(0);
            }
            // Unlike the other exit handlers, this one ends with finishAffinity, which also
            // finishes the activities below this one in the task.
            private void onExitAllTasks(View view) {
                primaryDialog.dismiss();
                InitializeAppletActivity applet = (InitializeAppletActivity) InitializeAppletActivity.currentActivity;
                if (applet != null) {
                    applet.initApplet();
                    applet.finish();
                }
                finishAffinity();
            }

        };
    }

    /**
     * Called once from onCreate before the first worker starts, so the worker usually finds a
     * client already there.
     */
    private void initApiClient() {
        this.apiClient = new UsimHttpClient(this);
    }

    /**
     * The notiEnabled, notiSequence and notiContents fields are filled by ConfigFetchTask before
     * it posts 9001/1, so they hold the current response's values here. With no notice, the step
     * jumps straight to the update check by posting 9001/2.
     */
    private void showNotification() {
        DebugLog.logDebug("[InitAct] Show_Notification_MSG");
        boolean hasNoti = this.notiEnabled;
        String sequence = this.notiSequence;
        String contents = this.notiContents;
        DebugLog.logDebug("[InitAct] Noti_YN : " + hasNoti);
        DebugLog.logDebug("[InitAct] Noti_Sequence : " + sequence);
        DebugLog.logDebug("[InitAct] Noti_Contents : " + contents);
        if (hasNoti) {
            this.primaryDialog.setMessage(contents);
            this.primaryDialog.setRightListener(view -> onNoticeConfirmed(view));
            this.primaryDialog.show();
        } else {
            Message msg = this.messageHandler.obtainMessage();
            msg.what = 9001;
            msg.arg1 = 2;
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Reads AppConfig.updateState as set by the 9001 retcode. 0 continues to the service check, 1
     * offers an optional update, 2 forces one, and any other value shows an error that only closes
     * the screen.
     */
    private void showUpdateNotice() {
        switch (AppConfig.updateState) {
            case 0:
                DebugLog.logDebug("[InitAct] 최신 버전");
                // Posting AppConfig.serviceType (1003 or 1004) as msg.what starts ServiceAuthTask.
                // The handler does not read arg1 for those cases.
                Message msg = this.messageHandler.obtainMessage();
                msg.what = AppConfig.serviceType;
                msg.arg1 = 1;
                this.messageHandler.sendMessage(msg);
                return;
            case 1:
                DebugLog.logDebug("      * 앱 버전 : 선택 권장");
                DebugLog.logDebug("[InitAct] 선택업데이트");
                this.secondaryDialog.setTitle(R.string.dialog_title);
                this.secondaryDialog.setMessageRes(R.string.update_available);
                this.secondaryDialog.setLeftListener(view -> onOptionalUpdateLater(view));
                this.secondaryDialog.setRightListener(view -> onOptionalUpdateGo(view));
                this.secondaryDialog.show();
                return;
            case 2:
                DebugLog.logDebug("      * 앱 버전 : 필수 업데이트");
                DebugLog.logDebug("[InitAct] 필수업데이트");
                this.primaryDialog.setTitle(R.string.dialog_title);
                this.primaryDialog.setMessageRes(R.string.update_required);
                this.primaryDialog.setRightListener(view -> onForcedUpdateGo(view));
                this.primaryDialog.show();
                return;
            default:
                DebugLog.logDebug("      * 앱 버전 : 업데이트 오류");
                DebugLog.logDebug("[InitAct] 업데이트오류");
                this.primaryDialog.setTitle(R.string.dialog_title);
                this.primaryDialog.setMessageRes(R.string.update_error_caution);
                this.primaryDialog.setRightListener(view -> onUpdateErrorConfirm(view));
                this.primaryDialog.show();
                break;
        }
    }
    /**
     * Continues the chain at the update step, the same step that is taken when there is no notice.
     */
    private void onNoticeConfirmed(View view) {
        primaryDialog.dismiss();
        Message msg = messageHandler.obtainMessage();
        msg.what = 9001;
        msg.arg1 = 2;
        messageHandler.sendMessage(msg);
    }
    /**
     * Choosing "later" continues exactly as if the app were up to date.
     */
    private void onOptionalUpdateLater(View view) {
        secondaryDialog.dismiss();
        Message msg = messageHandler.obtainMessage();
        msg.what = AppConfig.serviceType;
        msg.arg1 = 1;
        messageHandler.sendMessage(msg);
    }
    /**
     * Opens marketUrl with ACTION_VIEW in the DEFAULT category and then closes this screen, so the
     * startup chain stops here.
     */
    private void onOptionalUpdateGo(View view) {
        secondaryDialog.dismiss();
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.addCategory("android.intent.category.DEFAULT");
        marketIntent.setData(Uri.parse(this.marketUrl));
        startActivity(marketIntent);
        finish();
    }
    /**
     * Same as the optional update, but this is the only button on the forced-update dialog.
     */
    private void onForcedUpdateGo(View view) {
        primaryDialog.dismiss();
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.addCategory("android.intent.category.DEFAULT");
        marketIntent.setData(Uri.parse(this.marketUrl));
        startActivity(marketIntent);
        finish();
    }

    /**
     * Static accessors that the inner Runnables use to reach the activity's private fields. They
     * are plain reads and writes with no locking.
     */
    static NoticeDialog getPrimaryDialog(InitializeActivity activity) { return activity.primaryDialog; }
    static NoticeDialog getSecondaryDialog(InitializeActivity activity) { return activity.secondaryDialog; }
    static Map getRequestParams(InitializeActivity activity) { return activity.requestParams; }
    static String getMarketUrl(InitializeActivity activity) { return activity.marketUrl; }
    static UsimHttpClient getApiClient(InitializeActivity activity) { return activity.apiClient; }
    static boolean isSessionActive(InitializeActivity activity) { return activity.sessionActive; }
    static boolean isServiceAuthenticated(InitializeActivity activity) { return activity.serviceAuthenticated; }
    static Map getResponseData(InitializeActivity activity) { return activity.responseData; }
    static long getStartTimeMillis(InitializeActivity activity) { return activity.startTimeMillis; }
    static String getServerMessage(InitializeActivity activity) { return activity.serverMessage; }
    static void setNotiContents(InitializeActivity activity, String contents) { activity.notiContents = contents; }
    static void setNotiSequence(InitializeActivity activity, String sequence) { activity.notiSequence = sequence; }
    static void setNotiEnabled(InitializeActivity activity, boolean enabled) { activity.notiEnabled = enabled; }
    static void setMarketUrl(InitializeActivity activity, String url) { activity.marketUrl = url; }
    static void setApiClient(InitializeActivity activity, UsimHttpClient client) { activity.apiClient = client; }
    static void setSessionActive(InitializeActivity activity, boolean sessionActive) { activity.sessionActive = sessionActive; }
    static void setServiceAuthenticated(InitializeActivity activity, boolean authenticated) { activity.serviceAuthenticated = authenticated; }
    static void setResponseData(InitializeActivity activity, Map responseData) { activity.responseData = responseData; }
    static void setServerMessage(InitializeActivity activity, String serverMessage) { activity.serverMessage = serverMessage; }
    static void invokeShowNotification(InitializeActivity activity) { activity.showNotification(); }
    static void invokeShowUpdateNotice(InitializeActivity activity) { activity.showUpdateNotice(); }

    /**
     * The update-error dialog closes this activity without running the service check.
     */
    private void onUpdateErrorConfirm(View view) {
        this.primaryDialog.dismiss();
        finish();
    }

    /**
     * Runs on the ServiceAuthTask worker thread and adds cert_storage to requestParams. For
     * example, a certStorageMode of 1 gives "1", and a mode of -1 with a stored "1" also gives
     * "1". Any other mode, or a stored value that is null or not "1", sends "0".
     */
    public void putCertStorage() {
        String certStorage = String.valueOf(AppConfig.certStorageMode);
        // -1 means the mode is not set yet; fall back to the stored value
        if (AppConfig.certStorageMode == -1) {
            // The store is created lazily with the application context when no other code has
            // created it yet.
            if (null == AppConfig.certTypeStore) {
                AppConfig.certTypeStore = new CertTypeStore(getApplicationContext());
            }
            certStorage = AppConfig.certTypeStore.load();
        }
        // Putting the literal first makes a null value loaded from the store fall to the "0"
        // branch.
        if ("1".equals(certStorage)) {
            this.requestParams.put("cert_storage", certStorage);
        } else {
            DebugLog.logDebug("[InitAct] CERT_STORAGE ::: 0");
            this.requestParams.put("cert_storage", "0");
        }
        // This logs the raw value before it was mapped, so it can differ from what was put when
        // the stored value is not "1".
        DebugLog.logDebug("[InitAct] 1004 CERT_STORAGE :: " + certStorage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        DebugLog.setContext(this);
        // Both dialogs and the start time must be set before the worker thread starts, because the
        // handler uses them as soon as the first message arrives.
        this.primaryDialog = new NoticeDialog(this, 1);
        this.secondaryDialog = new NoticeDialog(this, 2);
        this.startTimeMillis = System.currentTimeMillis();
        initApiClient();
        Intent launchIntent = getIntent();
        launchIntent.getBooleanExtra("fcm", false);
        // The whole startup chain begins here. Every later step is triggered by messages that this
        // thread or later threads post.
        Thread configThread = new Thread(new ConfigFetchTask());
        configThread.start();
    }

    /**
     * The first worker. It sends request 9001 with device details, applies the response to shared
     * state, and then starts the message chain at the notice step.
     */
    public class ConfigFetchTask implements Runnable {
        @Override
        public void run() {
            // Clears the shared map first, so that no keys from a previous request are sent with
            // 9001.
            requestParams.clear();
            requestParams.put("ctn", AppConfig.ctn);
            requestParams.put("app_version", AppConfig.appVersion);
            requestParams.put("model_nm", AppConfig.modelName);
            requestParams.put("os_version", AppConfig.osVersion);
            try {
                if (InitializeActivity.getApiClient(InitializeActivity.this) == null) {
                    InitializeActivity.setApiClient(InitializeActivity.this, new UsimHttpClient(InitializeActivity.this));
                }
                InitializeActivity.setResponseData(InitializeActivity.this, InitializeActivity.getApiClient(InitializeActivity.this).sendRequest("9001", InitializeActivity.getRequestParams(InitializeActivity.this)));
            } catch (Exception err) {
                // Only a "connect timed out" message posts -924. Any other exception is logged,
                // and the code below still runs on whatever responseData held before.
                DebugLog.logCert("[InitAct] Thread_Check_App_Version 9001 Error : " + err.getMessage());
                boolean hasMessage = err.getMessage() != null;
                if (hasMessage && err.getMessage().contains("connect timed out")) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 9000;
                    msg.arg1 = -924;
                    messageHandler.sendMessage(msg);
                }
            }
            // Parsing runs even after a failed request. With the initial empty map this normally
            // yields no 9001 data, which leads to the -932 branch below.
            ResponseDataParser parser = new ResponseDataParser();
            parser.process("9001", InitializeActivity.getResponseData(InitializeActivity.this));
            Map serviceData = parser.getData(9001);
            if (serviceData == null) {
                // When no data comes back, debug logging is turned off before the connection error
                // is posted.
                DebugLog.debug = false;
                Message msg = messageHandler.obtainMessage();
                msg.what = 9000;
                msg.arg1 = -932;
                messageHandler.sendMessage(msg);
            } else {
                // Iterates the whole raw response, not just serviceData. Keys that
                // applyConfigEntry does not match are ignored. The next step is posted only after
                // every entry has been applied.
                InitializeActivity.getResponseData(InitializeActivity.this).forEach((key, value) -> applyConfigEntry((String) key, value));
                Message msg = messageHandler.obtainMessage();
                msg.what = 9001;
                msg.arg1 = 1;
                messageHandler.sendMessage(msg);
            }
        }

        // Applies one entry of the 9001 (app version / config) response.
        private void applyConfigEntry(String key, Object value) {
            switch (key) {
                case "notiYn":
                    DebugLog.logDebug("[InitAct] data.get(mReceive_Data.TYPE_9001_DATA_NOTI_YN) : " + value);
                    // A case-sensitive match, so only "Y" turns the notice on. Empty noti_seq or
                    // noti_contents values leave the fields as they were.
                    boolean hasNotice = value.equals("Y");
                    // The sequence and contents are read straight from the response map, so the
                    // result does not depend on the order in which the entries are visited.
                    Object seqObj = InitializeActivity.getResponseData(InitializeActivity.this).get("noti_seq");
                    Object contentsObj = InitializeActivity.getResponseData(InitializeActivity.this).get("noti_contents");
                    if (hasNotice) {
                        InitializeActivity.setNotiEnabled(InitializeActivity.this, true);
                        if (seqObj != null && !seqObj.toString().isEmpty()) {
                            InitializeActivity.setNotiSequence(InitializeActivity.this, seqObj.toString());
                        }
                        if (contentsObj != null && !contentsObj.toString().isEmpty()) {
                            InitializeActivity.setNotiContents(InitializeActivity.this, contentsObj.toString());
                        }
                    } else {
                        InitializeActivity.setNotiEnabled(InitializeActivity.this, false);
                    }
                    break;
                case "applet_final_version":
                    // The log shows the value held before this assignment, not the new one.
                    DebugLog.logDebug("[InitAct] Config.Applet_Version_Final : " + AppConfig.appletFinalVersion);
                    AppConfig.appletFinalVersion = value.toString();
                    break;
                case "app_permit_list":
                    String base = value.toString();
                    // The five fixed package names are always appended with "|" separators. "a.b"
                    // becomes "a.b|com.dalleria.service_use|...". An empty value from the server
                    // gives a list starting with "|".
                    String permitList = base + "|com.dalleria.service_use|com.consortium.smartusim.thirdparty|nh.smart.signone|com.raonwhitehat.nhapptoapp|com.selvetra.touchenappfree";
                    // The list overwrites "permit_list" in the private "pref" file. apply writes
                    // it to disk asynchronously.
                    SharedPreferences permitPrefs = InitializeActivity.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = permitPrefs.edit();
                    editor.putString("permit_list", permitList);
                    editor.apply();
                    break;
                case "service_tp":
                    DebugLog.logDebug("[InitAct] data.get(mReceive_Data.TYPE_9001_DATA_SERVICE_TP) : " + value);
                    // Any value other than "1004", including an empty one, selects the 1003
                    // request.
                    if (value.toString().equals("1004")) {
                        AppConfig.serviceType = 1004;
                    } else {
                        AppConfig.serviceType = 1003;
                    }
                    break;
                case "debug_flag":
                    DebugLog.logDebug("[InitAct] data.get(mReceive_Data.TYPE_9001_DATA_DEBUG_YN) : " + value);
                    // Case-sensitive, unlike changeOS below, which accepts "y" as well as "Y".
                    DebugLog.debug = value.equals("Y");
                    break;
                case "changeOS":
                    DebugLog.logDebug("[InitAct] data.get(mReceive_Data.TYPE_9001_DATA_CHANGEOS) : " + value);
                    AppConfig.changeOs = value.toString().equalsIgnoreCase("Y");
                    break;
                case "retcode":
                    DebugLog.logDebug("[InitAct] data.get(mReceive_Data.TYPE_COMMON_DATA_RETCODE) : " + value);
                    // The market URL is only taken for the two codes that can lead to an update
                    // dialog.
                    if (value.toString().equals("001") || value.toString().equals("002")) {
                        Object appUrlObj = InitializeActivity.getResponseData(InitializeActivity.this).get("app_url");
                        if (appUrlObj != null) {
                            InitializeActivity.setMarketUrl(InitializeActivity.this, appUrlObj.toString());
                            DebugLog.logDebug("[InitAct] mMarketUrl : " + InitializeActivity.getMarketUrl(InitializeActivity.this));
                        }
                    }
                    // 000 latest, 001 optional update, 002 forced update, anything else an update error
                    switch (value.toString()) {
                        case "000":
                            AppConfig.updateState = 0;
                            break;
                        case "001":
                            AppConfig.updateState = 1;
                            break;
                        case "002":
                            AppConfig.updateState = 2;
                            break;
                        default:
                            // When updateState is still 0, it stays 0 and serviceType becomes
                            // 1003. When it is not 0, it becomes 3, which showUpdateNotice treats
                            // as an error. For example, a retcode of "999" with updateState 0
                            // continues as up to date and sends the 1003 request.
                            if (AppConfig.updateState == 0) {
                                AppConfig.serviceType = 1003;
                            } else {
                                AppConfig.updateState = 3;
                            }
                    }
                    break;
            }
        }
    }

    /**
     * Started only when the PIN does not match. It reports the disconnect with request 4018, which
     * carries only ctn, and then ends the app whatever the result.
     */
    public class DisconnectTask implements Runnable {
        @Override
        public void run() {
            DebugLog.logDebug("[InitAct] Thread_Disconnect_Session");
            InitializeActivity.getRequestParams(InitializeActivity.this).clear();
            InitializeActivity.getRequestParams(InitializeActivity.this).put("ctn", AppConfig.ctn);
            try {
                // A failure here is only logged. The disconnect steps below still run.
                InitializeActivity.setResponseData(InitializeActivity.this, InitializeActivity.getApiClient(InitializeActivity.this).sendRequest("4018", InitializeActivity.getRequestParams(InitializeActivity.this)));
            } catch (Exception err) {
                DebugLog.logCert("[InitAct] Thread_Check_App_Version 4018 Error : " + err.getMessage());
            }
            ResponseDataParser parser = new ResponseDataParser();
            parser.process("4018", InitializeActivity.getResponseData(InitializeActivity.this));
            // A missing response or retcode is only logged. It does not change what happens next.
            if (InitializeActivity.getResponseData(InitializeActivity.this) == null
                    || InitializeActivity.getResponseData(InitializeActivity.this).get("retcode") == null) {
                DebugLog.logDebug("[InitAct] Thread_Disconnect_Session Error - Http_4018  retcode is null");
            }
            // Moves the task to the back and finishes this activity. killProcess then ends the
            // whole process, including any other activities in it.
            InitializeActivity.this.moveTaskToBack(true);
            InitializeActivity.this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Sends the service check chosen by AppConfig.serviceType. It copies the response into the
     * activity flags and into AppConfig, and then posts 1001. Error retcodes post 9000 instead and
     * return early.
     */
    public class ServiceAuthTask implements Runnable {
        @Override
        public void run() {
            InitializeActivity.getRequestParams(InitializeActivity.this).clear();
            InitializeActivity.getRequestParams(InitializeActivity.this).put("ctn", AppConfig.ctn);
            if (AppConfig.serviceType == 1003) {
                // Only 1003 requests carry call_app_pkg. telType 3 and 1 select fixed
                // packages, and any other value falls back to the default one.
                if (AppConfig.telType == 3) {
                    InitializeActivity.getRequestParams(InitializeActivity.this).put("call_app_pkg", "com.dalleria.ktmobiletoken");
                } else if (AppConfig.telType == 1) {
                    InitializeActivity.getRequestParams(InitializeActivity.this).put("call_app_pkg", "com.priralio.mobiletoken");
                } else {
                    InitializeActivity.getRequestParams(InitializeActivity.this).put("call_app_pkg", "com.dalleria.mobiletoken");
                }
            }
            // Must run after the clear above, because it adds cert_storage to the same map.
            putCertStorage();
            try {
                // The request code is the number as text, "1003" or "1004", and the same code is
                // used again for parsing.
                InitializeActivity.setResponseData(InitializeActivity.this, InitializeActivity.getApiClient(InitializeActivity.this).sendRequest(String.valueOf(AppConfig.serviceType), InitializeActivity.getRequestParams(InitializeActivity.this)));
            } catch (Exception err) {
                // A failed request posts the -932 connection error instead of 1001.
                InitializeActivity.this.messageHandler.obtainMessage(9000, -932, 0).sendToTarget();
                return;
            }
            ResponseDataParser parser = new ResponseDataParser();
            parser.process(String.valueOf(AppConfig.serviceType), InitializeActivity.getResponseData(InitializeActivity.this));
            // A parsed response with no data for this code is treated as a connection failure
            // (-932).
            Map serviceData = parser.getData(AppConfig.serviceType);
            if (serviceData == null) {
                InitializeActivity.this.messageHandler.obtainMessage(9000, -932, 0).sendToTarget();
                return;
            }
            // The retcode checks run in order, and the first match returns without posting 1001.
            // 004 posts -923; 021 and 010 post arg1 17 with a message; 008 and 011 post -930 only
            // when certStorageMode equals appStorageMode.
            Object retcodeObj = serviceData.get("retcode");
            Object retmsgObj = serviceData.get("retmsg");
            if (retcodeObj != null) {
                if (retcodeObj.toString().equals("004")) {
                    Message msg = InitializeActivity.this.messageHandler.obtainMessage();
                    msg.what = 9000;
                    msg.arg1 = -923;
                    // arg2 is set to 1, but the 9000 handling reads only arg1.
                    msg.arg2 = 1;
                    InitializeActivity.this.messageHandler.sendMessage(msg);
                    return;
                }
                if (retcodeObj.toString().equals("021")) {
                    // This built-in text is used when retmsg is missing or empty, and the server's
                    // text replaces it otherwise.
                    String errorMsg = "19세 미만 미성년자는 서비스 가입이 불가능합니다. 추후에 다시 이용해 주시기 바랍니다.";
                    if (retmsgObj != null && !retmsgObj.toString().isEmpty()) {
                        errorMsg = retmsgObj.toString();
                    }
                    Message msg = InitializeActivity.this.messageHandler.obtainMessage();
                    msg.what = 9000;
                    InitializeActivity.setServerMessage(InitializeActivity.this, errorMsg);
                    msg.arg1 = 17;
                    InitializeActivity.this.messageHandler.sendMessage(msg);
                    return;
                }
                if (retcodeObj.toString().equals("010")) {
                    String errorMsg = "알뜰폰 사용자는 USIM 스마트인증 서비스 가입 및 이용이 불가능합니다.";
                    if (retmsgObj != null && !retmsgObj.toString().isEmpty()) {
                        errorMsg = retmsgObj.toString();
                    }
                    Message msg = InitializeActivity.this.messageHandler.obtainMessage();
                    msg.what = 9000;
                    InitializeActivity.setServerMessage(InitializeActivity.this, errorMsg);
                    msg.arg1 = 17;
                    InitializeActivity.this.messageHandler.sendMessage(msg);
                    return;
                }
                // Here the Object itself is compared with the strings, unlike the toString
                // comparisons above. The -930 restart happens only in the storage mode that equals
                // appStorageMode.
                if ((retcodeObj.equals("008") || retcodeObj.equals("011")) && AppConfig.certStorageMode == AppConfig.appStorageMode) {
                    DebugLog.logDebug("[InitAct] 1003 앱내 저장방식으로 전환");
                    Message msg = InitializeActivity.this.messageHandler.obtainMessage();
                    msg.what = 9000;
                    msg.arg1 = -930;
                    InitializeActivity.this.messageHandler.sendMessage(msg);
                    return;
                }
            }
            // In the 1003 branch, svc_auth "1" or an AppConfig.svcAuth of 1 marks the user as
            // authenticated and records who was permitted and when. A missing or empty svc_auth
            // leaves the flag unchanged.
            if (AppConfig.serviceType == 1003) {
                Object svcAuthObj = serviceData.get("svc_auth");
                if (svcAuthObj != null && !svcAuthObj.toString().isEmpty()) {
                    if (svcAuthObj.toString().equals("1") || AppConfig.svcAuth == 1) {
                        InitializeActivity.setServiceAuthenticated(InitializeActivity.this, true);
                        SimpleDateFormat permitDateFormat = new SimpleDateFormat("yyMMddHHmmssss");
                        // The timestamp uses the device's default time zone and the current
                        // calendar time.
                        String permitDate = permitDateFormat.format(Calendar.getInstance().getTime());
                        SharedPreferences permitPrefs = InitializeActivity.this.getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = permitPrefs.edit();
                        // Both values go to the same private "pref" file that holds permit_list.
                        editor.putString("permit_user", AppConfig.ctn).apply();
                        editor.putString("permit_date", permitDate).apply();
                    } else {
                        InitializeActivity.setServiceAuthenticated(InitializeActivity.this, false);
                    }
                }
                Object sessionYnObj = serviceData.get("sessionYn");
                if (sessionYnObj != null && !sessionYnObj.toString().isEmpty()) {
                    if (sessionYnObj.toString().equals("1")) {
                        InitializeActivity.setSessionActive(InitializeActivity.this, true);
                        // An active session sets sessionState to 2 in the 1003 branch, while the
                        // 1004 branch uses 1 for the same case.
                        AppConfig.sessionState = 2;
                    } else {
                        InitializeActivity.setSessionActive(InitializeActivity.this, false);
                        AppConfig.sessionState = 0;
                    }
                }
            }
            // In the 1004 branch, svc_auth must be exactly "1". Here AppConfig.svcAuth is not
            // consulted.
            if (AppConfig.serviceType == 1004) {
                Object svcAuthObj = serviceData.get("svc_auth");
                if (svcAuthObj != null && !svcAuthObj.toString().isEmpty()) {
                    if (svcAuthObj.toString().equals("1")) {
                        InitializeActivity.setServiceAuthenticated(InitializeActivity.this, true);
                    } else {
                        InitializeActivity.setServiceAuthenticated(InitializeActivity.this, false);
                    }
                }
                Object sessionYnObj = serviceData.get("sessionYn");
                if (sessionYnObj != null && !sessionYnObj.toString().isEmpty()) {
                    if (sessionYnObj.toString().equals("1")) {
                        InitializeActivity.setSessionActive(InitializeActivity.this, true);
                        AppConfig.sessionState = 1;
                    } else {
                        InitializeActivity.setSessionActive(InitializeActivity.this, false);
                        AppConfig.sessionState = 0;
                    }
                }
                Object usimTypeObj = serviceData.get("usim_type");
                if (usimTypeObj != null && !usimTypeObj.toString().isEmpty()) {
                    // Any non-empty value other than "1" sets usimType to 0. A missing value keeps
                    // the earlier setting.
                    if (usimTypeObj.toString().equals("1")) {
                        AppConfig.usimType = 1;
                    } else {
                        AppConfig.usimType = 0;
                    }
                }
                Object usimSerialObj = serviceData.get("usim_serial");
                if (usimSerialObj != null && !usimSerialObj.toString().isEmpty()) {
                    AppConfig.usimSerial = usimSerialObj.toString();
                }
                Object relayObj = serviceData.get("relay");
                if (relayObj != null && !relayObj.toString().isEmpty()) {
                    AppConfig.relayUrl = "https://" + relayObj + "/priralio/mobile/JSONService.do";
                }
                Object transKeyObj = serviceData.get("trankey");
                if (transKeyObj != null && !transKeyObj.toString().isEmpty()) {
                    // The key itself is never logged, only a mask.
                    AppConfig.transKey = transKeyObj.toString();
                    DebugLog.logDebug("[InitAct] Config.trans_key : ***");
                    Object policyObj = serviceData.get("sitePolicySet");
                    if (policyObj != null && !policyObj.toString().isEmpty()) {
                        // Character 0 is the policy flag and character 3 is the format character.
                        // A non-empty value therefore needs at least four characters.
                        char policyChar = policyObj.toString().charAt(0);
                        char formatChar = policyObj.toString().charAt(3);
                        AppConfig.charFormat = formatChar;
                        DebugLog.logDebug("[InitAct] Config.char_format : " + AppConfig.charFormat);
                        // Policy '1': show the first 8 characters of the trans key as "XXXX - XXXX" for PC matching
                        if (policyChar == '1' && AppConfig.transKey.length() > 8) {
                            // For example, a transKey of "AB12CD34EF" (length 10, more than 8)
                            // gives "AB12CD34" and then "AB12 - CD34". A key of exactly 8
                            // characters does not qualify, so no PIN dialog appears.
                            AppConfig.displayPin = AppConfig.transKey.substring(0, 8);
                            AppConfig.displayPin = AppConfig.displayPin.substring(0, 4) + " - " + AppConfig.displayPin.substring(4, 8);
                            AppConfig.splitPinRequired = true;
                        }
                    }
                }
                Object keyValObj = serviceData.get("key_val");
                if (keyValObj != null && !keyValObj.toString().isEmpty()) {
                    // Stored in full, but logged only as a mask.
                    AppConfig.keyValue = keyValObj.toString();
                    DebugLog.logDebug("[InitAct] Config.key_value : ***");
                }
                Object deliObj = serviceData.get("deli");
                if (deliObj != null && !deliObj.toString().isEmpty()) {
                    // Stored as sent. The log shows the value.
                    AppConfig.delimiter = deliObj.toString();
                    DebugLog.logDebug("[InitAct] Config.delimeter : " + AppConfig.delimiter);
                }
                // The reserved and promotion fields below follow one rule: each is copied only
                // when present and non-empty, so earlier AppConfig values survive otherwise.
                Object reserved1Obj = serviceData.get("reserved1");
                if (reserved1Obj != null && !reserved1Obj.toString().isEmpty()) {
                    AppConfig.reserved1 = reserved1Obj.toString();
                    DebugLog.logDebug("[InitAct] Config.reserved_01 : " + AppConfig.reserved1);
                }
                Object reserved2Obj = serviceData.get("reserved2");
                if (reserved2Obj != null && !reserved2Obj.toString().isEmpty()) {
                    AppConfig.reserved2 = reserved2Obj.toString();
                    DebugLog.logDebug("[InitAct] Config.reserved_02 : " + AppConfig.reserved2);
                }
                Object reserved3Obj = serviceData.get("reserved3");
                if (reserved3Obj != null && !reserved3Obj.toString().isEmpty()) {
                    AppConfig.reserved3 = reserved3Obj.toString();
                    DebugLog.logDebug("[InitAct] Config.reserved_03 : " + AppConfig.reserved3);
                }
                Object promoYnObj = serviceData.get("promo_yn");
                if (promoYnObj != null && !promoYnObj.toString().isEmpty()) {
                    AppConfig.promoYn = promoYnObj.toString();
                    DebugLog.logDebug("[InitAct] Config.Promotion_YN : " + AppConfig.promoYn);
                }
                Object promoSeqObj = serviceData.get("promo_seq");
                if (promoSeqObj != null && !promoSeqObj.toString().isEmpty()) {
                    AppConfig.promoSeq = promoSeqObj.toString();
                    DebugLog.logDebug("[InitAct] Config.Promotion_Sequence : " + AppConfig.promoSeq);
                }
                Object promoUrlObj = serviceData.get("promo_url");
                if (promoUrlObj != null && !promoUrlObj.toString().isEmpty()) {
                    AppConfig.promoUrl = promoUrlObj.toString();
                    DebugLog.logDebug("[InitAct] Config.Promotion_WEBUrl : " + AppConfig.promoUrl);
                }
                Object promoAccessUrlObj = serviceData.get("promo_access_url");
                if (promoAccessUrlObj != null && !promoAccessUrlObj.toString().isEmpty()) {
                    AppConfig.promoAccessUrl = promoAccessUrlObj.toString();
                    DebugLog.logDebug("[InitAct] Config.Promotion_AccessUrl : " + AppConfig.promoAccessUrl);
                }
            }
            // Reached only when no retcode check returned early. 1001 makes the handler route the
            // user using the flags set above.
            Message msg = new Message();
            msg.what = 1001;
            InitializeActivity.this.messageHandler.sendMessage(msg);
        }
    }
}
