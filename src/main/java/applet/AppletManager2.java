/*
 * Drives a SIM applet through a TSM agent service and reports results to one ResultListener
 * through a single Handler. startConnect posts message 1, which runs a chain of steps tracked in
 * the steps bitmask: an agent version check, a client connect, an agent state check, then a card
 * number request and message 101. Each step's listener sets its bit, clears busy and posts message
 * 1 again. initialize and initLib query the applet library directly, while stop, install and the
 * request listener drive delete and install requests. Failures travel as message 9000 with the
 * code in arg1, and ready lets the timeouts tell whether any response arrived.
 */
package applet;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.crash.CommonUtil;
import app.crash.DebugLog;
import app.crash.PhoneInfo;
import app.tsm.AgentStateListener;
import app.tsm.RequestListener;
import app.tsm.ServiceHelper;
import app.tsm.TaskListener;
import app.tsm.TsmClient;
import app.tsm.TsmRequest;
import app.tsm.TsmResponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Parcelable without writing any state; unparcelling hands back the static instance
 * instead.
 */
public class AppletManager2 implements Parcelable {
    // Set once the TSM service reports a connection
    private boolean connected = false;

    private Context context;
    private ResultListener callback = null;

    public static final Creator<AppletManager2> CREATOR =
            new Creator<AppletManager2>() {
                @Override
                public AppletManager2 createFromParcel(Parcel in) {
                    // Ignores the parcel and returns the most recently constructed manager.
                    return instance;
                }

                @Override
                public AppletManager2[] newArray(int size) {
                    return new AppletManager2[size];
                }
            };

    /**
     * Each constructor sets this, so it always refers to the manager built last.
     */
    static AppletManager2 instance;

    /**
     * Both constructors obtain the applet library with argument 3; initialize and initLib query it
     * directly, outside the step chain.
     */
    AppletLib lib = null;
    /**
     * A new client is built by the connect step and by message 9001. stop, install and the request
     * listener use whichever client was built last.
     */
    TsmClient client;
    /**
     * A single result object is reused for every callback. setCodes overwrites it before each
     * onResult, so a listener that keeps the reference sees later results.
     */
    private UsimResultCode state;
    CommonUtil versionChecker;

    /**
     * False while a connect is pending. Agent responses, state reports, request responses and
     * failure paths set it true, and both connect timeouts act only if it is still false.
     */
    boolean ready = false;
    /**
     * Guards message 1 so only one step request is in flight; it is cleared when a step completes
     * or a new connect starts.
     */
    boolean busy;
    /**
     * Bitmask of completed chain steps: version 1, connect 2, state 4. Nothing here clears it, so
     * a later startConnect skips steps already done. For example, steps = 3 sends message 1
     * straight to the state check.
     */
    int steps;
    final int stepVersion = 1;
    final int stepConnect = 2;
    final int stepState = 4;
    final int stepIssue = 1;

    /**
     * Delay in milliseconds for both connect timeouts. It is raised to 10000 when
     * AppConfig.TEST_UPDATE_FLAG is set and stays there afterwards.
     */
    long timeOutDelay = 3000;

    /**
     * Stores the listener that all handler results go to.
     */
    public AppletManager2(Context context, ResultListener callback) {
        this.context = context;
        versionChecker = new CommonUtil(this.context);
        instance = this;
        this.state = new UsimResultCode();
        instance.setCallback(callback);
        this.lib = AppletLib.getInstance(3);
    }

    /**
     * Leaves callback null, and the handler drops every message while it is null. No step chain
     * runs and no result is delivered, because setCallback is private and only the other
     * constructor calls it.
     */
    public AppletManager2(Context context) {
        this.context = context;
        versionChecker = new CommonUtil(this.context);
        instance = this;
        this.state = new UsimResultCode();
        this.lib = AppletLib.getInstance(3);
    }

    /**
     * Receives the agent version check from the first step. 1001 and 1003 mark the version step
     * done and post message 1 for the next step. 1000, 1002 and 1004 end the chain as error 9000
     * with that code. Other codes leave busy set, so the chain stops there.
     */
    ServiceHelper.ResultListener mResultListener = new ServiceHelper.ResultListener() {
        @Override
        public void onResult(JSONObject result) {
            try {
                // Set before parsing, so startConnect's timeout stays quiet even when the code is
                // unknown or parsing fails.
                ready = true;
                DebugLog.logDebug("agent > " + result.getInt("resultCode"));
                switch (result.getInt("resultCode")) {
                    case 1000:
                        Message errNetworkMsg = new Message();
                        errNetworkMsg.what = 9000;
                        errNetworkMsg.arg1 = 1000;
                        handler.sendMessage(errNetworkMsg);
                        break;
                    case 1001:
                    case 1003:
                        steps |= stepVersion;
                        busy = false;
                        handler.sendEmptyMessage(1);
                        break;
                    case 1002:
                        Message resultMsg = new Message();
                        resultMsg.what = 9000;
                        resultMsg.arg1 = 1002;
                        handler.sendMessage(resultMsg);
                        break;
                    case 1004:
                        Message msgUpdateTSMProxy = new Message();
                        msgUpdateTSMProxy.what = 9000;
                        msgUpdateTSMProxy.arg1 = 1004;
                        handler.sendMessage(msgUpdateTSMProxy);
                        break;
                    default:
                }
            } catch (JSONException e) {
                DebugLog.logCert("      [Applet]  JsonException :: " + e.getMessage());
            }
        }
    };

    /**
     * Disconnects the current client but keeps the reference, and leaves connected and steps
     * unchanged.
     */
    private void releaseClient() {
        if (client != null) {
            DebugLog.logDebug("      [Applet]  Finalize_LGT mClient != null");
            client.disconnect();
        }
    }

    /**
     * Reports through message 103 whether the applet is present and current: arg1 0 means not
     * installed, 1 installed and up to date, 2 installed but older than
     * AppConfig.appletFinalVersion. Any ApduException becomes error 10001, which the handler
     * reports as result 10000. Each path sends msg once and returns, since a Message can be sent
     * only once.
     */
    public void initialize(Context context) {
        new PhoneInfo(this.context).getPhoneSerial();
        Message msg = new Message();
        boolean checkApplet;
        try {
            checkApplet = lib.isAppletInstalled();
            DebugLog.logDebug("      [Applet]  Applet_Check :: " + checkApplet);
        } catch (ApduException e) {
            DebugLog.logCert("      [Applet]  Initialize_Lib MTL_GetAppletVersion Exception : " + e.getMessage());
            msg.what = 9000;
            msg.arg1 = 10001;
            handler.sendMessage(msg);
            return;
        }

        if (checkApplet) {
            try {
                String appletVer = lib.getAppletVersion();
                // Uses the context argument, not the stored one; true means the card's applet
                // version is below the configured final version.
                boolean isUpdateRequired = (new CommonUtil(context)).isVersionLower(appletVer, AppConfig.appletFinalVersion);
                DebugLog.logDebug("      [Applet]  Applet_Version : " + appletVer);
                DebugLog.logDebug("      [Applet]  Final Applet_Version : " + AppConfig.appletFinalVersion);
                DebugLog.logDebug("      [Applet]  Current Applet_Version : " + appletVer);
                DebugLog.logDebug("      [Applet]  update_yn : " + isUpdateRequired);
                DebugLog.logDebug("      [Applet]  TestUpdateFlag : " + AppConfig.TEST_UPDATE_FLAG);
                if (isUpdateRequired) {
                    msg.what = 103;
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                    return;
                } else {
                    msg.what = 103;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    return;
                }
            } catch (ApduException e) {
                DebugLog.logCert("      [Applet]  Initialize_Lib MTLException : " + e.getMessage());
                msg.what = 9000;
                msg.arg1 = 10001;
                handler.sendMessage(msg);
                return;
            }
        }

        // Reached only when the applet is absent.
        msg.what = 103;
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private boolean isConnected() {
        return connected;
    }

    /**
     * Requests deletion of the applet on the connected client. mRequestListener turns a successful
     * delete into a cleared install_flag followed by install. An IllegalStateException reconnects
     * instead; onFinished then posts 101 if the connect bit is already set.
     */
    public void stop(Context context) {
        if (!isConnected()) return;

        try {
            client.requestDeleteApplet("D4106509900050");
        } catch (IllegalStateException e) {
            client.connect();
        }
    }

    public void release(Context context) {
        releaseClient();
    }

    /**
     * Drops the connection and reruns the chain from the first step whose bit is still unset.
     */
    public void reinitialize(Context context) {
        releaseClient();
        startConnect(context);
    }

    /**
     * Does nothing until onFinished has set connected; request outcomes arrive in
     * mRequestListener. An IllegalStateException is logged and triggers a reconnect.
     */
    public void install(Context context) {
        if (!isConnected()) return;

        try {
            client.requestInstallApplet("D4106509900050");
        } catch (IllegalStateException e) {
            DebugLog.logCert("      [Applet]  Applet Install Exception :: " + e.getMessage());
            client.connect();
        }
    }

    /**
     * Initialises the applet library and returns it, or returns null after reporting a failure as
     * message 9000. A missing class or any other exception gives 7007; an ApduException gives
     * 10027 with its status code in arg2, though the 9000 handler reads only arg1. Success sends
     * 102, reported as result 2.
     */
    public AppletLib initLib(Context context) {
        Message msg = new Message();
        this.context = context;
        try {
            lib.initialize();
        } catch (NoClassDefFoundError e) {
            DebugLog.logDebug("      [Applet]  Initialize_Lib Exception : " + e.getMessage());
            msg.what = 9000;
            msg.arg1 = 7007;
            handler.sendMessage(msg);
            return null;
        } catch (ApduException e) {
            DebugLog.logDebug("      [Applet]  Initialize_Lib MTLException : " + e.getMessage());
            msg.what = 9000;
            msg.arg1 = 10027;
            msg.arg2 = e.getStatusCode();
            handler.sendMessage(msg);
            return null;
        } catch (Exception e) {
            DebugLog.logDebug("      [Applet]  Initialize_Lib Exception : " + e.getMessage());
            Message msgException = new Message();
            msgException.what = 9000;
            msgException.arg1 = 7007;
            handler.sendMessage(msgException);
            return null;
        }

        msg.what = 102;
        handler.sendMessage(msg);
        return lib;
    }

    /**
     * Returns 0 when the TSM proxy package is installed and enabled, 200 when it is installed but
     * disabled, and 100 when the package is not found. It reads the stored context.
     */
    public int checkEnabled() {
        boolean enabled = false;
        int ret;
        try {
            ApplicationInfo appInfo = this.context.getPackageManager().getPackageInfo("com.priralio.tsmproxy", PackageManager.GET_META_DATA).applicationInfo;
            DebugLog.logDebug("      [Applet]  Enabled value = " + appInfo.enabled);
            enabled = appInfo.enabled;
            ret = 0;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logCert("NameNotFoundException :: " + e.getMessage());
            return 100;
        }

        if (!enabled) {
            ret = 200;
        }

        return ret;
    }

    /**
     * Receives connect outcomes from the chain's connect step, from message 9001 and from the
     * reconnects in stop and install.
     */
    TaskListener mConnectListener = new TaskListener() {
        @Override
        public void onConnectFailed() {
            // Reports connect failure as error 7007.
            DebugLog.logDebug("      [Applet]  mConnectListener onServiceConnectFail()");
            Message msg = new Message();
            msg.what = 9000;
            msg.arg1 = 7007;
            handler.sendMessage(msg);
        }

        @Override
        public void onFinished() {
            DebugLog.logDebug("      [Applet]  mConnectListener onServiceConnected()");
            // Setting ready stops both connect timeouts; connected lets install and stop act and
            // ends the retry polls.
            ready = true;
            connected = true;
            // The first connect goes on with the agent state and card number steps, whose end
            // starts the library (101); a reconnect starts it at once.
            if ((steps & stepConnect) == 0) {
                steps |= stepConnect;
                busy = false;
                handler.sendEmptyMessage(1);
                return;
            }
            Message msgConnected = new Message();
            msgConnected.what = 101;
            handler.sendMessage(msgConnected);
        }
    };

    /**
     * Registered during the state step, so later agent state reports go through handleState like
     * the direct answer does.
     */
    AgentStateListener mStateListener = new AgentStateListener() {
        @Override
        public void onAgentState(int callResultCode) {
            handleState(callResultCode);
        }

        @Override
        public void onAgentProgress(JSONObject jSonObject) {
        }
    };

    /**
     * Maps an agent state code onto the chain. 2000 marks the state step done and posts message 1
     * for the card number step. 0 reports error 1002, while 2001, 2003 and 2004 report themselves
     * as errors. Other codes leave busy set, so the chain waits.
     */
    void handleState(int state) {
        DebugLog.logDebug("handleState, state: " + state);
        switch (state) {
            case 0:
                ready = true;
                Message msgNetwork = new Message();
                msgNetwork.what = 9000;
                msgNetwork.arg1 = 1002;
                handler.sendMessage(msgNetwork);
                break;
            case 2000:
                steps |= stepState;
                busy = false;
                handler.sendEmptyMessage(1);
                break;
            case 2001:
                ready = true;
                Message msg = new Message();
                msg.what = 9000;
                msg.arg1 = 2001;
                handler.sendMessage(msg);
                break;
            case 2003:
                ready = true;
                Message msgLoadSim = new Message();
                msgLoadSim.what = 9000;
                msgLoadSim.arg1 = 2003;
                handler.sendMessage(msgLoadSim);
                break;
            case 2004:
                ready = true;
                Message msgInstallErr = new Message();
                msgInstallErr.what = 9000;
                msgInstallErr.arg1 = 2004;
                handler.sendMessage(msgInstallErr);
                break;
            default:
                break;
        }
    }

    /**
     * Handles finished applet requests. A null request is ignored; any other request sets ready.
     */
    RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onResponse(TsmRequest req, TsmResponse res) {
            // Tsm의 request에 대한 onRequestStopped() 호출
            DebugLog.logDebug("      [Applet]  mRequestListener onRequestStopped");
            if (req == null) return;

            ready = true;

            // issueApplet outcomes become message 105: 0000 is success (arg1 1), CANC is cancel
            // (arg1 0), 9578 deletes the applet and reports its own code, and any other code
            // deletes and reports 0. 9519 goes out as error 9000 instead. Every branch disconnects
            // the client.
            if (req.getRequestType().equals("issueApplet")) {
                Message msg = new Message();
                switch (res.getErrorCode()) {
                    case "0000":
                        client.disconnect();
                        Context context = AppletManager2.this.context;
                        SharedPreferences.Editor editor =
                                context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                        // The private pref file gets install_flag "0" here and after a successful
                        // delete.
                        editor.putString("install_flag", "0");
                        editor.apply();
                        msg.what = 105;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                        break;
                    case "CANC":
                        client.disconnect();
                        msg.what = 105;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                    case "9578":
                        // Removes the applet before disconnecting. The handler turns the 105 with
                        // arg1 9578 into codes (1, 9578).
                        client.requestDeleteApplet("D4106509900050");
                        client.disconnect();
                        msg.what = 105;
                        msg.arg1 = 9578;
                        handler.sendMessage(msg);
                        break;
                    case "9519":
                        client.disconnect();
                        msg.what = 9000;
                        msg.arg1 = 9519;
                        handler.sendMessage(msg);
                        break;
                    default:
                        client.requestDeleteApplet("D4106509900050");
                        client.disconnect();
                        msg.what = 105;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                        break;
                }
            }

            // A successful delete goes straight on to install on the still-connected client. A
            // cancelled delete only disconnects, and other codes do nothing here.
            if (req.getRequestType().equals("deleteApplet")) {
                if (res.getErrorCode().equals("0000")) {
                    Context context = AppletManager2.this.context;
                    SharedPreferences.Editor editor =
                            context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                    editor.putString("install_flag", "0");
                    editor.apply();
                    install(AppletManager2.this.context);
                } else if (res.getErrorCode().equals("CANC")) {
                    client.disconnect();
                }
            }
        }

        @Override
        public void onProgress(JSONObject jSonObject) {

        }
    };

    /**
     * Shared by polling messages 0, 2, 3, 40 and 41, so overlapping polls count against the same
     * limit of 20.
     */
    int retry_count = 0;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the manager, and every callback is delivered there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.logDebug("      [Applet]  handler " + msg.what);

            // Recreates the result object if missing; both constructors already set it.
            if (state == null) {
                state = new UsimResultCode();
            }

            // With no listener the message is dropped, including step request 1.
            if (callback == null) return;

            switch (msg.what) {
                case 0:
                    // Polls every 500 ms while not connected, at most 20 times (about 10 s), then
                    // resets the counter. For example, at retry_count 19 one more poll is
                    // scheduled, and the message after it resets the counter to 0.
                    if (retry_count < 20 && !isConnected()) {
                        handler.sendEmptyMessageDelayed(0, 500);
                        retry_count++;
                        DebugLog.logDebug("      [Applet] mServiceConnected_count..." + retry_count);
                    } else {
                        retry_count = 0;
                    }
                    break;
                case 1:
                    // Drops the request while a step is still in flight.
                    if (busy) return;

                    busy = true;
                    if ((steps & stepVersion) == 0) {
                        // Version step: the answer arrives in mResultListener.
                        ServiceHelper.checkAgentVersion(context, mResultListener);
                    } else if ((steps & stepConnect) == 0) {

                        // Cleared so that both connect timeouts fire unless onFinished or another
                        // response sets it first.
                        ready = false;

                        try {
                            DebugLog.logDebug("      [Applet]  handler STEP_CONNECT_TO_SERVICE");
                            // A fresh client on each connect step. Connect results go to
                            // mConnectListener and request outcomes go to mRequestListener.
                            client = new TsmClient(context);
                            client.setTaskListener(mConnectListener);
                            client.setProgressListener(mRequestListener);
                            client.setOnekey("9999");
                            client.setAppKey("YOUR_APP_KEY");
                            client.setUiccKey("YOUR_UICC_KEY");
                            client.setTestMode(0);
                            client.connect();

                            DebugLog.logDebug("      [Applet]  handler STEP_CONNECT_TO_SERVICE END");

                            if (AppConfig.TEST_UPDATE_FLAG) {
                                timeOutDelay = 10000;
                            }

                            // After timeOutDelay, a ready flag that is still false disconnects the
                            // client, sets ready and reports error 7007.
                            handler.postDelayed(() -> {
                                if (!ready) {
                                    if (client != null) {
                                        client.disconnect();
                                    }

                                    ready = true;
                                    DebugLog.logDebug("      [Applet]  mConnectListener STEP_CONNECT_TO_SERVICE TIMEOUT");

                                    Message msg_Connect_Timeout = new Message();
                                    msg_Connect_Timeout.what = 9000;
                                    msg_Connect_Timeout.arg1 = 7007;
                                    handler.sendMessage(msg_Connect_Timeout);
                                }
                            }, timeOutDelay);
                        } catch (Exception e) {
                            // A failure while building or connecting sets ready so the timeouts
                            // stay quiet, and reports 7007; busy stays true.
                            DebugLog.logCert("Exception :: " + e.getMessage());
                            ready = true;
                            Message msg_Connect_Exception = new Message();
                            msg_Connect_Exception.what = 9000;
                            msg_Connect_Exception.arg1 = 7007;
                            handler.sendMessage(msg_Connect_Exception);
                        }
                    } else if ((steps & stepState) == 0) {
                        // requestAgentState is called once here for the log and again below for
                        // handleState.
                        DebugLog.logDebug("start state check :: " + client.requestAgentState());
                        client.setAgentStateListener(mStateListener);
                        // The synchronous state answer drives the chain directly.
                        handleState(client.requestAgentState());
                    } else {
                        // Final step: a failing card number request is only logged, and 101 is
                        // sent either way.
                        DebugLog.logDebug("MSG_CHECK_STEP END!!! // requestSimSerialNumber Call!!");
                        try {
                            client.requestCardNumber();
                        } catch (Exception e) {
                            DebugLog.logCert(e.getMessage());
                        }
                        handler.sendEmptyMessage(101);
                    }
                    break;
                case 2:
                case 41:
                    // Polls like message 0 but re-posts itself as 2, so a 41 continues as 2.
                    if (retry_count < 20 && !isConnected()) {
                        handler.sendEmptyMessageDelayed(2, 500);
                        retry_count++;
                        DebugLog.logDebug("mServiceConnected_count..." + retry_count);
                    } else {
                        retry_count = 0;
                    }
                    break;
                case 3:
                    // The same poll, re-posting itself as 3.
                    if (retry_count < 20 && !isConnected()) {
                        handler.sendEmptyMessageDelayed(3, 500);
                        retry_count++;
                        DebugLog.logDebug("mServiceConnected_count..." + retry_count);
                    } else {
                        retry_count = 0;
                    }
                    break;
                case 40:
                    // Under the limit and not connected, a 40 re-posts message 0, which then polls
                    // on its own. Only a 40 arriving at the limit, or after connect, resets the
                    // counter and posts 41 after 5 s.
                    if (retry_count < 20 && !isConnected()) {
                        handler.sendEmptyMessageDelayed(0, 500);
                        retry_count++;
                        DebugLog.logDebug("mServiceConnected_count..." + retry_count);
                    } else {
                        retry_count = 0;
                        handler.sendEmptyMessageDelayed(41, 5000);
                    }
                    break;
                case 101:
                    // 초기화 완료
                    state.setCodes(0, 1);
                    // Chain finished: codes (0, 1) go out as result 0.
                    callback.onResult(0, state);
                    break;
                case 102:
                    // Applet Lib 초기화 완료
                    state.setCodes(0, 1);
                    callback.onResult(2, state);
                    break;
                case 103:
                    // initialize 완료
                    switch (msg.arg1) {
                        case 0:
                            // installFlag -> false
                            state.setCodes(0, 1);
                            break;
                        case 1:
                            // installFlag -> true
                            //      update flagr -> false
                            state.setCodes(1, 1);
                            break;
                        case 2:
                            // update flag -> true
                            state.setCodes(2, 1);
                            break;
                        default:
                            break;
                    }
                    callback.onResult(3, state);
                    break;
                case 104:
                    state.setCodes(0, 1);
                    callback.onResult(5, state);
                    break;
                case 105:
                    // Issue outcome: arg1 1 gives codes (0, 1), 0 gives (1, 1), and any other
                    // value such as 9578 gives (1, arg1).
                    switch (msg.arg1) {
                        case 0:
                            state.setCodes(1, 1);
                            break;
                        case 1:
                            state.setCodes(0, 1);
                            break;
                        default:
                            state.setCodes(1, msg.arg1);
                            break;
                    }
                    callback.onResult(6, state);
                    break;
                case 9000:
                    DebugLog.logDebug("      [Applet]  handler 9000 :: " + msg.arg1);

                    // Errors set codes (1, arg1). Applet access errors 10001 and 10026 go out as
                    // result 10000, all others as result 0, the same result as a finished chain
                    // but with first code 1.
                    switch (msg.arg1) {
                        case 10001:
                        case 10026:
                            state.setCodes(1, msg.arg1);
                            callback.onResult(10000, state);
                            break;
                        default:
                            state.setCodes(1, msg.arg1);
                            callback.onResult(0, state);
                            break;
                    }
                    break;
                case 9001:
                    // Builds and connects a new client like the connect step does, but arms no
                    // timeout and leaves ready and steps alone. onFinished then posts 101 if the
                    // connect bit is set; otherwise it marks the bit and resumes the chain.
                    client = new TsmClient(context);
                    client.setTaskListener(mConnectListener);
                    client.setProgressListener(mRequestListener);
                    client.setOnekey("9999");
                    client.setAppKey("YOUR_APP_KEY");
                    client.setUiccKey("YOUR_UICC_KEY");
                    client.setTestMode(0);
                    client.connect();
                    break;
                default:
                    break;
            }
        }
    };

    private void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    /**
     * Resets ready and busy, posts step request 1 and arms a second timeout; the chain resumes at
     * the first unset step bit.
     */
    private void startConnect(Context context) {
        this.context = context;
        ready = false;
        busy = false;
        handler.sendMessage(handler.obtainMessage(1));

        if (AppConfig.TEST_UPDATE_FLAG) {
            timeOutDelay = 10000;
        }

        handler.postDelayed(this::onConnectTimeout, timeOutDelay);
    }

    /**
     * Runs after timeOutDelay. If nothing set ready, it disconnects and reports codes (1, 8999) as
     * result 1. It bypasses the handler, so it checks callback itself.
     */
    private void onConnectTimeout() {
        if (!ready) {
            if (client != null) {
                client.disconnect();
            }

            state.setCodes(1, 8999);
            if (callback != null) {
                callback.onResult(1, state);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching createFromParcel, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
