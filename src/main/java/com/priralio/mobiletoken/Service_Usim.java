/*
 * Android Service that holds an IRemoteInterface binder stub and exposes certificate storage, PIN
 * checks and several signing formats to other apps. Every call returns a plain Map whose "code"
 * key is 1 on success or a negative status, with extra values under named keys or under the empty
 * key. Most IPC methods pass the same gates in order: checkSeioAgent, then checkBindingService,
 * which records the calling package from the binder UID and checks it against a permit list, then
 * a white-user check on getUserPackage unless AppConfig.whiteUserChecked is set. In the methods
 * that branch on it, AppConfig.useKeyStore picks the backend. Value 1 keeps certificates as files
 * under CryptoUtil.getAppDataPath and compares PINs with an encrypted copy read through
 * AppConfig.authTypeStore and AppConfig.keyStoreHandler; any other value sends the work to the
 * static appletLib. PIN and password bytes are usually copied, used and then overwritten with
 * zeros, and binary results go back as Base64 or hex strings.
 */
package com.priralio.mobiletoken;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.cert.CertLoader;
import app.cert.CryptoUtil;
import app.cert.KeyStoreHandler;
import app.codec.Base64Codec;
import app.codec.KSHex;
import app.crash.DebugLog;
import app.crash.PhoneInfo;
import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.CmsSigner;
import app.crypto2.FileEnvelope;
import app.crypto2.FileUtil;
import app.crypto2.ResultException;
import app.rsa.RSAKSWException;
import app.security.CardException;
import app.security.CmsSignedDataBuilder;
import app.security.RsaCipher;
import app.usim.UsimHelper;
import applet.AppletInstaller;
import applet.AppletManager;
import applet.AppletManager2;
import applet.ResultListener;
import applet.UsimResultCode;
import com.dalleria.common.OidParser;
import com.dalleria.common.UsimHttpClient;
import com.dalleria.service.GetCertList;
import com.dalleria.service.GetCertList_Parcel;
import com.dalleria.service.IRemoteInterface;
import crypto.pkcs7.BriefSigner;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import storage.AuthTypeStore;

/**
 * Much of the state this class works with is class-wide: the applet helpers below are static, and
 * the IPC methods read and write static AppConfig fields such as callerPackageName, authTypeStore
 * and keyStoreHandler. A value set during one binder call is therefore what the next call sees,
 * whichever client made it.
 */
public class Service_Usim extends Service {
    public UsimHelper usimHelper = null;
    private boolean initialized = false;
    private long startTime = 0L;
    private long lastTime = 0L;
    private boolean g_CheckPin = false;
    private boolean stopped = false;
    private String g_Pin = null;
    private String g_Device_Id = null;
    private String g_Caller_Id = null;
    private String g_CertPwd = null;
    public byte[] pinBuffer = {};
    public String phoneNumber = "";
    public String deviceSerial = "";
    public String callerPackage = "";
    public String appletVersion = "0015";
    public String managerApkName = "USIMManager.apk";
    private boolean installing = false;
    private String certSerialFilter = null;
    private String oidFilter = null;
    private String certPath = null;
    private String certFilter = null;
    private static Context appContext;
    public static AppletInstaller appletInstaller;
    public static AppletManager2 appletManager2;
    public static AppletManager appletManager;
    /**
     * Applet backend used by the non-keystore branch of the IPC methods, which call it directly.
     * getCertCount_map is the one method that tests it for null: it waits 500 ms once and then
     * answers -201 if it is still null.
     */
    public static AppletLib appletLib;
    private UsimHttpClient httpClient;
    public int attemptCount = 0;
    public int errorCount = 0;
    private SharedPreferences prefs = null;
    private Map httpResult = new HashMap();
    private Map certMap = new HashMap();
    private Context context = null;
    private String cachedToken = null;
    private boolean bound = false;
    private boolean bound2 = false;

    /**
     * Receives results of applet-side steps, keyed by a target number: target 0 is checked for
     * result 0, target 2 is only logged on result 0, and target 3 tells result 1 apart from result
     * 0. Targets outside 0, 2 and 3 fall through the switch without effect.
     */
    public ResultListener integrateListener = new ResultListener() {
        @Override
        public void onResult(int target, UsimResultCode result) {
            switch (target) {
                case 0:
                    // A zero result for target 0 hands this service to initializeUsimLibBridge.
                    // This is the only branch of the listener that calls further into the service.
                    if (result.getResultCode() == 0) {
                        DebugLog.logDebug("integrateUsimListener INITIALIZE_APPLET onIntegrateUsimResult  : 0");
                        Service_Usim.initializeUsimLibBridge(Service_Usim.this);
                    } else {

                        result.getResultCode();

                        // For a non-zero target 0 result, only operatorType 3 inspects the detail
                        // code, and detail codes 7000, 7003 and 7004 are passed over; every other
                        // operator type leaves the switch without action.
                        switch (AppConfig.operatorType) {
                            case 3:
                                int detail = result.getDetailCode();

                                if (detail != 7000 && detail != 7003 && detail != 7004) {

                                    Message message = new Message();
                                    message.what = 9000;
                                    message.arg1 = result.getResultCode();
                                    message.arg2 = result.getDetailCode();

                                }

                                break;
                        }
                    }
                    break;
                case 2:
                    if (result.getResultCode() == 0) {
                        DebugLog.logDebug("integrateUsimListener INITIALIZE_LIBRARY onIntegrateUsimResult : 0");
                    }
                    break;
                case 3:
                    // Result 1 and result 0 each have their own log line; any other result code
                    // for target 3 is ignored.
                    if (result.getResultCode() == 1) {
                        DebugLog.logDebug("integrateUsimListener Applet_CHECK onIntegrateUsimResult : 1");

                        Message message = new Message();
                        message.what = 103;

                    } else if (result.getResultCode() == 0) {
                        DebugLog.logDebug("integrateUsimListener Applet_CHECK onIntegrateUsimResult : 0");

                        Message message = new Message();
                        message.what = 104;
                    }
                    break;
            }
        }
    };

    /**
     * Binder stub implementing IRemoteInterface. For remote callers these methods run on the
     * binder thread pool, not the main thread, and each returns a raw Map so results cross the
     * process boundary as key/value pairs; an empty-string key carries messages, attempt counts or
     * certificate lists depending on the method.
     */
    private final IRemoteInterface.Stub remoteStub = new IRemoteInterface.Stub() {
        // Reports whether the app version fits this device's phone number. Code 1 means the number
        // could be read and checkAppVersion was consulted; -225, with the text "Error" under the
        // empty key, means it could not. This method runs none of the caller gates the other
        // methods use.
        @Override
        public Map Check_App_Version() {

            DebugLog.logDebug("Service Check_App_Version Start");

            Map resultMap = new HashMap();
            String devicePhoneNumber = null;
            int remote = -1;

            // PhoneInfo may throw SecurityException while reading the number; it is caught and the
            // number stays null, which leads to -225 and check_version -1 below.
            try {
                PhoneInfo pInfo = new PhoneInfo(Service_Usim.getContext(Service_Usim.this));
                devicePhoneNumber = pInfo.getPhoneNumber();

            } catch (SecurityException e) {
                DebugLog.logDebug("Check_App_Version SecurityException === 1");
            }

            if (devicePhoneNumber != null)
            // 폰 번호를 얻을 시엔 다음을 처리함
            {

                remote = Service_Usim.this.checkAppVersion(devicePhoneNumber);

                DebugLog.logDebug("Service Check_App_Version  Check_Version : " + remote);

                resultMap.put("code", 1);
            } else {
                resultMap.put("code", -225);

                resultMap.put("", "Error");
            }

            // The version result is copied through only for 0, 1 and 2. For example,
            // checkAppVersion returning 5, or no call at all because the number was unreadable,
            // gives check_version -1.
            if (remote == 0) {
                resultMap.put("check_version", 0);
            } else if (remote == 1) {

                resultMap.put("check_version", 1);
            } else if (remote == 2) {

                resultMap.put("check_version", 2);
            } else {
                resultMap.put("check_version", -1);
            }

            return resultMap;
        }

        // Tells the caller whether its package is a white-listed user, under user_yn, and, for
        // such users while install_flag is still "0", whether the token must be initialised.
        // Codes: -228 or -101 from the first two gates, -103 when no package name is found, -230
        // when initialisation is needed, otherwise 1.
        @Override
        public Map Check_User() {
            DebugLog.logDebug("Check_User Start");

            Map resultMap = new HashMap();

            // First gate, shared by most IPC methods: a false result ends the call with -228 and
            // an error text under the empty key, before any other work is done.
            Boolean newbRet = checkSeioAgent();

            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Service Check_User ");

            // Second gate: checkBindingService resolves the binder caller's package and checks it
            // against the permit list; a failure gives -101 before the white-user check is
            // reached.
            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            Boolean bCheck = false;

            // Here the white-user check runs even when AppConfig.whiteUserChecked is true, and its
            // result is returned as user_yn instead of ending the call; a null package name gives
            // -103 with user_yn false.
            String packageName = getUserPackage();

            if (packageName != null) {
                DebugLog.logDebug("16 Check_WhiteUser call");


                bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));

                resultMap.put("code", 1);

                if (bCheck) {


                    resultMap.put("user_yn", true);


                    // A missing install_flag reads as "0" and, like a stored "0", triggers the
                    // initialisation probe below. check_pin_map writes "0" back after it resets
                    // the applet on status -310.
                    SharedPreferences pref = Service_Usim.this.getSharedPreferences("pref", MODE_PRIVATE);
                    String app_value = pref.getString("install_flag", "0");


                    if (app_value.equals("0")) {

                        // verifyPin starts true and ends true, meaning initialisation is needed,
                        // in two cases: on the keystore path when the stored PIN decrypts to eight
                        // zeros or to null, and on the applet path when the applet accepts an
                        // empty PIN.
                        Boolean verifyPin = true;
                        try {
                            byte[] PRIVATE_PIN = "".getBytes();

                            if (AppConfig.useKeyStore == 1) {

                                // authTypeStore is created lazily and kept in the static
                                // AppConfig, so later calls from any method reuse the same
                                // instance.
                                if (AppConfig.authTypeStore == null) {
                                    AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                                }

                                byte[] data = AppConfig.authTypeStore.readPin();

                                DebugLog.logDebug("Service_Usim Check_User Select Pin length : " + data.length);

                                String pin_password = "";
                                try {
                                    // decryptString is given the stored bytes as a String. If it
                                    // throws, pin_password stays "" and the eight-zero comparison
                                    // below is false, so verifyPin becomes false.
                                    pin_password = AppConfig.keyStoreHandler.decryptString(new String(data));
                                } catch (Exception e) {
                                    DebugLog.logDebug(e.getMessage());
                                }
                                DebugLog.logDebug("Service_Usim Check_User PinHelper Select Decrypt Pin : " + data.length);
                                if (pin_password != null) {
                                    verifyPin = pin_password.equals("00000000");
                                }

                            } else {

                                // On the applet path the probe is verifyPin with the empty
                                // PRIVATE_PIN array; a rejection arrives as ApduException, which
                                // sets verifyPin to false.
                                appletLib.verifyPin(PRIVATE_PIN);
                            }
                            for (int i = 0; i < PRIVATE_PIN.length; i++) {
                                PRIVATE_PIN[i] = 0x00;
                            }

                        } catch (ApduException key1) {
                            key1.printStackTrace();
                            verifyPin = false;
                        }

                        DebugLog.logDebug("Service Check_App_Version checkpin login_flag " + verifyPin);

                        // Example: a stored PIN that decrypts to "00000000" returns -230 with
                        // user_yn true and a message under the empty key; any other stored PIN
                        // falls through and returns code 1 with user_yn true.
                        if (verifyPin) {
                            resultMap.put("code", -230);

                            resultMap.put("", "Usim Smartcert need Initialize");

                            return resultMap;
                        }

                    }
                } else {
                    resultMap.put("user_yn", false);

                }
            } else {
                resultMap.put("code", -103);
                resultMap.put("user_yn", false);

            }

            return resultMap;
        }

        // Deletes the certificate at nIndex after a PIN check, with the PIN passed as a String.
        // Keystore path: the decrypted stored PIN must be at least 8 characters and equal pin,
        // otherwise -206; the nIndex-th loaded certificate is then deleted. Applet path: the PIN
        // bytes and index go to appletLib.deleteCert, and a failure arrives as ApduException.
        @Override
        public Map Delete_Cert_map(int nIndex, String pin) {

            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();

            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();

            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            // White-user gate: skipped when AppConfig.whiteUserChecked is true; otherwise a null
            // package name or a false checkWhiteUser both give -102.
            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            try {
                byte[] data = pin.getBytes();

                if (AppConfig.useKeyStore == 1) {
                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    String pin_password = "";
                    try {
                        pin_password = AppConfig.keyStoreHandler.decryptString(new String(AppConfig.authTypeStore.readPin()));
                    } catch (Exception e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                    // The length test runs before equals, so a stored PIN shorter than 8
                    // characters rejects every input, even an identical one; a null from
                    // decryptString also gives -206.
                    if ((pin_password == null) || (pin_password.length() < 8) || !pin_password.equals(pin)) {
                        resultMap.put("code", -206);
                        return resultMap;
                    }
                    try {
                        // nIndex is a zero-based position in the Vector that loadAllCertificates
                        // returns, so it has to follow the order in which that list is loaded.
                        CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext()).elementAt(nIndex);

                        if (ksCert != null) {
                            int retI = CertManager.deleteCertificate(ksCert);

                            if (retI == 0) {
                                DebugLog.logDebug("인증서 삭제 완료");
                            }
                        }
                    } catch (ResultException e) {
                        return resultMap;
                    }
                } else {

                    appletLib.deleteCert(nIndex, data);
                }
                // Clears the PIN bytes after either backend has finished; the String pin itself
                // cannot be overwritten.
                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                // Code 1 is set here whatever deleteCertificate returned; Usim_DeleteCert, by
                // contrast, sets it only when the return value is 0.
                resultMap.put("code", 1);
            } catch (ApduException i) {
                // An applet failure is only printed, and the map goes back without a code key.
                i.printStackTrace();
                return resultMap;
            }
            return resultMap;
        }

        // Stores the caller's package name in the static AppConfig.callerPackageName and returns
        // checkWhiteList's verdict on it. The name comes from mapping Binder.getCallingUid through
        // PackageManager.getNameForUid; outside a binder transaction getCallingUid yields this
        // process's own UID. Because the field is static, it holds whichever caller passed through
        // last.
        public Boolean checkBindingService() {

            DebugLog.logDebug("Service_Usim Check_Binding_Service");

            Service_Usim.getRemoteStub(Service_Usim.this);

            int caller = Binder.getCallingUid();
            AppConfig.callerPackageName = getAppContext().getPackageManager().getNameForUid(caller);

            Boolean mbCheckPermit = Boolean.valueOf(Service_Usim.this.checkWhiteList(AppConfig.callerPackageName));

            return mbCheckPermit;
        }

        // Wraps a fixed true in a Boolean. Callers still test the result and turn a false into
        // -228.
        public Boolean checkSeioAgent() {
            Boolean The_PackageManager = Boolean.valueOf(true);

            return The_PackageManager;
        }

        // Verifies a byte[] PIN and returns code 1 or an error. Keystore path: compares it as a
        // String with the decrypted stored PIN; a mismatch returns -206 with 5 under the empty
        // key. Applet path: hands it to appletLib.verifyPin, and the ApduException's status and
        // message are turned into the reply by buildErrorMap.
        @Override
        public Map Usim_CheckPin(byte[] pin) {
            DebugLog.logDebug("Service_Usim Usim_CheckPin Start");

            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();

            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {
                    DebugLog.logDebug("12 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            try {
                if (AppConfig.useKeyStore == 1) {

                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }

                    byte[] data = AppConfig.authTypeStore.readPin();

                    DebugLog.logDebug("Service_Usim Usim_CheckPin Select Pin length : " + data.length);

                    String pin_password = "";
                    try {
                        pin_password = AppConfig.keyStoreHandler.decryptString(new String(data));
                    } catch (Exception e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                    DebugLog.logDebug("Service_Usim check_pin_map PinHelper Select Decrypt Pin : " + data.length);
                    // new String(pin) decodes with the platform default charset, so the stored PIN
                    // and the input are compared as text, not as raw bytes.
                    String mPin = new String(pin);
                    if ((pin_password == null) || (pin_password.length() < 8) || !pin_password.equals(mPin)) {
                        resultMap.put("", 5);

                        resultMap.put("code", -206);
                        return resultMap;
                    }
                } else {

                    appletLib.verifyPin(pin);
                }
                // Wipes the caller's PIN array in place once it has been accepted.
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
                resultMap.put("code", 1);
                return resultMap;
            } catch (ApduException errorCode) {
                DebugLog.logDebug("MTL_VerifyPin Exception : " + errorCode.getMessage());
                DebugLog.logDebug("MTL_VerifyPin Exception : " + errorCode.getStatusCode());

                int ret = errorCode.getStatusCode();
                String errorMsg = errorCode.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }
        }

        // Imports a hex-encoded certificate and private key under a new password. Keystore path:
        // newPwd must equal the stored 8-character PIN; the pair is then saved, found again by
        // fingerprint, and CertManager.verifySignature is run with the old and new passwords, and
        // a negative result deletes the saved entry. Applet path: a certificate already present
        // raises ApduException(-320), otherwise putCertAndKey stores it.
        @Override
        public Map Usim_CopyCert(String cert, String pri_key, byte[] oldPwd, byte[] newPwd) {
            DebugLog.logDebug("Service_Usim Usim_CopyCert Start");

            Map resultMap = new HashMap();

            // Both inputs are hex strings, decoded to raw bytes before the caller gates run.
            byte[] byte_cert = KSHex.decode(cert);

            byte[] byte_prvKey = KSHex.decode(pri_key);

            Boolean newbRet = checkSeioAgent();

            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {
                    DebugLog.logDebug("13 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            // Works on clones of both password arrays, so the originals and the clones are cleared
            // separately at the end.
            byte[] PRIVATE_NEWPWD = newPwd.clone();
            byte[] byte_cert_pwd = oldPwd.clone();
            try {

                if (AppConfig.useKeyStore == 1) {

                    boolean putRet = false;
                    try {
                        try {
                            if (AppConfig.authTypeStore == null) {
                                AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                            }

                            byte[] PinArr = AppConfig.authTypeStore.readPin();

                            String pin_password;
                            try {
                                pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                            } catch (Exception e) {
                                DebugLog.logDebug(e.getMessage());
                                pin_password = "";
                            }

                            // Here the stored PIN must be exactly 8 characters, stricter than the
                            // at-least-8 test in Usim_CheckPin and the delete methods. For
                            // example, a 9-character stored PIN that matches passes Usim_CheckPin
                            // but gives -206 here.
                            if ((pin_password == null) || (pin_password.length() != 8) || !pin_password.equals(new String(newPwd))) {
                                resultMap.put("code", -206);
                            } else {
                                // Built from the incoming certificate bytes only so that its
                                // fingerprint can find the freshly saved entry in the reloaded
                                // list.
                                CertificateInfo ksCert = new CertificateInfo(byte_cert, "");

                                putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), byte_cert, byte_prvKey, Service_Usim.getAppContext());

                                if (putRet) {
                                    int putCertIndex = -1;

                                    // The full list is reloaded after saving because
                                    // verifySignature and deleteCertificate work on entries from
                                    // that list. The search takes the first entry whose
                                    // fingerprint matches the imported certificate.
                                    Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                                    for (int k = 0; k < certList.size(); k++) {

                                        String ksFingerPrint = ((CertificateInfo) certList.get(k)).getFingerprint();
                                        String certFingerPrint = ksCert.getFingerprint();
                                        if (ksFingerPrint.equals(certFingerPrint)) {
                                            putCertIndex = k;
                                            break;
                                        }
                                    }

                                    // verifySignature receives the old and the new password. A
                                    // return value below 0 is treated as failure: the saved entry
                                    // is deleted again and the map keeps no code key, while 0 or
                                    // more gives code 1.
                                    int changeRet = CertManager.verifySignature((CertificateInfo) certList.get(putCertIndex), byte_cert_pwd, PRIVATE_NEWPWD);


                                    if (changeRet < 0) {
                                        DebugLog.logDebug("changeBytePwd Fail!!! :: " + changeRet);

                                        int deleteRet = CertManager.deleteCertificate((CertificateInfo) certList.get(putCertIndex));

                                        if (deleteRet == 0) {
                                            DebugLog.logDebug("인증서 삭제 완료");
                                        }
                                    } else {
                                        DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + changeRet);

                                        resultMap.put("code", 1);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // I/O and keystore errors during the import both report -206, the same
                            // code a PIN mismatch gives, so callers cannot tell these cases apart
                            // from the code alone.
                            DebugLog.logDebug("putCERT Exception :: " + e.getMessage());

                            resultMap.put("code", -206);
                        } catch (ResultException e) {
                            DebugLog.logDebug("putCERT KSException :: " + e.getMessage());

                            resultMap.put("code", -206);
                        }
                    } catch (Throwable t) {
                        // Any other Throwable is logged together with putRet and then rethrown, so
                        // it leaves the method without a reply map.
                        DebugLog.logDebug("putCERT Type 1 RESULT :: " + putRet);
                        throw t;
                    }
                    DebugLog.logDebug("" + putRet);

                } else {

                    // Duplicate check: findCertIndex returns -1 when the certificate is absent.
                    // Otherwise ApduException(-320) is thrown and caught at the end of the method,
                    // which returns without a code key.
                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", 1);
                    }

                }


                // Clears both clones and the caller's original arrays. This runs on success and
                // after keystore-side errors, because those are caught inside the branch above.
                for (int i = 0; i < byte_cert_pwd.length; i++) {
                    byte_cert_pwd[i] = 0x00;
                }
                for (int i = 0; i < PRIVATE_NEWPWD.length; i++) {
                    PRIVATE_NEWPWD[i] = 0x00;
                }
                for (int i = 0; i < oldPwd.length; i++) {
                    oldPwd[i] = 0x00;
                }
                for (int i = 0; i < newPwd.length; i++) {
                    newPwd[i] = 0x00;
                }
                return resultMap;
            } catch (ApduException errorCode) {
                errorCode.printStackTrace();
            }
            return resultMap;
        }

        // Imports a certificate from a file location. CertLoader.loadCert reads the certificate,
        // and the private key is read from signPri.key inside the directory named by
        // getDisplayName. Null checks follow (-2121 certificate, -2122 key, -2123 password); then
        // the password is checked (-2125 on failure), and the pair is stored the same way
        // Usim_CopyCert does it.
        @Override
        public Map Usim_CopyCert_FilePath(String certpath, byte[] cert_pwd, byte[] new_cert_pwd) {
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("14 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }



            byte[] byte_cert;
            byte[] byte_prvKey;
            CertificateInfo ksCert = null;

            try {

                // Any exception while loading the certificate or reading the key file ends the
                // call with -220.
                ksCert = CertLoader.loadCert(certpath);

                byte_cert = ksCert.getData();
                // getDisplayName is used as a directory path here; getCertList_SD_map hands out
                // that same value as certpath.
                byte_prvKey = FileUtil.readFile(ksCert.getDisplayName() + "/signPri.key");
            } catch (Exception rskswException) {
                DebugLog.logDebug("CertLoader.getKSCertificate(certpath) " + rskswException.getMessage());
                resultMap.put("code", -220);
                return resultMap;
            }

            if (byte_cert == null)
            // 인증서 파일이 없는 경우
            {
                DebugLog.logDebug("Service_Usim byte_cert is null");
                resultMap.put("code", -2121);
                return resultMap;
            }
            if (byte_prvKey == null) {
                // 개인키가 없는 경우
                DebugLog.logDebug("Service_Usim byte_prvKey is null");
                resultMap.put("code", -2122);
                return resultMap;
            }
            if (cert_pwd == null) {
                DebugLog.logDebug("Service_Usim cert_pwd is null");
                resultMap.put("code", -2123);
                return resultMap;
            }

            // login_flag starts false, so an ApduException from verifyKeyPassword leaves it false
            // and the call ends with -2125.
            Boolean login_flag = false;
            try {
                byte[] data = cert_pwd.clone();


                if (AppConfig.useKeyStore == 1) {

                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }

                    byte[] PinArr = AppConfig.authTypeStore.readPin();

                    String pin_password = "";
                    try {
                        pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                    } catch (Exception e) {
                        DebugLog.logDebug(e.getMessage());
                    }

                    // On the keystore path this check compares new_cert_pwd, not cert_pwd, with
                    // the 8-character stored PIN; cert_pwd is only used later, by verifySignature.
                    if ((pin_password != null) && (pin_password.length() == 8) && (pin_password.equals(new String(new_cert_pwd)))) {
                        login_flag = true;
                    }

                } else {

                    // On the applet path verifyKeyPassword tests the old password, cert_pwd,
                    // against the private key bytes read from the file.
                    login_flag = Boolean.valueOf(appletLib.verifyKeyPassword(byte_prvKey, data));

                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }

            } catch (ApduException m) {
                m.printStackTrace();
            }


            if (!login_flag) {
                DebugLog.logDebug("Service_Usim checkPasswd incorrect");
                resultMap.put("code", -2125);
                return resultMap;
            }


            // The keystore branch below runs the stored-PIN check again before saving, and then
            // follows the same save, find-by-fingerprint and verifySignature sequence as
            // Usim_CopyCert.
            byte[] PRIVATE_NEWPWD = new_cert_pwd.clone();
            byte[] byte_cert_pwd = cert_pwd.clone();
            try {

                if (AppConfig.useKeyStore == 1) {

                    boolean putRet = false;
                    try {
                        try {
                            if (AppConfig.authTypeStore == null) {
                                AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                            }

                            byte[] PinArr = AppConfig.authTypeStore.readPin();

                            String pin_password;
                            try {
                                pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                            } catch (Exception e) {
                                DebugLog.logDebug(e.getMessage());
                                pin_password = "";
                            }

                            if ((pin_password == null) || (pin_password.length() != 8) || !pin_password.equals(new String(new_cert_pwd))) {
                                resultMap.put("code", -206);
                            } else {
                                CertificateInfo ksCert1 = new CertificateInfo(byte_cert, "");

                                putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(getAppContext()), byte_cert, byte_prvKey, getAppContext());

                                if (putRet) {
                                    int putCertIndex = -1;

                                    Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                                    for (int k = 0; k < certList.size(); k++) {

                                        String ksFingerPrint = ((CertificateInfo) certList.get(k)).getFingerprint();
                                        String cert1FingerPrint = ksCert1.getFingerprint();
                                        if (ksFingerPrint.equals(cert1FingerPrint)) {
                                            putCertIndex = k;
                                            break;
                                        }
                                    }

                                    int changeRet = CertManager.verifySignature((CertificateInfo) certList.get(putCertIndex), byte_cert_pwd, PRIVATE_NEWPWD);


                                    if (changeRet < 0) {
                                        DebugLog.logDebug("changeBytePwd Fail!!! :: " + changeRet);

                                        int deleteRet = CertManager.deleteCertificate((CertificateInfo) certList.get(putCertIndex));

                                        if (deleteRet == 0) {
                                            DebugLog.logDebug("인증서 삭제 완료");
                                        }
                                    } else {
                                        DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + changeRet);

                                        resultMap.put("code", 1);
                                    }
                                }
                            }
                        } catch (IOException e) {
                            DebugLog.logDebug("putCERT Exception :: " + e.getMessage());

                            resultMap.put("code", -206);
                        } catch (ResultException e) {
                            DebugLog.logDebug("putCERT KSException :: " + e.getMessage());

                            resultMap.put("code", -206);
                        }
                    } catch (Throwable t) {
                        DebugLog.logDebug("putCERT Type 1 RESULT :: " + putRet);
                        throw t;
                    }
                    DebugLog.logDebug("" + putRet);

                } else {

                    // A certificate that the applet already holds raises ApduException(-320),
                    // which is only printed below, so the reply carries no code.
                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", 1);
                    }

                }


                // Wipes the two clones and the caller's new_cert_pwd and cert_pwd arrays.
                for (int i = 0; i < byte_cert_pwd.length; i++) {
                    byte_cert_pwd[i] = 0x00;
                }
                for (int i = 0; i < PRIVATE_NEWPWD.length; i++) {
                    PRIVATE_NEWPWD[i] = 0x00;
                }
                for (int i = 0; i < new_cert_pwd.length; i++) {
                    new_cert_pwd[i] = 0x00;
                }
                for (int i = 0; i < cert_pwd.length; i++) {
                    cert_pwd[i] = 0x00;
                }
                return resultMap;
            } catch (ApduException errorCode) {
                errorCode.printStackTrace();
            }
            return resultMap;
        }

        // Byte-array counterpart of Delete_Cert_map with the same stored-PIN rule on the keystore
        // path. Code 1 is set only when deleteCertificate returns 0, and on the applet path only
        // after deleteCert returns normally.
        @Override
        public Map Usim_DeleteCert(int nIndex, byte[] pin) {
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }

                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            try {
                byte[] data = pin.clone();

                if (AppConfig.useKeyStore == 1) {
                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }
                    String pin_password = "";
                    try {
                        pin_password = AppConfig.keyStoreHandler.decryptString(new String(AppConfig.authTypeStore.readPin()));
                    } catch (Exception e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                    // The comparison uses the original pin array, not its clone data; at this
                    // point both hold the same bytes.
                    if ((pin_password == null) || (pin_password.length() < 8) || !pin_password.equals(new String(pin))) {
                        resultMap.put("code", -206);
                        return resultMap;
                    }
                    try {
                        CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nIndex);

                        if (ksCert != null) {
                            int retI = CertManager.deleteCertificate(ksCert);

                            if (retI == 0) {
                                DebugLog.logDebug("인증서 삭제 완료");
                                resultMap.put("code", 1);
                            }
                        }
                    } catch (ResultException e) {
                        // A list load failure returns without a code key, and an applet
                        // ApduException further down is only printed, with the same result.
                        return resultMap;
                    }


                } else {

                    appletLib.deleteCert(nIndex, data);
                    resultMap.put("code", 1);

                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (ApduException i2) {
                i2.printStackTrace();
            }
            return resultMap;
        }

        // Derives a value from ClientNonce and certificate nIndex and returns it Base64-encoded
        // under vidrandom. Keystore path: CertManager.processBytes on the nIndex-th stored
        // certificate. Applet path: appletLib.getVidRandom. Errors from either backend become
        // buildErrorMap replies that carry the exception's code.
        @Override
        public Map Usim_GetVidRandom(int nIndex, byte[] ClientNonce) {
            DebugLog.logDebug("Service_Usim Usim_GetVidRandom Start");

            Map resultMap = new HashMap();
            Boolean newbRet = checkSeioAgent();

            if (newbRet == false) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }


            // The binding gate is tested inline here instead of through newbRet; the -101 result
            // is the same.
            if (!checkBindingService()) {
                resultMap.put("code", -101);
                DebugLog.logDebug("Usim_GetVidRandom check permitlist  Error ");
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("Usim_GetVidRandom Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] Rvalue = null;
            try {
                byte[] putcertBuf = ClientNonce.clone();

                // Both backends receive the cloned nonce, putcertBuf, which is wiped once the
                // value has been produced.
                if (AppConfig.useKeyStore == 1) {


                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (certList != null) {
                            DebugLog.logDebug("KSCertifiacateManager.getRandom[" + nIndex + "]");
                            Rvalue = CertManager.processBytes((CertificateInfo) certList.get(nIndex), putcertBuf);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        // ResultException carries its own code field, which goes straight to
                        // buildErrorMap together with the message.
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }
                } else {

                    Rvalue = appletLib.getVidRandom(nIndex, putcertBuf);
                }

                DebugLog.logDebug("============================================");
                for (int i = 0; i < putcertBuf.length; i++) {
                    putcertBuf[i] = 0x00;
                }
                // The caller's nonce array is wiped as well, after the clone has been used.
                for (int i = 0; i < ClientNonce.length; i++) {
                    ClientNonce[i] = 0x00;
                }

                DebugLog.logBytes("Rvalue", Rvalue);
            } catch (ApduException m) {

                m.printStackTrace();
                return Service_Usim.this.buildErrorMap(m.getStatusCode(), m.getMessage());
            }
            // The derived bytes are Base64-encoded before they go into the reply, so callers
            // receive text rather than raw bytes.
            String nonceStr = new String(Base64Codec.encode(Rvalue));
            DebugLog.logDebug("VidRandom ::: " + nonceStr);

            resultMap.put("code", 1);
            resultMap.put("vidrandom", nonceStr);

            return resultMap;
        }

        @Override
        public Map Usim_Issue_Cert_map(int nCertIndex, String pCert, int Timeout, String UserName, String UserPassword, String oid) {

            DebugLog.logDebug("Usim_Issue_Cert_map Start");
            Map resultMap = new HashMap();

            nCertIndex = 1;
            resultMap.put("code", nCertIndex);
            resultMap.put("roomnum", nCertIndex);

            return resultMap;


        }

        // Signs hex-decoded SignMsg with certificate nIndex and returns the signature
        // Base64-encoded under signed. Keystore path: the certificate's file bytes are opened with
        // the PIN copy through FileEnvelope.parseAndStore, and BriefSigner signs the buffer.
        // Applet path: appletLib.signPkcs1 receives the buffer, index and PIN.
        @Override
        public Map Usim_Sign(String SignMsg, int nIndex, byte[] pin) {
            DebugLog.logDebug("Usim_Sign_map Start");

            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("6 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            byte[] SignedValue = null;

            // SignMsg is hex text; KSHex.decode turns it into the bytes that are actually signed.
            byte[] buf = KSHex.decode(SignMsg);
            try {
                byte[] data = pin.clone();


                if (AppConfig.useKeyStore == 1) {

                    // This pre-sized buffer is replaced by briefSign's return value, so its length
                    // of 256 does not shape the result.
                    SignedValue = new byte[256];

                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nIndex);

                    FileEnvelope ksEnvelope = new FileEnvelope();

                    // Failures inside parseAndStore or briefSign surface as RSAKSWException or
                    // ResultException, and each one is mapped by its own code field in the catches
                    // below.
                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), data), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    // The applet signs with the PIN copy; a rejection arrives as ApduException and
                    // is answered with its status code.
                    SignedValue = appletLib.signPkcs1(buf, nIndex, data);
                }
                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (RSAKSWException r) {
                DebugLog.logCert("Usim_Sign RSKSWException!! :: " + r.getMessage());
                return Service_Usim.this.buildErrorMap(r.code, r.getMessage());
            } catch (ResultException e1) {
                DebugLog.logDebug("Usim_Sign KSException : " + e1.getMessage());
                return Service_Usim.this.buildErrorMap(e1.code, e1.getMessage());
            } catch (ApduException e2) {
                e2.printStackTrace();
                return Service_Usim.this.buildErrorMap(e2.getStatusCode(), e2.getMessage());
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Signs like Usim_Sign, but through CmsSigner.signKoscomP1 on the keystore path and
        // appletLib.signKoscomP1 on the applet path. The PIN is a byte array that is wiped after
        // use, and the result is Base64.
        @Override
        public Map Usim_Sign_Koscom_P1_Simple(String Data, int nIndex, byte[] pin) {
            DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple Start");
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("9 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(Data);
            try {
                byte[] data = pin.clone();


                if (AppConfig.useKeyStore == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {

                            // getFieldThree is only logged; the same list entry is fetched again
                            // by index for signing.
                            DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());

                            SignedValue = CmsSigner.signKoscomP1((CertificateInfo) vCert.get(nIndex), buf, data);
                        }


                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }

                } else {

                    // Applet counterpart of the keystore call above, taking the data, index and
                    // PIN copy in that order.
                    SignedValue = appletLib.signKoscomP1(buf, nIndex, data);
                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (ApduException e2) {
                e2.printStackTrace();
                return Service_Usim.this.buildErrorMap(e2.getStatusCode(), e2.getMessage());
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);


            return resultMap;
        }

        // Signs hex-decoded Data with certificate nIndex through CmsSigner.signKoscomP7, or
        // appletLib.signKoscomP7 with a fixed 0 as third argument, and returns Base64 under
        // signed; the byte[] PIN and its clone are both wiped on success.
        @Override
        public Map Usim_Sign_Koscom_P7(String Data, int nIndex, byte[] pin) {
            DebugLog.logDebug("Usim_Sign_Koscom_P7 Start");
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("8 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(Data);
            try {
                byte[] data = pin.clone();


                if (AppConfig.useKeyStore == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_Koscom_P7 SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());


                            SignedValue = CmsSigner.signKoscomP7((CertificateInfo) vCert.get(nIndex), buf, data);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }

                } else {

                    // The third argument is fixed at 0 here, as in the other applet P7 calls in
                    // this stub.
                    SignedValue = appletLib.signKoscomP7(buf, nIndex, 0, data);
                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (ApduException e2) {
                e2.printStackTrace();
                return Service_Usim.this.buildErrorMap(e2.getStatusCode(), e2.getMessage());
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Same flow as Usim_Sign, with BriefSigner on the keystore path, but the applet path calls
        // signP1 instead of signPkcs1; the result is Base64 under signed.
        @Override
        public Map Usim_Sign_P1(String Data, int nIndex, byte[] pin) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P1 Start");
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {
                    DebugLog.logDebug("7 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(Data);
            try {
                byte[] data = pin.clone();

                if (AppConfig.useKeyStore == 1) {
                    SignedValue = new byte[256];

                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nIndex);

                    FileEnvelope ksEnvelope = new FileEnvelope();

                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), data), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    // Applet path: signP1 receives the decoded data, the index and the PIN copy.
                    SignedValue = appletLib.signP1(buf, nIndex, data);
                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (RSAKSWException e) {
                DebugLog.logCert("Usim_Sign_P1 RSKSWException!! :: " + e.getMessage());
                return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
            } catch (ResultException r) {
                DebugLog.logCert("Usim_Sign_P1 KSException!! :: " + r.getMessage());
                return Service_Usim.this.buildErrorMap(r.code, r.getMessage());
            } catch (ApduException e2) {
                e2.printStackTrace();
                return Service_Usim.this.buildErrorMap(e2.getStatusCode(), e2.getMessage());
            } catch (Exception r) {
                // This last catch handles any other Exception by logging its message only; no
                // error map is built here.
                DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign Exception :: " + r.getMessage());
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);


            return resultMap;
        }

        // Same work as Usim_Sign_Koscom_P1_Simple but the PIN is a String. Its getBytes() copy is
        // passed on and wiped afterwards; the String itself cannot be cleared.
        @Override
        public Map Usim_Sign_P1_Koscom_Simple(String pSignMsg, int nCertIndex, String pin) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P1_Koscom_Simple");
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg plain : " + pSignMsg);
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg room : " + nCertIndex);


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(pSignMsg);
            // The String PIN is turned into bytes with the default charset; only this byte copy is
            // overwritten later.
            byte[] password = pin.getBytes();
            try {

                if (AppConfig.useKeyStore == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree());


                            SignedValue = CmsSigner.signKoscomP1((CertificateInfo) vCert.get(nCertIndex), buf, password);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.signKoscomP1(buf, nCertIndex, password);
                }

                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (ApduException e2) {
                DebugLog.logDebug("MTL_KoscomSimpleSign Exception : " + e2.getMessage());
                DebugLog.logDebug("MTL_KoscomSimpleSign Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Same work as Usim_Sign_P1 but with a String PIN. Unlike most signing methods here, it
        // returns the signature hex-encoded through KSHex rather than as Base64.
        @Override
        public Map Usim_Sign_P1_map(String SignMsg, int nCertIndex, String pin) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P1_map");
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            DebugLog.logDebug("Service_Usim Usim_Sign_P1_map input arg plain : " + SignMsg);
            DebugLog.logDebug("Service_Usim Usim_Sign_P1_map input arg room : " + nCertIndex);


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(SignMsg);
            byte[] password = pin.getBytes();
            try {

                if (AppConfig.useKeyStore == 1) {
                    SignedValue = new byte[256];

                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nCertIndex);


                    FileEnvelope ksEnvelope = new FileEnvelope();

                    // Keystore signing goes through FileEnvelope and BriefSigner, as in
                    // Usim_Sign_P1, with the PIN bytes unlocking the certificate file.
                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), password), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign_P1_map briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    SignedValue = appletLib.signP1(buf, nCertIndex, password);
                }

                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (RSAKSWException e1) {
                DebugLog.logCert("Usim_Sign_P1_map RSKSWException!! :: " + e1.getMessage());
                return Service_Usim.this.buildErrorMap(e1.code, e1.getMessage());
            } catch (ResultException r) {
                DebugLog.logCert("Usim_Sign_P1_map KSWException!! :: " + r.getMessage());
                return Service_Usim.this.buildErrorMap(r.code, r.getMessage());
            } catch (ApduException e2) {
                DebugLog.logDebug("MTL_Pkcs1Sign Exception : " + e2.getMessage());
                DebugLog.logDebug("MTL_Pkcs1Sign Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            // Hex output: callers of this method have to decode the signed value as hex, not as
            // Base64.
            DebugLog.logDebug("전달할 서명문 : " + KSHex.encode(SignedValue));
            String signMsg = KSHex.encode(SignedValue);

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Produces a CMS signature over hex-decoded SignMsg: CmsSigner.signP7 on the keystore
        // path, or appletLib.signP7 with 0 as third argument on the applet path, returned Base64
        // under signed.
        @Override
        public Map Usim_Sign_P7(String SignMsg, int nIndex, byte[] pin) {
            DebugLog.logDebug("Usim_Sign_P7 Start");
            Map resultMap = new HashMap();


            DebugLog.logDebug("Usim_Sign_P7 Check_SeioAgent Start");
            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            DebugLog.logDebug("Usim_Sign_P7 Check_Binding_Service Start");
            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            DebugLog.logDebug("Usim_Sign_P7 Check_WhiteUser Start");
            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("Usim_Sign_P7 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(SignMsg);
            // The signing call gets a clone of the PIN, and both the clone and the caller's array
            // are wiped after a successful signature.
            byte[] PRIVATE_PIN = pin.clone();
            try {
                DebugLog.logDebug("Usim_Sign_P7 USIM_CmsSign Start");

                if (AppConfig.useKeyStore == 1) {
                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Service_Usim Usim_Sign_P7 SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());

                            SignedValue = CmsSigner.signP7((CertificateInfo) vCert.get(nIndex), buf, PRIVATE_PIN);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.signP7(buf, nIndex, 0, PRIVATE_PIN);
                }

                for (int i = 0; i < PRIVATE_PIN.length; i++) {
                    PRIVATE_PIN[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (ApduException i) {
                i.printStackTrace();
                return Service_Usim.this.buildErrorMap(i.getStatusCode(), i.getMessage());
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Same work as Usim_Sign_Koscom_P7 but with a String PIN; the byte copy is wiped after
        // signing.
        @Override
        public Map Usim_Sign_P7_Koscom(String pSignMsg, int nCertIndex, String pin) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_Koscom");
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {
                    DebugLog.logDebug("Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(pSignMsg);
            byte[] password = pin.getBytes();
            try {
                DebugLog.logDebug("Service_Usim Usim_Sign_P7_Koscom input arg room : " + nCertIndex);
                DebugLog.logBytes("Service_Usim Usim_Sign_P7_Koscom plain", buf);

                if (AppConfig.useKeyStore == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P7_Koscom SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree());


                            SignedValue = CmsSigner.signKoscomP7((CertificateInfo) vCert.get(nCertIndex), buf, password);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.signKoscomP7(buf, nCertIndex, 0, password);
                }

                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (ApduException e2) {
                DebugLog.logDebug("MTL_KoscomSign Exception : " + e2.getMessage());
                DebugLog.logDebug("MTL_KoscomSign Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Signs with a caller-supplied signing time, which arrives Base64-encoded and is decoded
        // first. The argument order differs between backends: CmsSigner.signP7AddTime takes
        // certificate, data, PIN, time, while appletLib.signP7AddTime takes data, index, time,
        // PIN.
        @Override
        public Map Usim_Sign_P7_addTime(String SignMsg, int nIndex, byte[] pin, String time) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_addTime Start");
            Map resultMap = new HashMap();

            byte[] SignedValue = null;


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("10 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] buf = KSHex.decode(SignMsg);
            // Concatenating a byte[] into a String logs the array's identity text, not its
            // contents; logBytes further down prints the actual bytes.
            DebugLog.logDebug("Service - Usim_Sign KSHex.decode(plain) : " + buf);
            // Unlike the data, which is hex, the time value is Base64 text.
            byte[] byte_time = Base64Codec.decode(time);
            DebugLog.logDebug("Service - Usim_Sign KSHex.decode(time) : " + byte_time);
            DebugLog.logDebug("Service - Usim_Sign roomnum : " + nIndex);
            try {
                DebugLog.logDebug("Service - Usim_Sign  USIM_CmsSignGetSigningTime 1");
                byte[] putcertBuf = pin.clone();
                DebugLog.logBytes("byte_time : ", byte_time);
                DebugLog.logBytes("buf : ", buf);


                if (AppConfig.useKeyStore == 1) {
                    SignedValue = new byte[256];
                    try {
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P7_addTime SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());


                            SignedValue = CmsSigner.signP7AddTime((CertificateInfo) vCert.get(nIndex), buf, putcertBuf, byte_time);
                        }

                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }


                    DebugLog.logDebug("Usim_Sign_P7_addTime CmssignedMsg :: " + SignedValue);
                } else {

                    // Note the order here: the time bytes come before the PIN copy.
                    SignedValue = appletLib.signP7AddTime(buf, nIndex, byte_time, putcertBuf);
                }

                for (int i = 0; i < putcertBuf.length; i++) {
                    putcertBuf[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
                DebugLog.logBytes("signed ", SignedValue);
            } catch (ApduException m) {
                DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + m.getMessage());
                DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + m.getStatusCode());

                int ret = m.getStatusCode();
                String errorMsg = m.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }
            DebugLog.logDebug("Service - Usim_Sign  USIM_CmsSignGetSigningTime 2");

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Same work as Usim_Sign_P7_addTime but with a String PIN: pSignMsg is hex, pSignTime is
        // Base64, and the byte copy of pin is wiped after signing.
        @Override
        public Map Usim_Sign_P7_addTime_map(String pSignMsg, int nCertIndex, String pin, String pSignTime) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_addTime_map :: " + nCertIndex);
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(pSignMsg);
            byte[] time = Base64Codec.decode(pSignTime);
            try {

                byte[] password = pin.getBytes();

                if (AppConfig.useKeyStore == 1) {
                    SignedValue = new byte[256];
                    try {
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P7_addTime_map SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree() + " // " + nCertIndex);

                            SignedValue = CmsSigner.signP7AddTime((CertificateInfo) vCert.get(nCertIndex), buf, password, time);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }
                    DebugLog.logDebug("Usim_Sign_P7_addTime_map CmssignedMsg :: " + SignedValue);
                } else {

                    // Applet argument order again places the time before the password bytes.
                    SignedValue = appletLib.signP7AddTime(buf, nCertIndex, time, password);
                }
                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (ApduException m) {
                DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + m.getMessage());
                DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + m.getStatusCode());

                int ret = m.getStatusCode();
                String errorMsg = m.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            DebugLog.logBytes("", SignedValue);
            DebugLog.logBytes("", Base64Codec.encode(SignedValue));
            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Same work as Usim_Sign_P7 but with a String PIN; the result is Base64 under signed.
        @Override
        public Map Usim_Sign_P7_map(String pSignMsg, int nCertIndex, String pin) {
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map");
            Map resultMap = new HashMap();


            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_SeioAgent Start");
            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_Binding_Service Start");
            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_WhiteUser Start");
            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg plain : " + pSignMsg);
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg room : " + nCertIndex);


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(pSignMsg);
            byte[] password = pin.getBytes();
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map USIM_CmsSign Start");
            try {

                if (AppConfig.useKeyStore == 1) {
                    SignedValue = new byte[256];
                    try {
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (vCert != null) {
                            DebugLog.logDebug("Service_Usim SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree());

                            SignedValue = CmsSigner.signP7((CertificateInfo) vCert.get(nCertIndex), buf, password);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                        return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.signP7(buf, nCertIndex, 0, password);
                }

                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (ApduException m) {
                DebugLog.logDebug("MTL_CmsSign Exception : " + m.getMessage());
                DebugLog.logDebug("MTL_CmsSign Exception : " + m.getStatusCode());

                int ret = m.getStatusCode();
                String errorMsg = m.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Codec.encode(SignedValue));
            String signMsg = new String(Base64Codec.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Same work as Usim_Sign but with a String PIN, and like Usim_Sign_P1_map it returns the
        // signature hex-encoded through KSHex.
        @Override
        public Map Usim_Sign_map(String pSignMsg, int nCertIndex, String pin) {
            DebugLog.logDebug("Service_Usim Usim_Sign_map");
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            DebugLog.logDebug("Service_Usim Usim_Sign_map input arg plain : " + pSignMsg);
            DebugLog.logDebug("Service_Usim Usim_Sign_map input arg room : " + nCertIndex);


            byte[] SignedValue = null;

            byte[] buf = KSHex.decode(pSignMsg);
            byte[] password = pin.getBytes();
            try {


                if (AppConfig.useKeyStore == 1) {
                    SignedValue = new byte[256];
                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nCertIndex);



                    FileEnvelope ksEnvelope = new FileEnvelope();

                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), password), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign_map briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    SignedValue = appletLib.signPkcs1(buf, nCertIndex, password);
                }

                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (RSAKSWException e) {
                DebugLog.logCert("Usim_Sign_map RSKSWException!! :: " + e.getMessage());
                return Service_Usim.this.buildErrorMap(e.code, e.getMessage());
            } catch (ResultException r) {
                DebugLog.logDebug("Usim_Sign_map KSException : " + r.getMessage());
                return Service_Usim.this.buildErrorMap(r.code, r.getMessage());
            } catch (ApduException e2) {
                DebugLog.logDebug("Usim_Sign_map MTL_Pkcs1SignEx Exception : " + e2.getMessage());
                DebugLog.logDebug("Usim_Sign_map MTL_Pkcs1SignEx Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            // Hex output, as in Usim_Sign_P1_map.
            DebugLog.logDebug("전달할 서명문 : " + KSHex.encode(SignedValue));
            String signMsg = KSHex.encode(SignedValue);

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

        // Checks SharedNonce against the value derived from PrivateNonce and certificate nIndex,
        // and returns code 1 with ret_verifyvid true or false. The keystore path recomputes the
        // value with CertManager.processBytes and compares it byte by byte; the applet path
        // delegates the comparison to appletLib.verifyVid.
        @Override
        public Map Usim_Verify_VID(int nIndex, byte[] PrivateNonce, String SharedNonce) {
            DebugLog.logDebug("Verify_VID Start");
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("17 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            // Starts false, so every failure path that does not return early answers false.
            boolean ret_verifyvid = false;
            try {
                byte[] putcertBuf = PrivateNonce.clone();

                // SharedNonce is compared through its getBytes() bytes, with no decoding step in
                // between.
                byte[] byteSharedNonce = SharedNonce.getBytes();

                if (AppConfig.useKeyStore == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (certList != null) {
                            DebugLog.logDebug("Usim_Verify_VID KSCertifiacateManager.getRandom[" + nIndex + "]");
                            byte[] Rvalue = CertManager.processBytes((CertificateInfo) certList.get(nIndex), putcertBuf);

                            // The lengths must match first. For example, a 20-byte derived value
                            // against a 28-byte nonce stays false without entering the loop; with
                            // equal lengths the loop stops at the first differing byte, and only
                            // reaching the end sets true.
                            if ((Rvalue != null) && (Rvalue.length == byteSharedNonce.length)) {
                                int i = 0;
                                while (true) {
                                    if (i >= Rvalue.length) {
                                        ret_verifyvid = true;
                                        break;
                                    }
                                    if (Rvalue[i] != byteSharedNonce[i]) {
                                        ret_verifyvid = false;
                                        break;
                                    }
                                    i++;
                                }

                            }

                        }


                    } catch (ResultException e) {

                        // A ResultException is only logged, so the reply is still code 1 with
                        // ret_verifyvid false.
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    ret_verifyvid = appletLib.verifyVid(byteSharedNonce, nIndex, putcertBuf);
                }

                for (int i = 0; i < putcertBuf.length; i++) {
                    putcertBuf[i] = 0x00;
                }
                for (int i = 0; i < byteSharedNonce.length; i++) {
                    byteSharedNonce[i] = 0x00;
                }
                for (int i = 0; i < PrivateNonce.length; i++) {
                    PrivateNonce[i] = 0x00;
                }
            } catch (ApduException m) {

                m.printStackTrace();
            }
            // code 1 means the check ran, not that it passed; an ApduException on the applet path
            // also arrives here with false.
            resultMap.put("code", 1);
            resultMap.put("ret_verifyvid", ret_verifyvid);

            return resultMap;
        }

        // Same work as Usim_Verify_VID but both nonces arrive as Strings and only their getBytes()
        // copies are wiped. In the keystore branch code 1 is written only when every byte matches,
        // so a mismatch or a load failure returns ret_verifyvid false with no code key. The applet
        // branch writes code 1 as soon as verifyVid returns.
        @Override
        public Map Verify_VID(int pCertIndex, String pftNonce, String pstNonce) {
            DebugLog.logDebug("Verify_VID Start");
            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("17 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            boolean ret_verifyvid = false;
            try {
                byte[] putcertBuf = pftNonce.getBytes();
                byte[] byteSharedNonce = pstNonce.getBytes();

                if (AppConfig.useKeyStore == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                        if (certList != null) {
                            DebugLog.logDebug("KSCertifiacateManager.getRandom[" + pCertIndex + "]");
                            byte[] Rvalue = CertManager.processBytes((CertificateInfo) certList.get(pCertIndex), putcertBuf);

                            DebugLog.logDebug("" + new String(Rvalue) + " // " + new String(byteSharedNonce) + "]");

                            if ((Rvalue != null) && (Rvalue.length == byteSharedNonce.length)) {
                                int i = 0;
                                while (true) {
                                    if (i >= Rvalue.length) {
                                        ret_verifyvid = true;

                                        resultMap.put("code", 1);
                                        break;
                                    }
                                    if (Rvalue[i] != byteSharedNonce[i]) {
                                        ret_verifyvid = false;
                                        break;
                                    }
                                    i++;
                                }

                            }

                        }

                        DebugLog.logDebug("ret_verifyvid :: " + ret_verifyvid);
                    } catch (ResultException e) {

                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    ret_verifyvid = appletLib.verifyVid(byteSharedNonce, pCertIndex, putcertBuf);

                    resultMap.put("code", 1);
                }

                for (int i = 0; i < putcertBuf.length; i++) {
                    putcertBuf[i] = 0x00;
                }
                for (int i = 0; i < byteSharedNonce.length; i++) {
                    byteSharedNonce[i] = 0x00;
                }
            } catch (ApduException m) {

                m.printStackTrace();
            }
            resultMap.put("ret_verifyvid", ret_verifyvid);

            return resultMap;
        }

        // Adds an unauthenticated attribute, an OID plus a Base64 value, to existing signed data
        // and returns the result as a String under signed. It takes two calls in a fixed order:
        // the attribute is registered first, and then the signed data is passed on its own, so the
        // attribute is held by cmsB on the keystore path or by appletLib on the applet path
        // between the two calls.
        @Override
        public Map addUnAuthAttributesWithSignedDataBase64(String SignMsg, String oid, String value) {
            DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64");

            Map resultMap = new HashMap();

            // Created once at the top and used by both keystore steps below, so the attribute from
            // the first step is still there in the second.
            CmsSignedDataBuilder cmsB = new CmsSignedDataBuilder();


            new RsaCipher();
            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("11 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            // oid is encoded by OidParser, value is Base64-decoded, and SignMsg is taken as the
            // raw bytes of the String, not as hex.
            byte[] byte_oid = OidParser.encodeOidBytes(oid);
            byte[] byte_value = Base64Codec.decode(value);
            byte[] signmsg = SignMsg.getBytes();
            DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 byte_oid");
            DebugLog.logBytes("", byte_oid);
            DebugLog.logBytes("byte_value", byte_value);
            DebugLog.logBytes("", signmsg);
            try {
                DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 MTL_AddUnAuthAttribute");

                if (AppConfig.useKeyStore == 1) {
                    try {

                        cmsB.addUnauthAttribute(byte_oid, byte_value);
                    } catch (CardException e) {
                        // A CardException in either keystore step is only logged, and the flow
                        // goes on to the next step.
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    appletLib.addUnAuthAttribute(byte_oid, byte_value);
                }
            } catch (ApduException e2) {
                DebugLog.logDebug("MTL_AddUnAuthAttribute Exception : " + e2.getMessage());
                DebugLog.logDebug("MTL_AddUnAuthAttribute Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }
            byte[] signmsg_result = null;
            try {
                DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 MTL_AddUnAuthAttributesWithSignedDataBase64");

                // Second step: the signed data is passed on its own; the attribute registered
                // above is what gets added.
                if (AppConfig.useKeyStore == 1) {
                    try {

                        signmsg_result = cmsB.addUnauthAttributesBase64(signmsg);
                    } catch (CardException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    signmsg_result = appletLib.addUnAuthAttributesWithSignedData(signmsg);
                }

                DebugLog.logBytes("USIM_addUnAuthAttributesWithSignedDataBase64 signmsg", signmsg_result);
            } catch (ApduException e) {
                DebugLog.logDebug("MTL_AddUnAuthAttributesWithSignedDataBase64 Exception : " + e.getMessage());
                DebugLog.logDebug("MTL_AddUnAuthAttributesWithSignedDataBase64 Exception : " + e.getStatusCode());

                int ret = e.getStatusCode();
                String errorMsg = e.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }
            // The result bytes are turned back into a String with the default charset, matching
            // the way SignMsg was turned into bytes.
            String result = new String(signmsg_result);
            DebugLog.logDebug("result :: [1 // " + result.length() + "]");

            resultMap.put("code", 1);
            resultMap.put("signed", result);

            return resultMap;
        }

        // Verifies a String PIN and tracks the remaining attempts. On success it marks the session
        // connected and keeps the PIN for getVidRandom_map. A failure gives -206 with an attempt
        // code under the empty key.
        @Override
        public Map check_pin_map(String pin) {
            DebugLog.logDebug("check_pin_map Start");
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();
                if (packageName != null) {
                    DebugLog.logDebug("12 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            // One byte copy of the PIN serves both backends and is wiped once the PIN has been
            // accepted.
            byte[] PRIVATE_PIN = pin.getBytes();
            try {
                if (AppConfig.useKeyStore == 1) {

                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.getAppContext());
                    }

                    // Unlike the other PIN checks in this stub, this one also creates
                    // keyStoreHandler when AppConfig has none.
                    if (AppConfig.keyStoreHandler == null) {
                        AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.getAppContext());
                    }

                    byte[] data = AppConfig.authTypeStore.readPin();

                    DebugLog.logDebug("Service_Usim check_pin_map Select Pin length : " + data.length);

                    String pin_password = "";
                    try {
                        pin_password = AppConfig.keyStoreHandler.decryptString(new String(data));
                    } catch (Exception e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                    DebugLog.logDebug("Service_Usim check_pin_map PinHelper Select Decrypt Pin : " + data.length);
                    String mPin = new String(PRIVATE_PIN);
                    if ((pin_password == null) || (pin_password.length() < 8) || !pin_password.equals(mPin)) {

                        // The remaining count stored for "pin" goes down by one on each miss. For
                        // example, 5 left gives try_cnt 4 and a reply of 1006, built as "100" +
                        // (10 - 4); 1 left gives try_cnt 0, message 9002 and a reply of 1010.
                        int errorCount = AppConfig.authTypeStore.getRemainCount("pin");

                        DebugLog.logDebug("check_pin_map 검증 실패 (" + errorCount + ")");

                        int try_cnt = errorCount - 1;

                        if (try_cnt <= 0) {

                            Message uiMessage = new Message();
                            uiMessage.what = 9002;

                            // Message 9002 goes to messageHandler when no attempts are left.
                            Service_Usim.this.messageHandler.sendMessage(uiMessage);

                            resultMap.put("", 1010);
                            try_cnt = 1010;
                        } else {
                            resultMap.put("", Integer.parseInt("100" + (10 - try_cnt)));
                        }

                        resultMap.put("code", -206);

                        // setRemainCount stores try_cnt, which is 1010 rather than 0 once the
                        // attempts have run out.
                        DebugLog.logDebug("updateRemainCnt Result :: " + AppConfig.authTypeStore.setRemainCount("pin", try_cnt) + " // " + try_cnt + " // 100" + (10 - try_cnt));

                        return resultMap;
                    }
                    DebugLog.logDebug("");
                } else {

                    appletLib.verifyPin(PRIVATE_PIN);
                }

                for (int i = 0; i < PRIVATE_PIN.length; i++) {
                    PRIVATE_PIN[i] = 0x00;
                }

                resultMap.put("code", 1);
                // The accepted PIN is passed to setSerial and the connected flag is set.
                // getVidRandom_map answers -211 unless isConnected is true and getSerial is
                // non-null.
                Service_Usim.setSerial(Service_Usim.this, pin);
                Service_Usim.setConnected(Service_Usim.this, true);
                DebugLog.logDebug("Service_Usim Check Pin : g_CheckPin " + isConnected(Service_Usim.this));
                return resultMap;
            } catch (ApduException e) {

                DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getMessage());
                DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getStatusCode());

                // Status -310 resets the applet and writes install_flag "0", so the next
                // Check_User call probes for initialisation again; the reply carries 1010.
                if (e.getStatusCode() == -310) {
                    try {
                        appletLib.resetApplet();
                    } catch (ApduException e1) {
                        e1.printStackTrace();
                    }

                    SharedPreferences pref = Service_Usim.this.getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("install_flag", "0");
                    editor.commit();


                    resultMap.put("", 1010);
                } else {

                    // For other statuses the remaining count is in the last digit. Example: -313 %
                    // 10 is -3 in Java, negated to 3, and 10 - 3 gives 7 under the empty key.
                    int errorCode = e.getStatusCode();

                    errorCode %= 10;

                    errorCode *= -1;
                    DebugLog.logDebug("Service_Usim Verifypin remain_cnt = " + errorCode);
                    errorCode = 10 - errorCode;
                    DebugLog.logDebug("Service_Usim Verifypin try_cnt = " + errorCode);
                    String errStr = "";
                    errStr = errStr + Integer.toString(errorCode);
                    DebugLog.logDebug("Service_Usim Verifypin Error " + errStr);

                    resultMap.put("", Integer.parseInt(errStr));
                }


                resultMap.put("code", -206);
                return resultMap;
            }
        }

        // Counts the stored certificates and returns the number under cert_count. Keystore path:
        // the size of the loaded list, or 0 if the list is null or loading fails. Applet path:
        // runs the caller gates, then getCertCount, waiting 500 ms once if appletLib is still null
        // and returning -201 if it stays null.
        @Override
        public Map getCertCount_map() {
            DebugLog.logDebug("Service_Usim getCertCount_map");
            Map resultMap = new HashMap();

            int count = 0;

            // The caller gates sit inside the applet branch, so on the keystore path the count is
            // returned without them.
            if (AppConfig.useKeyStore == 1) {
                try {

                    Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                    if (certList != null) {
                        count = certList.size();
                        DebugLog.logDebug("Service_Usim getCertCount_map 앱내저장 인증서 갯수 : " + certList.size());
                    }
                } catch (ResultException e) {
                    DebugLog.logDebug(e.getMessage());
                }
            } else {
                DebugLog.logDebug("Service_Usim Check SeioAgent");
                Boolean newbRet = checkSeioAgent();
                if (!newbRet) {
                    DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                    resultMap.put("code", -228);
                    resultMap.put("", "SEIOAgent Error");

                    return resultMap;
                }

                DebugLog.logDebug("Service_Usim Check Permit List");
                newbRet = checkBindingService();
                DebugLog.logDebug("Service_Usim Check Permit List ============== 1");


                if (!newbRet.booleanValue()) {
                    DebugLog.logDebug("Service_Usim Check Permit List ============== 2");
                    resultMap.put("code", -101);
                    DebugLog.logDebug("getCertCount_map check permitlist  Error ");
                    return resultMap;
                }

                DebugLog.logDebug("Service_Usim Check Permit List ============== 3");

                DebugLog.logDebug("Service_Usim Check Permit User");
                if (!AppConfig.whiteUserChecked) {
                    String packageName = getUserPackage();


                    if (packageName != null) {
                        DebugLog.logDebug("getCertCount_map Check_WhiteUser call");

                        Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                        if (bCheck.booleanValue() == false) {
                            resultMap.put("code", -102);
                            return resultMap;
                        }
                    } else {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                }

                try {
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount [" + (Service_Usim.appletLib == null) + "]");

                    // appletLib is static and may not be set yet; one 500 ms sleep gives it a
                    // chance to appear before the second test below.
                    if (Service_Usim.appletLib != null) {
                        count = Service_Usim.appletLib.getCertCount();
                    } else {
                        DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Thread.sleep 500ms");
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e1) {
                            DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount InterruptedException : " + e1.getMessage());

                            int ret = -201;

                            String errorMsg = "MTL_GetCertAndKeyListCount connect & select error : connect error : channel[-1]";

                            resultMap = Service_Usim.this.buildErrorMap(ret, errorMsg);
                        }

                        if (Service_Usim.appletLib != null) {
                            count = Service_Usim.appletLib.getCertCount();
                        } else {
                            int ret = -201;

                            String errorMsg = "MTL_GetCertAndKeyListCount connect & select error : connect error : channel[-1]";

                            return Service_Usim.this.buildErrorMap(ret, errorMsg);
                        }
                    }
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount :: " + count);
                } catch (ApduException m1) {
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + m1.getMessage());
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + m1.getStatusCode());

                    int ret = m1.getStatusCode();
                    String errorMsg = m1.getMessage();
                    return Service_Usim.this.buildErrorMap(ret, errorMsg);


                }
            }
            DebugLog.logDebug("Service_Usim getCertCount_map code : " + 1);
            DebugLog.logDebug("Service_Usim getCertCount_map Count : " + count);

            resultMap.put("code", 1);
            resultMap.put("cert_count", Integer.valueOf(count));

            return resultMap;
        }

        // Lists the certificates whose indexes getCertIndexesByOid returns for oid. Each one
        // becomes a GetCertList_Parcel holding the certificate bytes and its index as certpath,
        // and the parcels go out in a GetCertList under the empty key.
        @Override
        public Map getCertList_Filter_Oid(String oid) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_Oid Start");
            Map resultMap = new HashMap();
            // Posts the fixed notification under id 5221 before the caller gates run. The list
            // methods and getCert_map all use that id, so each call replaces the previous
            // notification rather than adding another.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Service_Usim.getAppContext()).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            // "notification" is the value of Context.NOTIFICATION_SERVICE.
            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);

            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("1 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            GetCertList out_getcertlist = new GetCertList();
            int[] certList = null;
            try {
                certList = getCertIndexesByOid(oid);

                // A null index array gives -213, while an empty array goes on and returns code 1
                // with a null list.
                if (certList == null) {
                    resultMap.put("code", -213);
                    return resultMap;
                }
                resultMap.put("code", 1);
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_Oid getUserCertificateListInUsim_Filter_Oid Exception : " + error.getMessage());
                // Any exception from the lookup returns the map with no code key.
                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;

                    if (AppConfig.useKeyStore == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.useKeyStore == 1) {
                                if (certManagerList != null) {
                                    // The keystore path maps each index into the freshly loaded
                                    // list. If loading returned null, the parcel carries a null
                                    // certificate but is still added.
                                    each_info.cert = ((CertificateInfo) certManagerList.get(certList[i])).getData();
                                } else {
                                    each_info.cert = null;
                                }
                            } else {
                                each_info.cert = Service_Usim.appletLib.getCert(certList[i]);
                            }
                            each_info.certpath = ("" + certList[i]);
                        } catch (ApduException m) {
                            // A single failed applet read aborts the whole list with -204.
                            DebugLog.logDebug("getCertList_Filter_Oid USIM_getCert Exception : " + m.getMessage());
                            resultMap.put("code", -204);
                            return resultMap;
                        }
                        info_list.add(each_info);
                        out_getcertlist.certlist = info_list;
                        DebugLog.logDebug("Service_Usim getCertList_map loop  End");
                    }
                } catch (ResultException e) {
                    // A keystore load failure is only logged; the reply still gets code 1 with
                    // whatever parcels were added before it.
                    DebugLog.logDebug(e.getMessage());
                }

            }

            // With no matching index the list object is replaced by null, so callers get code 1
            // and a null value under the empty key.
            if (certList.length == 0) {
                DebugLog.logDebug("모든 방이 비었습니다. Error");
                out_getcertlist = null;
            }

            resultMap.put("code", 1);
            resultMap.put("", out_getcertlist);
            DebugLog.logDebug("Service_Usim getCertList_map End");

            return resultMap;
        }

        // Same listing as getCertList_Filter_Oid, filtered by serialIdentifier through
        // getCertIndexBySerialFilter, but the method first waits for the service to be bound.
        @Override
        public Map getCertList_Filter_Serial(final String serialIdentifier) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_Serial Start");
            Map resultMap = new HashMap();
            Context context = Service_Usim.getAppContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            // Polls isBound up to 10 times with a 1-second sleep, so a call can block for about 10
            // seconds before the gates run; an interrupt only skips one sleep.
            for (int i = 0; i < 10; i++) {
                DebugLog.logDebug("getCertList_Filter_Serial for(int i = 0 ; i < 10 ; i ++) Start");

                if (isBound(Service_Usim.this)) {
                    DebugLog.logDebug("getCertList_Filter_Serial Thread.sleep(1000); out");
                    break;
                }
                try {
                    DebugLog.logDebug("getCertList_Filter_Serial Thread.sleep(1000); Start");

                    Thread.sleep(1000L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("getCertList_Filter_SubjectDn Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            GetCertList out_getcertlist = new GetCertList();
            int[] certList = null;
            try {
                DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 1");

                certList = getCertIndexBySerialFilter(serialIdentifier);

                DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 2");
                if (certList == null) {
                    DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 3");
                    resultMap.put("code", -213);
                    return resultMap;
                }
                // A first entry of -1 is also treated as no match and gives -213, whereas the
                // other filters test only for null.
                if (certList[0] == -1) {
                    DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 4");
                    resultMap.put("code", -213);
                    return resultMap;
                }
                resultMap.put("code", 1);
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter Exception : " + error.getMessage());
                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;

                    if (AppConfig.useKeyStore == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_Filter_Serial loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.useKeyStore == 1) {
                                if (certManagerList != null) {
                                    each_info.cert = ((CertificateInfo) certManagerList.get(certList[i])).getData();
                                } else {
                                    each_info.cert = null;
                                }
                            } else {
                                each_info.cert = Service_Usim.appletLib.getCert(certList[i]);
                            }
                        } catch (ApduException m) {
                            DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial USIM_getCert Exception : " + m.getMessage());
                            resultMap.put("code", -204);
                            return resultMap;
                        }
                        // certPath is set after the try here, but it holds the same index string
                        // as in the other filters.
                        each_info.certpath = ("" + certList[i]);
                        info_list.add(each_info);
                        out_getcertlist.certlist = info_list;
                        DebugLog.logDebug("Service_Usim getCertList_map loop  End");
                    }
                } catch (ResultException e) {
                    DebugLog.logDebug(e.getMessage());
                }
            }

            if (certList.length == 0) {
                DebugLog.logDebug("모든 방이 비었습니다. Error");
                out_getcertlist = null;
            }
            resultMap.put("code", 1);
            resultMap.put("", out_getcertlist);
            DebugLog.logDebug("Service_Usim getCertList_map End");

            return resultMap;
        }

        // Same listing pattern as getCertList_Filter_Oid, with the indexes coming from
        // getCertIndexBySerial called with the subjectDn argument.
        @Override
        public Map getCertList_Filter_SubjectDn(String subjectDn) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_SubjectDn Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.getAppContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("getCertList_Filter_SubjectDn Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            GetCertList out_getcertlist = new GetCertList();
            int[] certList = null;
            try {
                // The subject DN text is what goes into getCertIndexBySerial; a null result gives
                // -213.
                certList = getCertIndexBySerial(subjectDn);

                if (certList != null) {
                    resultMap.put("code", 1);
                } else {
                    resultMap.put("code", -213);
                    return resultMap;
                }
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_SubjectDn getUserCertificateListInUsim_Filter Exception : " + error.getMessage());
                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;


                    if (AppConfig.useKeyStore == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.useKeyStore == 1) {
                                if (certManagerList != null) {
                                    each_info.cert = ((CertificateInfo) certManagerList.get(certList[i])).getData();
                                } else {
                                    each_info.cert = null;
                                }
                            } else {
                                each_info.cert = Service_Usim.appletLib.getCert(certList[i]);
                            }
                            each_info.certpath = ("" + certList[i]);
                        } catch (ApduException m) {
                            DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_SubjectDn USIM_getCert Exception : " + m.getMessage());
                            resultMap.put("code", -204);
                            return resultMap;
                        }
                        info_list.add(each_info);
                        out_getcertlist.certlist = info_list;
                        DebugLog.logDebug("Service_Usim getCertList_map loop  End");
                    }
                } catch (ResultException e) {
                    DebugLog.logDebug(e.getMessage());
                }

            }

            if (certList.length == 0) {
                DebugLog.logDebug("모든 방이 비었습니다. Error");
                out_getcertlist = null;
            }
            resultMap.put("code", 1);
            resultMap.put("", out_getcertlist);
            DebugLog.logDebug("Service_Usim getCertList_map End");

            return resultMap;
        }

        // Combined filter: getCertIndexBySerialAndOids receives oid, subjectDn and
        // serialIdentifier together, and the result is handled as in the single-criterion filters.
        @Override
        public Map getCertList_Filter_map(String oid, String subjectDn, String serialIdentifier) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_map Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.getAppContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("getCertList_Filter_map Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            GetCertList out_getcertlist = new GetCertList();
            int[] certList = null;
            try {
                certList = getCertIndexBySerialAndOids(oid, subjectDn, serialIdentifier);

                if (certList != null) {
                    resultMap.put("code", 1);
                } else {
                    resultMap.put("code", -213);
                    return resultMap;
                }
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_map getUserCertificateListInUsim_Filter Exception : " + error.getMessage());
                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;


                    if (AppConfig.useKeyStore == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.useKeyStore == 1) {
                                if (certManagerList != null) {
                                    each_info.cert = ((CertificateInfo) certManagerList.get(certList[i])).getData();
                                } else {
                                    each_info.cert = null;
                                }
                            } else {
                                each_info.cert = Service_Usim.appletLib.getCert(certList[i]);
                            }
                        } catch (ApduException m) {
                            DebugLog.logDebug("getCertList_Filter_map USIM_getCert Exception : " + m.getMessage());
                            resultMap.put("code", -204);
                            return resultMap;
                        }
                        each_info.certpath = ("" + certList[i]);
                        info_list.add(each_info);
                        out_getcertlist.certlist = info_list;
                        DebugLog.logDebug("Service_Usim getCertList_map loop  End");
                    }
                } catch (ResultException e) {
                    DebugLog.logDebug(e.getMessage());
                }

            }

            if (certList.length == 0) {
                DebugLog.logDebug("모든 방이 비었습니다. Error");
                out_getcertlist = null;
            }
            resultMap.put("code", 1);
            resultMap.put("", out_getcertlist);
            DebugLog.logDebug("Service_Usim getCertList_map End");

            return resultMap;
        }

        // Lists the certificate files found by CertLoader.loadAllCerts instead of the keystore or
        // the applet. certpath is each certificate's display name, the same value that
        // Usim_CopyCert_FilePath and putcert_filepath_map pass to CertLoader.loadCert.
        @Override
        public Map getCertList_SD_map() {

            DebugLog.logDebug("Service_Usim getCertList_SD_map Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.getAppContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            GetCertList out_getcertlist = new GetCertList();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("2 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            ArrayList listValue = null;
            try {
                listValue = CertLoader.loadAllCerts();

                DebugLog.logDebug("Service_Usim getCertList_SD_map listValue size " + listValue.size());
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_SD_map getUserCertificateList Exception : " + error.getMessage());
                return resultMap;
            }


            // An empty list leaves certlist unset on the GetCertList, which still goes out with
            // code 1; there is no useKeyStore branch in this method.
            for (int i = 0; i < listValue.size(); i++) {
                GetCertList_Parcel each_info = new GetCertList_Parcel();
                each_info.cert = ((CertificateInfo) listValue.get(i)).getData();
                each_info.certpath = ((CertificateInfo) listValue.get(i)).getDisplayName();
                info_list.add(each_info);
                out_getcertlist.certlist = info_list;
            }

            resultMap.put("", out_getcertlist);
            resultMap.put("code", 1);
            DebugLog.logDebug("Service_Usim getCertList_SD_map End");

            return resultMap;
        }

        // Lists all stored certificates: the indexes come from getUserCertificateList, and each
        // parcel gets the certificate bytes and its index as certpath.
        @Override
        public Map getCertList_map() {
            DebugLog.logDebug("Service_Usim getCertList_map Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.getAppContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("getCertList_map Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            GetCertList out_getcertlist = new GetCertList();
            int[] certList = null;
            try {
                DebugLog.logDebug("Service_Usim getCertList_map 000");
                certList = getUserCertificateList();

                DebugLog.logDebug("Service_Usim getCertList_map 111 :: " + 1);
                if (certList != null) {
                    DebugLog.logDebug("Service_Usim getCertList_map 333");
                    resultMap.put("code", 1);
                } else {
                    DebugLog.logDebug("Service_Usim getCertList_map 222 :: " + false);
                    resultMap.put("code", -213);
                    return resultMap;
                }
            } catch (Exception error) {
                DebugLog.logDebug("Service_Usim getCertList_map getUserCertificateListInUsim Exception : " + error.getMessage());
                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;

                    if (AppConfig.useKeyStore == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }
                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.useKeyStore == 1) {
                                if (certManagerList != null) {
                                    // In keystore mode the certificate is taken by loop position
                                    // i, while certpath still records certList[i]; the two agree
                                    // when the index array runs 0, 1, 2 and so on.
                                    each_info.cert = ((CertificateInfo) certManagerList.get(i)).getData();
                                } else {
                                    each_info.cert = null;
                                }
                            } else {
                                each_info.cert = Service_Usim.appletLib.getCert(certList[i]);
                            }
                            each_info.certpath = ("" + certList[i]);
                            DebugLog.logDebug("Service_Usim getCertList_map loop [" + i + "] certpath :: " + each_info.certpath);
                        } catch (ApduException m) {
                            DebugLog.logDebug("getCertList_map USIM_getCert Exception : " + m.getMessage());
                            resultMap.put("code", -204);
                            return resultMap;
                        }
                        info_list.add(each_info);
                        out_getcertlist.certlist = info_list;
                        DebugLog.logDebug("Service_Usim getCertList_map loop  End");
                    }
                } catch (ResultException e) {
                    DebugLog.logDebug(e.getMessage());
                }
            }

            if (certList.length == 0) {
                DebugLog.logDebug("모든 방이 비었습니다. Error");
                out_getcertlist = null;
            }
            resultMap.put("code", 1);
            resultMap.put("", out_getcertlist);
            if (out_getcertlist != null && out_getcertlist.certlist != null) {
                for (int i = 0; i < out_getcertlist.certlist.size(); i++) {
                    DebugLog.logDebug("Service_Usim End certpath[" + i + "] :: " + out_getcertlist.certlist.get(i).certpath);
                }
            }
            DebugLog.logDebug("Service_Usim getCertList_map End");

            return resultMap;
        }

        // Returns the single certificate at room_index, wrapped in a one-element GetCertList under
        // the key cert instead of the empty key the list methods use.
        @Override
        public Map getCert_map(int room_index) {
            DebugLog.logDebug("Service_Usim getCert_map Start");
            Map resultMap = new HashMap();
            Context context = Service_Usim.getAppContext();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).u(Service_Usim.getLibraryResIdOf(Service_Usim.this)).k("").j("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.b();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("3 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);

                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            GetCertList out_getcertlist = new GetCertList();

            DebugLog.logDebug("getGetCert start");
            GetCertList_Parcel each_info = new GetCertList_Parcel();
            try {
                if (AppConfig.useKeyStore == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                        if (certList != null) {
                            each_info.cert = ((CertificateInfo) certList.get(room_index)).getData();
                        } else {
                            each_info.cert = null;
                        }
                    } catch (ResultException e) {
                        // A keystore load failure leaves cert null and the reply still returns
                        // code 1.
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    each_info.cert = Service_Usim.appletLib.getCert(room_index);
                }
            } catch (ApduException m) {
                DebugLog.logDebug("getGetCert USIM_getCert Exception : " + m.getMessage());
                resultMap.put("code", -204);

                return resultMap;
            }

            DebugLog.logDebug("Service getGetCert cert = " + each_info.cert);
            each_info.certpath = ("" + room_index);
            DebugLog.logDebug("Service getGetCert certpath = " + each_info.certpath);
            info_list.add(each_info);
            out_getcertlist.certlist = info_list;

            DebugLog.logDebug("getGetCert end");
            resultMap.put("code", 1);
            resultMap.put("cert", out_getcertlist);

            return resultMap;
        }

        // Reports the number of free certificate slots under empty_room_count; -205 if the count
        // cannot be taken.
        @Override
        public Map getEmptyRoom_map() {
            DebugLog.logDebug("getEmptyRoom_map Start");

            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);


                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);

                return resultMap;
            }


            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("4 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            int mEmptyRoomCount = 0;


            try {
                if (AppConfig.useKeyStore == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                        if (certList != null) {

                            // The keystore path derives free slots from a fixed capacity per
                            // operatorType: 6 for type 1 and 3 for every other type. For example,
                            // type 2 with 2 stored certificates gives 1, and more certificates
                            // than the capacity give a negative count.
                            switch (AppConfig.operatorType) {

                                case 1:
                                    DebugLog.logDebug("Config.Operator LGT");
                                    mEmptyRoomCount = 6 - certList.size();
                                    break;

                                case 2:
                                    DebugLog.logDebug("Config.Operator SKT");
                                    mEmptyRoomCount = 3 - certList.size();
                                    break;

                                case 3:
                                    DebugLog.logDebug("Config.Operator KT");
                                    mEmptyRoomCount = 3 - certList.size();
                                    break;

                                default:
                                    DebugLog.logDebug("Config.Operator Other");
                                    mEmptyRoomCount = 3 - certList.size();
                                    break;
                            }

                        } else {
                            DebugLog.logDebug("getEmptyRoom_map No Cert");
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {
                    // The applet path asks the applet for the count directly; any exception that
                    // escapes either branch gives -205.
                    mEmptyRoomCount = Service_Usim.appletLib.getEmptyRoomCount();
                }

                DebugLog.logDebug("Service_Usim EmptyRoomCount : " + mEmptyRoomCount);
            } catch (Exception exception) {
                DebugLog.logDebug("getEmptyRoom_map USIM_getEmptyRoomCount Exception : " + exception.getMessage());
                resultMap.put("code", -205);

                return resultMap;
            }
            resultMap.put("code", 1);
            resultMap.put("empty_room_count", Integer.valueOf(mEmptyRoomCount));

            return resultMap;
        }

        // Derives a value for certificate room_index using the PIN that check_pin_map kept, and
        // returns it Base64-encoded under vidrandom. It needs a successful check_pin_map first;
        // without one the reply is -211.
        @Override
        public Map getVidRandom_map(int room_index) {
            DebugLog.logDebug("Service_Usim getVidRandom_map :: " + room_index);

            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            if (!checkBindingService()) {
                resultMap.put("code", -101);

                DebugLog.logDebug("getVidRandom_map check permitlist  Error ");

                return resultMap;
            }


            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("getVidRandom_map Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] Rvalue = null;

            String nonceStr = "";

            int global_error_code = -211;
            // Precondition set by check_pin_map: isConnected must be true and getSerial non-null,
            // otherwise -211.
            if ((!isConnected(Service_Usim.this)) || (getSerial(Service_Usim.this) == null)) {
                DebugLog.logDebug("getVidRandom exeception");
                resultMap.put("code", global_error_code);
                return resultMap;
            }

            byte[] PRIVATE_PIN = getSerial(Service_Usim.this).getBytes();

            try {
                if (AppConfig.useKeyStore == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                        if (certList != null) {
                            DebugLog.logDebug("getVidRandom_map SubjectDn :: " + ((CertificateInfo) certList.get(room_index)).getFieldThree());
                            DebugLog.logDebug("KSCertifiacateManager.getRandom[" + room_index);

                            // The saved PIN is checked again against the stored one before use; a
                            // mismatch gives -206.
                            byte[] data = AppConfig.authTypeStore.readPin();

                            DebugLog.logDebug("Service_Usim getVidRandom_map Select Pin length : " + data.length);

                            String pin_password = "";
                            try {
                                pin_password = AppConfig.keyStoreHandler.decryptString(new String(data));
                            } catch (Exception e) {
                                DebugLog.logDebug(e.getMessage());
                            }

                            DebugLog.logDebug("Service_Usim getVidRandom_map PinHelper Select Decrypt Pin : " + data.length);
                            String mPin = new String(PRIVATE_PIN);
                            if ((pin_password == null) || (pin_password.length() < 8) || !pin_password.equals(mPin)) {
                                DebugLog.logDebug("");
                                resultMap.put("code", -206);
                                return resultMap;
                            }
                            DebugLog.logDebug("");
                            // Here processBytes receives the PIN bytes, whereas Usim_GetVidRandom
                            // passes it the client nonce.
                            Rvalue = CertManager.processBytes((CertificateInfo) certList.get(room_index), PRIVATE_PIN);
                            DebugLog.logDebug("" + new String(Rvalue) + "]");
                        }
                        global_error_code = 1;
                    } catch (ResultException e) {
                        DebugLog.logDebug("KSException :: " + e.getMessage());

                        resultMap.put("code", -211);
                    }
                } else {

                    Rvalue = appletLib.getVidRandom(room_index, PRIVATE_PIN);
                    global_error_code = 1;
                }

                for (int i = 0; i < PRIVATE_PIN.length; i++) {
                    PRIVATE_PIN[i] = 0x00;
                }

                DebugLog.logBytes("Rvalue", Rvalue);
                nonceStr = new String(Base64Codec.encode(Rvalue));
                DebugLog.logDebug("VidRandom :: " + nonceStr);
            } catch (ApduException m) {
                DebugLog.logDebug("MTL_GetVidRandom Exception : " + m.getMessage());
                DebugLog.logDebug("MTL_GetVidRandom Exception : " + m.getStatusCode());

                global_error_code = m.getStatusCode();
                String errorMsg = m.getMessage();
                return Service_Usim.this.buildErrorMap(global_error_code, errorMsg);
            }

            // code is global_error_code: 1 after either backend succeeds, or still -211 if the
            // keystore lookup threw ResultException before it was set.
            resultMap.put("code", global_error_code);
            resultMap.put("vidrandom", nonceStr);

            return resultMap;
        }

        // Same work as Usim_CopyCert_FilePath but with String passwords: the same -220, -2121,
        // -2122, -2123 and -2125 sequence, with fileName passed to CertLoader.loadCert and the new
        // password compared directly as a String with the stored PIN.
        @Override
        public Map putcert_filepath_map(String fileName, String CertPass, String newCert_password) {
            DebugLog.logDebug("Service_Usim putcert_filepath_map");
            Map resultMap = new HashMap();


            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();

                if (packageName != null) {
                    DebugLog.logDebug("14 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }



            byte[] byte_cert;
            byte[] byte_prvKey;
            CertificateInfo ksCert = null;

            try {

                ksCert = CertLoader.loadCert(fileName);

                byte_cert = ksCert.getData();
                byte_prvKey = FileUtil.readFile(ksCert.getDisplayName() + "/signPri.key");

            } catch (Exception rskswException) {
                DebugLog.logDebug("CertLoader.getKSCertificate(certpath) " + rskswException.getMessage());
                resultMap.put("code", -220);
                return resultMap;
            }

            if (byte_cert == null)
            // 인증서 파일이 없는 경우
            {
                DebugLog.logDebug("Service_Usim byte_cert is null");
                resultMap.put("code", -2121);
                return resultMap;
            }
            if (byte_prvKey == null) {
                // 개인키가 없는 경우
                DebugLog.logDebug("Service_Usim byte_prvKey is null");
                resultMap.put("code", -2122);
                return resultMap;
            }
            if (CertPass == null) {
                DebugLog.logDebug("Service_Usim cert_pwd is null");
                resultMap.put("code", -2123);
                return resultMap;
            }

            Boolean login_flag = false;
            try {
                byte[] data = CertPass.getBytes();

                if (AppConfig.useKeyStore == 1) {

                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                    }

                    byte[] PinArr = AppConfig.authTypeStore.readPin();

                    String pin_password = "";
                    try {
                        pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                    } catch (Exception e) {
                        DebugLog.logDebug(e.getMessage());
                    }

                    // The keystore check compares newCert_password, not CertPass, with the
                    // 8-character stored PIN.
                    if ((pin_password != null) && (pin_password.length() == 8) && (pin_password.equals(newCert_password))) {
                        login_flag = true;
                    }

                } else {

                    // On the applet path the old password bytes are tested against the private key
                    // read from signPri.key.
                    boolean compareRet = appletLib.verifyKeyPassword(byte_prvKey, data);
                    login_flag = compareRet;
                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }


            } catch (ApduException m) {
                m.printStackTrace();
            }

            if (!login_flag) {
                DebugLog.logDebug("Service_Usim checkPasswd incorrect");
                resultMap.put("code", -2125);
                return resultMap;
            }

            byte[] PRIVATE_NEWPWD = newCert_password.getBytes();
            byte[] byte_cert_pwd = CertPass.getBytes();
            try {
                if (AppConfig.useKeyStore == 1) {

                    boolean putRet = false;
                    try {
                        if (AppConfig.authTypeStore == null) {
                            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                        }

                        byte[] PinArr = AppConfig.authTypeStore.readPin();

                        String pin_password;
                        try {
                            pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                        } catch (Exception e) {
                            DebugLog.logDebug(e.getMessage());
                            pin_password = "";
                        }

                        if ((pin_password == null) || (pin_password.length() != 8) || !pin_password.equals(newCert_password)) {
                            resultMap.put("code", -206);
                        } else {
                            CertificateInfo ksCert1 = new CertificateInfo(byte_cert, "");

                            putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(getAppContext()), byte_cert, byte_prvKey, getAppContext());

                            if (putRet) {
                                int putCertIndex = -1;

                                Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                                for (int k = 0; k < certList.size(); k++) {

                                    String ksFingerPrint = ((CertificateInfo) certList.get(k)).getFingerprint();
                                    String cert1FingerPrint = ksCert1.getFingerprint();
                                    if (ksFingerPrint.equals(cert1FingerPrint)) {
                                        putCertIndex = k;
                                        break;
                                    }
                                }

                                int changeRet = CertManager.verifySignature((CertificateInfo) certList.get(putCertIndex), byte_cert_pwd, PRIVATE_NEWPWD);


                                if (changeRet < 0) {
                                    DebugLog.logDebug("changeBytePwd Fail!!! :: " + changeRet);

                                    int deleteRet = CertManager.deleteCertificate((CertificateInfo) certList.get(putCertIndex));

                                    if (deleteRet == 0) {
                                        DebugLog.logDebug("인증서 삭제 완료");
                                    }
                                } else {
                                    DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + changeRet);

                                    resultMap.put("code", 1);
                                }

                            }
                        }
                    } catch (IOException e) {
                        DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
                        resultMap.put("code", -206);
                    } catch (ResultException e) {
                        DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
                        resultMap.put("code", -206);
                    } finally {
                        // The finally block logs putRet whether the save succeeded, failed or
                        // threw.
                        DebugLog.logDebug("putCERT Type 1 RESULT :: " + putRet);
                    }

                } else {

                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", 1);
                    }

                }


                for (int i = 0; i < PRIVATE_NEWPWD.length; i++) {
                    PRIVATE_NEWPWD[i] = 0x00;
                }
                return resultMap;
            } catch (ApduException errorCode) {
                errorCode.printStackTrace();
            }
            return resultMap;
        }

        // Same work as Usim_CopyCert but every input is a String: cert and pri_key are hex, and
        // the two password byte copies are wiped after the try on both the success and the
        // ApduException path.
        @Override
        public Map putcert_map(String cert, String pri_key, String cert_password, String newCert_password) {
            DebugLog.logDebug("Service_Usim putcert_map");
            Map resultMap = new HashMap();

            byte[] byte_cert = KSHex.decode(cert);

            byte[] byte_prvKey = KSHex.decode(pri_key);

            Boolean newbRet = checkSeioAgent();
            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {
                    DebugLog.logDebug("13 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }


            byte[] PRIVATE_NEWPWD = newCert_password.getBytes();
            byte[] byte_cert_pwd = cert_password.getBytes();
            try {


                if (AppConfig.useKeyStore == 1) {

                    boolean putRet = false;
                    try {
                        if (AppConfig.authTypeStore == null) {
                            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                        }

                        byte[] PinArr = AppConfig.authTypeStore.readPin();

                        String pin_password;
                        try {
                            pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                        } catch (Exception e) {
                            DebugLog.logDebug(e.getMessage());
                            pin_password = "";
                        }

                        // As in the other import methods, the new password has to equal the stored
                        // PIN exactly, including its length of 8.
                        if ((pin_password == null) || (pin_password.length() != 8) || !pin_password.equals(newCert_password)) {
                            resultMap.put("code", -206);
                        } else {
                            CertificateInfo ksCert = new CertificateInfo(byte_cert, "");

                            putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(getAppContext()),
                                    byte_cert, byte_prvKey, getAppContext());


                            if (putRet) {
                                int putCertIndex = -1;

                                Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                                for (int k = 0; k < certList.size(); k++) {

                                    String ksFingerPrint = ((CertificateInfo) certList.get(k)).getFingerprint();
                                    String certFingerPrint = ksCert.getFingerprint();
                                    if (ksFingerPrint.equals(certFingerPrint)) {
                                        putCertIndex = k;
                                        break;
                                    }
                                }

                                int changeRet = CertManager.verifySignature((CertificateInfo) certList.get(putCertIndex), byte_cert_pwd, PRIVATE_NEWPWD);


                                if (changeRet < 0) {
                                    DebugLog.logDebug("changeBytePwd Fail!!! :: " + changeRet);

                                    int deleteRet = CertManager.deleteCertificate((CertificateInfo) certList.get(putCertIndex));

                                    if (deleteRet == 0) {
                                        DebugLog.logDebug("인증서 삭제 완료");
                                    }
                                } else {
                                    DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + changeRet);

                                    resultMap.put("code", 1);
                                }
                            }
                        }
                    } catch (IOException e) {
                        DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
                        resultMap.put("code", -206);
                    } catch (ResultException e) {
                        DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
                        resultMap.put("code", -206);
                    } finally {
                        DebugLog.logDebug("putCERT Type 1 RESULT :: " + putRet);
                    }

                } else {

                    // A duplicate makes the applet path throw ApduException(-320), which is caught
                    // below and leaves the reply without a code.
                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", 1);
                    }

                }
            } catch (ApduException errorCode) {
                errorCode.printStackTrace();
            }

            for (int i = 0; i < PRIVATE_NEWPWD.length; i++) {
                PRIVATE_NEWPWD[i] = 0x00;
            }
            for (int i = 0; i < byte_cert_pwd.length; i++) {
                byte_cert_pwd[i] = 0x00;
            }
            return resultMap;
        }

        // Same import as putcert_map, but applet failures are translated into reply codes and
        // pwd_count values instead of being dropped.
        @Override
        public Map putcert_map2(String cert, String pri_key, String cert_password, String newCert_password) {
            DebugLog.logDebug("Service_Usim putcert_map");
            Map resultMap = new HashMap();

            byte[] byte_cert = KSHex.decode(cert);

            byte[] byte_prvKey = KSHex.decode(pri_key);

            Boolean newbRet = checkSeioAgent();

            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            if (!AppConfig.whiteUserChecked) {
                String packageName = getUserPackage();


                if (packageName != null) {
                    DebugLog.logDebug("13 Check_WhiteUser call");

                    Boolean bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));
                    if (bCheck.booleanValue() == false) {
                        resultMap.put("code", -102);
                        return resultMap;
                    }
                } else {
                    resultMap.put("code", -102);
                    return resultMap;
                }
            }

            byte[] PRIVATE_NEWPWD = newCert_password.getBytes();
            byte[] byte_cert_pwd = cert_password.getBytes();
            try {
                DebugLog.logDebug("DEV :: MTL_PutCertAndKey START!!!");

                if (AppConfig.useKeyStore == 1) {

                    boolean putRet = false;
                    try {
                        if (AppConfig.authTypeStore == null) {
                            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                        }

                        byte[] PinArr = AppConfig.authTypeStore.readPin();

                        String pin_password;
                        try {
                            pin_password = AppConfig.keyStoreHandler.decryptString(new String(PinArr));
                        } catch (Exception e) {
                            DebugLog.logDebug(e.getMessage());
                            pin_password = "";
                        }

                        if ((pin_password == null) || (pin_password.length() != 8) || !pin_password.equals(newCert_password)) {
                            resultMap.put("code", -206);
                        } else {
                            CertificateInfo ksCert = new CertificateInfo(byte_cert, "");

                            putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(getAppContext()), byte_cert, byte_prvKey, getAppContext());


                            if (putRet) {
                                int putCertIndex = -1;

                                Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getAppContext()), getAppContext());

                                for (int k = 0; k < certList.size(); k++) {

                                    String ksFingerPrint = ((CertificateInfo) certList.get(k)).getFingerprint();
                                    String certFingerPrint = ksCert.getFingerprint();
                                    if (ksFingerPrint.equals(certFingerPrint)) {
                                        putCertIndex = k;
                                        break;
                                    }
                                }

                                int changeRet = CertManager.verifySignature((CertificateInfo) certList.get(putCertIndex), byte_cert_pwd, PRIVATE_NEWPWD);


                                if (changeRet < 0) {
                                    DebugLog.logDebug("changeBytePwd Fail!!! :: " + changeRet);

                                    int deleteRet = CertManager.deleteCertificate((CertificateInfo) certList.get(putCertIndex));

                                    if (deleteRet == 0) {
                                        DebugLog.logDebug("인증서 삭제 완료");
                                    }
                                } else {
                                    DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + changeRet);

                                    resultMap.put("code", 1);
                                }
                            }
                        }
                    } catch (IOException e) {
                        DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
                        resultMap.put("code", -206);
                    } catch (ResultException e) {
                        DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
                        resultMap.put("code", -206);
                    } finally {
                        DebugLog.logDebug("putCERT Type 1 RESULT :: " + putRet);
                    }

                } else {

                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", Integer.valueOf(1));
                    }

                }


                DebugLog.logDebug("DEV :: MTL_PutCertAndKey SUCCESS!!!");
            } catch (ApduException errorCode) {
                DebugLog.logDebug("DEV :: MTL_PutCertAndKey Exception :: " + errorCode.getMessage());
                DebugLog.logDebug("DEV :: MTL_PutCertAndKey Exception :: " + errorCode.getStatusCode());
                errorCode.printStackTrace();
                // The mapping applies only when the exception has a message. Statuses -311 to -319
                // become 5001 with pwd_count 1000 + (-status - 310), so -314 gives 1004; -310
                // gives 5003, -301 gives 5004, -904 gives 5005 and -502 gives 6003. -320 from the
                // duplicate check and every other status leave no code.
                if (errorCode.getMessage() != null) {
                    if (errorCode.getStatusCode() == -319) {
                        resultMap.put("code", 5001);

                        resultMap.put("pwd_count", 1009);
                    } else if (errorCode.getStatusCode() == -318) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1008);
                    } else if (errorCode.getStatusCode() == -317) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1007);
                    } else if (errorCode.getStatusCode() == -316) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1006);
                    } else if (errorCode.getStatusCode() == -315) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1005);
                    } else if (errorCode.getStatusCode() == -314) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1004);
                    } else if (errorCode.getStatusCode() == -313) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1003);
                    } else if (errorCode.getStatusCode() == -312) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1002);
                    } else if (errorCode.getStatusCode() == -311) {
                        resultMap.put("code", 5001);
                        resultMap.put("pwd_count", 1001);
                    } else if (errorCode.getStatusCode() == -310) {
                        resultMap.put("code", 5003);
                    } else if (errorCode.getStatusCode() == -301) {
                        resultMap.put("code", 5004);
                    } else if (errorCode.getStatusCode() == -904) {
                        resultMap.put("code", 5005);
                    } else if (errorCode.getStatusCode() == -502) {
                        resultMap.put("code", 6003);
                    }
                }

            }

            // Runs after both the success and the error path, so the password copies are wiped
            // whichever way the import ended.
            for (int i = 0; i < PRIVATE_NEWPWD.length; i++) {
                PRIVATE_NEWPWD[i] = 0x00;
            }
            for (int i = 0; i < byte_cert_pwd.length; i++) {
                byte_cert_pwd[i] = 0x00;
            }
            return resultMap;
        }
    };
}
