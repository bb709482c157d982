/*
 * Android Service that prepares a card library for the configured operator, checks the SIM, and
 * looks up certificate indexes either in an on-device certificate store (certStoreMode 1) or
 * through that card library. The static lookups share two static fields: appContext locates the
 * store, and appletLib, which initUsimLib fills, serves card mode. Each lookup first builds a list
 * of candidate indexes, then matches certificates against serial, issuer fields or OIDs. It
 * returns a single-index array, a list of indexes, {-1} or null. Connection results arrive through
 * connectionListener; error 7000 copies a bundled APK from the assets and opens the system
 * installer for it.
 */
package com.dalleria.mobiletoken;

import app.apdu.ApduException;
import app.apdu.AppletLib;

import config.AppConfig;

import app.crash.DebugLog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.dalleria.common.CommonModule;
import com.dalleria.common.OidParser;
import com.dalleria.common.PushPrefs;

import codec.HexCodec;

import applet.AppletInstaller;
import applet.AppletManager;
import applet.AppletManager2;
import app.cert.CryptoUtil;
import app.crypto.CardResultListener;
import app.crypto.OtaCardClient;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.ResultException;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Service_Usim extends Service {
    /**
     * Static so the static lookup methods can reach it; in store mode 1 it gives both the data
     * path and the context for CertStore.loadAllCertificates.
     */
    private static Context appContext = null;
    private CommonModule commonModule;
    public int pinRetryCount = 0;
    public int errorCount = 0;
    private SharedPreferences prefs = null;
    private Map httpResult = new HashMap();
    private Map valueMap = new HashMap();
    /**
     * Instance context handed to the operator helper in initUsimLib; appContext, not this field,
     * is what the static lookups use.
     */
    private Context context = null;
    private boolean isAuthenticated = false;
    private boolean usimManagerConnected = false;
    /**
     * The three helpers are static and each is used by one operator value in initUsimLib. The
     * appletLib that helper builds is also static, so a new initialisation replaces it for every
     * caller of the lookup methods.
     */
    public static AppletManager2 appletManager2 = null;
    public static AppletInstaller appletInstaller = null;
    public static AppletManager appletManager = null;
    public static AppletLib appletLib = null;
    /**
     * Created only in the operator 3 branch of initUsimLib; stays null for the other operators.
     */
    public OtaCardClient tokenManager = null;
    private boolean isBusy = false;
    private long startTime = 0L;
    private long lastCheckTime = 0L;
    private boolean connectFailed = false;
    private boolean isStopped = false;
    private String resultCode = null;
    private String resultMessage = null;
    private String requestData = null;
    private String responseData = null;
    private String lastError = null;
    private String pinValue = null;
    public byte[] appletId = {-44, 16, 101, 9, -112, 0, 80};
    public String primaryKey = "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg";
    public String backupKey = "XXU8uxufzLgKB83QA4bOHYdwp4VDL5zM5hf3JRC8pnVufR+Swi4WvPrvjhENaW289OTb3AEj5G2mYNCTDCDmLw";
    public String certType = "CT";
    public String serviceCode = "0015";
    public String apkFileName = "USIMManager.apk";
    private boolean initialized = false;
    PushPrefs commonConfig = null;
    /**
     * Passed to tokenManager.connect in initUsimLib, so connection results from the card client
     * arrive through these two callbacks.
     */
    private CardResultListener connectionListener = new CardResultListener() {
        @Override
        public void onError(String errorCode) {
            DebugLog.logDebug("Service_Usim onServiceConnectFail Code : " + errorCode);
            Service_Usim.this.connectFailed = true;
            // Error code 7000 makes the service copy and offer the bundled APK for installation.
            // Code 7004 and all other codes are only logged, with no further action.
            if ("7000".equals(errorCode)) {
                DebugLog.logDebug("미설치");
                installApk(getApplicationContext());
            } else if ("7004".equals(errorCode)) {
                DebugLog.logDebug("업그레이드 필요");
            } else {
                DebugLog.logDebug("오류코드 : " + errorCode);
            }
        }

        @Override
        public void onSuccess() {
            DebugLog.logDebug("Service_Usim onServiceConnected");
            DebugLog.logDebug("onServiceConnected");
            DebugLog.logDebug("초기화 성공");
            // A successful connection sets both usimManagerConnected and initialized.
            Service_Usim.this.usimManagerConnected = true;
            Service_Usim.this.initialized = true;
        }
    };
    private String carrierName = null;
    private String phoneNumber = null;
    private String modelName = null;
    private String osVersion = null;
    /**
     * A Handler built without an explicit Looper is bound to the thread that creates the service.
     * Only message code 9002 does anything; other messages are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9002) {
                // The three calls run in this order. An ApduException from any of them skips the
                // remaining calls, and the exception is only logged.
                try {
                    Service_Usim.this.eraseKey();
                    Service_Usim.this.initSmartCert();
                    Service_Usim.this.eraseAuthType();
                } catch (ApduException e) {
                    // Logs both the exception message and its status code for the failed APDU.
                    DebugLog.logCert("Service_Usim 9002 Exception : " + e.getMessage());
                    DebugLog.logCert("Service_Usim 9002 Exception : " + e.getStatusCode());
                }
            }
        }
    };

    /**
     * Only writes a log line; it runs right after the connect call in the operator 3 branch.
     */
    private void initKsmain() {
        DebugLog.logDebug("Service_Usim Initialize_ksmain");
    }

    /**
     * Operators 1 and 2 return right after assigning appletLib, whether it came back null or not,
     * so a null library is only logged. Callers must check appletLib before using the lookups in
     * card mode.
     */
    private void initUsimLib() {
        DebugLog.logDebug("Service_Usim Initialize_usimLib");
        // Operator values 1, 2 and 3 pick which static helper builds appletLib. Any other value
        // leaves appletLib unchanged. Each branch needs its helper to be non-null.
        if (AppConfig.operator == 1) {
            DebugLog.logDebug("Config.Operator LGT");
            appletLib = appletManager2.initLib(this.context);
            if (appletLib == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain == null");
                return;
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain != null");
                return;
            }
        }
        if (AppConfig.operator == 2) {
            DebugLog.logDebug("Config.Operator SKT");
            appletLib = appletInstaller.initializeLibrary(this.context);
            if (appletLib == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain == null");
                return;
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain != null");
                return;
            }
        }
        if (AppConfig.operator == 3) {
            DebugLog.logDebug("Config.Operator KT");
            appletLib = appletManager.initApplet(this.context);
            if (appletLib == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain != null");
            }
            // Only operator 3 also creates an OtaCardClient and connects it. The outcome is
            // reported through connectionListener, whatever appletLib turned out to be.
            this.tokenManager = new OtaCardClient();
            new KT_MobileToken_Native();
            // The card client is connected with the application context and a listener. Success or
            // failure only shows up later in usimManagerConnected, initialized or connectFailed.
            this.tokenManager.connect(getApplicationContext(),
                    "XSXodSrDfZZ88zeWwKT/jA4ziJppWywFRt42ECOQIQNuV8R6UARmT+0Qln+TJG1nHX7xo2mauaHcj01oFxYgXA", true, this.connectionListener);
            initKsmain();
        }
    }

    /**
     * Returns -200 for an absent SIM, -201 for an empty or null operator code, and 1 otherwise,
     * including when a telephony call throws. Example: a phone with no SIM inserted reaches the
     * SIM_STATE_ABSENT check and returns -200 before the operator code is examined.
     */
    private int checkSimState() {
        DebugLog.logDebug("Service_Usim checkNum Start");
        // The string "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager telManager = (TelephonyManager) getSystemService("phone");
        int subid = SubscriptionManager.getDefaultSubscriptionId();
        // An invalid default subscription is reported as -1, so only a positive id narrows the
        // manager to that subscription; otherwise the default manager is used.
        if (subid > 0) {
            telManager = telManager.createForSubscriptionId(subid);
        }
        try {
            // The operator code is read before the SIM state check; an exception from either call
            // skips to the catch blocks and the method returns 1.
            String simOperatorName = telManager.getSimOperator();
            // SIM_STATE_ABSENT gives -200. An empty or null operator code gives -201, and
            // anything else gives 1.
            if (telManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                return -200;
            }
            if (simOperatorName == null || simOperatorName.length() <= 0) {
                return -201;
            }
            // Without phone permission this call can throw SecurityException. That is only logged,
            // and the method returns 1.
            telManager.getLine1Number();
        } catch (SecurityException e) {
            DebugLog.logDebug(e.getMessage());
        } catch (Exception e2) {
            DebugLog.logDebug(e2.getMessage());
        }
        return 1;
    }

    /**
     * Devices on Android 10 (Q) or older get bst_usim, and newer releases get the bst_usim_white
     * variant.
     */
    private int getIconResId() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return R.drawable.bst_usim;
        }
        return R.drawable.bst_usim_white;
    }

    /**
     * Static lookups rely on appContext in store mode 1 and on appletLib otherwise, so each must be
     * set before these methods run.
     */
    public static int[] getUserCertificateList() throws ApduException {
        ArrayList<CertificateInfo> list = new ArrayList<>();
        DebugLog.logDebug("getUserCertificateListInUsim here list : " + list.size() + " // " + AppConfig.certStoreMode);
        int count = 0;
        int[] certList = null;
        // Mode 1 reads the on-device store; any other mode value asks appletLib for the index
        // list.
        if (AppConfig.certStoreMode == 1) {
            try {
                Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                if (userCerts != null) {
                    // In store mode 1 the indexes are positions in the loaded store, so three
                    // stored certificates give {0, 1, 2}. In any other mode the indexes come from
                    // appletLib unchanged.
                    certList = new int[userCerts.size()];
                    while (count < userCerts.size()) {
                        certList[count] = count;
                        count++;
                    }
                    DebugLog.logDebug("Service_Usim getUserCertificateListInUsim userCerts.size : " + userCerts.size());
                }
            } catch (ResultException e) {
                DebugLog.logDebug(e.getMessage());
            }
        } else {
            certList = appletLib.getCertificateIndexes();
        }
        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // Can return null when the store load returns null or throws ResultException, which is
        // only logged. Exceptions from appletLib reach the caller as ApduException.
        return certList;
    }

    /**
     * Returns a one-element array holding the index whose getFieldThree value equals SerialNumber,
     * ignoring case, or null. Unlike getUserCertificateList, a ResultException from loading the
     * store is not caught and reaches the caller. Example: indexes {0, 1, 2} with field values
     * "aa", "AB12", "cc" and SerialNumber "ab12" give {1}.
     */
    public static int[] getCertIndexBySerial(String SerialNumber) throws ApduException, ResultException {
        ArrayList<CertificateInfo> list = new ArrayList<>();
        DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + list.size());
        int[] result = null;
        int[] certList = null;
        if (AppConfig.certStoreMode == 1) {
            Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
            if (userCerts != null) {
                certList = new int[userCerts.size()];
                for (int i = 0; i < userCerts.size(); i++) {
                    certList[i] = i;
                }
                DebugLog.logDebug("getUserCertificateListInUsim_Filter userCerts.size : " + userCerts.size());
            }
        } else {
            certList = appletLib.getCertificateIndexes();
        }
        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // A null or empty index list skips matching entirely, so the method returns null.
        if (certList != null && certList.length > 0) {
            for (int i2 = 0; i2 < certList.length; i2++) {
                if (AppConfig.certStoreMode == 1) {
                    // The store is loaded again on each pass, and the certificate is taken at
                    // position i2. This matches the index built above because in mode 1 the index
                    // and the position are the same.
                    Vector<CertificateInfo> userCerts2 = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts2 != null) {
                        CertificateInfo bean3 = userCerts2.get(i2);
                        DebugLog.logDebug("certList bean : " + bean3);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                        DebugLog.logDebug("ServicecertList bean : " + bean3.getFieldThree());
                        // A null SerialNumber never matches, so every certificate is skipped and
                        // the result stays null.
                        if (SerialNumber != null) {
                            if (SerialNumber.toUpperCase().equals(bean3.getFieldThree().toUpperCase())) {
                                // Every matching certificate overwrites the result, so the last
                                // match wins. With no match the result stays null.
                                result = new int[]{certList[i2]};
                            }
                        }
                    }
                } else {
                    // In card mode each certificate is read from appletLib by its index and wrapped
                    // with that index as a string.
                    CertificateInfo bean4 = new CertificateInfo(appletLib.getCertificate(certList[i2]), certList[i2] + "");
                    DebugLog.logDebug("certList bean : " + bean4);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("ServicecertList bean : " + bean4.getFieldThree());
                    if (SerialNumber != null) {
                        if (SerialNumber.toUpperCase().equals(bean4.getFieldThree().toUpperCase())) {
                            result = new int[]{certList[i2]};
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A certificate matches only when all three arguments equal its fields, ignoring case:
     * SerialNumberInt against getFieldTwo, SerialNumber against getVersion, and
     * CertSerialNumberStr against getFieldThree. The last certificate that matches all three wins.
     * Example: if indexes 0 and 2 both match all three, the result is {2}.
     */
    public static int[] getCertIndexByIssuer(String SerialNumberInt, String SerialNumber, String CertSerialNumberStr) throws ApduException, ResultException {
        ArrayList<CertificateInfo> list = new ArrayList<>();
        DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + list.size());
        int[] result = null;
        int[] certList = null;
        if (AppConfig.certStoreMode == 1) {
            Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
            if (userCerts != null) {
                certList = new int[userCerts.size()];
                for (int i = 0; i < userCerts.size(); i++) {
                    certList[i] = i;
                }
                DebugLog.logDebug("getUserCertificateListInUsim_Filter userCerts.size : " + userCerts.size());
            }
        } else {
            certList = appletLib.getCertificateIndexes();
        }
        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // A null or empty index list returns null without any comparisons.
        if (certList != null && certList.length > 0) {
            for (int i2 = 0; i2 < certList.length; i2++) {
                if (AppConfig.certStoreMode == 1) {
                    Vector<CertificateInfo> userCerts2 = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts2 != null) {
                        CertificateInfo bean3 = userCerts2.get(i2);
                        DebugLog.logDebug("certList bean : " + bean3);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumberInt);
                        DebugLog.logDebug("Service certList getSerialNumberInt : " + bean3.getFieldTwo());
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                        DebugLog.logDebug("ServicecertList bean : " + bean3.getVersion());
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + CertSerialNumberStr);
                        DebugLog.logDebug("ServicecertList bean : " + bean3.getFieldThree());
                        // If any of the three arguments is null, no certificate can match and the
                        // method returns null.
                        if (SerialNumberInt != null && SerialNumber != null && CertSerialNumberStr != null) {
                            if (SerialNumberInt.toUpperCase().equals(bean3.getFieldTwo().toUpperCase())) {
                                if (SerialNumber.toUpperCase().equals(bean3.getVersion().toUpperCase())) {
                                    if (CertSerialNumberStr.toUpperCase().equals(bean3.getFieldThree().toUpperCase())) {
                                        result = new int[]{certList[i2]};
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // In card mode each certificate is fetched from appletLib by its real index,
                    // so an ApduException from any read ends the whole search.
                    CertificateInfo bean4 = new CertificateInfo(appletLib.getCertificate(certList[i2]), certList[i2] + "");
                    DebugLog.logDebug("certList bean : " + bean4);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumberInt);
                    DebugLog.logDebug("Service certList getSerialNumberInt : " + bean4.getFieldTwo());
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("ServicecertList bean : " + bean4.getVersion());
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + CertSerialNumberStr);
                    DebugLog.logDebug("ServicecertList bean : " + bean4.getFieldThree());
                    if (SerialNumberInt != null && SerialNumber != null && CertSerialNumberStr != null) {
                        if (SerialNumberInt.toUpperCase().equals(bean4.getFieldTwo().toUpperCase())) {
                            if (SerialNumber.toUpperCase().equals(bean4.getVersion().toUpperCase())) {
                                if (CertSerialNumberStr.toUpperCase().equals(bean4.getFieldThree().toUpperCase())) {
                                    result = new int[]{certList[i2]};
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects every candidate index whose certificate OID equals any of the '|'-separated OIDs.
     * An index is added once for each requested OID it matches, so a repeated OID in the request
     * gives a duplicate entry. Example: "1.2.3|1.2.3" matched by index 4 gives {4, 4}.
     */
    public static int[] getCertIndexesByOid(String certOidList) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter_Oid here list : " + new ArrayList<>().size());
        ArrayList<Integer> list = new ArrayList<>();
        int[] certList = null;
        if (AppConfig.certStoreMode == 1) {
            Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
            if (userCerts != null) {
                certList = new int[userCerts.size()];
                for (int i = 0; i < userCerts.size(); i++) {
                    certList[i] = i;
                }
                DebugLog.logDebug("getUserCertificateListInUsim_Filter_Oid userCerts.size : " + userCerts.size());
            }
        } else {
            certList = appletLib.getCertificateIndexes();
        }
        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        if (certList != null && certList.length > 0) {
            for (int i2 = 0; i2 < certList.length; i2++) {
                if (AppConfig.certStoreMode == 1) {
                    Vector<CertificateInfo> userCerts2 = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts2 != null) {
                        CertificateInfo bean3 = userCerts2.get(i2);
                        DebugLog.logDebug("certList bean : " + bean3);
                        // A null or empty OID string skips matching for every certificate, so the
                        // method returns null.
                        if (certOidList != null && certOidList.length() > 0) {
                            DebugLog.logDebug("===========================================");
                            DebugLog.logDebug("cert_oid.length()  " + certOidList.length());
                            DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + certOidList);
                            // the requested OIDs come as one '|'-separated string
                            StringTokenizer tokenizer = new StringTokenizer(certOidList, "|");
                            DebugLog.logDebug("PC_Select_Cert oid list size = " + tokenizer.countTokens());
                            // The token count is taken before the loop consumes any tokens,
                            // because countTokens drops as tokens are read and the array size
                            // depends on the full count.
                            int countTokens = tokenizer.countTokens();
                            String[] oidList = new String[countTokens];
                            int index = 0;
                            while (tokenizer.hasMoreTokens()) {
                                DebugLog.logDebug("oid_list[" + index + "]");
                                oidList[index] = tokenizer.nextToken();
                                DebugLog.logDebug("\n" + oidList[index]);
                                index++;
                            }
                            for (int j = 0; j < countTokens; j++) {
                                // The first four characters of the encoded OID are dropped before
                                // comparing, so the match is on the rest of the encoding.
                                // encodeOid must return at least four characters, or substring
                                // throws.
                                String encodedOid = OidParser.encodeOid(oidList[j]).substring(4);
                                DebugLog.logDebug("encodenormaloid ====== " + encodedOid);
                                // HexCodec output is compared after removing spaces, so a
                                // space-separated hex string can equal the unbroken encoded OID.
                                String certOidHex = HexCodec.toHexString(bean3.getOid());
                                if (certOidHex != null && encodedOid.equals(certOidHex.replace(" ", ""))) {
                                    list.add(Integer.valueOf(certList[i2]));
                                }
                            }
                        }
                    }
                } else {
                    CertificateInfo bean4 = new CertificateInfo(appletLib.getCertificate(certList[i2]), certList[i2] + "");
                    DebugLog.logDebug("certList bean : " + bean4);
                    if (certOidList != null && certOidList.length() > 0) {
                        DebugLog.logDebug("===========================================");
                        DebugLog.logDebug("cert_oid.length()  " + certOidList.length());
                        DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + certOidList);
                        StringTokenizer tokenizer = new StringTokenizer(certOidList, "|");
                        DebugLog.logDebug("PC_Select_Cert oid list size = " + tokenizer.countTokens());
                        int countTokens = tokenizer.countTokens();
                        String[] oidList = new String[countTokens];
                        int index = 0;
                        while (tokenizer.hasMoreTokens()) {
                            DebugLog.logDebug("oid_list[" + index + "]");
                            oidList[index] = tokenizer.nextToken();
                            DebugLog.logDebug("\n" + oidList[index]);
                            index++;
                        }
                        for (int j = 0; j < countTokens; j++) {
                            // Same encode-and-trim step as in store mode, applied to each
                            // requested OID for the certificate read from appletLib.
                            String encodedOid = OidParser.encodeOid(oidList[j]).substring(4);
                            DebugLog.logDebug("encodenormaloid ====== " + encodedOid);
                            String certOidHex = HexCodec.toHexString(bean4.getOid());
                            if (certOidHex != null && encodedOid.equals(certOidHex.replace(" ", ""))) {
                                list.add(Integer.valueOf(certList[i2]));
                            }
                        }
                    }
                }
            }
        }
        // An empty match list becomes null rather than an empty array, so callers test for null to
        // detect no match.
        int[] result;
        if (list.size() > 0) {
            result = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                result[i] = list.get(i);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Matches SerialNumberInt against getFieldTwo, ignoring case, and returns the first match at
     * once, unlike the other filters where the last match wins. If candidates exist but none
     * match, it returns {-1}. If there are no candidates, including when building the list threw
     * and was only logged, it returns null. Example: fields "A1", "B2" with input "b2" set {-1} on
     * the first pass and return {1} on the second.
     */
    public static int[] getCertIndexBySerialFilter(String SerialNumberInt) throws ApduException, ResultException {
        DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Start // " + AppConfig.certStoreMode);
        new ArrayList<CertificateInfo>();
        int[] result = null;
        int[] certList = null;
        try {
            // Only the building of the candidate list is inside the try; exceptions from the later
            // store reloads or card reads still reach the caller.
            if (AppConfig.certStoreMode == 1) {
                Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                if (userCerts != null) {
                    certList = new int[userCerts.size()];
                    for (int i = 0; i < userCerts.size(); i++) {
                        certList[i] = i;
                    }
                    DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial userCerts.size : " + userCerts.size());
                }
            } else {
                certList = appletLib.getCertificateIndexes();
            }
        } catch (Exception e) {
            DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Exception :: " + e.getMessage());
        }
        if (certList != null && certList.length > 0) {
            for (int i2 = 0; i2 < certList.length; i2++) {
                if (AppConfig.certStoreMode == 1) {
                    // If this reload returns null, the pass changes nothing and result keeps its
                    // value from earlier passes.
                    Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        CertificateInfo bean2 = userCerts.get(i2);
                        DebugLog.logDebug("certList bean : " + bean2);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter_Serial  SerialNumber : " + SerialNumberInt);
                        DebugLog.logDebug("ServicecertList bean : " + bean2.getFieldTwo());
                        if (SerialNumberInt != null) {
                            if (SerialNumberInt.toUpperCase().equals(bean2.getFieldTwo().toUpperCase())) {
                                // Returning here ends the loop, so later certificates are never
                                // read once one matches.
                                return new int[]{certList[i2]};
                            }
                            // -1 marks that no certificate matched so far
                            result = new int[]{-1};
                        } else {
                            // A null SerialNumberInt still leaves {-1} after any pass that loaded
                            // a certificate, so a null input yields {-1} rather than null.
                            result = new int[]{-1};
                        }
                    }
                } else {
                    CertificateInfo bean3 = new CertificateInfo(appletLib.getCertificate(certList[i2]), certList[i2] + "");
                    DebugLog.logDebug("certList bean : " + bean3);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter_Serial  SerialNumber : " + SerialNumberInt);
                    DebugLog.logDebug("ServicecertList bean : " + bean3.getFieldTwo());
                    if (SerialNumberInt != null) {
                        if (SerialNumberInt.toUpperCase().equals(bean3.getFieldTwo().toUpperCase())) {
                            return new int[]{certList[i2]};
                        }
                        // Card mode follows the same rule: every pass that does not match resets
                        // result to {-1}.
                        result = new int[]{-1};
                    } else {
                        result = new int[]{-1};
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the bundled APK from the assets into app-private files in 1024-byte chunks. Once the
     * end of the input is reached, it opens the system installer on that file through a VIEW
     * intent with the package-archive MIME type. It reads the service's own assets and file
     * directory, not the context argument.
     */
    private void installApk(Context context) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getAssets().open(this.apkFileName);
            // The file is opened with MODE_WORLD_READABLE, so that it can be opened by the
            // installer, which runs outside this app.
            out = openFileOutput(this.apkFileName, Context.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            while (true) {
                int n = in.read(buffer);
                if (n != -1) {
                    out.write(buffer, 0, n);
                } else {
                    // The output is closed before the URI is built, so the installer opens a file
                    // whose data has all been written. Closing it again in finally does nothing
                    // further.
                    out.close();
                    Uri uri = Uri.fromFile(getFileStreamPath(this.apkFileName));
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, while reading the asset, writing the copy or starting the installer, is
            // only logged, and the installer never appears.
            DebugLog.logDebug("Service_Usim installApk Exception : " + e.getMessage());
        } finally {
            // Both streams are closed here, whatever happened. Errors while closing are swallowed
            // so they cannot hide the logged failure or escape the method.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }
}
