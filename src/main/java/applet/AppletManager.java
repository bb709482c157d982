/*
 * Runs a SIM-applet workflow over an OtaCardClient service connection and an AppletLib client, and
 * reports each outcome to one ResultListener. Apart from the package-status check in initialize,
 * results reach the listener only through Messages posted to handler. handler turns each message's
 * what and arg1 into a result kind plus a (resultCode, detailCode) pair written on the shared
 * UsimResultCode. OTA calls report back through resultHandler, which may call checkAppletVersion
 * or requestHandle again. usimManager is null until reset, restart or the connect timeout replaces
 * it, and requestHandle and logHandleInfo use it directly. serviceConnected, ready, connectCount
 * and initCount are shared by all these paths.
 */
package applet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.crypto2.HexCodec;
import app.crash.CommonUtil;
import app.crash.DebugLog;
import app.crypto.CardResultListener;
import app.crypto.OtaCardClient;

import com.dalleria.common.DeviceCheck;

public class AppletManager implements Parcelable {
    /**
     * Nothing is written to or read from the parcel: unparceling returns the static instance,
     * which is whichever AppletManager was constructed last in this process, or null if none was.
     */
    public static final Creator<AppletManager> CREATOR = new Creator<AppletManager>() {
        @Override
        public AppletManager createFromParcel(Parcel parcel) {
            return AppletManager.instance;
        }

        @Override
        public AppletManager[] newArray(int i) {
            return new AppletManager[i];
        }
    };
    /**
     * Each constructor overwrites this, so it refers to the most recently constructed manager.
     */
    static AppletManager instance = null;
    /**
     * One holder reused for every report: handler overwrites both codes before each onResult call,
     * so a listener that needs the values later has to copy them.
     */
    private final UsimResultCode resultCode;
    CommonUtil usimChecker;
    DeviceCheck deviceCheck;
    /**
     * Connection callback passed to bind in initialize. Both methods set serviceConnected first,
     * so the pending onConnectTimeout does nothing, and then report through handler.
     */
    private CardResultListener ufinCallback = new CardResultListener() {
        @Override
        public void onError(String str) {
            DebugLog.logDebug("onServiceConnectFail code[" + str + "]");
            serviceConnected = true;
            ready = false;
            Message message = new Message();
            message.what = 9000;
            // The error string keeps its own value only if it matches one of the holder's current
            // codes; otherwise handler reports (1, 7999) with kind 0.
            message.arg1 = resultCode.findCode(str);
            handler.sendMessage(message);
        }
        @Override
        public void onSuccess() {
            serviceConnected = true;
            StringBuilder sb = new StringBuilder();
            // A version result of 7004 counts as a failed connection: ready stays false, and
            // handler's 9000 default branch reports (1, 7004) with kind 0.
            if(usimManager.getVersion(sb) == 7004) {
                DebugLog.logDebug("[Applet] USIMManager.apk need upgrade : " + 7004);
                ready = false;
                Message message = new Message();
                message.what = 9000;
                message.arg1 = 7004;
                handler.sendMessage(message);
                return;
            }
            // Setting ready ends the 500 ms retry loops in handler cases 0–3, 40 and 41; message
            // 101 then reports (0, 1) with kind 0.
            ready = true;
            Message message = new Message();
            message.what = 101;
            handler.sendMessage(message);
        }
    };
    private Context context;
    private OtaCardClient usimManager = null;
    private boolean ready = false;
    private ResultListener listener = null;
    AppletLib mtlClient = null;
    /**
     * The same buffers go to sendData and then to deleteOta or installOta, so each call overwrites
     * the previous handle; handleLength is a one-element array so the length can come back in
     * handleLength[0].
     */
    private final byte[] handleBuffer = new byte[57];
    private final int[] handleLength = new int[1];
    /**
     * Counts requestHandle calls; resultHandler retries after a 4006 result only while this is
     * exactly 1.
     */
    private int initCount = 0;
    /**
     * Cleared just before bind and set by either callback or by the package check;
     * onConnectTimeout falls back only while it is still false.
     */
    boolean serviceConnected = false;
    /**
     * Delay in ms before onConnectTimeout runs; initialize raises it to 10000 in debug mode, and
     * nothing sets it back.
     */
    long connectTimeout = 3000;
    /**
     * One budget shared by the retry loops in handler cases 0–3, 40 and 41, so a running loop uses
     * up the same 20 ticks as any other.
     */
    int connectCount = 0;

    /**
     * Only this constructor sets the listener and deviceCheck; without a listener the handler
     * drops every message.
     */
    public AppletManager(Context context, ResultListener resultListener) {
        // Both constructors overwrite the static instance and take mtlClient from
        // AppletLib.getInstance(2).
        this.context = context;
        deviceCheck = new DeviceCheck(context);
        usimChecker = new CommonUtil(context);
        instance = this;
        resultCode = new UsimResultCode();
        instance.setListener(resultListener);
        mtlClient = AppletLib.getInstance(2);
    }

    public AppletManager(Context context) {
        this.context = context;
        usimChecker = new CommonUtil(context);
        instance = this;
        resultCode = new UsimResultCode();
        mtlClient = AppletLib.getInstance(2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    /**
     * Runs connectTimeout ms after bind. If neither callback arrived, it swaps in a fresh unbound
     * client, and handler's 9000 default branch reports (1, 7998) with kind 0.
     */
    private void onConnectTimeout() {
        if(!serviceConnected) {
            DebugLog.logDebug("[Applet] 앱내 저장으로 전환");
            createUfinManager();
            ready = false;
            Message message = new Message();
            message.what = 9000;
            message.arg1 = 7998;
            handler.sendMessage(message);
        }
    }

    private void createUfinManager() {
        // A new client stays unbound until bind.
        usimManager = new OtaCardClient();
    }

    /**
     * Reached from resultHandler case 200. If the applet is installed, message 105 reports (1, 1)
     * with kind 6 and AppConfig.state becomes 0. If it is not, logHandleInfo runs and the message
     * goes out with its default what of 0, which starts only handler's silent retry loop.
     */
    private void checkAppletVersion() {
        Message message = new Message();
        boolean versionValid;
        try {
            versionValid = this.mtlClient.isAppletInstalled();
            DebugLog.logDebug("[Applet] Applet_Check :: " + versionValid);
        } catch (ApduException moe) {
            DebugLog.logCert("[Applet] Initialize_Lib MTL_GetAppletVersion Exception : " + moe.getMessage());
            message.what = 9000;
            message.arg1 = 10001;
            this.handler.sendMessage(message);
            return;
        }
        if (versionValid) {
            message.what = 105;
            message.arg1 = 1;
            AppConfig.state = 0;
        } else {
            logHandleInfo();
        }
        handler.sendMessage(message);
    }

    private void initialize(Context context) {
        this.context = context;
        // Only above API 28; a missing (100) or disabled (200) package reports 7000 or 7004
        // straight to the listener and skips binding.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Reads this.context, which is why the field is assigned first.
            int checkPackageStatus = checkPackageStatus();
            if(checkPackageStatus == 100) {
                serviceConnected = true;
                ready = false;
                this.resultCode.setCodes(1, 7000);
                // These two outcomes call the listener synchronously on the calling thread instead
                // of going through handler.
                if (this.listener != null) this.listener.onResult(0, this.resultCode);
                return;
            } else if(checkPackageStatus == 200) {
                serviceConnected = true;
                ready = false;
                this.resultCode.setCodes(1, 7004);
                if (this.listener != null) this.listener.onResult(0, this.resultCode);
                return;
            }
        }
        OtaCardClient usim = new OtaCardClient();
        usimManager = usim;
        try {
            serviceConnected = false;
            usim.bind(context, "XSXodSrDfZZ88zeWwKT/jA4ziJppWywFRt42ECOQIQNuV8R6UARmT+0Qln+TJG1nHX7xo2mauaHcj01oFxYgXA", true, ufinCallback);
            if (AppConfig.debugMode) connectTimeout = 10000;
            // The timeout is posted even when bind succeeds; once a callback has set
            // serviceConnected, it does nothing.
            handler.postDelayed(this::onConnectTimeout, connectTimeout);
        } catch (Exception e) {
            Message message = new Message();
            DebugLog.logDebug("[Applet] UFIN Exception :: " + e.getMessage());
            message.what = 9000;
            message.arg1 = 10044;
            message.arg2 = 1;
            // handler reports this as (1, 10044) with kind 0; handler never reads arg2.
            handler.sendMessage(message);
        }
    }

    /**
     * Called only from the listener constructor, so the listener is fixed once the object is
     * built.
     */
    private void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Sends what 103 with arg1 0 when the version is invalid, 2 when the applet version is below
     * AppConfig.appletFinalVersion, 1 otherwise; an ApduException sends 9000 with 10001.
     */
    public void checkUsim(Context context) {
        try {
            if (this.mtlClient.isAppletInstalled()) {
                String appletVersion = this.mtlClient.getAppletVersion();
                // The version comparison uses the context argument, not the field.
                if (new CommonUtil(context).isVersionLower(appletVersion, AppConfig.appletFinalVersion)) {
                    Message message = new Message();
                    message.what = 103;
                    message.arg1 = 2;
                    this.handler.sendMessage(message);
                    return;
                }
                Message message = new Message();
                message.what = 103;
                message.arg1 = 1;
                this.handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 103;
                message.arg1 = 0;
                this.handler.sendMessage(message);
            }
        } catch (ApduException e) {
            DebugLog.logDebug("[Applet] Initialize_Lib MTL  Exception : " + e.getMessage());
            Message message = new Message();
            message.what = 9000;
            message.arg1 = 10001;
            this.handler.sendMessage(message);
        }
    }

    /**
     * Fetches a handle through sendData and asks the service to delete the OTA for
     * AppConfig.appAid; the result arrives on resultHandler. The first call leaves initCount at 1
     * and the retry raises it to 2, which limits the 4006 retry to one.
     */
    public void requestHandle() {
        long sendData = this.usimManager.sendData(this.handleBuffer, this.handleLength);
        this.usimManager.deleteOta(this.handleBuffer, AppConfig.appAid, "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg", "UC", "0015", this.resultHandler);
        this.initCount++;
        DebugLog.logDebug("[Applet] UFIN_GetHandle : " + sendData);
        DebugLog.logDebug("[Applet] handleLen : " + this.handleLength[0]);
        DebugLog.logDebug("[Applet] handle : " + HexCodec.toUpperHex(this.handleBuffer));
        DebugLog.logDebug("[Applet] APPLET_KEY : T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg");
    }

    /**
     * Ignores its argument and only swaps in an unbound client; ready and serviceConnected keep
     * their values.
     */
    public void reset(Context context) {
        createUfinManager();
    }

    /**
     * Runs the whole connect sequence again, including the package check and a new timeout.
     */
    public void restart(Context context) {
        createUfinManager();
        initialize(context);
    }

    /**
     * Besides logging, this calls installOta for AppConfig.appAid with resultHandler as the
     * target, and a 200 result there leads back into checkAppletVersion. The 64-byte buffer and
     * length array given to sendSecure are local; only its return value is logged.
     */
    public void logHandleInfo() {
        long sendData = this.usimManager.sendData(this.handleBuffer, this.handleLength);
        byte[] bArr = new byte[64];
        int[] iArr = new int[1];
        long sendSecure = this.usimManager.sendSecure(this.handleBuffer, bArr, iArr);
        DebugLog.logDebug("[Applet] APPLET_KEY : " + "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg");
        this.usimManager.installOta(this.handleBuffer, AppConfig.appAid, "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg", "UC", "0015", this.resultHandler);
        DebugLog.logDebug("[Applet] UFIN_GetHandle : " + sendData);
        DebugLog.logDebug("[Applet] handleLen : " + this.handleLength[0]);
        DebugLog.logDebug("[Applet] handle : " + HexCodec.toUpperHex(this.handleBuffer));
        DebugLog.logDebug("[Applet] ICCID :: " + sendSecure);
    }

    /**
     * Returns null after sending 9000 with 10026 and the status when the set-up throws an
     * ApduException; otherwise sends the success message 102 and returns the client.
     */
    public AppletLib initApplet(Context context) {
        DebugLog.logDebug("[Applet] Init");
        Message message = new Message();
        this.context = context;
        // getBytes() converts the constant string with the platform default charset.
        byte[] bytes = "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg".getBytes();
        try {
            this.mtlClient.setupApplet(AppConfig.appAid, bytes, this.usimManager);
        } catch (ApduException e) {
            DebugLog.logDebug("[Applet] MTLException :: " + e.getMessage());
            DebugLog.logDebug("[Applet] Initialize_Lib MTL Exception : " + e.getMessage());
            message.what = 9000;
            message.arg1 = 10026;
            message.arg2 = e.getStatusCode();
            this.handler.sendMessage(message);
            return null;
        }
        message.what = 102;
        this.handler.sendMessage(message);
        return this.mtlClient;
    }

    /**
     * Returns 100 when the package is not installed, 200 when it is installed but disabled, and 0
     * when it is enabled; it reads this.context, so that field must be set first.
     */
    public int checkPackageStatus() {
        int i;
        try {
            i = !this.context.getPackageManager().getPackageInfo("com.kt.ollehusimmanager", PackageManager.GET_PERMISSIONS).applicationInfo.enabled ? 200 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logDebug(e.getMessage());
            i = 100;
        }
        return i;
    }
    
     /**
      * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
      * that constructed this manager. This is the only place a message becomes a listener.onResult
      * call.
      */
     public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            DebugLog.logDebug("Applet_KT Handler : " + message.what);
            if (listener == null) return;
            switch(message.what) {
                // 서비스가 준비될 때까지 500ms 간격으로 최대 20회 재시도
                case 0:
                    // With ready never set, case 0 re-posts itself 20 times, about 10 s, then
                    // resets the count without notifying the listener. Cases 1–3 behave the same
                    // for their own what value.
                    if (connectCount < 20 && !ready) {
                        handler.sendEmptyMessageDelayed(0, 500);
                        DebugLog.logDebug("[Applet]" + " mServiceConnected_count..." + (++connectCount));
                        return;
                    }
                    connectCount = 0;
                    return;
                case 1:
                    if (connectCount < 20 && !ready) {
                        handler.sendEmptyMessageDelayed(1, 500);
                        DebugLog.logDebug("[Applet]" + " mServiceConnected_count..." + (++connectCount));
                        return;
                    }
                    connectCount = 0;
                    return;
                case 2:
                    if (connectCount < 20 && !ready) {
                        handler.sendEmptyMessageDelayed(2, 500);
                        DebugLog.logDebug("[Applet]" + " mServiceConnected_count..." + (++connectCount));
                        return;
                    }
                    connectCount = 0;
                    return;
                case 3:
                    if (connectCount < 20 && !ready) {
                        handler.sendEmptyMessageDelayed(3, 500);
                        DebugLog.logDebug("[Applet]" + " mServiceConnected_count..." + (++connectCount));
                        return;
                    }
                    connectCount = 0;
                    return;
                // Case 40 re-posts 0, not 40. When the budget runs out or ready is set, it resets
                // the count and schedules 41 five seconds later, and 41 keeps re-posting 2 while
                // ready is still false.
                case 40:
                    if (connectCount < 20 && !ready) {
                        handler.sendEmptyMessageDelayed(0, 500);
                        DebugLog.logDebug("[Applet]" + " mServiceConnected_count..." + (++connectCount));
                        return;
                    }
                    connectCount = 0;
                    handler.sendEmptyMessageDelayed(41, 5000);
                    return;
                case 41:
                    if (connectCount < 20 && !ready) {
                        handler.sendEmptyMessageDelayed(2, 500);
                        DebugLog.logDebug("[Applet]" + " mServiceConnected_count..." + (++connectCount));
                        return;
                    }
                    connectCount = 0;
                    return;
                // 101, 102 and 104 all report (0, 1) and differ only in the kind passed: 0, 2 and
                // 5.
                case 101:
                    resultCode.setCodes(0, 1);
                    listener.onResult(0, resultCode);
                    return;
                case 102:
                    resultCode.setCodes(0, 1);
                    listener.onResult(2, resultCode);
                    return;
                case 103:
                    // arg1 0, 1 and 2 become resultCode 0, 1 and 2 with detail 1; any other arg1
                    // leaves the previous codes in place.
                    switch(message.arg1) {
                        case 0:
                            resultCode.setCodes(0, 1);
                            break;
                        case 1:
                            resultCode.setCodes(1, 1);
                            break;
                        case 2:
                            resultCode.setCodes(2, 1);
                    }
                    listener.onResult(3, resultCode);
                    return;
                case 104:
                    resultCode.setCodes(0, 1);
                    listener.onResult(5, resultCode);
                    return;
                case 105:
                    // arg1 0 and 1 both give (1, 1); any other arg1 reports the previous codes
                    // with kind 6.
                    switch(message.arg1) {
                        case 0:
                            resultCode.setCodes(1, 1);
                            break;
                        case 1:
                            resultCode.setCodes(1, 1);
                            break;
                        default:
                            break;
                    }
                    listener.onResult(6, resultCode);
                    return;
                case 9000:
                    switch(message.arg1) {
                        // 7005 is reported with detail 10026 instead of its own code.
                        case 7005:
                            resultCode.setCodes(1, 10026);
                            listener.onResult(0, resultCode);
                            return;
                        case 7999:
                            resultCode.setCodes(1, 7999);
                            listener.onResult(0, resultCode);
                            return;
                        // Only these two applet-library failures use kind 10000; every other 9000
                        // code uses kind 0.
                        case 10001:
                        case 10026:
                            resultCode.setCodes(1, message.arg1);
                            listener.onResult(10000, resultCode);
                            return;
                        default:
                            // The code itself becomes the detail; for example, 7998 from the
                            // timeout gives (1, 7998).
                            resultCode.setCodes(1, message.arg1);
                            listener.onResult(0, resultCode);
                            return;
                    }
                // Unknown what values, such as 100 from resultHandler, become (1, what) with kind
                // 0.
                default:
                    DebugLog.logDebug("[Applet] handler default :: " + message.what + " // " + message.arg1 + " // " + resultCode);
                    resultCode.setCodes(1, message.what);
                    listener.onResult(0, resultCode);
            }
        }
    };
    
    /**
     * Target for the results of the OTA calls in requestHandle and logHandleInfo. It ignores what
     * values other than 200, 300 and 400, and none of these cases call the listener directly.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                case 200:
                    long time = System.currentTimeMillis();
                    // Formats the current wall-clock time as seconds.milliseconds; for example,
                    // 12345 ms gives "12.345".
                    String sTime = ((time / 1000)) + "." + (time % 1000);
                    DebugLog.logDebug("[Applet] 걸린시간 : " + sTime);
                    if (message.obj != null) DebugLog.logDebug(message.obj.toString());
                    checkAppletVersion();
                    return;
                case 300:
                    // A 300 without an object is dropped.
                    if (message.obj == null) return;
                    DebugLog.logDebug("[Applet] msg.obj != null // " + message.obj);
                    // A 4006 after the first requestHandle schedules one retry after 3 s. A
                    // repeated 4006 (initCount is now 2) or any other code goes to handler as
                    // message 100, reported as (1, 100) with kind 0.
                    if(message.obj.toString().equals("4006") && initCount == 1) {
                        postDelayed(AppletManager.this::requestHandle, 3000);
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(100));
                    return;
                case 400:
                    if (message.obj != null) DebugLog.logDebug(message.obj.toString());
                    return;
            }
        }
    };
}
