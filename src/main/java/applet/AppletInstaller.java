/*
 * Checks, issues and deletes a SIM applet through three secure-element components (Perso, SEIO,
 * Info) and reports each outcome to a ResultListener through one Handler. initServices initializes
 * all three with the same SEManagerConnection; the callback that brings connectCount to 3 marks
 * the service usable and posts message 101. Messages 0 and 40 start four status queries; their
 * results arrive in onResultAPI, and the fourth one decides resultApplet or moves the check to the
 * second AID. Issue and delete requests are posted as messages that wait for the service. After a
 * successful issue, a background HTTP report may run and then posts message 105. Counters and
 * flags are plain fields shared by the connection callbacks, the handler and that report thread.
 */
package applet;

import app.apdu.ApduException;

import app.AppConfig;

import app.crash.DebugLog;
import app.crash.CommonUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.common.UsimHttpClient;
import com.cysanix.smarttouch.sem.SEManagerConnection;
import com.cysanix.smarttouch.sem.applet.Info;
import com.cysanix.smarttouch.sem.applet.Perso;
import com.cysanix.smarttouch.sem.applet.SEIO;
import com.cysanix.smarttouch.sem.nfc.NfcAuth;
import com.cysanix.smarttouch.sem.telco.SEUtility;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;

import app.apdu.AppletLib;

import java.util.HashMap;
import java.util.Map;

public class AppletInstaller implements Parcelable {

    /**
     * Replaced by initServices and initializeLibrary with the context they receive, so later
     * preference writes use the most recent one.
     */
    private Context context;
    UsimHttpClient httpClient;
    CommonUtil util;

    /**
     * Read once in each constructor and sent as "ctn" in the HTTP report.
     */
    private String phoneNumber;

    /**
     * Each constructor overwrites this with the newest object, and CREATOR hands out this object.
     */
    public static AppletInstaller instance;

    /**
     * Counts connect and disconnect callbacks together. Three components share one connection, so
     * 3 means each has reported once. Message 101 resets it to 0, and so does the start of a
     * reconnect attempt.
     */
    private int connectCount = 0;
    /**
     * Number of reinitialize attempts made after a run of three disconnects. Once it reaches 3,
     * the next failure is reported instead of retried. Only the success branch of message 101
     * resets it.
     */
    private int retryCount = 0;
    /**
     * Counts onResultAPI callbacks that do not return early. The fourth one triggers the
     * installed-state decision and resets the count to 0.
     */
    private int resultCount = 0;

    private NfcAuth nfcAuth = null;
    private SEIO seio = null;
    private Info info = null;
    private Perso perso = null;

    /**
     * Transaction id sent in the HTTP report. It comes from the life-cycle query or from a
     * successful issue result.
     */
    public String tid = null;
    public String bpId = null;
    public String aid = null;
    /**
     * Set only when the first-perso-status query succeeds. A failed query leaves the previous
     * value, which is then compared with "INSTALLED".
     */
    public String persoStatus = null;
    public String appletVersion = null;

    /**
     * True only while connectCount equals 3 after a connect callback. The disconnect that brings
     * the count to 3 sets it false.
     */
    private boolean possibleService = false;
    /**
     * 1 while the AID used by queryAppletStatus is being checked. 2 after that applet was found
     * not installed and the AID used by queryAppletStatusAlt is being checked.
     */
    private int installMode = 0;
    /**
     * Outcome of the last status check: 0 none yet, 3 first AID installed, 2 second AID installed,
     * 1 neither. Message 41 reads it to pick which applet to delete.
     */
    private int resultApplet = 0;

    private ResultListener callback = null;

    public AppletLib library = null;

    /**
     * Set by a dispatch with status "100" whose message does not contain "DELETE".
     * startHttpRequest runs the report only when this is true.
     */
    private boolean needsHttpRequest = false;

    /**
     * Number of issue re-requests made after a negative result code. At 2, the next such failure
     * is reported as message 105 with arg1 0.
     */
    int installRetry = 0;
    /**
     * Set to 1 by releaseServices and to 0 by initServices. While it is 1 or more, disconnect
     * callbacks are ignored, so a deliberate release does not start retries.
     */
    public int stopped = 0;

    /**
     * 50 means no disconnect status has been recorded yet. Only the first disconnect after that
     * replaces it.
     */
    private int disconnectStatus = 50;

    /**
     * createFromParcel ignores the parcel and returns the static instance, which matches
     * writeToParcel writing nothing. Unparceling therefore yields the latest object constructed in
     * this process.
     */
    public static final Parcelable.Creator<AppletInstaller> CREATOR = new Parcelable.Creator<AppletInstaller>() {
        @Override
        public AppletInstaller createFromParcel(Parcel source) {
            return instance;
        }
        public AppletInstaller[] newArray(int size) {
            return new AppletInstaller[size];
        }
    };

    /**
     * instance is assigned before setCallback is called through it, so the listener lands on this
     * object. The SE components stay uninitialized until reinitialize runs.
     */
    public AppletInstaller(Context context,ResultListener callback) {
        this.context = context;
        httpClient = new UsimHttpClient(this.context);
        util = new CommonUtil(this.context);
        phoneNumber = httpClient.getPhoneNumber();
        instance = this;
        sessionState = new UsimResultCode();
        instance.setCallback(callback);
        library = AppletLib.getInstance(1);

    }
    /**
     * The callback stays null here. The handler's reporting branches call onResult on it directly,
     * so this form suits only flows that never post those messages.
     */
    public AppletInstaller(Context context) {
        this.context = context;
        httpClient = new UsimHttpClient(this.context);
        util = new CommonUtil(this.context);
        phoneNumber = httpClient.getPhoneNumber();
        instance = this;
        sessionState = new UsimResultCode();

        library = AppletLib.getInstance(1);

    }
    /**
     * One result object is reused for every report. setCodes overwrites it, and the same object is
     * passed to every onResult call, so a listener that keeps it sees later changes.
     */
    private UsimResultCode sessionState ;

    private void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    //델리트 메시지
    public void sendDeleteMessage(Context context) {
        // Message 2 deletes the applet at the AID used by queryAppletStatus, once the service is
        // usable.
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);
    }

    //이슈메시지
    public void sendIssueMessage(Context context) {
        // Message 3 issues the applet at the AID used by queryAppletStatus, once the service is
        // usable.
        Message message = handler.obtainMessage(3);
        handler.sendMessage(message);
    }



    //Binder 연결
    public SEManagerConnection connection = new SEManagerConnection() {

        @Override
        public void onServiceConnected(String compId) {


            DebugLog.logDebug("컴포넌트 사용 가능 상태 compId : " + compId);
            DebugLog.logDebug("컴포넌트 사용 가능 상태 mInit_ServiceConnect_count : " + getConnectCount(AppletInstaller.this));
            // Example: three connects in a row give counts 1, 2 and 3. The third sets
            // possibleService and posts 101. A fourth connect would bring the count to 4 and clear
            // the flag again.
            setConnectCount(AppletInstaller.this, getConnectCount(AppletInstaller.this) + 1);

            setPossibleService(AppletInstaller.this, getConnectCount(AppletInstaller.this) == 3);

            if (getConnectCount(AppletInstaller.this) == 3) {
                Message msg = new Message();
                msg.what = 101;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onServiceDisconnected(String compId, int status){


            DebugLog.logDebug("컴포넌트 사용 불가 상태 compId : " + compId + " status : " + status);

            // releaseServices sets stopped before tearing down, so the disconnects it causes are
            // not counted toward a retry.
            if(stopped >= 1) {
                return;
            } else {


                if(getDisconnectStatus(AppletInstaller.this) == 50) {
                    setDisconnectStatus(AppletInstaller.this, status);
                }

                // Disconnects add to the same counter as connects, so the retry check below sees
                // the combined total.
                setConnectCount(AppletInstaller.this, getConnectCount(AppletInstaller.this) + 1);

                if(getConnectCount(AppletInstaller.this) == 3) {

                DebugLog.logDebug("컴포넌트 사용 불가 상태  : " + getConnectCount(AppletInstaller.this));
                setPossibleService(AppletInstaller.this, false);
                }

                // 컴포넌트 사용 불가능 상태로 변경, 연속 3회 끊김이 발생하면 error 콜백 전송
                if(!isPossibleService(AppletInstaller.this)) {
                  DebugLog.logDebug("컴포넌트 사용 불가 상태===  : " + getConnectCount(AppletInstaller.this));
                    // Example: three disconnects give counts 1, 2 and 3. With retryCount 0, it
                    // becomes 1, the count resets to 0 and a reconnect is scheduled. After three
                    // such rounds, the next one posts 101, which reports error 10028.
                    if(getConnectCount(AppletInstaller.this) >= 3) {
                        if (getRetryCount(AppletInstaller.this) < 3) {
                            DebugLog.logDebug("Applet_Initialize 재시도  : " + getRetryCount(AppletInstaller.this) + "번째");
                            setRetryCount(AppletInstaller.this, getRetryCount(AppletInstaller.this) + 1);

                            setConnectCount(AppletInstaller.this, 0);

                            // 서비스를 다시 초기화
                            Runnable runnable = () -> {
                                retryConnection();

                            };

                            // The 2000 ms delay runs on the handler's thread, so the reconnect
                            // does not happen inside this callback.
                            handler.postDelayed(runnable, 2000);


                        } else {
                            Message message = new Message();
                            message.what = 101;
                            // The 101 branch does not read arg1; it reports 10028 because
                            // possibleService is false at this point.
                            message.arg1 = 10028;
                            handler.sendMessage(message);
                        }
                    }
              }
            }
        }


        // Releases and then re-initializes all components. The -2 that reinitialize returns when
        // the agent is missing is ignored here.
        private void retryConnection() {


            DebugLog.logDebug("Applet_Initialize 재시도 호출  : " + getRetryCount(AppletInstaller.this) + "번째");
            reinitialize(getContext(AppletInstaller.this));


        }

        // A status "100" dispatch about a deletion is ignored. Any other status "100" dispatch
        // arms the HTTP report that runs after a successful issue.
        @Override
        public void onDispatchAPI(SEMDispatchData dispatch) {
            DebugLog.logDebug("dispatch.getMessage() : " + dispatch.getMessage());
            DebugLog.logDebug("dispatch.getType() : " + dispatch.getType());
            DebugLog.logDebug("dispatch.getStatus() : " + dispatch.getStatus());

            if (dispatch.getStatus().equals("100")) {
                if (dispatch.getMessage().contains("DELETE")) {
                    return;
                } else {
                    AppletInstaller.setNeedsHttpRequest(AppletInstaller.this,true);
                }
            }
            String dispatchMessage = dispatch.getMessage();
            if (dispatchMessage != null) {
                DebugLog.logDebug("onDispatchAPI : " + dispatchMessage);
            }

        }

        @Override
        public void onResultAPI(SEMResultData result) {

            DebugLog.logDebug("result.getType().getMethodName() : " + result.getType().getMethodName());
            // startTime is the current epoch time in seconds with the millisecond remainder after
            // a dot. For example, 12345 ms gives "12.345". The remainder is not zero-padded, so
            // 12045 ms gives "12.45".
            long systemTime = System.currentTimeMillis();
            long diffTime = systemTime;
            diffTime /= 1000;
            long millTime = systemTime - (diffTime * 1000);
            String startTime = diffTime + "." + millTime;

            // Each branch handles one query or request type. Every path below that does not return
            // early ends at the resultCount increment, whether the call succeeded or failed.
            if (APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS.equals(result.getType())) {
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {
                    persoStatus = ((String)result.getData());
                    DebugLog.logCert(result.getType().getMethodName() + " Success : " + persoStatus);
                } else {
                    DebugLog.logCert(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");
                }

            }else if (APITypeCode.NFC_AUTH_AUTH_NFC_YN.equals(result.getType())) {
                DebugLog.logCert("NFC_AUTH_AUTH_NFC_YN");
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {

                    DebugLog.logDebug("NFC_AUTH_AUTH_NFC_YN : " + ((Boolean) result.getData()).booleanValue());
                    DebugLog.logDebug("NFC_AUTH_AUTH_NFC_YN result.getResultCode().getCode() " + result.getResultCode().getCode());
                    DebugLog.logDebug("NFC_AUTH_AUTH_NFC_YN result.getResultCode().getMessage() " + result.getResultCode().getMessage());

                } else {
                    DebugLog.logCert(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");
                }

            } else if (APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET.equals(result.getType())) {
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {
                    String transactionId = (String)result.getData();
                    DebugLog.logCert("success : " + transactionId);
                    // A successful delete clears install_flag and posts message 3, so every delete
                    // that succeeds is followed by an issue of the applet at the AID used by
                    // queryAppletStatus.
                    SharedPreferences.Editor editor = getContext(AppletInstaller.this).getSharedPreferences("pref", getContext(AppletInstaller.this).MODE_PRIVATE).edit();

                    editor.putString("install_flag", "0");
                    editor.apply();

                    sendIssueMessage(getContext(AppletInstaller.this));


                } else {
                    DebugLog.logCert(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");
                }
            /*  앱 설치 */
            } else if (APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET.equals(result.getType())) {
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {
                    String transactionId = (String)result.getData();
                    DebugLog.logCert("success : " + transactionId);
                    // the data is the OTA transaction id, which the 9501 report carries
                    tid = transactionId;

                    DebugLog.logCert(result.getType().getMethodName() + " Success : " + transactionId + "\n 걸린시간 : " + startTime + " sec");
                    //설치 끝나고
                    SharedPreferences.Editor editor = getContext(AppletInstaller.this).getSharedPreferences("pref", getContext(AppletInstaller.this).MODE_PRIVATE).edit();

                    editor.putString("install_flag", "0");
                    editor.apply();

                    // Starts the report thread only if a status "100" dispatch has set
                    // needsHttpRequest. Otherwise nothing posts message 105 for this issue.
                    runHttpRequest(AppletInstaller.this);

                } else {
                    DebugLog.logCert(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");


                    // Only negative codes are retried, and they skip the result counter. Example:
                    // with installRetry 0 and 1 the issue is re-requested. At 2, message 105 with
                    // arg1 0 is sent. Non-negative failure codes fall through to the counter.
                    if(result.getResultCode().getCode() < 0) {
                        if (installRetry < 2) {
                            DebugLog.logCert(" 설치 실패 flag_install " + installRetry);


                            perso.requestIssueApplet("A0000003212E4E412E00009800", "1.3");
                            installRetry++;
                            return;
                        } else {
                            Message message = new Message();
                            message.what = 105;
                            message.arg1 = 0;
                            handler.sendMessage(message);
                            return;
                        }
                    }
                }

            } else if (APITypeCode.APPLET_INFO_GET_APPLET_INFO.equals(result.getType())) {
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {
                    STAppletDetailInfo appletDetailInfo = (STAppletDetailInfo)result.getData();
                    bpId = appletDetailInfo.getBpId();
                    aid = appletDetailInfo.getAppletAid();
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_INFO mAID : " + aid);
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_INFO mBP_ID : " + bpId);
                    DebugLog.logDebug("applet name : " + appletDetailInfo.getAppletname());
                    DebugLog.logDebug("applet version : " + appletDetailInfo.getAppletVersion());
                    DebugLog.logDebug("applet getSharedTargetYn : " + appletDetailInfo.getSharedTargetYn());
                } else {
                    DebugLog.logCert(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");
                }

            } else if (APITypeCode.APPLET_INFO_GET_APPLET_VERSION.equals(result.getType())) {
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {
                    DebugLog.logCert("applet version : " + result.getData());
                    // The version returned is kept only in mode 1. In any other mode appletVersion
                    // is set to a fixed "2.0".
                    if (getInstallMode(AppletInstaller.this) == 1) {
                        appletVersion = result.getData().toString();
                    } else {
                        appletVersion = "2.0";
                    }
                } else {
                    DebugLog.logCert(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");
                }

            } else if (APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE.equals(result.getType())) {
                if (APIResultCode.SUCCESS.equals(result.getResultCode())) {
                    STAppletStatus appletStatus = (STAppletStatus)result.getData();
                    tid = appletStatus.getTid();
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_LIFE_CYCLE applet status TID : " + tid);
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_LIFE_CYCLE applet status life cycle : " + appletStatus.getAppletLifeCycle());
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_LIFE_CYCLE applet status TID : " + appletStatus.getTid());
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_LIFE_CYCLE result.getResultCode().getCode() " + result.getResultCode().getCode());
                    DebugLog.logDebug("APPLET_INFO_GET_APPLET_LIFE_CYCLE result.getResultCode().getMessage() " + result.getResultCode().getMessage());
                } else {
                    DebugLog.logDebug(result.getType().getMethodName() + " Fail : " + result.getResultCode().getMessage() + " [code : " + result.getResultCode().getCode() + "]");
                }

            } else {
                DebugLog.logDebug("resultCode : " + result.getResultCode().getCode());
            }

            // Results of issue and delete requests also count here. A four-result batch is only
            // decided correctly when no other request is pending.
            setResultCount(AppletInstaller.this, getResultCount(AppletInstaller.this) + 1);

            // 네 개의 조회 결과가 모두 도착하면 설치 상태를 판단
            if (getResultCount(AppletInstaller.this) == 4) {
                // The first AID is installed. Reading the version through the library checks that
                // APDU access works. The value is only logged, and failure is reported as 9000
                // with 10001 instead of 103.
                if (getInstallMode(AppletInstaller.this) == 1 && "INSTALLED".equals(persoStatus)) {
                    DebugLog.logDebug("mResultApi_count : " + getResultCount(AppletInstaller.this));
                    setResultApplet(AppletInstaller.this, 3);
                    String T_appletVer;
                    Message message = new Message();
                    try {
                       if(library == null) {
                          library = AppletLib.getInstance(1);
                       }
                        T_appletVer = library.getAppletVersion();
                        DebugLog.logDebug("Applet_LGT Applet_Version : " + T_appletVer);
                    } catch (ApduException e) {
                        DebugLog.logCert("Applet_LGT Initialize_Lib MTL_GetAppletVersion Exception : " + e.getMessage());
                        message.what = 9000;
                        message.arg1 = 10001;
                        handler.sendMessage(message);

                       // This return skips the resultCount reset at the end of this block.
                       return;
                   }
                     message.what = 103;
                     message.arg1 = 1;
                     handler.sendMessage(message);

                } else if (getInstallMode(AppletInstaller.this) == 1) {
                    DebugLog.logDebug("mResultApi_count : " + getResultCount(AppletInstaller.this));
                    setInstallMode(AppletInstaller.this, 2);
                    queryAppletStatusAlt();

                } else if (getInstallMode(AppletInstaller.this) == 2 && "INSTALLED".equals(persoStatus)) {
                    setResultApplet(AppletInstaller.this, 2);
                } else {
                    setResultApplet(AppletInstaller.this,1);
                }

                setResultCount(AppletInstaller.this, 0);
            }
        }
    };



    /**
     * Returns -2 without touching any component when the agent is not installed, and otherwise 1,
     * even if an initialize call threw. Components still present are reused rather than fetched
     * again. That is the case after a release when keepSeServices is 1.
     */
    private int initServices(Context context) {
        this.context=context;

        final String appId = "YOUR_APP_ID";
        final String appKey = "ODs8HML8Gws6XiY9UGI3";

        // Re-arms disconnect handling that releaseServices turned off.
        stopped = 0;

        if(!SEUtility.isInstalledSeioAgent(context)) {
            return -2;
        } else {
            try {

                if (perso == null)
                    perso = Perso.getInstance(AppletInstaller.this.context);

                // Each initialize passes the shared connection, so three connect callbacks are
                // expected before the service is marked usable.
                perso.initialize(appId, appKey, connection);

                if (seio == null) {
                    seio = SEIO.getInstance(AppletInstaller.this.context);
                }

                seio.initialize(appId, appKey, connection);

                if (info == null) {
                    info = Info.getInstance(this.context);
                }
                info.initialize(appId, appKey, connection);

            } catch (Exception e) {
                // Components initialized before the exception stay in place. After a 100 ms pause
                // the method still returns 1.
                DebugLog.logCert("SJJU :: InitalizeSK Exception :: " + e.getMessage());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    DebugLog.logCert("InterruptedException :: " + e1.getMessage());
                }
            }
            return 1;
        }
    }


    //릴리즈
    public void release(Context context) {
        this.releaseServices();
    }

    //재이니
    public int reinitialize(Context context) {
        this.releaseServices();
        return this.initServices(context);
    }

    /**
     * Goes through message 2, so the delete waits for the service like any handler request.
     */
    public void requestAppletDeletion(Context context) {

        sendDeleteMessage(context);

    }


    /**
     * seio is whatever initServices left, and it is null before the first initialization. Success
     * posts 102. An APDU failure posts 9000 with 10028 and the status code in arg2. The library is
     * returned in both cases.
     */
    public AppletLib initializeLibrary(Context context) {
        Message message = new Message();
        this.context = context;
        if(library == null) {
            library = AppletLib.getInstance(1);
        }

        try {
            library.initialize(2, seio);

        } catch (ApduException e) {
            DebugLog.logCert("MTL_Initialize_SKT Initialize_Lib MTL_Initialize_sKT Exception : " + e.getMessage());
            message.what = 9000;
            message.arg1 = 10028;
            message.arg2 = e.getStatusCode();
            handler.sendMessage(message);
            return library;
        }
        message.what = 102;
        handler.sendMessage(message);

        return library;
    }



    private void releaseServices() {
       // stopped is set even when keepSeServices is 1 and the components are kept, so disconnect
       // callbacks are ignored either way.
       stopped = 1;
       if(AppConfig.keepSeServices != 1) {
        if (perso != null) {



            perso.finalize();
            // Clearing each reference makes the next initServices fetch a fresh instance.
            perso = null;

        }

        if (seio != null) {

            // SEIO is disconnected before being finalized. The other components are only
            // finalized.
            seio.disconnect();
            seio.finalize();
            seio = null;
        }

        if (info != null) {

            info.finalize();
            info = null;
        }

        if (nfcAuth != null) {


            nfcAuth.finalize();
            nfcAuth = null;
        }
     }
    }

    /**
     * Returns 0 when the agent package is installed and enabled, 200 when it is installed but
     * disabled, and 100 when it is not installed.
     */
    public int checkSeioEnabled() {
        int result = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.cysanix.seio", PackageManager.GET_META_DATA);
            ApplicationInfo app = packageInfo.applicationInfo;
            DebugLog.logCert("Enabled value = " + app.enabled);
            return !app.enabled?200:result;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logCert("NameNotFoundException :: " + e.getMessage());
            return 100;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; CREATOR does not read the parcel either.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * One wait budget shared by messages 1, 2, 3, 40 and 41, so only one waiting request should be
     * pending at a time. At most 20 reposts of 500 ms give about 10 s. The budget is reset when
     * the request proceeds or gives up.
     */
    int handlerRetryCount = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object. All
     * messages and the reconnect delay run there.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            DebugLog.logCert("Applet_SKT Handler : " + message.what);
            // Guarantees that the reporting branches below have a result object to fill.
            if (getSessionState(AppletInstaller.this) == null) {
                setSessionState(AppletInstaller.this, new UsimResultCode());
            }

            switch (message.what) {
                // Starts the status check at once, without waiting for the service.
                case 0:
                    setInstallMode(AppletInstaller.this, 1);
                    queryAppletStatus();
                    break;

                case 1:
                    // Deletes the applet at the AID used by queryAppletStatusAlt. When the 20
                    // waits run out, the budget resets and nothing is sent or reported.
                    if (handlerRetryCount < 20) {
                        if (!isPossibleService(AppletInstaller.this)) {
                            handler.sendEmptyMessageDelayed(1, 500);
                            handlerRetryCount++;
                            DebugLog.logDebug("mServiceConnected_count..." + handlerRetryCount);
                            break;
                        }
                        perso.requestDeleteApplet("D4106509900050", "1.3");
                    }
                    handlerRetryCount = 0;
                    break;

                case 3:
                    if (handlerRetryCount <20 ) {
                        if (!isPossibleService(AppletInstaller.this)) {
                            handler.sendEmptyMessageDelayed(3, 500);
                            handlerRetryCount++;
                            DebugLog.logDebug("mServiceConnected_count..." + handlerRetryCount);
                            break;
                        }
                        // When the waits run out, no issue is requested and no result is reported.
                        perso.requestIssueApplet("A0000003212E4E412E00009800", "1.3");
                    }

                    handlerRetryCount = 0;
                    break;
                case 2:
                    if (handlerRetryCount < 20 ) {
                        if (!isPossibleService(AppletInstaller.this)) {
                            handler.sendEmptyMessageDelayed(2, 500);
                            handlerRetryCount++;
                            DebugLog.logDebug("mServiceConnected_count..." + handlerRetryCount);
                            break;
                        }

                        // Deletes the applet at the AID used by queryAppletStatus. A successful
                        // delete then posts message 3.
                        perso.requestDeleteApplet("A0000003212E4E412E00009800", "1.3");
                    }
                    handlerRetryCount = 0;
                    break;

                case 40:
                    DebugLog.logDebug("handler 40 flag_isPossibleService : " + isPossibleService(AppletInstaller.this));
                    // Like message 0, but waits for the service first. Message 41 is posted only
                    // once, after the check has started or the waits have run out.
                    if (handlerRetryCount < 20 ) {
                        if (!isPossibleService(AppletInstaller.this)) {
                            // While waiting, this reposts message 40 itself.
                            handler.sendEmptyMessageDelayed(40, 500);
                            handlerRetryCount++;
                            DebugLog.logDebug("mServiceConnected_count..." + handlerRetryCount);
                            break;
                        }
                        setInstallMode(AppletInstaller.this, 1);
                        queryAppletStatus();
                    }

                    handlerRetryCount = 0;
                    // The 5 s delay gives the status results time to set resultApplet. If they
                    // have not arrived, message 41 sees 0 and only logs.
                    handler.sendEmptyMessageDelayed(41, 5000);
                    break;

                case 103:
                    // arg1 0, 1 or 2 becomes the first setCodes value with 1 as the second. Any
                    // other value reports the previous state unchanged.
                    int completeResult = message.arg1;
                    if (completeResult == 1) {
                        getSessionState(AppletInstaller.this).setCodes(1, 1);
                    } else if (completeResult == 2) {
                        getSessionState(AppletInstaller.this).setCodes(2, 1);
                    } else if (completeResult == 0) {
                        getSessionState(AppletInstaller.this).setCodes(0, 1);
                    }
                    getCallback(AppletInstaller.this).onResult(3,getSessionState(AppletInstaller.this));
                    break;

                case 41:
                    // While the service is unavailable, this reposts message 41 itself.
                    if (handlerRetryCount < 20 && !isPossibleService(AppletInstaller.this)) {
                        handler.sendEmptyMessageDelayed(41, 500);
                        handlerRetryCount++;
                    } else {
                        handlerRetryCount = 0;
                        // 2 deletes the applet at the second AID and 3 deletes the one at the
                        // first AID. Each successful delete leads to an issue through message 3. A
                        // value of 1 leads to no action.
                        if (getResultApplet(AppletInstaller.this) != 0) {
                            DebugLog.logCert("result_applet : " + getResultApplet(AppletInstaller.this));
                            if (getResultApplet(AppletInstaller.this) == 2) {
                                perso.requestDeleteApplet("D4106509900050", "1.3");

                            } else if (getResultApplet(AppletInstaller.this) == 3) {
                                perso.requestDeleteApplet("A0000003212E4E412E00009800", "1.3");

                            }
                        } else {
                            DebugLog.logCert("result_applet : " + getResultApplet(AppletInstaller.this));
                        }
                    }
                    break;

                case 104:
                    // Reported to the listener as result 5 with codes 0 and 1.
                    getSessionState(AppletInstaller.this).setCodes(0, 1);
                    getCallback(AppletInstaller.this).onResult(5, getSessionState(AppletInstaller.this));
                    break;

                case 102:

                    // Library initialization succeeded; reported as result 2.
                    getSessionState(AppletInstaller.this).setCodes(0, 1);
                    getCallback(AppletInstaller.this).onResult(2, getSessionState(AppletInstaller.this));

                    break;

                case 105:

                    // arg1 1 comes from the HTTP task and means success; it is reported as result 1
                    // (as the KT manager does), so the activity goes on to its install check
                    // instead of issuing again. arg1 0 comes from an exhausted install retry.
                    // arg1 2 is not sent by any code in this class.
                    int initError_retry = message.arg1;
                    if (initError_retry == 2) {
                        getSessionState(AppletInstaller.this).setCodes(1, 2);
                    } else if (initError_retry == 1) {
                        getSessionState(AppletInstaller.this).setCodes(1, 1);
                    } else if (initError_retry == 0) {
                        getSessionState(AppletInstaller.this).setCodes(1, 1);
                    }
                    getCallback(AppletInstaller.this).onResult(6, getSessionState(AppletInstaller.this));
                    break;

                // Posted after the third connect or after reconnect attempts are used up. Both
                // cases report result 0, with codes 0 and 1 when usable and 1 and 10028 otherwise.
                // arg1 is not read.
                case 101:
                    DebugLog.logDebug("handler 101 flag_isPossibleService : " + isPossibleService(AppletInstaller.this));
                    if (isPossibleService(AppletInstaller.this)) {
                        DebugLog.logDebug("mInit_ServiceConnect_count : " + getConnectCount(AppletInstaller.this));
                        setConnectCount(AppletInstaller.this,0);
                        // retryCount is reset only on success, so after a reported failure a later
                        // run starts with no reconnects left.
                        setRetryCount(AppletInstaller.this,0);
                        getSessionState(AppletInstaller.this).setCodes(0, 1);
                        getCallback(AppletInstaller.this).onResult(0, getSessionState(AppletInstaller.this));
                    } else {
                        DebugLog.logDebug("mInit_ServiceConnect_count : " + getConnectCount(AppletInstaller.this));
                        setConnectCount(AppletInstaller.this ,0);
                        getSessionState(AppletInstaller.this).setCodes(1, 10028);
                        getCallback(AppletInstaller.this).onResult(0, getSessionState(AppletInstaller.this));

                    }
                    break;
                case 9000:
                    // Only the codes 10001 and 10028 are forwarded, as result 10000. arg2 is not
                    // passed on, and other codes are dropped.
                    if(message.arg1 ==10001 || message.arg1 ==10028) {
                        getSessionState(AppletInstaller.this).setCodes(1,message.arg1);
                        getCallback(AppletInstaller.this).onResult(10000, getSessionState(AppletInstaller.this));
                    }
                    break;
            }
        }
    };



    /**
     * Runs on its own thread and reads tid and bpId set by the SE callbacks. It sends report
     * "9501" and then always posts 105 with arg1 1, even when sending throws.
     */
    public class HttpRequestTask implements Runnable {
        public void run() {


            Map map = new HashMap();

            DebugLog.logDebug("phoneNum : " + phoneNumber);
            DebugLog.logDebug("mTID : " + tid);
            DebugLog.logDebug("mBP_ID : " + bpId);
            DebugLog.logDebug("aid : A0000003212E4E412E00009800");

            // Empty values are replaced in the fields themselves, so the fallbacks stay in place
            // after the report.
            if (tid == null || tid.isEmpty())
                tid = "ODs8HML8Gws6XiY9UGI3";

            if (bpId == null || bpId.isEmpty())
                bpId = "YOUR_APP_ID";

            map.clear();

            map.put("ctn", phoneNumber);
            map.put("tr_tp", "2");
            // The pattern string is passed to CommonUtil as is; how it is read is up to formatNow.
            map.put("tr_dttm", util.formatNow("YYYYMMDDHHNNSS"));
            map.put("tid", tid);
            map.put("bp_id", bpId);
            map.put("api_name", "");
            map.put("auth_yn", "");
            map.put("aid", "A0000003212E4E412E00009800");


            try {
                DebugLog.logCert("Thread_Http_9501 Send_Data");

                httpClient.sendRequest("9501", map);
            } catch (Exception e) {
                DebugLog.logCert("Exception : " + e.getMessage());
            }


            Message message = new Message();
            message.what = 105;
            message.arg1 = 1;
            handler.sendMessage(message);

        }

    }

    /**
     * Without a prior status "100" dispatch, no thread starts and message 105 is never posted for
     * the issue.
     */
    private void startHttpRequest() {
        if (needsHttpRequest) {
            new Thread(new HttpRequestTask()).start();
        }
    }

    /**
     * perso and info must already be set by initServices. The four requests answer asynchronously
     * in onResultAPI, which counts them to four.
     */
    private void queryAppletStatus() {
        SEUtility.setServerType(context, false);


        perso.getFirstPersoStatus("A0000003212E4E412E00009800");
        info.getAppletInfo("A0000003212E4E412E00009800");
        info.getAppletLifeCycle("A0000003212E4E412E00009800");
        info.getAppletVersion("A0000003212E4E412E00009800");

    }

    /**
     * The same four queries for the second AID, used in mode 2.
     */
    private void queryAppletStatusAlt() {
        SEUtility.setServerType(context, false);

        perso.getFirstPersoStatus("D4106509900050");
        info.getAppletInfo("D4106509900050");
        info.getAppletLifeCycle("D4106509900050");
        info.getAppletVersion("D4106509900050");

    }

    /**
     * Static accessors and mutators used by the connection and handler. They read and write the
     * fields directly, with no synchronization.
     */
    static boolean isPossibleService(AppletInstaller installer) {
        return installer.possibleService;
    }

    static int getConnectCount(AppletInstaller installer) {
        return installer.connectCount;
    }

    static int getRetryCount(AppletInstaller installer) {
        return installer.retryCount;
    }

    static ResultListener getCallback(AppletInstaller installer) {
        return installer.callback;
    }

    static int getResultCount(AppletInstaller installer) {
        return installer.resultCount;
    }

    static UsimResultCode getSessionState(AppletInstaller installer) {
        return installer.sessionState;
    }

    static int getInstallMode(AppletInstaller installer) {
        return installer.installMode;
    }

    static int getDisconnectStatus(AppletInstaller installer) {
        return installer.disconnectStatus;
    }

    static Context getContext(AppletInstaller installer) {
        return installer.context;
    }

    static Perso getPerso(AppletInstaller installer) {
        return installer.perso;
    }

    static String getPhoneNumber(AppletInstaller installer) {
        return installer.phoneNumber;
    }

    static int getResultApplet(AppletInstaller installer) {
        return installer.resultApplet;
    }

    static void setNeedsHttpRequest(AppletInstaller installer, boolean value) {
        installer.needsHttpRequest = value;
    }

    static void setPossibleService(AppletInstaller installer, boolean value) {
        installer.possibleService = value;
    }

    static void setConnectCount(AppletInstaller installer, int value) {
        installer.connectCount = value;
    }

    static void setRetryCount(AppletInstaller installer, int value) {
        installer.retryCount = value;
    }

    static void setResultCount(AppletInstaller installer, int value) {
        installer.resultCount = value;
    }

    static void setSessionState(AppletInstaller installer, UsimResultCode value) {
        installer.sessionState = value;
    }

    static void setInstallMode(AppletInstaller installer, int value) {
        installer.installMode = value;
    }

    static void setDisconnectStatus(AppletInstaller installer, int value) {
        installer.disconnectStatus = value;
    }

    static void setResultApplet(AppletInstaller installer, int value) {
        installer.resultApplet = value;
    }

    /**
     * Thin wrappers that let other classes in the package trigger the private queries and report.
     */
    static void runQueryAppletStatus(AppletInstaller installer) {
        installer.queryAppletStatus();
    }

    static void runQueryAppletStatusAlt(AppletInstaller installer) {
        installer.queryAppletStatusAlt();}

    static void runHttpRequest(AppletInstaller installer) {
        installer.startHttpRequest(); }


    /**
     * library must be non-null; both constructors create it. This reports message 103 with arg1 0
     * when no applet is present, 2 when the version is lower than AppConfig.appletFinalVersion,
     * and 1 otherwise. APDU errors are reported as message 9000 with 10001.
     */
    public void checkAppletVersion(Context context) {
        Message message = new Message();
        boolean hasApplet;

        try {
            //존재유무판단
            hasApplet = this.library.isAppletInstalled();
            DebugLog.logDebug("애플릿 유무 = : " + hasApplet);
        } catch (ApduException e) {
            DebugLog.logCert("Applet_SKT Initialize_Lib MTL_GetAppletVersion Exception : " + e.getMessage());
            message.what = 9000;
            message.arg1 = 10001;
            // The 9000 branch of the handler does not read arg2, so the status code is not
            // reported.
            message.arg2 = e.getStatusCode();
            handler.sendMessage(message);
            return;
        }

        if (hasApplet) {

                try {
                    String app_version = this.library.getAppletVersion();
                    CommonUtil commonUtil = new CommonUtil(context);

                    // A current version lower than the configured final version means an update is
                    // needed, reported as 103 with arg1 2.
                    boolean update_yn = commonUtil.isVersionLower(app_version, AppConfig.appletFinalVersion);

                    DebugLog.logDebug("Applet_SKT Applet_Version : " + app_version);
                    DebugLog.logDebug("Applet_SKT Final Applet_Version : " + AppConfig.appletFinalVersion);
                    DebugLog.logDebug("Applet_SKT Current Applet_Version : " + app_version);
                    DebugLog.logDebug("Applet_SKT update_yn : " + update_yn);

                    DebugLog.logDebug("Applet_SKT TestUpdateFlag : " + AppConfig.TEST_UPDATE_FLAG);

                    DebugLog.logDebug("Applet_SKT update_yn : " + update_yn);

                    if (update_yn) {
                        message.what = 103;
                        message.arg1 = 2;
                        handler.sendMessage(message);

                        return;
                    }

                } catch (ApduException e) {
                    DebugLog.logCert("Applet_SKT Initialize_Lib MTL_GetAppletVersion Exception : " + e.getMessage());
                    message.what = 9000;
                    message.arg1 = 10001;
                    handler.sendMessage(message);
                    return;
                }

                // The message is only filled in here; the single send after the if-else posts it
                // for both the installed and absent cases.
                message.what = 103;
                message.arg1 = 1;
         } else {
            message.what = 103;
            message.arg1 = 0;
        }

        handler.sendMessage(message);
    }


}
