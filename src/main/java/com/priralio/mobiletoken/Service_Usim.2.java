/*
 * An Android Service that loads a card applet library chosen by AppConfig.operator and offers
 * static lookups that return certificate indexes. initializeUsimLib stores the library handle in
 * the static mtlMain. For operator 3 it also binds an OtaCardClient whose connectionListener
 * callbacks set status flags or start installing a bundled APK. Each static lookup depends on
 * AppConfig.certMode: mode 1 reads certificates from CertStore under the app data path of the
 * static appContext, and any other mode queries mtlMain, which must already be assigned. Each
 * lookup first builds a list of indexes, then filters it by serial, OID or version and algorithm
 * fields of CertificateInfo.
 */
package com.priralio.mobiletoken;

import app.apdu.ApduException;
import app.apdu.AppletLib;

import app.AppConfig;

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

import com.dalleria.common.OidParser;
import com.dalleria.common.PushPrefs;
import com.dalleria.common.UsimHttpClient;
import com.dalleria.mobiletoken.KT_MobileToken_Native;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import codec.HexCodec;
import app.crypto.CardResultListener;
import app.crypto.OtaCardClient;
import app.cert.CryptoUtil;
import applet.AppletInstaller;
import applet.AppletManager;
import applet.AppletManager2;
import app.crypto2.CertificateInfo;
import app.crypto2.CertStore;
import app.crypto2.ResultException;

public class Service_Usim extends Service {
    /**
     * Static so the static lookup methods can pass it to CryptoUtil.getAppDataPath and
     * CertStore.loadAllCertificates in certMode 1.
     */
    private static Context appContext;
    /**
     * Shared library handle assigned by initializeUsimLib; every lookup outside certMode 1 calls
     * getCertIndexes or getCertData on it, so it must be set before those lookups run.
     */
    public static AppletLib mtlMain = null;
    /**
     * certStatus, certManager and integrateResult are the three library initializers;
     * initializeUsimLib uses exactly one of them, picked by AppConfig.operator 1, 2 or 3.
     */
    public static AppletManager2 certStatus;
    public static AppletInstaller certManager;
    public static AppletManager integrateResult;
    private UsimHttpClient usimClient;
    private SharedPreferences prefs = null;
    private Map dataMap = new HashMap<>();
    private Map extraDataMap = new HashMap<>();
    public int attemptCount = 0;
    public int errorCount = 0;
    private Context context = null;
    private String pendingValue = null;
    public OtaCardClient cryptoHelper = null;
    private boolean bound2 = false;
    private boolean initialized2 = false;
    private boolean initialized = false;
    private boolean running = false;
    private long startTime = 0L;
    private long endTime = 0L;
    private boolean retrying = false;
    private String certSerialFilter = null;
    private String oidFilter = null;
    private String certPath = null;
    private String certFilter = null;
    private String certValue = null;
    public byte[] keyBytes = new byte[]{(byte) 0xD4, (byte) 0x10, 101, 9, (byte) 0x90, 0, 80};
    public String callerPackage = "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg";
    public String encryptedConfigB = "XXU8uxufzLgKB83QA4bOHYdwp4VDL5zM5hf3JRC8pnVufR+Swi4WvPrvjhENaW289OTb3AEj5G2mYNCTDCDmLw";
    public String carrierCode = "CT";
    public String operatorCode = "0015";
    public String apkName = "USIMManager.apk";
    PushPrefs commandSink = null;
    private boolean connectFailed = false;
    private String requestValue = null;
    private String responseValue = null;
    private String resultCode = null;
    private String resultMessage = null;
    /**
     * Reacts only to message code 9002; other codes are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 9002) {
                try {
                    // The three calls share one try block, so an ApduException from eraseKey skips
                    // connectCardService and eraseAuthType, and one from connectCardService skips
                    // eraseAuthType.
                    eraseKey(); connectCardService();

                    eraseAuthType();

                } catch (ApduException e) {
                    // Both the message and the status code of the ApduException are logged; the
                    // handler does not rethrow or retry.
                    DebugLog.logCert("Service_Usim 9002 Exception : " + e.getMessage());
                    DebugLog.logCert("Service_Usim 9002 Exception : " + e.getStatusCode());

                }
            }
        }
    };
    /**
     * Callback passed to cryptoHelper.bind in initializeUsimLib; the bind result arrives here and
     * is recorded in connectFailed, bound2 and initialized.
     */
    private CardResultListener connectionListener = new CardResultListener() {

        @Override
        public void onError(String code) {
            DebugLog.logDebug("Service_Usim onServiceConnectFail Code : " + code);
            // Set for every error code, including the ones that also trigger installation or only
            // log.
            connectFailed = true;
            // Code 7000 starts installUsimApk with the application context; code 7004 and all
            // other codes are only logged.
            if ("7000".equals(code)) {
                DebugLog.logDebug("미설치");
                installUsimApk(getApplicationContext());
            } else if ("7004".equals(code)) {
                DebugLog.logDebug("업그레이드 필요");
            } else {
                DebugLog.logDebug("오류코드 : " + code);
            }
        }

        @Override
        public void onSuccess() {
            DebugLog.logDebug("Service_Usim onServiceConnected");
            DebugLog.logDebug("onServiceConnected");
            DebugLog.logDebug("초기화 성공");
            // A successful connection sets both bound2 and initialized; neither callback ever
            // resets them to false.
            bound2 = true;
            initialized = true;
        }
    };

    /**
     * Each of the three branches assigns mtlMain from a different initializer; a null result is
     * logged but not treated as an error. Any other AppConfig.operator value leaves mtlMain
     * unchanged.
     */
    private void initializeUsimLib() {
        DebugLog.logDebug("Service_Usim Initialize_usimLib");

        if (AppConfig.operator == 1) {
            DebugLog.logDebug("Config.Operator LGT");
            mtlMain = certStatus.initLib(context);
            if (mtlMain == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain != null");
            }
        } else if (AppConfig.operator == 2) {
            DebugLog.logDebug("Config.Operator SKT");
            mtlMain = certManager.initializeLibrary(context);
            if (mtlMain == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain != null");
            }
        } else if (AppConfig.operator == 3) {
            DebugLog.logDebug("Config.Operator KT");

            mtlMain = integrateResult.initApplet(context);
            if (mtlMain == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize mtlMain != null");
            }
            // Only the operator 3 branch creates cryptoHelper and binds it, so connectionListener
            // and installUsimApk can run only for operator 3.
            cryptoHelper = new OtaCardClient();
            new KT_MobileToken_Native();
            cryptoHelper.bind(getApplicationContext(), "XSXodSrDfZZ88zeWwKT/jA4ziJppWywFRt42ECOQIQNuV8R6UARmT+0Qln+TJG1nHX7xo2mauaHcj01oFxYgXA", true, connectionListener);
            // Runs right after bind returns and only logs.
            initializeKsMain();
        }
    }

    private void initializeKsMain() {
        DebugLog.logDebug("Service_Usim Initialize_ksmain");
    }


    /**
     * Picks a raw resource by API level: strictly above Q, so API 29 gets mtl_a2c_p and API 30
     * gets mtl_a2c_q.
     */
    private int getLibraryResId() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return R.raw.mtl_a2c_q;
        } else {
            return R.raw.mtl_a2c_p;
        }
    }

    /**
     * Returns -200 when the SIM is absent, -201 when the operator string is null or empty, and 1
     * otherwise.
     */
    private int checkSimState() {
        DebugLog.logDebug("Service_Usim checkNum Start");
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A default subscription id above zero narrows the TelephonyManager to that subscription;
        // a zero or negative id keeps the default manager.
        int subidDef = SubscriptionManager.getDefaultSubscriptionId();
        if (subidDef > 0) {
            TelephonyMgr = TelephonyMgr.createForSubscriptionId(subidDef);
        }
        try {
            // An exception thrown by getSimOperator is caught below, so it skips both SIM checks
            // and the method returns 1.
            String IMSI = TelephonyMgr.getSimOperator();
            if (TelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                return -200;
            } else {
                if ((IMSI == null) || (IMSI.length() <= 0)) {
                    return -201;
                }
            }
            // The number read here is not used. A SecurityException thrown here is only logged,
            // and the method returns 1.
            TelephonyMgr.getLine1Number();

        } catch (SecurityException e) {
            DebugLog.logDebug(e.getMessage());
        } catch (Exception e) {
            DebugLog.logDebug(e.getMessage());
        }

        return 1;
    }

    /**
     * In certMode 1 the indexes are positions in the CertStore vector, so three stored
     * certificates give {0, 1, 2}.
     */
    public static int[] getUserCertificateList() throws ApduException {
        DebugLog.logDebug("getUserCertificateListInUsim here list : " + (new ArrayList()).size() + " // " + AppConfig.certMode);
        int[] certList = null;
        if (AppConfig.certMode == 1) {
            try {
                Vector userCerts;
                userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                if (userCerts != null) {
                    certList = new int[userCerts.size()];
                    for (int i = 0; i < userCerts.size(); i++) {
                        certList[i] = (int) i;
                    }
                    DebugLog.logDebug("Service_Usim getUserCertificateListInUsim userCerts.size : " + userCerts.size());
                }
            } catch (ResultException e) {
                DebugLog.logDebug(e.getMessage());
            }
        } else {
            // Outside certMode 1 the card library supplies the indexes directly, and its result is
            // returned as is.
            certList = mtlMain.getCertIndexes();
        }


        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        return certList;
    }

    /**
     * Matches SerialNumber against getFieldThree, ignoring case. Mode 1 calls loadAllCertificates
     * once to size the index list and again in every loop iteration, taking element i of the fresh
     * vector as certificate i; three certificates therefore mean four loads.
     */
    public static int[] getCertIndexBySerial(String SerialNumber) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + (new ArrayList()).size());
        int[] certList = null;
        if (AppConfig.certMode == 1) {
            Vector userCerts;
            userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
            // If the store returns null, certList stays null, the filter loop is skipped and the
            // method returns null.
            if (userCerts != null) {
                certList = new int[userCerts.size()];
                for (int i = 0; i < userCerts.size(); i++) {
                    certList[i] = (int) i;
                }
                DebugLog.logDebug("getUserCertificateListInUsim_Filter userCerts.size : " + userCerts.size());
            }
        } else {
            certList = mtlMain.getCertIndexes();
        }

        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // 여기서 인증서 필터링
        int[] resultCertList = null;
        // The result has one element. Each match overwrites it, so the last matching
        // certificate wins. When nothing matches, the result stays null.
        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certMode == 1) {
                    Vector userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        bean = (CertificateInfo) userCerts.get(i);
                        DebugLog.logDebug("certList bean : " + bean);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                        DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                        if (SerialNumber != null && SerialNumber.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                            resultCertList = new int[]{certList[i]}; // 조건과 같은 인덱스 추출
                        }
                    }
                } else {
                    // Outside mode 1 each certificate is read from the card by its index, and the
                    // index in decimal text is the second CertificateInfo argument.
                    bean = new CertificateInfo(mtlMain.getCertData(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                    if (SerialNumber != null && SerialNumber.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                        resultCertList = new int[]{certList[i]}; // 조건과 같은 인덱스 추출
                    }
                }
                continue;
            }
        }

        return resultCertList; // 필터조건에 검색된 인덱스값
    }

    /**
     * Same lookup as getCertIndexBySerial, but a certificate must match all three arguments, each
     * ignoring case. SerialNumber is compared with getFieldTwo, version with getVersion, and
     * SignatureAlgorithm with getFieldThree. If any argument is null nothing matches, and the
     * result stays null.
     */
    public static int[] getCertIndexBySerialAndOids(String SerialNumber, String version, String SignatureAlgorithm) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + (new ArrayList()).size());
        int[] certList = null;
        if (AppConfig.certMode == 1) {
            Vector userCerts;
            userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
            if (userCerts != null) {
                certList = new int[userCerts.size()];
                for (int i = 0; i < userCerts.size(); i++) {
                    certList[i] = (int) i;
                }
                DebugLog.logDebug("getUserCertificateListInUsim_Filter userCerts.size : " + userCerts.size());
            }
        } else {
            certList = mtlMain.getCertIndexes();
        }

        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // 여기서 인증서 필터링
        int[] resultCertList = null;
        // As in getCertIndexBySerial, each match replaces resultCertList with a one-element array,
        // so only the last matching index is returned.
        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certMode == 1) {
                    Vector userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        bean = (CertificateInfo) userCerts.get(i);
                        DebugLog.logDebug("certList bean : " + bean);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                        DebugLog.logDebug("Service certList getSerialNumberInt : " + bean.getFieldTwo());
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + version);
                        DebugLog.logDebug("ServicecertList bean : " + bean.getVersion());
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SignatureAlgorithm);
                        DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                        // All three comparisons use toUpperCase on both sides, so "abc" matches
                        // "ABC"; one null argument makes the whole condition false.
                        if (SerialNumber != null && version != null && SignatureAlgorithm != null && SerialNumber.toUpperCase().equals(bean.getFieldTwo().toUpperCase()) &&
                                version.toUpperCase().equals(bean.getVersion().toUpperCase()) && SignatureAlgorithm.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                            resultCertList = new int[]{certList[i]}; // 조건과 같은 인덱스 추출
                        }
                    }
                } else {
                    // Same card read as in getCertIndexBySerial: certificate bytes by index, index
                    // text as the second argument.
                    bean = new CertificateInfo(mtlMain.getCertData(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("Service certList getSerialNumberInt : " + bean.getFieldTwo());
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + version);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getVersion());
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SignatureAlgorithm);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                    if (SerialNumber != null && version != null && SignatureAlgorithm != null && SerialNumber.toUpperCase().equals(bean.getFieldTwo().toUpperCase()) &&
                            version.toUpperCase().equals(bean.getVersion().toUpperCase()) && SignatureAlgorithm.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                        resultCertList = new int[]{certList[i]}; // 조건과 같은 인덱스 추출
                    }
                }
                continue;
            }
        }

        return resultCertList; // 필터조건에 검색된 인덱스값
    }

    /**
     * cert_oid holds one or more OIDs separated by "|". Unlike the serial lookups, every match is
     * appended, so several tokens matching the same certificate add its index several times:
     * "1.2.3|1.2.3" yields that index twice. A null or empty cert_oid adds nothing, and the method
     * returns null.
     */
    public static int[] getCertIndexesByOid(String cert_oid) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter_Oid here list : " + (new ArrayList()).size());
        int[] certList = null;
        // Collects matching indexes in encounter order: outer loop over certificates, inner loop
        // over OID tokens.
        ArrayList ListArray = new ArrayList();
        if (AppConfig.certMode == 1) {
            Vector userCerts;
            userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
            if (userCerts != null) {
                certList = new int[userCerts.size()];
                for (int i = 0; i < userCerts.size(); i++) {
                    certList[i] = (int) i;
                }
                DebugLog.logDebug("getUserCertificateListInUsim_Filter_Oid userCerts.size : " + userCerts.size());
            }
        } else {
            certList = mtlMain.getCertIndexes();
        }

        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // 여기서 인증서 필터링

        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certMode == 1) {
                    Vector userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        bean = (CertificateInfo) userCerts.get(i);
                        DebugLog.logDebug("certList bean : " + bean);
                        if (cert_oid != null && cert_oid.length() > 0) {
                            // OID 필터링
                            DebugLog.logDebug("===========================================");
                            DebugLog.logDebug("cert_oid.length()  " + cert_oid.length());
                            DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + cert_oid);
                            // StringTokenizer skips empty tokens, so "a||b" yields two OIDs, not
                            // three.
                            StringTokenizer st = new StringTokenizer(cert_oid, "|");
                            DebugLog.logDebug("PC_Select_Cert oid list size = " + st.countTokens());
                            // The array is sized before any token is consumed, so countTokens
                            // still reports the full count and every token fits.
                            String[] oid_list = new String[st.countTokens()];

                            int index = 0;
                            while (st.hasMoreTokens()) {
                                DebugLog.logDebug("oid_list[" + index + "]");
                                oid_list[index] = st.nextToken();
                                DebugLog.logDebug("\n" + oid_list[index]);
                                index++;
                            }
                            for (int n = 0; n < oid_list.length; n++) {
                                // Each OID text is encoded by OidParser, and the first four
                                // characters of the encoded string are dropped before comparing;
                                // the comparison uses only the rest.
                                String tmp_oid = OidParser.encodeOid(oid_list[n]);
                                tmp_oid = tmp_oid.substring(4);
                                DebugLog.logDebug("encodenormaloid ====== " + tmp_oid);
                                // The certificate bytes are hex-encoded once per token, and spaces
                                // are removed before comparing. String.equals is case-sensitive,
                                // so the hex case from OidParser and HexCodec must agree.
                                String cert_list_oid = HexCodec.encode(bean.getRawBytes());
                                if (cert_list_oid != null) {
                                    if (tmp_oid.equals(cert_list_oid.replace(" ", ""))) {
                                        ListArray.add(certList[i]); // 조건과 같은 인덱스 추출
                                    }
                                }
                            }
                        }
                    }
                } else {
                    bean = new CertificateInfo(mtlMain.getCertData(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    if (cert_oid != null && cert_oid.length() > 0) {
                        // OID 필터링
                        DebugLog.logDebug("===========================================");
                        DebugLog.logDebug("cert_oid.length()  " + cert_oid.length());
                        DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + cert_oid);
                        // Same tokenizing and matching as in the certMode 1 branch, but the
                        // certificate comes from mtlMain by index.
                        StringTokenizer st = new StringTokenizer(cert_oid, "|");
                        DebugLog.logDebug("PC_Select_Cert oid list size = " + st.countTokens());
                        String[] oid_list = new String[st.countTokens()];

                        int index = 0;
                        while (st.hasMoreTokens()) {
                            DebugLog.logDebug("oid_list[" + index + "]");
                            oid_list[index] = st.nextToken();
                            DebugLog.logDebug("\n" + oid_list[index]);
                            index++;
                        }
                        for (int n = 0; n < oid_list.length; n++) {
                            String tmp_oid = OidParser.encodeOid(oid_list[n]);
                            tmp_oid = tmp_oid.substring(4);
                            DebugLog.logDebug("encodenormaloid ====== " + tmp_oid);
                            String cert_list_oid = HexCodec.encode(bean.getRawBytes());
                            if (cert_list_oid != null) {
                                if (tmp_oid.equals(cert_list_oid.replace(" ", ""))) {
                                    ListArray.add(certList[i]); // 조건과 같은 인덱스 추출
                                }
                            }
                        }
                    }
                }
            }
        }

        // An empty match list returns null, not an empty array, so callers must check for null.
        int[] resultCertList = null;
        if (ListArray.size() > 0) {
            resultCertList = new int[ListArray.size()];
            for (int i = 0; i < ListArray.size(); ++i) {
                // Each element was added as an Integer, so the cast unboxes it back to int.
                resultCertList[i] = (int) ListArray.get(i); // 조건과 같은 인덱스 추출
            }
        }
        return resultCertList; // 필터조건에 검색된 인덱스값
    }

    /**
     * Matches SerialNumber against getFieldTwo, ignoring case, and returns at the first match.
     * Results: indexes {4, 7} with a match on 7 give {7}; no match gives {-1}; no certificates at
     * all give null. A null SerialNumber with a non-empty list gives {-1}.
     */
    public static int[] getCertIndexBySerialFilter(String SerialNumber) throws ApduException, ResultException {
        DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Start // " + AppConfig.certMode);
        int[] certList = null;
        try {
            if (AppConfig.certMode == 1) {
                Vector userCerts;
                userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                if (userCerts != null) {
                    certList = new int[userCerts.size()];
                    for (int i = 0; i < userCerts.size(); i++) {
                        certList[i] = (int) i;
                    }
                    DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial userCerts.size : " + userCerts.size());
                }
            } else {
                certList = mtlMain.getCertIndexes();
            }
        } catch (Exception e) {
            DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Exception :: " + e.getMessage());
        }

        // 여기서 인증서 필터링
        int[] resultCertList = null;
        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certMode == 1) {
                    Vector userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        bean = (CertificateInfo) userCerts.get(i);
                        DebugLog.logDebug("certList bean : " + bean);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter_Serial  SerialNumber : " + SerialNumber);
                        DebugLog.logDebug("ServicecertList bean : " + bean.getFieldTwo());
                        if (SerialNumber != null) {
                            if (SerialNumber.toUpperCase().equals(bean.getFieldTwo().toUpperCase())) {
                                return new int[]{certList[i]}; // 조건과 같은 인덱스 추출
                            } else {
                                // {-1} is overwritten on each non-matching certificate, so it is
                                // returned only after every certificate failed to match.
                                resultCertList = new int[]{-1};
                            }
                        } else {
                            resultCertList = new int[]{-1};
                        }
                    }
                } else {
                    // Same card read as in the other lookups; the first index whose serial matches
                    // ends the loop.
                    bean = new CertificateInfo(mtlMain.getCertData(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter_Serial  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getFieldTwo());
                    if (SerialNumber != null) {
                        if (SerialNumber.toUpperCase().equals(bean.getFieldTwo().toUpperCase())) {
                            return new int[]{certList[i]}; // 조건과 같은 인덱스 추출
                        } else {
                            resultCertList = new int[]{-1};
                        }
                    } else {
                        resultCertList = new int[]{-1};
                    }
                }
                continue;
            }
        }
        return resultCertList; // 필터조건에 검색된 인덱스값
    }


    /**
     * Copies the asset named by apkName into the app's files directory, then asks the system to
     * open the copy as a package archive. Every exception is logged and swallowed, so the caller
     * cannot tell whether installation started.
     */
    private void installUsimApk(Context context) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {


            //내부 저장소에 파일 생성
            is = getAssets().open(apkName);
            // openFileOutput truncates any earlier copy with the same name, so a repeated call
            // writes the file fresh.
            fos = openFileOutput(apkName, MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int read = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // byte count actually read so a short last chunk is not padded.
            while (true) {
                read = is.read(buffer);
                if (read == -1)
                    break;
                fos.write(buffer, 0, read);

            }

            // The output is closed before the URI is built, so all bytes are written out before
            // the installer opens the file.
            fos.close();
            //생성한 파일을 실행 - 설치 모드로 
            Uri uri = Uri.fromFile(getFileStreamPath(apkName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type is what lets ACTION_VIEW route the file to the package
            // installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            startActivity(intent);


        } catch (Exception e) {
            DebugLog.logDebug("Service_Usim installUsimApk Exception : " + e.getMessage());
        } finally {
            closeQuietly(is);
            // fos may already be closed here; closing a FileOutputStream a second time has no
            // effect.
            closeQuietly(fos);
        }
    }

    /**
     * Does nothing for null and logs an IOException instead of throwing it, so finally blocks can
     * pass streams that were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            DebugLog.logDebug(e.getMessage());
        }
    }

}
