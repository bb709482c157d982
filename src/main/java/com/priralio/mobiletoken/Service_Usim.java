package com.priralio.mobiletoken;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.AppConfig;
import app.apdu.ApduException;
import app.apdu.AppletLib;
import app.cert.CertLoader;
import app.cert.CryptoUtil;
import app.cert.KeyStoreHandler;
import app.cert.Base64Util;
import app.crypto2.HexCodec;
import app.crash.DebugLog;
import app.crash.PhoneInfo;
import app.crypto.CardResultListener;
import app.crypto.OtaCardClient;
import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.CmsSigner;
import app.crypto2.FileEnvelope;
import app.crypto2.FileUtil;
import app.crypto2.ResultException;
import app.exception.CryptoException;
import app.security.CardException;
import app.security.CmsSignedDataBuilder;
import app.security.RsaCipher;
import applet.AppletInstaller;
import applet.AppletManager;
import applet.AppletManager2;
import applet.ResultListener;
import applet.UsimResultCode;
import com.dalleria.common.OidParser;
import com.dalleria.common.UsimHttpClient;
import com.dalleria.mobiletoken.KT_MobileToken_Native;
import com.dalleria.service.GetCertList;
import com.dalleria.service.GetCertList_Parcel;
import com.dalleria.service.IRemoteInterface;
import crypto.pkcs7.BriefSigner;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import storage.AuthTypeStore;
import storage.CertTypeStore;
import storage.KeyManager;

public class Service_Usim extends Service {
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

    public ResultListener integrateListener = new ResultListener() {
        @Override
        public void onResult(int target, UsimResultCode result) {
            switch (target) {
                case 0:
                    if (result.getResultCode() == 0) {
                        DebugLog.logDebug("integrateUsimListener INITIALIZE_APPLET onIntegrateUsimResult  : 0");
                        Service_Usim.this.initializeUsimLib();
                    } else {

                        result.getResultCode();

                        switch (AppConfig.telType) {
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

    private final IRemoteInterface.Stub remoteStub = new IRemoteInterface.Stub() {
        @Override
        public Map Check_App_Version() {

            DebugLog.logDebug("Service Check_App_Version Start");

            Map resultMap = new HashMap();
            String devicePhoneNumber = null;
            int remote = -1;

            try {
                PhoneInfo pInfo = new PhoneInfo(Service_Usim.this.context);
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

        @Override
        public Map Check_User() {
            DebugLog.logDebug("Check_User Start");

            Map resultMap = new HashMap();

            Boolean newbRet = checkSeioAgent();

            if (!newbRet) {
                DebugLog.logDebug("Check_SeioAgent : " + newbRet);

                resultMap.put("code", -228);
                resultMap.put("", "SEIOAgent Error");

                return resultMap;
            }

            DebugLog.logDebug("Service_Usim Service Check_User ");

            newbRet = checkBindingService();
            if (!newbRet) {
                resultMap.put("code", -101);
                return resultMap;
            }

            Boolean bCheck = false;

            String packageName = readPhoneNumber();

            if (packageName != null) {
                DebugLog.logDebug("16 Check_WhiteUser call");


                bCheck = Boolean.valueOf(Service_Usim.this.checkWhiteUser(packageName));

                resultMap.put("code", 1);

                if (bCheck) {


                    resultMap.put("user_yn", true);


                    SharedPreferences pref = Service_Usim.this.getSharedPreferences("pref", 0);
                    String app_value = pref.getString("install_flag", "0");


                    if (app_value.equals("0")) {

                        Boolean verifyPin = true;
                        try {
                            byte[] PRIVATE_PIN = "".getBytes();

                            if (AppConfig.certType == 1) {

                                if (AppConfig.authTypeStore == null) {
                                    AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                                }

                                byte[] data = AppConfig.authTypeStore.readPin();

                                DebugLog.logDebug("Service_Usim Check_User Select Pin length : " + data.length);

                                String pin_password = "";
                                try {
                                    pin_password = AppConfig.keyStoreHandler.decryptString(new String(data));
                                } catch (Exception e) {
                                    DebugLog.logDebug(e.getMessage());
                                }
                                DebugLog.logDebug("Service_Usim Check_User PinHelper Select Decrypt Pin : " + data.length);
                                if (pin_password != null) {
                                    pin_password.equals("00000000");
                                }

                            } else {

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                if (AppConfig.certType == 1) {
                    try {
                        CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext).elementAt(nIndex);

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
                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                resultMap.put("code", 1);
            } catch (ApduException i) {
                i.printStackTrace();
                return resultMap;
            }
            return resultMap;
        }

        public Boolean checkBindingService() {

            DebugLog.logDebug("Service_Usim Check_Binding_Service");


            int caller = Binder.getCallingUid();
            AppConfig.callerPackage = appContext.getPackageManager().getNameForUid(caller);

            Boolean mbCheckPermit = Boolean.valueOf(Service_Usim.this.checkWhiteList(AppConfig.callerPackage));

            return mbCheckPermit;
        }

        public Boolean checkSeioAgent() {
            Boolean The_PackageManager = Boolean.valueOf(true);

            return The_PackageManager;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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
                if (AppConfig.certType == 1) {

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
                    String mPin = new String(pin);
                    if ((pin_password == null) || (pin_password.length() < 8) || !pin_password.equals(mPin)) {
                        resultMap.put("", 5);

                        resultMap.put("code", -206);
                        return resultMap;
                    }
                } else {

                    appletLib.verifyPin(pin);
                }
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

        @Override
        public Map Usim_CopyCert(String cert, String pri_key, byte[] oldPwd, byte[] newPwd) {
            DebugLog.logDebug("Service_Usim Usim_CopyCert Start");

            Map resultMap = new HashMap();

            byte[] byte_cert = HexCodec.fromHexString(cert);

            byte[] byte_prvKey = HexCodec.fromHexString(pri_key);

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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


            byte[] PRIVATE_NEWPWD = (byte[]) newPwd.clone();
            byte[] byte_cert_pwd = (byte[]) oldPwd.clone();
            try {

                if (AppConfig.certType == 1) {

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

                            if ((pin_password == null) || (pin_password.length() != 8) || !pin_password.equals(new String(newPwd))) {
                                resultMap.put("code", -206);
                            } else {
                                CertificateInfo ksCert = new CertificateInfo(byte_cert, "");

                                putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.appContext), byte_cert, byte_prvKey, Service_Usim.appContext);

                                if (putRet) {
                                    int putCertIndex = -1;

                                    Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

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

                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", 1);
                    }

                }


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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                ksCert = CertLoader.loadCert(certpath);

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
            if (cert_pwd == null) {
                DebugLog.logDebug("Service_Usim cert_pwd is null");
                resultMap.put("code", -2123);
                return resultMap;
            }

            Boolean login_flag = false;
            try {
                byte[] data = cert_pwd.clone();


                if (AppConfig.certType == 1) {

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

                    if ((pin_password != null) && (pin_password.length() == 8) && (pin_password.equals(new String(new_cert_pwd)))) {
                        login_flag = true;
                    }

                } else {

                    login_flag = Boolean.valueOf(appletLib.verifyPassword(byte_prvKey, data));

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


            byte[] PRIVATE_NEWPWD = (byte[]) new_cert_pwd.clone();
            byte[] byte_cert_pwd = (byte[]) cert_pwd.clone();
            try {

                if (AppConfig.certType == 1) {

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

                                putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(appContext), byte_cert, byte_prvKey, appContext);

                                if (putRet) {
                                    int putCertIndex = -1;

                                    Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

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

                    if (appletLib.findCertIndex(byte_cert) != -1) {
                        throw new ApduException(-320);
                    } else {
                        appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_cert_pwd, PRIVATE_NEWPWD);
                        resultMap.put("code", 1);
                    }

                }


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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                if (AppConfig.certType == 1) {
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


            if (!checkBindingService()) {
                resultMap.put("code", -101);
                DebugLog.logDebug("Usim_GetVidRandom check permitlist  Error ");
                return resultMap;
            }

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                if (AppConfig.certType == 1) {


                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (certList != null) {
                            DebugLog.logDebug("KSCertifiacateManager.getRandom[" + nIndex + "]");
                            Rvalue = CertManager.processBytes((CertificateInfo) certList.get(nIndex), putcertBuf);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    Rvalue = appletLib.getVidRandom(nIndex, putcertBuf);
                }

                DebugLog.logDebug("============================================");
                for (int i = 0; i < putcertBuf.length; i++) {
                    putcertBuf[i] = 0x00;
                }
                for (int i = 0; i < ClientNonce.length; i++) {
                    ClientNonce[i] = 0x00;
                }

                DebugLog.logBytes("Rvalue", Rvalue);
            } catch (ApduException m) {

                m.printStackTrace();
            }
            String nonceStr = new String(Base64Util.encode(Rvalue));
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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(SignMsg);
            try {
                byte[] data = pin.clone();


                if (AppConfig.certType == 1) {

                    SignedValue = new byte[256];

                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nIndex);

                    FileEnvelope ksEnvelope = new FileEnvelope();

                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), data), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    SignedValue = appletLib.signPkcs1(buf, nIndex, data);
                }
                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (CryptoException r) {
                DebugLog.logCert("Usim_Sign RSKSWException!! :: " + r.getMessage());
            } catch (ResultException e1) {
                DebugLog.logDebug("Usim_Sign KSException : " + e1.getMessage());
            } catch (ApduException e2) {
                e2.printStackTrace();
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(Data);
            try {
                byte[] data = pin.clone();


                if (AppConfig.certType == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {

                            DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());

                            SignedValue = CmsSigner.koscomSimpleSign((CertificateInfo) vCert.get(nIndex), buf, data);
                        }


                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }

                } else {

                    SignedValue = appletLib.koscomSimpleSign(buf, nIndex, data);
                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (ApduException e2) {
                e2.printStackTrace();
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);


            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(Data);
            try {
                byte[] data = pin.clone();


                if (AppConfig.certType == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_Koscom_P7 SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());


                            SignedValue = CmsSigner.koscomP7Sign((CertificateInfo) vCert.get(nIndex), buf, data);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }

                } else {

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
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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

            byte[] buf = HexCodec.fromHexString(Data);
            try {
                byte[] data = pin.clone();

                if (AppConfig.certType == 1) {
                    SignedValue = new byte[256];

                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nIndex);

                    FileEnvelope ksEnvelope = new FileEnvelope();

                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), data), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    SignedValue = appletLib.signPkcs1(buf, nIndex, data);
                }

                for (int i = 0; i < data.length; i++) {
                    data[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (CryptoException e) {
                DebugLog.logCert("Usim_Sign_P1 RSKSWException!! :: " + e.getMessage());
            } catch (ResultException r) {
                DebugLog.logCert("Usim_Sign_P1 KSException!! :: " + r.getMessage());
            } catch (ApduException e2) {
                e2.printStackTrace();
            } catch (Exception r) {
                DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign Exception :: " + r.getMessage());
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);


            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(pSignMsg);
            byte[] password = pin.getBytes();
            try {

                if (AppConfig.certType == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree());


                            SignedValue = CmsSigner.koscomSimpleSign((CertificateInfo) vCert.get(nCertIndex), buf, password);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.koscomSimpleSign(buf, nCertIndex, password);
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

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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

            byte[] buf = HexCodec.fromHexString(SignMsg);
            byte[] password = pin.getBytes();
            try {

                if (AppConfig.certType == 1) {
                    SignedValue = new byte[256];

                    CertificateInfo ksCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext()).elementAt(nCertIndex);


                    FileEnvelope ksEnvelope = new FileEnvelope();

                    SignedValue = BriefSigner.briefSign(ksEnvelope.parseAndStore(ksCert.readFileBytes(), password), buf, 20);

                    DebugLog.logDebug("Service_USim Usim_Sign_P1_map briefSign signedMsg :: " + new String(SignedValue));

                } else {

                    SignedValue = appletLib.signPkcs1(buf, nCertIndex, password);
                }

                for (int i = 0; i < password.length; i++) {
                    password[i] = 0x00;
                }
            } catch (CryptoException e1) {
                DebugLog.logCert("Usim_Sign_P1_map RSKSWException!! :: " + e1.getMessage());
            } catch (ResultException r) {
                DebugLog.logCert("Usim_Sign_P1_map KSWException!! :: " + r.getMessage());
            } catch (ApduException e2) {
                DebugLog.logDebug("MTL_Pkcs1Sign Exception : " + e2.getMessage());
                DebugLog.logDebug("MTL_Pkcs1Sign Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            DebugLog.logDebug("전달할 서명문 : " + HexCodec.toUpperHex(SignedValue));
            String signMsg = HexCodec.toUpperHex(SignedValue);

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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
            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(SignMsg);
            byte[] PRIVATE_PIN = pin.clone();
            try {
                DebugLog.logDebug("Usim_Sign_P7 USIM_CmsSign Start");

                if (AppConfig.certType == 1) {
                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Service_Usim Usim_Sign_P7 SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());

                            SignedValue = CmsSigner.cmsSign((CertificateInfo) vCert.get(nIndex), buf, PRIVATE_PIN);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.signCmsP7(buf, nIndex, 0, PRIVATE_PIN);
                }

                for (int i = 0; i < PRIVATE_PIN.length; i++) {
                    PRIVATE_PIN[i] = 0x00;
                }
                for (int i = 0; i < pin.length; i++) {
                    pin[i] = 0x00;
                }
            } catch (ApduException i) {
                i.printStackTrace();
            }

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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

            byte[] buf = HexCodec.fromHexString(pSignMsg);
            byte[] password = pin.getBytes();
            try {
                DebugLog.logDebug("Service_Usim Usim_Sign_P7_Koscom input arg room : " + nCertIndex);
                DebugLog.logBytes("Service_Usim Usim_Sign_P7_Koscom plain", buf);

                if (AppConfig.certType == 1) {

                    try {
                        SignedValue = new byte[256];
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P7_Koscom SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree());


                            SignedValue = CmsSigner.koscomP7Sign((CertificateInfo) vCert.get(nCertIndex), buf, password);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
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

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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


            byte[] buf = HexCodec.fromHexString(SignMsg);
            DebugLog.logDebug("Service - Usim_Sign HexCodec.fromHexString(plain) : " + buf);
            byte[] byte_time = Base64Util.decode(time.getBytes());
            DebugLog.logDebug("Service - Usim_Sign HexCodec.fromHexString(time) : " + byte_time);
            DebugLog.logDebug("Service - Usim_Sign roomnum : " + nIndex);
            try {
                DebugLog.logDebug("Service - Usim_Sign  USIM_CmsSignGetSigningTime 1");
                byte[] putcertBuf = pin.clone();
                DebugLog.logBytes("byte_time : ", byte_time);
                DebugLog.logBytes("buf : ", buf);


                if (AppConfig.certType == 1) {
                    SignedValue = new byte[256];
                    try {
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P7_addTime SubjectDn :: " + ((CertificateInfo) vCert.get(nIndex)).getFieldThree());


                            SignedValue = CmsSigner.cmsSignWithTime((CertificateInfo) vCert.get(nIndex), buf, putcertBuf, byte_time);
                        }

                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }


                    DebugLog.logDebug("Usim_Sign_P7_addTime CmssignedMsg :: " + SignedValue);
                } else {

                    SignedValue = appletLib.signCmsWithTime(buf, nIndex, byte_time, putcertBuf);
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

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(pSignMsg);
            byte[] time = Base64Util.decode(pSignTime.getBytes());
            try {

                byte[] password = pin.getBytes();

                if (AppConfig.certType == 1) {
                    SignedValue = new byte[256];
                    try {
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Usim_Sign_P7_addTime_map SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree() + " // " + nCertIndex);

                            SignedValue = CmsSigner.cmsSignWithTime((CertificateInfo) vCert.get(nCertIndex), buf, password, time);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                    DebugLog.logDebug("Usim_Sign_P7_addTime_map CmssignedMsg :: " + SignedValue);
                } else {

                    SignedValue = appletLib.signCmsWithTime(buf, nCertIndex, time, password);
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
            DebugLog.logBytes("", Base64Util.encode(SignedValue).getBytes());
            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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
            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

            byte[] buf = HexCodec.fromHexString(pSignMsg);
            byte[] password = pin.getBytes();
            DebugLog.logDebug("Service_Usim Usim_Sign_P7_map USIM_CmsSign Start");
            try {

                if (AppConfig.certType == 1) {
                    SignedValue = new byte[256];
                    try {
                        Vector vCert = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (vCert != null) {
                            DebugLog.logDebug("Service_Usim SubjectDn :: " + ((CertificateInfo) vCert.get(nCertIndex)).getFieldThree());

                            SignedValue = CmsSigner.cmsSign((CertificateInfo) vCert.get(nCertIndex), buf, password);
                        }
                    } catch (ResultException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    SignedValue = appletLib.signCmsP7(buf, nCertIndex, 0, password);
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

            DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(SignedValue));
            String signMsg = new String(Base64Util.encode(SignedValue));

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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

            byte[] buf = HexCodec.fromHexString(pSignMsg);
            byte[] password = pin.getBytes();
            try {


                if (AppConfig.certType == 1) {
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
            } catch (CryptoException e) {
                DebugLog.logCert("Usim_Sign_map RSKSWException!! :: " + e.getMessage());
            } catch (ResultException r) {
                DebugLog.logDebug("Usim_Sign_map KSException : " + r.getMessage());
            } catch (ApduException e2) {
                DebugLog.logDebug("Usim_Sign_map MTL_Pkcs1SignEx Exception : " + e2.getMessage());
                DebugLog.logDebug("Usim_Sign_map MTL_Pkcs1SignEx Exception : " + e2.getStatusCode());

                int ret = e2.getStatusCode();
                String errorMsg = e2.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }

            DebugLog.logDebug("전달할 서명문 : " + HexCodec.toUpperHex(SignedValue));
            String signMsg = HexCodec.toUpperHex(SignedValue);

            resultMap.put("code", 1);
            resultMap.put("signed", signMsg);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
                byte[] putcertBuf = PrivateNonce.clone();

                byte[] byteSharedNonce = SharedNonce.getBytes();

                if (AppConfig.certType == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (certList != null) {
                            DebugLog.logDebug("Usim_Verify_VID KSCertifiacateManager.getRandom[" + nIndex + "]");
                            byte[] Rvalue = CertManager.processBytes((CertificateInfo) certList.get(nIndex), putcertBuf);

                            if ((Rvalue != null) && (Rvalue.length == byteSharedNonce.length)) {
                                int i = 0;
                                while (true) {
                                    if (i >= Rvalue.length - 1) {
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
            resultMap.put("code", 1);
            resultMap.put("ret_verifyvid", ret_verifyvid);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                if (AppConfig.certType == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

                        if (certList != null) {
                            DebugLog.logDebug("KSCertifiacateManager.getRandom[" + pCertIndex + "]");
                            byte[] Rvalue = CertManager.processBytes((CertificateInfo) certList.get(pCertIndex), putcertBuf);

                            DebugLog.logDebug("" + new String(Rvalue) + " // " + new String(byteSharedNonce) + "]");

                            if ((Rvalue != null) && (Rvalue.length == byteSharedNonce.length)) {
                                int i = 0;
                                while (true) {
                                    if (i >= Rvalue.length - 1) {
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

        @Override
        public Map addUnAuthAttributesWithSignedDataBase64(String SignMsg, String oid, String value) {
            DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64");

            Map resultMap = new HashMap();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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


            byte[] byte_oid = OidParser.encodeOidBytes(oid);
            byte[] byte_value = Base64Util.decode(value.getBytes());
            byte[] signmsg = SignMsg.getBytes();
            DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 byte_oid");
            DebugLog.logBytes("", byte_oid);
            DebugLog.logBytes("byte_value", byte_value);
            DebugLog.logBytes("", signmsg);
            try {
                DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 MTL_AddUnAuthAttribute");

                if (AppConfig.certType == 1) {
                    try {

                        cmsB.addUnauthAttribute(byte_oid, byte_value);
                    } catch (CardException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    appletLib.addUnauthAttribute(byte_oid, byte_value);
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

                if (AppConfig.certType == 1) {
                    try {

                        signmsg_result = cmsB.addUnauthAttributesBase64(signmsg);
                    } catch (CardException e) {
                        DebugLog.logDebug(e.getMessage());
                    }
                } else {

                    signmsg_result = appletLib.signUnauthAttrsBase64(signmsg);
                }

                DebugLog.logBytes("USIM_addUnAuthAttributesWithSignedDataBase64 signmsg", signmsg_result);
            } catch (ApduException e) {
                DebugLog.logDebug("MTL_AddUnAuthAttributesWithSignedDataBase64 Exception : " + e.getMessage());
                DebugLog.logDebug("MTL_AddUnAuthAttributesWithSignedDataBase64 Exception : " + e.getStatusCode());

                int ret = e.getStatusCode();
                String errorMsg = e.getMessage();
                return Service_Usim.this.buildErrorMap(ret, errorMsg);
            }
            String result = new String(signmsg_result);
            DebugLog.logDebug("result :: [1 // " + result.length() + "]");

            resultMap.put("code", 1);
            resultMap.put("signed", result);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();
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

            byte[] PRIVATE_PIN = pin.getBytes();
            try {
                if (AppConfig.certType == 1) {

                    if (AppConfig.authTypeStore == null) {
                        AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.appContext);
                    }

                    if (AppConfig.keyStoreHandler == null) {
                        AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.appContext);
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

                        int errorCount = AppConfig.authTypeStore.getCount("pin");

                        DebugLog.logDebug("check_pin_map 검증 실패 (" + errorCount + ")");

                        int try_cnt = errorCount - 1;

                        if (try_cnt <= 0) {

                            Message uiMessage = new Message();
                            uiMessage.what = 9002;

                            Service_Usim.this.messageHandler.sendMessage(uiMessage);

                            resultMap.put("", 1010);
                            try_cnt = 1010;
                        } else {
                            resultMap.put("", Integer.parseInt("100" + (10 - try_cnt)));
                        }

                        resultMap.put("code", -206);

                        DebugLog.logDebug("updateRemainCnt Result :: " + AppConfig.authTypeStore.setCount("pin", try_cnt) + " // " + try_cnt + " // 100" + (10 - try_cnt));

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
                Service_Usim.this.g_Pin = pin;
                Service_Usim.this.g_CheckPin = true;
                DebugLog.logDebug("Service_Usim Check Pin : g_CheckPin " + Service_Usim.this.g_CheckPin);
                return resultMap;
            } catch (ApduException e) {

                DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getMessage());
                DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getStatusCode());

                if (e.getStatusCode() == -310) {
                    try {
                        appletLib.resetApplet();
                    } catch (ApduException e1) {
                        e1.printStackTrace();
                    }

                    SharedPreferences pref = Service_Usim.this.getSharedPreferences("pref", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("install_flag", "0");
                    editor.commit();


                    resultMap.put("", 1010);
                } else {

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

        @Override
        public Map getCertCount_map() {
            DebugLog.logDebug("Service_Usim getCertCount_map");
            Map resultMap = new HashMap();

            int count = 0;

            if (AppConfig.certType == 1) {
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
                if (!AppConfig.whiteListChecked) {
                    String packageName = readPhoneNumber();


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

                            resultMap = Service_Usim.this.buildErrorMap(ret, errorMsg);
                        }
                    }
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount :: " + count);
                } catch (ApduException m1) {
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + m1.getMessage());
                    DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + m1.getStatusCode());

                    int ret = m1.getStatusCode();
                    String errorMsg = m1.getMessage();
                    resultMap = Service_Usim.this.buildErrorMap(ret, errorMsg);


                }
            }
            DebugLog.logDebug("Service_Usim getCertCount_map code : " + 1);
            DebugLog.logDebug("Service_Usim getCertCount_map Count : " + count);

            resultMap.put("code", 1);
            resultMap.put("cert_count", Integer.valueOf(count));

            return resultMap;
        }

        @Override
        public Map getCertList_Filter_Oid(String oid) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_Oid Start");
            Map resultMap = new HashMap();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                if (certList == null) {
                    resultMap.put("code", -213);
                    return resultMap;
                }
                resultMap.put("code", 1);
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_Oid getUserCertificateListInUsim_Filter_Oid Exception : " + error.getMessage());
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;

                    if (AppConfig.certType == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.certType == 1) {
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
                            DebugLog.logDebug("getCertList_Filter_Oid USIM_getCert Exception : " + m.getMessage());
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

        @Override
        public Map getCertList_Filter_Serial(final String serialIdentifier) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_Serial Start");
            Map resultMap = new HashMap();
            Context context = Service_Usim.appContext;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

            notificationManager.notify(5221, mSignPostingAlertNoti);


            ArrayList<GetCertList_Parcel> info_list = new ArrayList<>();

            for (int i = 0; i < 10; i++) {
                DebugLog.logDebug("getCertList_Filter_Serial for(int i = 0 ; i < 10 ; i ++) Start");

                if (Service_Usim.this.initialized) {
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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
                if (certList[0] == -1) {
                    DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 4");
                    resultMap.put("code", -213);
                    return resultMap;
                }
                resultMap.put("code", 1);
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter Exception : " + error.getMessage());
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;

                    if (AppConfig.certType == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_Filter_Serial loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.certType == 1) {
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

        @Override
        public Map getCertList_Filter_SubjectDn(String subjectDn) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_SubjectDn Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.appContext;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
                certList = getCertIndexBySerial(subjectDn);

                if (certList != null) {
                    resultMap.put("code", 1);
                } else {
                    resultMap.put("code", -213);
                    return resultMap;
                }
            } catch (Exception error) {
                DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_SubjectDn getUserCertificateListInUsim_Filter Exception : " + error.getMessage());
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;


                    if (AppConfig.certType == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.certType == 1) {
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

        @Override
        public Map getCertList_Filter_map(String oid, String subjectDn, String serialIdentifier) {
            DebugLog.logDebug("Service_Usim getCertList_Filter_map Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.appContext;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;


                    if (AppConfig.certType == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }

                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.certType == 1) {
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

        @Override
        public Map getCertList_SD_map() {

            DebugLog.logDebug("Service_Usim getCertList_SD_map Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.appContext;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
            }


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

        @Override
        public Map getCertList_map() {
            DebugLog.logDebug("Service_Usim getCertList_map Start");


            Map resultMap = new HashMap();
            Context context = Service_Usim.appContext;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
            }

            DebugLog.logDebug("Service_Usim Usim List Cnt " + certList.length);
            if (certList.length > 0) {

                try {
                    Vector certManagerList = null;

                    if (AppConfig.certType == 1) {
                        certManagerList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());
                    }
                    for (int i = 0; i < certList.length; i++) {
                        DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
                        GetCertList_Parcel each_info = new GetCertList_Parcel();
                        try {
                            if (AppConfig.certType == 1) {
                                if (certManagerList != null) {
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
            for (int i = 0; i < out_getcertlist.certlist.size(); i++) {
                DebugLog.logDebug("Service_Usim End certpath[" + i + "] :: " + out_getcertlist.certlist.get(i).certpath);
            }
            DebugLog.logDebug("Service_Usim getCertList_map End");

            return resultMap;
        }

        @Override
        public Map getCert_map(int room_index) {
            DebugLog.logDebug("Service_Usim getCert_map Start");
            Map resultMap = new HashMap();
            Context context = Service_Usim.appContext;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(Service_Usim.this.getLibraryResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");

            NotificationManager notificationManager = (NotificationManager) Service_Usim.this.getSystemService("notification");
            Notification mSignPostingAlertNoti = builder.build();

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
                if (AppConfig.certType == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                        if (certList != null) {
                            each_info.cert = ((CertificateInfo) certList.get(room_index)).getData();
                        } else {
                            each_info.cert = null;
                        }
                    } catch (ResultException e) {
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


            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
                if (AppConfig.certType == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                        if (certList != null) {

                            switch (AppConfig.telType) {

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


            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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
            if ((!Service_Usim.this.g_CheckPin) || (Service_Usim.this.g_Pin == null)) {
                DebugLog.logDebug("getVidRandom exeception");
                resultMap.put("code", global_error_code);
                return resultMap;
            }

            byte[] PRIVATE_PIN = Service_Usim.this.g_Pin.getBytes();

            try {
                if (AppConfig.certType == 1) {
                    try {
                        Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(getApplicationContext()), getApplicationContext());

                        if (certList != null) {
                            DebugLog.logDebug("getVidRandom_map SubjectDn :: " + ((CertificateInfo) certList.get(room_index)).getFieldThree());
                            DebugLog.logDebug("KSCertifiacateManager.getRandom[" + room_index);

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
                nonceStr = new String(Base64Util.encode(Rvalue));
                DebugLog.logDebug("VidRandom :: " + nonceStr);
            } catch (ApduException m) {
                DebugLog.logDebug("MTL_GetVidRandom Exception : " + m.getMessage());
                DebugLog.logDebug("MTL_GetVidRandom Exception : " + m.getStatusCode());

                global_error_code = m.getStatusCode();
                String errorMsg = m.getMessage();
                return Service_Usim.this.buildErrorMap(global_error_code, errorMsg);
            }

            resultMap.put("code", global_error_code);
            resultMap.put("vidrandom", nonceStr);

            return resultMap;
        }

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();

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

                if (AppConfig.certType == 1) {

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

                    if ((pin_password != null) && (pin_password.length() == 8) && (pin_password.equals(newCert_password))) {
                        login_flag = true;
                    }

                } else {

                    boolean compareRet = appletLib.verifyPassword(byte_prvKey, data);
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
                if (AppConfig.certType == 1) {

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

                            putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(appContext), byte_cert, byte_prvKey, appContext);

                            if (putRet) {
                                int putCertIndex = -1;

                                Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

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

        @Override
        public Map putcert_map(String cert, String pri_key, String cert_password, String newCert_password) {
            DebugLog.logDebug("Service_Usim putcert_map");
            Map resultMap = new HashMap();

            byte[] byte_cert = HexCodec.fromHexString(cert);

            byte[] byte_prvKey = HexCodec.fromHexString(pri_key);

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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


                if (AppConfig.certType == 1) {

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

                            putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(appContext),
                                    byte_cert, byte_prvKey, appContext);


                            if (putRet) {
                                int putCertIndex = -1;

                                Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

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

        @Override
        public Map putcert_map2(String cert, String pri_key, String cert_password, String newCert_password) {
            DebugLog.logDebug("Service_Usim putcert_map");
            Map resultMap = new HashMap();

            byte[] byte_cert = HexCodec.fromHexString(cert);

            byte[] byte_prvKey = HexCodec.fromHexString(pri_key);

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

            if (!AppConfig.whiteListChecked) {
                String packageName = readPhoneNumber();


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

                if (AppConfig.certType == 1) {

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

                            putRet = CertManager.saveCertificate(CryptoUtil.getAppDataPath(appContext), byte_cert, byte_prvKey, appContext);


                            if (putRet) {
                                int putCertIndex = -1;

                                Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);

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

            for (int i = 0; i < PRIVATE_NEWPWD.length; i++) {
                PRIVATE_NEWPWD[i] = 0x00;
            }
            for (int i = 0; i < byte_cert_pwd.length; i++) {
                byte_cert_pwd[i] = 0x00;
            }
            return resultMap;
        }
    };

    public OtaCardClient cryptoHelper = null;
    private boolean connectFailed = false;
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 9002) {
                try {
                    // The three calls run in this order. An ApduException from any of them stops
                    // the rest and is only logged.
                    eraseKey(); connectCardService();

                    eraseAuthType();

                } catch (ApduException e) {
                    DebugLog.logCert("Service_Usim 9002 Exception : " + e.getMessage());
                    DebugLog.logCert("Service_Usim 9002 Exception : " + e.getStatusCode());

                }
            }
        }
    };
    private CardResultListener connectionListener = new CardResultListener() {

        @Override
        public void onError(String code) {
            DebugLog.logDebug("Service_Usim onServiceConnectFail Code : " + code);
            connectFailed = true;
            // connectFailed is set for every code. "7000" starts installation of the bundled APK,
            // while "7004" and all other codes are only logged.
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
            bound2 = true;
            initialized = true;
        }
    };

    /**
     * AppConfig.telType values 1, 2 and 3 each take appletLib from a different library object. Any
     * other value leaves appletLib as it was. appletLib may be null afterwards.
     */
    private void initializeUsimLib() {
        DebugLog.logDebug("Service_Usim Initialize_usimLib");

        if (AppConfig.telType == 1) {
            DebugLog.logDebug("Config.Operator LGT");
            appletLib = appletManager2.initLib(context);
            if (appletLib == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize appletLib == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize appletLib != null");
            }
        } else if (AppConfig.telType == 2) {
            DebugLog.logDebug("Config.Operator SKT");
            appletLib = appletInstaller.initializeLibrary(context);
            if (appletLib == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize appletLib == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize appletLib != null");
            }
        } else if (AppConfig.telType == 3) {
            DebugLog.logDebug("Config.Operator KT");

            appletLib = appletManager.initApplet(context);
            if (appletLib == null) {
                DebugLog.logDebug("Service_Usim Library_Initialize appletLib == null");
            } else {
                DebugLog.logDebug("Service_Usim Library_Initialize appletLib != null");
            }
            // Only operator 3 binds OtaCardClient. The bind completes asynchronously, so bound2,
            // initialized and connectFailed are set later in connectionListener, not before this
            // method returns.
            cryptoHelper = new OtaCardClient();
            new KT_MobileToken_Native();
            cryptoHelper.bind(getApplicationContext(), "XSXodSrDfZZ88zeWwKT/jA4ziJppWywFRt42ECOQIQNuV8R6UARmT+0Qln+TJG1nHX7xo2mauaHcj01oFxYgXA", true, connectionListener);
            initializeKsMain();
        }
    }

    private void initializeKsMain() {
        DebugLog.logDebug("Service_Usim Initialize_ksmain");
    }


    /**
     * API levels above 29 get mtl_a2c_q; API 29 and below get mtl_a2c_p.
     */
    private int getLibraryResId() {
        if (Build.VERSION.SDK_INT > 29) {
            return R.raw.mtl_a2c_q;
        } else {
            return R.raw.mtl_a2c_p;
        }
    }

    /**
     * Returns -200 when no SIM is present, -201 when the SIM reports no operator code, and 1
     * otherwise.
     */
    private int checkSimState() {
        DebugLog.logDebug("Service_Usim checkNum Start");
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When a default subscription is set, the checks run against that SIM. A non-positive id
        // keeps the device-wide manager.
        int subidDef = SubscriptionManager.getDefaultSubscriptionId();
        if (subidDef > 0) {
            TelephonyMgr = TelephonyMgr.createForSubscriptionId(subidDef);
        }
        try {
            // The number read here is not used. A SecurityException thrown here or below skips the
            // remaining checks, and the method returns 1.
            TelephonyMgr.getLine1Number();
            String IMSI = TelephonyMgr.getSimOperator();
            if (TelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                return -200;
            } else {
                if ((IMSI == null) || (IMSI.length() <= 0)) {
                    return -201;
                }
            }

        } catch (SecurityException e) {
            DebugLog.logDebug(e.getMessage());
        } catch (Exception e) {
            DebugLog.logDebug(e.getMessage());
        }

        return 1;
    }

    /**
     * Returns all certificate indexes. In mode 1 these are positions 0 to n-1 in the app data
     * store. Otherwise they come from appletLib, which initializeUsimLib must have set. Returns null
     * when the store yields nothing or a ResultException is thrown.
     */
    public static int[] getUserCertificateList() throws ApduException {
        DebugLog.logDebug("getUserCertificateListInUsim here list : " + (new ArrayList()).size() + " // " + AppConfig.certType);
        int[] certList = null;
        if (AppConfig.certType == 1) {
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
            certList = appletLib.getCertificateIndexes();
        }


        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        return certList;
    }

    /**
     * Returns the index of the certificate whose getFieldThree equals the given serial, ignoring
     * case. In mode 1 indexes are positions in the app data store. Otherwise they are the values
     * returned by appletLib.getCertIndexes.
     */
    public static int[] getCertIndexBySerial(String SerialNumber) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + (new ArrayList()).size());
        int[] certList = null;
        if (AppConfig.certType == 1) {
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
            certList = appletLib.getCertificateIndexes();
        }

        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // 여기서 인증서 필터링
        int[] resultCertList = new int[1];
        // The result always has exactly one element. Each match overwrites it, so the last
        // matching certificate wins. When nothing matches, the element stays 0.
        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certType == 1) {
                    // In mode 1 the store is reloaded on every pass and read at position i. That
                    // position equals certList[i] only because certList was filled with 0 to n-1
                    // above, so the store must keep the same order between loads.
                    Vector userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        bean = (CertificateInfo) userCerts.get(i);
                        DebugLog.logDebug("certList bean : " + bean);
                        DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                        DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                        // Matching is case-insensitive against getFieldThree, and a null serial
                        // never matches.
                        if (SerialNumber != null && SerialNumber.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                            resultCertList[0] = certList[i]; // 조건과 같은 인덱스 추출
                        }
                    }
                } else {
                    bean = new CertificateInfo(appletLib.getCert(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                    if (SerialNumber != null && SerialNumber.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                        resultCertList[0] = certList[i]; // 조건과 같은 인덱스 추출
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
     * single result element stays 0.
     */
    public static int[] getCertIndexBySerialAndOids(String SerialNumber, String version, String SignatureAlgorithm) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + (new ArrayList()).size());
        int[] certList = null;
        if (AppConfig.certType == 1) {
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
            certList = appletLib.getCertificateIndexes();
        }

        if (certList != null) {
            DebugLog.logDebug("certList.length : " + certList.length);
        } else {
            DebugLog.logDebug("certList.length :: 0");
        }
        // 여기서 인증서 필터링
        int[] resultCertList = new int[1];
        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certType == 1) {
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
                        if (SerialNumber != null && version != null && SignatureAlgorithm != null && SerialNumber.toUpperCase().equals(bean.getFieldTwo().toUpperCase()) &&
                                version.toUpperCase().equals(bean.getVersion().toUpperCase()) && SignatureAlgorithm.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                            resultCertList[0] = certList[i]; // 조건과 같은 인덱스 추출
                        }
                    }
                } else {
                    bean = new CertificateInfo(appletLib.getCert(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
                    DebugLog.logDebug("Service certList getSerialNumberInt : " + bean.getFieldTwo());
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + version);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getVersion());
                    DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SignatureAlgorithm);
                    DebugLog.logDebug("ServicecertList bean : " + bean.getFieldThree());
                    if (SerialNumber != null && version != null && SignatureAlgorithm != null && SerialNumber.toUpperCase().equals(bean.getFieldTwo().toUpperCase()) &&
                            version.toUpperCase().equals(bean.getVersion().toUpperCase()) && SignatureAlgorithm.toUpperCase().equals(bean.getFieldThree().toUpperCase())) {
                        resultCertList[0] = certList[i]; // 조건과 같은 인덱스 추출
                    }
                }
                continue;
            }
        }

        return resultCertList; // 필터조건에 검색된 인덱스값
    }

    /**
     * Returns every certificate index whose raw bytes, as hex, equal one of the OIDs in cert_oid.
     * It returns null rather than an empty array in three cases: cert_oid is null or empty, there
     * are no certificates, or nothing matches.
     */
    public static int[] getCertIndexesByOid(String cert_oid) throws ApduException, ResultException {
        DebugLog.logDebug("getUserCertificateListInUsim_Filter_Oid here list : " + (new ArrayList()).size());
        int[] certList = null;
        ArrayList ListArray = new ArrayList();
        if (AppConfig.certType == 1) {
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
            certList = appletLib.getCertificateIndexes();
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
                if (AppConfig.certType == 1) {
                    Vector userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
                    if (userCerts != null) {
                        bean = (CertificateInfo) userCerts.get(i);
                        DebugLog.logDebug("certList bean : " + bean);
                        if (cert_oid != null && cert_oid.length() > 0) {
                            // OID 필터링
                            DebugLog.logDebug("===========================================");
                            DebugLog.logDebug("cert_oid.length()  " + cert_oid.length());
                            DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + cert_oid);
                            // OIDs are separated by "|". StringTokenizer drops empty tokens, so
                            // "a||b" yields two OIDs. An index is added once for each matching
                            // token, so repeated OIDs give repeated indexes.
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
                                // Drops the first four characters of the encoded OID before
                                // comparing. An encoded value shorter than four characters throws
                                // StringIndexOutOfBoundsException.
                                tmp_oid = tmp_oid.substring(4);
                                DebugLog.logDebug("encodenormaloid ====== " + tmp_oid);
                                String cert_list_oid = OidParser.toHexString(bean.getRawBytes());
                                if (cert_list_oid != null) {
                                    // Spaces are stripped from the hex of getRawBytes so only the
                                    // digits are compared. The comparison is case-sensitive.
                                    if (tmp_oid.equals(cert_list_oid.replace(" ", ""))) {
                                        ListArray.add(certList[i]); // 조건과 같은 인덱스 추출
                                    }
                                }
                            }
                        }
                    }
                } else {
                    bean = new CertificateInfo(appletLib.getCert(certList[i]), "" + certList[i]);
                    DebugLog.logDebug("certList bean : " + bean);
                    if (cert_oid != null && cert_oid.length() > 0) {
                        // OID 필터링
                        DebugLog.logDebug("===========================================");
                        DebugLog.logDebug("cert_oid.length()  " + cert_oid.length());
                        DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + cert_oid);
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
                            String cert_list_oid = OidParser.toHexString(bean.getRawBytes());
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

        int[] resultCertList = null;
        if (ListArray.size() > 0) {
            resultCertList = new int[ListArray.size()];
            for (int i = 0; i < ListArray.size(); ++i) {
                resultCertList[i] = (int) ListArray.get(i); // 조건과 같은 인덱스 추출
            }
        }
        return resultCertList; // 필터조건에 검색된 인덱스값
    }

    /**
     * Returns as soon as a certificate's getFieldTwo equals the serial, ignoring case; the result
     * is a one-element array holding that index. It returns {-1} when certificates exist but none
     * match, or when the serial is null. It returns null when there are no certificates or the
     * list could not be read.
     */
    public static int[] getCertIndexBySerialFilter(String SerialNumber) throws ApduException, ResultException {
        DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Start // " + AppConfig.certType);
        int[] certList = null;
        // An exception while reading the index list is only logged and leaves certList null, so
        // the method returns null. Exceptions while reading entries inside the loop below still
        // propagate.
        try {
            if (AppConfig.certType == 1) {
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
                certList = appletLib.getCertificateIndexes();
            }
        } catch (Exception e) {
            DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Exception :: " + e.getMessage());
        }

        // 여기서 인증서 필터링
        int[] resultCertList = null;
        if (certList != null && certList.length > 0) {
            CertificateInfo bean;
            for (int i = 0; i < certList.length; ++i) {
                if (AppConfig.certType == 1) {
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
                                resultCertList = new int[]{-1};
                            }
                        } else {
                            resultCertList = new int[]{-1};
                        }
                    }
                } else {
                    bean = new CertificateInfo(appletLib.getCert(certList[i]), "" + certList[i]);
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
     * Copies the bundled APK from assets into internal storage in 1024-byte chunks, then opens the
     * package installer on the copy through a file Uri. Any exception is caught here, so the
     * caller gets no signal of failure.
     */
    private void installUsimApk(Context context) {
        try {


            InputStream is = null;
            //내부 저장소에 파일 생성
            is = getAssets().open(managerApkName);
            FileOutputStream fos = openFileOutput(managerApkName, MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int read = 0;
            while (true) {
                read = is.read(buffer);
                if (read == -1)
                    break;
                fos.write(buffer, 0, read);

            }

            fos.close();
            //생성한 파일을 실행 - 설치 모드로 
            Uri uri = Uri.fromFile(getFileStreamPath(managerApkName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            startActivity(intent);


        } catch (Exception e) {

        }
    }


    /**
     * The applet is released by the class chosen from operatorType, so that value must still be set
     * here. It is reset to 0 below, after which initializeApplet does nothing until onCreate sets
     * it again.
     */
    private void finalizeApplet() {
        DebugLog.logDebug("Service_Usim Applet_Finalize :: " + AppConfig.certType);
        if (AppConfig.certType != 1) {
            int operator = AppConfig.telType;
            if (operator == 1) {
                DebugLog.logDebug("Config.Operator LGT");
                appletManager2 = new AppletManager2(getApplicationContext(), integrateListener);
                appletManager2.release(getApplicationContext());
            } else if (operator == 2) {
                DebugLog.logDebug("Config.Operator SKT");
                appletInstaller = new AppletInstaller(getApplicationContext(), integrateListener);
                appletInstaller.release(getApplicationContext());
            } else if (operator == 3) {
                DebugLog.logDebug("Config.Operator KT");
                appletManager = new AppletManager(getApplicationContext(), integrateListener);
                appletManager.reset(getApplicationContext());
            }
        }

        // These shared AppConfig values are cleared on every unbind, including when certType is 1
        // and no applet was touched.
        AppConfig.telType = 0;
        AppConfig.ctn = "";
        AppConfig.osVersion = "";
        AppConfig.modelName = "";
        AppConfig.issuerCode = "";
        AppConfig.appletStatus = "";
        AppConfig.retryCount = 0;
        AppConfig.appletOpened = false;
        AppConfig.pinFlags = "0000000000";
        AppConfig.appletSession = null;
    }

    /**
     * Nothing is done when certType is 1 or when operatorType is not 1, 2 or 3. This depends on
     * onCreate having set both.
     */
    private void initializeApplet() {
        DebugLog.logDebug("Service_Usim Applet_Initialize :: " + AppConfig.certType);
        if (AppConfig.certType != 1) {
            int operator = AppConfig.telType;
            if (operator == 1) {
                appletManager2 = new AppletManager2(appContext, integrateListener);
                appletManager2.reinitialize(getApplicationContext());
            } else if (operator == 2) {
                appletInstaller = new AppletInstaller(appContext, integrateListener);
                appletInstaller.reinitialize(getApplicationContext());
            } else if (operator == 3) {
                DebugLog.logDebug("Config.Operator KT");
                appletManager = new AppletManager(appContext, integrateListener);
                appletManager.restart(getApplicationContext());
            }
        }
    }

    /**
     * Returns 0 when the device can use the service, otherwise a 9xxx code. Checks run in order and
     * the first failure wins: 9003 absent, 9004 none, 9005 other, 9006 not the primary user, 9001
     * no network, then the later checks.
     */
    private int checkPossibleService() {
        DebugLog.logDebug("Service_Usim Check_Possible_Service");
        PhoneInfo phoneInfo = new PhoneInfo(this.context);

        String getOperator = phoneInfo.getCarrierName();
        int getOnline = 0;
        String getPhoneNumber = null;
        String getModelNm;

        DebugLog.logDebug("Check_Possible_Service getOperator : " + getOperator);
        certSerialFilter = getOperator;
        if(getOperator.equals("absent")) {
            return 9003;
        } else {
            if(getOperator.equals("none")) {
                return 9004;
            }

            // This test is true for every carrier name except "other", so 9005 is returned only for
            // that exact value.
            if(getOperator.equals("skt") || getOperator.equals("lgt") || getOperator.equals("kt") || !getOperator.equals("other")) {
                int currentapiVersion = Build.VERSION.SDK_INT;

                if(!phoneInfo.isPrimaryUser()) {
                    return 9006;
                }

                getOnline = phoneInfo.getNetworkType();

                if(getOnline == 0) {
                    DebugLog.logDebug("Check_Possible_Service getOnline : 0");
                    return 9001;
                }

                Toast toast = null;
                if(getOnline == 1) {
                    toast = Toast.makeText(getApplicationContext(), "wi-fi 상태로 접속하였습니다.", Toast.LENGTH_SHORT);
                } else if(getOnline == 2) {
                    toast = Toast.makeText(getApplicationContext(), "data 연결로 접속하였습니다.", Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(getApplicationContext(), "네트워크에 연결되어 있지 않습니다..", Toast.LENGTH_SHORT);
                }

                toast.setGravity(Gravity.BOTTOM, 0, 20);
                // The toast's own view can only be decorated below API 30
                if (currentapiVersion < 30) {
                    View v = toast.getView();
                    if (v instanceof RelativeLayout) {
                        RelativeLayout relativeLayout = (RelativeLayout) toast.getView();
                        ImageView imageView = new ImageView(getApplicationContext());
                        imageView.setImageResource(R.drawable.result_icon);
                        relativeLayout.addView(imageView, 0);
                    } else {
                        LinearLayout linearLayout = (LinearLayout) toast.getView();
                        ImageView imageView2 = new ImageView(getApplicationContext());
                        imageView2.setImageResource(R.drawable.result_icon);
                        linearLayout.addView(imageView2, 0);
                    }
                }
                toast.show();

                // The network type is read again after the toast. Type 1 ends the check with 9007,
                // type 2 goes on to the phone number and model checks.
                getOnline = phoneInfo.getNetworkType();

                if(getOnline != 0) {
                    if(getOnline == 1) {
                        return 9007;
                    } else if(getOnline == 1) {
                        return 9008;
                    }
                }

                try {
                    getPhoneNumber = phoneInfo.getPhoneNumber();
                } catch(SecurityException e) {
                    DebugLog.logDebug("Check_Possible_Service SecurityException === 1");
                }

                // An empty number is allowed through but leaves oidFilter unchanged. Only a null
                // number, including one that could not be read because of a SecurityException, gives
                // 9002.
                if(getPhoneNumber != null && getPhoneNumber.length() > 0) {
                    oidFilter = getPhoneNumber;
                } else if(getPhoneNumber == null) {
                    return 9002;
                }

                DebugLog.logDebug("getPhoneNumber : " + getPhoneNumber);

                getModelNm = Build.MODEL;
                if(getModelNm != null && getModelNm.length() > 0) {
                    certPath = getModelNm;
                } else if(getModelNm == null) {
                    return 9009;
                }

                DebugLog.logDebug("getModelNm : " + getModelNm);

                String getOSVersion = Build.VERSION.RELEASE;
                certFilter = getOSVersion;

                // On 0 the fields certSerialFilter, oidFilter, certPath and certFilter hold the
                // carrier, number, model and OS release, and onCreate copies them into AppConfig.
                return 0;
            } else {
                return 9005;
            }
        }
    }

    private void eraseAuthType() {
        DebugLog.logCert("EraseAuthType!!!");
        if (AppConfig.authTypeStore == null) {
            AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
        }

        try {
            AppConfig.authTypeStore.clear();
            // The fail count is reset only if erase completes without throwing.
            AppConfig.authType = 0;
        } catch (NullPointerException e) {
            DebugLog.logCert("EraseAuthType NullPointerException :: " + e.getMessage());
        }
    }

    private void eraseKey() {
        DebugLog.logCert("EraseKey!!!");
        // The store is created on first use so that clear and deleteKey below have an instance.
        if (AppConfig.keyManager == null) {
            AppConfig.keyManager = new KeyManager(getApplicationContext());
        }

        try {
            AppConfig.keyManager.clear();
            AppConfig.keyManager.setCache(null);
        } catch (NullPointerException e) {
            DebugLog.logCert("EraseKey NullPointerException :: " + e.getMessage());
        }
    }

    /**
     * With certType 1, every stored certificate is deleted. Otherwise the applet channel is closed
     * if it is open.
     */
    private void connectCardService() throws ApduException {
        if (AppConfig.certType == 1) {
            try {
                if (AppConfig.authTypeStore == null) {
                    AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
                }
                AppConfig.authTypeStore.clear();

                Vector certificates = null;
                CertificateInfo certState = null;
                final String path = CryptoUtil.getAppDataPath(getApplicationContext());

                certificates = CertStore.loadAllCertificates(path, getApplicationContext());
                for (int index = 0; index < certificates.size(); index++) {
                    certState = (CertificateInfo)certificates.get(index);
                    if (certState != null && CertManager.deleteCertificate(certState) == 0) {
                        DebugLog.logCert("인증서 삭제 완료 [" + index + "] 번째");
                    }
                }
            } catch (ResultException ex) {
                DebugLog.logDebug(ex.getMessage());
            } catch (Exception e) {
                DebugLog.logDebug(e.getMessage());
            }
        } else {
            if (appletLib != null) {
                appletLib.resetApplet();
            }
        }

        // usimblock_flag "1" and install_flag "0" are always written once this method runs past the
        // branch above.
        SharedPreferences spf1 = getSharedPreferences("pref",
                  MODE_PRIVATE);
        SharedPreferences.Editor editor = spf1.edit();
        editor = spf1.edit();
        editor.putString("usimblock_flag", "1");
        editor.putString("install_flag", "0");
        editor.commit();
    }

    public String readPhoneNumber() {
        DebugLog.logDebug("Service_Usim ReadPhoneNumber Start");

        String ctn = null;
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int subscriptionId = SubscriptionManager.getDefaultSubscriptionId();
        // The default subscription is used only when its id is positive. Otherwise the plain manager
        // is queried.
        TelephonyManager mTelephonyManager = subscriptionId > 0 ? mTelephonyMgr.createForSubscriptionId(subscriptionId) : mTelephonyMgr;
        // Without the needed permission getLine1Number throws, and this method then returns null.
        try{
            ctn = mTelephonyManager.getLine1Number();
        }catch (SecurityException e){
            DebugLog.logDebug(e.getMessage());
        }
        if(ctn != null && ctn.length() != 0){
            // Only a leading '+' triggers the country-code rewrite. For example, "+8210..." becomes
            // "010...".
            if(ctn.charAt(0) == '+'){
                ctn = ctn.replace("+82", "0");
            }
        }
        DebugLog.logDebug(ctn);
        return ctn;
    }

    /**
     * Only the codes -311 to -319 fill the map, with pwd_cnt and code -206. Any other code returns
     * an empty map, and the message is only logged.
     */
    public Map buildErrorMap(int code, String message) {
        DebugLog.logDebug("Service_Usim Return_ErrorCode");

        DebugLog.logDebug("Service_Usim code : " + code);
        DebugLog.logDebug("Service_Usim msg : " + message);

        Map returnBuffer = new HashMap();

        int internalCode;

        switch (code) {
            case -319:
            case -318:
            case -317:
            case -316:
            case -315:
            case -314:
            case -313:
            case -312:
            case -311:
                // Java keeps the sign on %, so the code is negated to a last digit of 1 to 9, then
                // turned into 10 minus that digit. For example, -313 gives 3, then 7, then pwd_cnt
                // 1007. The range -311 to -319 maps to 1009 down to 1001.
                internalCode = ((code % 10) * (-1));
                DebugLog.logDebug("비밀번호 오류 : " + internalCode);
                internalCode = 10 - internalCode;
                returnBuffer.put("pwd_cnt", Integer.parseInt("100" + internalCode));

                returnBuffer.put("code", -206);
                break;

            default:
                break;
        }

        return returnBuffer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logDebug("Service_Usim - onBind Start");
        this.g_Pin = null;
        this.g_CheckPin = false;

        // appContext must be set before the HTTP client is built and before initializeApplet, which
        // passes it to the applet classes.
        appContext = getApplicationContext();
        if (appContext == null) {
            DebugLog.logDebug("Service_Usim - onBind mcontext == null");
        } else {
            DebugLog.logDebug("Service_Usim - onBind mcontext != null");
        }

        httpClient = new UsimHttpClient(appContext);

        initializeApplet();

        return remoteStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logDebug("Service_Usim onCreate()");

        this.context = this.getApplicationContext();

        int checkPossibleResultCode = checkPossibleService();
        DebugLog.logDebug("Service_Usim onCreate Check_Possible_Service Result : " + checkPossibleResultCode);

        // On failure the method returns early, so operatorType, the phone fields and certType keep
        // their earlier values.
        if (checkPossibleResultCode != 0) {
            return;
        }

        // lgt maps to operator 1 with login type 6, and skt and kt map to operators 2 and 3 with
        // login type 3. Any other carrier leaves operatorType unchanged.
        if (certSerialFilter.equals("lgt")) {
            AppConfig.telType = 1;
            AppConfig.maxCardCount = 6;
        } else if (certSerialFilter.equals("skt")) {
            AppConfig.telType = 2;
            AppConfig.maxCardCount = 3;
        } else if (certSerialFilter.equals("kt")) {
            AppConfig.telType = 3;
            AppConfig.maxCardCount = 3;
        }

        AppConfig.ctn = oidFilter;
        AppConfig.modelName = certPath;
        AppConfig.osVersion = certFilter;

        DebugLog.logDebug("Config.Operator = " + AppConfig.telType);
        DebugLog.logDebug("Config.PhoneNum = " + AppConfig.ctn);
        DebugLog.logDebug("Config.ModelNM = " + AppConfig.modelName);
        DebugLog.logDebug("Config.PhoneOS = " + AppConfig.osVersion);

        AppConfig.certTypeStore = new CertTypeStore(context);

        // A certType that is missing or not a number falls back to 0, which selects the applet path.
        try {
            AppConfig.certType = Integer.parseInt(AppConfig.certTypeStore.load());
        } catch (NumberFormatException e) {
            DebugLog.logDebug("Service_Usim USE_CERT_TYPE NumberFormatException :: " + e.getMessage());
            AppConfig.certType = 0;
        } catch (Exception ex) {
            DebugLog.logDebug("Service_Usim USE_CERT_TYPE Exception :: " + ex.getMessage());
            AppConfig.certType = 0;
        }

        DebugLog.logDebug("Service_Usim USE_CERT_TYPE :: " + AppConfig.certType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug("KTService - Service_Usim - onDestroy Start");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug("Service_Usim onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logDebug("Service_Usim onUnbind");
        // The cached token and bound flag are cleared before finalizeApplet resets the shared
        // configuration.
        this.g_Pin = null;
        this.g_CheckPin = false;
        NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        notificationManager.cancel(5221);
        finalizeApplet();
        return super.onUnbind(intent);
    }

    /**
     * Returns -1 unless checkSimState gives 1. After request 9001, retcode "000", "001" and "002"
     * map to 0, 1 and 2, and anything else, including no retcode, maps to -1.
     */
    public int checkAppVersion(String cusId) {
        DebugLog.logDebug("Service_Usim Check_Version");

        int checkNum = checkSimState();
        DebugLog.logDebug("Service_Usim checkNum : " + checkNum);

        if (checkNum == -1) {
            return -1;
        } else if (checkNum != 1) {
            return -1;
        }

        String phoneNumber = cusId;
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        String phoneNum = "";

        String appVersion = "";

        try {
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            appVersion = packageInfo.versionName;
            DebugLog.logDebug("Service_Usim Current Version : " + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }

        String phoneModel = Build.MODEL;
        String phoneVersion = Build.VERSION.RELEASE;

        try {
            certMap.clear();
            certMap.put("ctn", phoneNumber);
            certMap.put("app_version", appVersion);
            certMap.put("model_nm", phoneModel);
            certMap.put("os_version", phoneVersion);
            httpResult = httpClient.sendRequest("9001", certMap);
        } catch (Exception ex) {
            DebugLog.logDebug("버전조회 exception : " + ex.getMessage());
        }

        DebugLog.logDebug("버전조회 resHttp retcode : " + httpResult.get("retcode"));
        DebugLog.logDebug("버전조회 resHttp app_permit_list : " + httpResult.get("app_permit_list"));

        // permit_list is overwritten only when the response carries a non-empty list. Otherwise the
        // stored list stays as it was.
        if ((httpResult.get("app_permit_list") != null) && (!httpResult.get("app_permit_list").toString().equals(""))) {
            phoneNum = httpResult.get("app_permit_list").toString();
            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 " + phoneNum);
            // The fixed package names are always appended to the list the server sends, so they pass
            // checkWhiteList whenever a server list was stored.
            phoneNum = phoneNum + "|com.dalleria.service_use|com.consortium.smartusim.thirdparty|nh.smart.signone.thirdparty|com.raonwhitehat.nhapptoapp|com.selvetra.touchenappfree";
            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 " + phoneNum);

            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer");

            StringTokenizer st = new StringTokenizer(phoneNum, "|");
            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer Size = " + st.countTokens());

            // This loop only logs the entries. The stored value is the full joined string.
            while (st.hasMoreTokens()) {
                DebugLog.logDebug(("\n" + st.nextToken()));
            }

            SharedPreferences whisperList = this.getSharedPreferences("pref", MODE_PRIVATE);
            whisperList = this.getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor ed = whisperList.edit();
            ed.putString("permit_list", phoneNum);
            ed.commit();
        }


        if ((httpResult.get("retcode") != null) && (httpResult.get("retcode").toString().equals("000"))) {
            return 0;
        } else if ((httpResult.get("retcode") != null) && (httpResult.get("retcode").toString().equals("002"))) {
            return 2;
        } else if ((httpResult.get("retcode") != null) && (httpResult.get("retcode").toString().equals("001"))) {
            return 1;
        } else {
            DebugLog.logDebug("소켓에러");
            return -1;
        }
    }

    /**
     * Matching is an exact, case-sensitive comparison with each '|'-separated entry written to
     * permit_list by checkAppVersion.
     */
    public boolean checkWhiteList(String callerApp){
        DebugLog.logDebug("Service_Usim Check_WhiteList");
        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);

        String value = prefs.getString("permit_list", "");
        String[] valueList = value.split("\\|");

        boolean returnValue = false;

        for(int i = 0; i < valueList.length; i++)
        {

            if(valueList[i].equals(callerApp))
            {
                returnValue = true;
            }
        }

        DebugLog.logDebug("Service_Usim Check Service_Usim White List Result : " + returnValue);

        return returnValue;
    }

    /**
     * Returns false unless checkSimState gives 1. Approval needs retcode "000" and svc_auth "1",
     * and each approval stamps permit_user and permit_date so the next 60 minutes skip the request.
     */
    public boolean checkWhiteUser(String callerPackage){
        DebugLog.logDebug("Service_Usim Check_WhiteUser");

        boolean returnValue = false;

        int checkNum = checkSimState();
        DebugLog.logDebug("Service_Usim checkNum : " + checkNum);

        if (checkNum == -1) {
            return returnValue;
        } else if (checkNum != 1) {
            return returnValue;
        }

        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
        String saveNumber = prefs.getString("permit_user", "");
        String savedTime = prefs.getString("permit_date", "2000010101010000");
        SimpleDateFormat sdfFull2 = new SimpleDateFormat("yyMMddHHmmssss");
        ParsePosition pos = new ParsePosition(0);
        // parse returns null when the stored text does not match the pattern, and strtodate is
        // dereferenced directly. permit_date must therefore always be written with this same
        // pattern.
        Date strtodate = sdfFull2.parse(savedTime, pos);
        long saveTimeLong = strtodate.getTime();
        long resultDate = Calendar.getInstance().getTime().getTime() - saveTimeLong;
        // Milliseconds are converted to whole minutes. For example, 2,700,000 ms becomes 45.
        resultDate = resultDate / (1000 * 60);
        DebugLog.logDebug("Service_Usim check compare saved time : " + resultDate);


        // A saved approval is reused with no request only when callerPackage equals the stored
        // permit_user and the save was under 60 minutes ago. Otherwise request 1003 decides.
        if(callerPackage != null && callerPackage.equals(saveNumber))
        {
            if(resultDate < 60)
            {
                return true;
            }
            else
            {
                String currentPhoneNumber = readPhoneNumber();
                try{
                    certMap.clear();
                    certMap.put("ctn", currentPhoneNumber);
                    certMap.put("call_app_pkg", AppConfig.callerPackage);
                    httpResult = httpClient.sendRequest("1003", certMap);
                }catch(Exception ex){
                    DebugLog.logDebug("Service_Usim Http_1003 error = " + ex.getMessage());
                }
                DebugLog.logDebug("Service_Usim Http_1003 retcode : " + httpResult.get("retcode"));
                DebugLog.logDebug("Service_Usim Http_1003 retmsg : " + httpResult.get("retmsg"));
                DebugLog.logDebug("Service_Usim Http_1003 svc_auth : " + httpResult.get("svc_auth"));
                DebugLog.logDebug("Service_Usim Http_1003 sessionYn : " + httpResult.get("sessionYn"));
                if ((httpResult.get("retcode") != null) && (httpResult.get("retcode").toString().equals("000"))) {
                    if ((httpResult.get("svc_auth") != null) && (httpResult.get("svc_auth").toString().equals("1"))) {
                        String currentTime = new SimpleDateFormat("yyMMddHHmmssss").format(Calendar.getInstance().getTime());

                        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("permit_user", currentPhoneNumber);
                        ed.putString("permit_date", currentTime);
                        ed.commit();

                        return true;
                    } else {
//			   				당일 확인되지 않아 체크 필요한 유저 가입자로 확인되지 않음
                        DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 가입자로 확인되지 않음");
                        return false;
                    }
                } else {
 //			   			당일 확인되지 않아 체크 필요한 유저 통신에러
                    DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 통신에러");
                    return false;
                }
            }
        }
        else
        {
            String currentPhoneNumber = readPhoneNumber();
            DebugLog.logDebug("service_usim ReadPhoneNumber = " + currentPhoneNumber);
            try{
                DebugLog.logDebug("service_usim Http_1003 start");
                certMap.clear();
                certMap.put("ctn", currentPhoneNumber);
                certMap.put("call_app_pkg", AppConfig.callerPackage);
                httpResult = httpClient.sendRequest("1003", certMap);
            }catch(Exception ex){
                DebugLog.logDebug("service_usim Http_1003 error = " + ex.getMessage());
            }
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp retcode : " + httpResult.get("retcode"));
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp retmsg : " + httpResult.get("retmsg"));
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp svc_auth : " + httpResult.get("svc_auth"));
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp sessionYn : " + httpResult.get("sessionYn"));
            if ((httpResult.get("retcode") != null) && (httpResult.get("retcode").toString().equals("000"))) {
                if ((httpResult.get("svc_auth") != null) && (httpResult.get("svc_auth").toString().equals("1"))) {
                    DebugLog.logDebug("가입자 정보 저장");
                    String currentTime = new SimpleDateFormat("yyMMddHHmmssss").format(Calendar.getInstance().getTime());

                    prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("permit_user", currentPhoneNumber);
                    ed.putString("permit_date", currentTime);
                    ed.commit();

                    return true;
                } else {
//			   				당일 확인되지 않아 체크 필요한 유저 가입자로 확인되지 않음
                    DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 가입자로 확인되지 않음");
                    return false;
                }
            } else {
//			   			당일 확인되지 않아 체크 필요한 유저 통신에러
                DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 통신에러");
                return false;
            }
        }
    }

}
