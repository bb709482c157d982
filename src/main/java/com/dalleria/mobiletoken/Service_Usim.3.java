/*
 * Runs as a bound Android service that checks whether the device can use a USIM-based token and
 * then answers version, whitelist and subscriber checks through a shared HTTP client. onCreate
 * first calls checkPossibleService to vet the operator, user, network, phone number and model,
 * then copies the results into the static Config fields and reads the stored certificate type.
 * onBind sets the static application context and the HTTP client before initializeApplet builds
 * the operator-specific applet manager, and onUnbind tears that down through finalizeApplet, which
 * also blanks the Config fields. checkVersion stores a server-supplied package whitelist in the
 * "pref" preferences that checkWhiteList later reads, and checkWhiteUser caches an approved number
 * and time in the same preferences.
 */
package com.dalleria.mobiletoken;

import app.apdu.ApduException;
import app.apdu.AppletLib;

import app.Config;

import applet.AppletInstaller;
import applet.AppletManager;
import applet.AppletManager2;

import storage.AuthTypeStore;
import storage.CertTypeStore;
import storage.KeyManager;

import app.crash.DebugLog;
import app.crash.PhoneInfo;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalleria.common.UsimHelper;
import com.dalleria.common.UsimHttpClient;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import app.cert.CryptoUtil;
import app.crypto2.CertificateInfo;
import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.ResultException;

public class Service_Usim extends Service {
    /**
     * The applet manager fields are static, so each bind or unbind replaces the instance held for
     * the whole process. initializeApplet and finalizeApplet assign only the field that matches
     * Config.operator.
     */
    public static AppletInstaller appletInstaller;
    public static AppletManager2 appletManager2;
    public static AppletManager appletManager;
    public static AppletLib appletLib;
    private SharedPreferences prefs = null;
    private UsimHttpClient httpClient;
    private Map httpResult = new HashMap();
    private Map requestParams = new HashMap();
    /**
     * Set only in onBind. initializeApplet passes it to the manager constructors, so it must be
     * assigned before that call. Being static, it outlives any one service instance.
     */
    private static Context appContext = null;
    /**
     * Set in onCreate before checkPossibleService runs, because that method builds PhoneInfo from
     * it.
     */
    private Context context = null;

    private String cachedUsimId = null;
    private String cachedCertPath = null;
    private String cachedCertName = null;
    private String cachedCertOwner = null;
    private String cachedCertData = null;

    public byte[] appletAid = {-44, 16, 101, 9, -112, 0, 80};
    public String primaryValue = "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg";
    public String secondaryValue = "XXU8uxufzLgKB83QA4bOHYdwp4VDL5zM5hf3JRC8pnVufR+Swi4WvPrvjhENaW289OTb3AEj5G2mYNCTDCDmLw";
    public String usimManagerApk = "USIMManager.apk";
    private boolean processing = false;
    UsimHelper usimHelper = null;

    /**
     * Releases the applet manager for the current operator, then clears the device fields in
     * Config. Each branch builds a fresh manager with the application context and calls release on
     * it, or reset for operator 3, rather than reusing the instance made at bind time. Certificate
     * type 1 skips the manager step but still clears Config.
     */
    private void finalizeApplet() {
        DebugLog.logDebug("Service_Usim Applet_Finalize :: " + Config.useCertType);
        if(Config.useCertType != 1) {
            if(Config.operator == 1) {
                DebugLog.logDebug("Config.Operator LGT");
                appletManager2 = new AppletManager2(getApplicationContext(), integrateUsimListener);
                appletManager2.release(getApplicationContext());
            } else if(Config.operator == 2) {

                DebugLog.logDebug("Config.Operator SKT");
                appletInstaller = new AppletInstaller(getApplicationContext(), integrateUsimListener);
                appletInstaller.release(getApplicationContext());
            } else if(Config.operator == 3) {

                DebugLog.logDebug("Config.Operator KT");
                appletManager = new AppletManager(getApplicationContext(), integrateUsimListener);
                appletManager.reset(getApplicationContext());
            }
        }

        // Clearing runs after the operator switch because the switch reads Config.operator. Once
        // the operator is 0, initializeApplet builds no manager until the operator is set again.
        Config.operator = 0;
        Config.phoneNumber = "";
        Config.phoneOs = "";
        Config.modelName = "";
        Config.pendingPhone = "";
        Config.pendingOs = "";
        Config.retryCount = 0;
        Config.flagEnabled = false;
        Config.defaultPhone = "0000000000";
        Config.extraData = null;
    }

    /**
     * Builds the manager chosen by Config.operator (1, 2 or 3) and reinitializes it, or restarts
     * it for operator 3. Any other operator value, or certificate type 1, leaves every manager
     * field as it was. The constructor gets the static appContext, which onBind sets just before
     * calling here.
     */
    private void initializeApplet() {
        DebugLog.logDebug("Service_Usim Applet_Initialize :: " + Config.useCertType);
        if(Config.useCertType != 1) {
            if(Config.operator == 1) {
                appletManager2 = new AppletManager2(appContext, integrateUsimListener);
                appletManager2.reinitialize(getApplicationContext());
            } else if(Config.operator == 2) {
                appletInstaller = new AppletInstaller(appContext, integrateUsimListener);
                appletInstaller.reinitialize(getApplicationContext());
            } else if (Config.operator == 3) {
                DebugLog.logDebug("Config.Operator KT");
                appletManager = new AppletManager(appContext, integrateUsimListener);
                appletManager.restart(getApplicationContext());
            }
        }
    }


    // 이통사 체크
    private String carrierName = null;
    // 전화번호
    private String phoneNumber = null;
    // 디바이스모델명
    private String modelName = null;
    // OS Version
    private String osVersion = null;
    // onCreate
    private int checkPossibleService() {
        // Vets the device in a fixed order and returns 0 only when every step passes; otherwise it
        // returns the code of the first failing step. The codes are 9003 or 9004 for the SIM
        // state, 9005 for an abnormal operator, 9006 for a non-primary user, 9001 or 9007 for the
        // network, 9002 for a null number and 9009 for a null model. It fills carrierName,
        // phoneNumber, modelName and osVersion, which onCreate copies into Config only after a 0
        // result.
        DebugLog.logDebug("Service_Usim Check_Possible_Service");

        PhoneInfo po = new PhoneInfo(context);
        /*************************************************************************
         * 		// 1. 가입자의 이통사 조회
         *************************************************************************/
        String opr = po.getCarrierName();
        DebugLog.logDebug("Check_Possible_Service getOperator : " + opr);

        carrierName = opr;

        // An operator string outside the listed values matches none of these checks and continues
        // the same way as an accepted one.
        if(opr.equals("absent")) {return 9003;} 		// 유심 안 끼우고 있는 경우
        if(opr.equals("none")) {return 9004;} 		// 유심은 끼웠지만, 서비스 불가능한 상태일 경우

        // SKT or LGT or KT
        else if(opr.equals("skt") || opr.equals("lgt") || opr.equals("kt")) { 			// SKT 단말, LGT 단말, KT 단말
            // 가능함
        }

        else if(opr.equals("other")) { 			// 비정상 상황
            return 9005;
        }

        int versionSdk = Build.VERSION.SDK_INT;	// sdk version

        /*************************************************************************
         * 		// 2. 가입자의 user 권한 조회
         *************************************************************************/
        if (po.isPrimaryUser()) {
            Toast _toast = null;
            // A network type of 0 ends the check with 9001. Types 1 and 2 pick their own messages,
            // and any other nonzero value shows the not-connected toast but still continues.
            int _cSt = po.getNetworkType();

            if(_cSt == 0){
                DebugLog.logDebug("Check_Possible_Service getOnline : 0");
                return 9001;
            }else{
                if(_cSt == 1)
                    _toast = Toast.makeText(getApplicationContext(),
                            "wi-fi 상태로 접속하였습니다.", Toast.LENGTH_SHORT);
                else if(_cSt == 2)
                    _toast = Toast.makeText(getApplicationContext(),
                            "data 연결로 접속하였습니다.", Toast.LENGTH_SHORT);
                else
                    _toast = Toast.makeText(getApplicationContext(),
                            "네트워크에 연결되어 있지 않습니다..", Toast.LENGTH_SHORT);

                _toast.setGravity(Gravity.BOTTOM, 0, 20);
                // Below API 30 (R), the toast's default view is changed by inserting a background
                // image as its first child. From R on, the toast is shown without that change. A
                // view that is not a RelativeLayout is treated as a LinearLayout.
                if(versionSdk < Build.VERSION_CODES.R) {
                    if(_toast.getView() instanceof RelativeLayout){ // getView () 로 얻은 View 가 RelativeLayout 이면
                        ViewGroup group =(RelativeLayout) _toast.getView();
                        ImageView image = new ImageView(getApplicationContext());
                        image.setImageResource(R.drawable.bg_popup_toast);
                        group.addView(image, 0);
                    }else{ // 다른형태의 layout이면
                        ViewGroup group = (LinearLayout) _toast.getView();
                        ImageView image = new ImageView(getApplicationContext());
                        image.setImageResource(R.drawable.bg_popup_toast);
                        group.addView(image, 0);
                    }
                }
                _toast.show();

                // The type is read again after the toast. A value of 1 ends the check with 9007,
                // and any other value goes on to the number lookup.
                _cSt = po.getNetworkType();
                if(_cSt == 1) {
                    return 9007;
                }else if(_cSt == 1){
                    return 9008;
                }
            }
        }  else {
            return 9006;
        }

        /*************************************************************************
         * 		// 3. 전화번호 조회
         *************************************************************************/
        String phoneNum = null;
        try {

            // A SecurityException leaves phoneNum null, which the check below turns into 9002.
            phoneNum = po.getPhoneNumber();
        } catch ( SecurityException e ) {
            DebugLog.logDebug("Check_Possible_Service SecurityException === 1");
        }

        // Only a null number fails with 9002. An empty string passes, but phoneNumber then keeps
        // its earlier value.
        if (phoneNum != null && phoneNum.length() > 0) {
            phoneNumber = phoneNum;
        } else {
            if(phoneNum == null)
                return 9002;
        }
        DebugLog.logDebug("getPhoneNumber : " + phoneNum);

        /*************************************************************************
         * 		// 4. 모델명 조회
         *************************************************************************/
        // 디바이스모델명
        String modelNm = Build.MODEL;

        // Follows the same rule as the phone number: only null fails, with 9009, and an empty
        // model keeps the earlier modelName.
        if (modelNm != null && modelNm.length() > 0) {

            modelName = modelNm;
        } else {
            if(modelNm == null)
                return 9009;
        }
        DebugLog.logDebug("getModelNm : " + modelNm);

        // The OS release is taken without any check, unlike the number and the model.
        osVersion = Build.VERSION.RELEASE;

        return 0;
    }

    /**
     * Creates the shared auth-type store in Config if it is missing, then erases it.
     * Config.authType is reset to 0 only when erase returns normally. A NullPointerException is
     * logged and leaves authType unchanged.
     */
    private void eraseAuthType() {
        DebugLog.logCert("EraseAuthType!!!");
        if(Config.authTypeStore == null)
            Config.authTypeStore = new AuthTypeStore(getApplicationContext());

        try {
            Config.authTypeStore.erase();
            Config.authType = 0;
        } catch (NullPointerException npe) {
            DebugLog.logCert("EraseAuthType NullPointerException :: " + npe.getMessage());
        }
    }

    /**
     * Creates the shared key manager if it is missing, clears it and then sets its key to null. A
     * NullPointerException from either call is logged and skips whatever follows it.
     */
    private void eraseKey() {
        DebugLog.logCert("EraseKey!!!");
        if(Config.keyManager == null)
            Config.keyManager = new KeyManager(getApplicationContext());

        try {
            Config.keyManager.clear();
            Config.keyManager.setKey(null);
        } catch (NullPointerException npe) {
            DebugLog.logCert("EraseKey NullPointerException :: " + npe.getMessage());
        }
    }

    /**
     * Wipes the local credential state chosen by Config.useCertType, then writes usimblock_flag
     * "1" and install_flag "0" to the preferences. For any type but 1 it resets the applet
     * library. For type 1 it resets the auth-type store and deletes each certificate found under
     * the app data path.
     */
    private void initSmartCert() throws ApduException {

        SharedPreferences prefs;
        if(Config.useCertType != 1) {
            // A null appletLib is skipped. An ApduException from reset leaves the method before the
            // flags are written.
            if(appletLib != null)
                appletLib.reset();
        }
        else {

            Vector certList;
            CertificateInfo cInfo = null;
            try {
                // 인증서 정보 초기화
                if(Config.authTypeStore == null)
                    Config.authTypeStore = new AuthTypeStore(getApplicationContext());

                Config.authTypeStore.reset();

                String appDataDir = CryptoUtil.getAppDataPath(getApplicationContext());
                // An exception while loading or deleting ends the loop and is only logged, so
                // certificates after that point remain. Because the exception is caught, the flags
                // below are still written.
                certList = CertStore.loadAllCertificates(appDataDir, getApplicationContext());
                // 인증서 목록 삭제
                for (int i = 0; i < certList.size(); i++) {
                    cInfo = (CertificateInfo) certList.get(i);
                    if (cInfo != null) {
                        long _rs;
                        _rs = CertManager.deleteCertificate(cInfo);
                        // A result of 0 is logged as a completed deletion; other results pass
                        // without notice.
                        if (_rs == 0) {
                            DebugLog.logCert("인증서 삭제 완료 [" + i + "] 번째");
                        }
                    }
                }
            } catch (ResultException re) {
                DebugLog.logDebug(re.getMessage());
            } catch (Exception e) {
                DebugLog.logDebug(e.getMessage());
            }
        }

        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor = prefs.edit();
        editor.putString("usimblock_flag", "1");
        editor.putString("install_flag", "0");
        // commit writes synchronously, so the flags are stored before the method returns.
        editor.commit();

    }

    /**
     * Reads the line-1 number through the default subscription when one is set, otherwise through
     * the plain TelephonyManager. A SecurityException is logged and yields null. For a number that
     * starts with '+', every "+82" is replaced by "0", so "+82" followed by digits becomes "0"
     * followed by the same digits. Other '+' prefixes are returned unchanged.
     */
    public String readPhoneNumber() {
        DebugLog.logDebug("Service_Usim ReadPhoneNumber Start");
        String phNumber = null;
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // An id of 0 or below, such as the invalid-subscription value -1, selects the plain
        // manager.
        final int subscriptionId = SubscriptionManager.getDefaultSubscriptionId();

        if(subscriptionId > 0) {
            TelephonyManager perSubMgr = mgr.createForSubscriptionId(subscriptionId);
            try {
                phNumber = perSubMgr.getLine1Number();
            } catch(SecurityException se) {
                DebugLog.logDebug(se.getMessage());
            }
        } else {
            try {
                phNumber = mgr.getLine1Number();
            } catch(SecurityException se) {
                DebugLog.logDebug(se.getMessage());
            }
        }

        if(phNumber != null && phNumber.length() != 0) {
            if(phNumber.charAt(0) == '+') {
                phNumber = phNumber.replace("+82", "0");
            }
        }

        DebugLog.logDebug(phNumber);
        return phNumber;
    }

    // 비밀번호 오류 코드를 응답 맵으로 변환
    public Map makeErrorMap(int _code, String msg) {
        // Converts only the codes -311 to -319 into a map with code -206 and a pwd_cnt value. Any
        // other code returns an empty map, and msg is only logged.
        DebugLog.logDebug("Service_Usim Return_ErrorCode");
        DebugLog.logDebug("Service_Usim code : " + _code);
        DebugLog.logDebug("Service_Usim msg : " + msg);
        Map errMap = new HashMap();
        int pwdCnt;

        switch(_code) {
            case -319:
            case -318:
            case -317:
            case -316:
            case -315:
            case -314:
            case -313:
            case -312:
            case -311:
                // Java's remainder keeps the sign, so -313 % 10 is -3 and pwdCnt is 3. pwd_cnt is
                // then "100" joined with 10 - 3, parsed as 1007. Across the range it runs from
                // 1009 for -311 to 1001 for -319.
                pwdCnt = (_code%10)*-1;
                DebugLog.logDebug("비밀번호 오류 : " + pwdCnt);
                errMap.put("pwd_cnt", Integer.parseInt("100"+(10-pwdCnt)));
                errMap.put("code", -206);
                break;
        }
        return errMap;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Clears the cached PIN state, then sets the static appContext and the HTTP client. Both
        // must be set before initializeApplet, which passes appContext to the manager it builds,
        // and before any method that sends a request.
        DebugLog.logDebug("Service_Usim - onBind Start");
        pinCache = null;
        this.pinVerified = false;

        appContext = getApplicationContext();
        if( appContext == null) {
            DebugLog.logDebug("Service_Usim - onBind mcontext == null");
        }
        else {
            DebugLog.logDebug("Service_Usim - onBind mcontext != null");
        }

        httpClient = new UsimHttpClient(appContext);

        // Applet Manager 초기화
        initializeApplet();

        return this.binder;
    }

    /**
     * pinCache and pinVerified are cleared at each bind and unbind, so a PIN state does not carry
     * over from one binding to the next.
     */
    private boolean pinVerified = false;
    private boolean finalized = false;
    private String pinCache = null;

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.logDebug("Service_Usim onCreate()");

        context = getApplicationContext();

        // 전화 권한 디바이스 체크
        int possibleService = checkPossibleService();
        DebugLog.logDebug("Service_Usim onCreate Check_Possible_Service Result : " + possibleService);
        // A nonzero result returns early. Config's operator, device fields and useCertType then
        // keep their previous values, and later bind calls work with those.
        if(possibleService != 0) {
            return;
        }

        // carrierName is non-null here because checkPossibleService assigns it before it can
        // return 0. An operator string other than the three below also leaves Config.operator
        // unset.
        if(carrierName.equals("lgt")) {
            Config.operator = 1;
            // The three accepted operator strings map to operators 1, 2 and 3 in the order they
            // are checked, with maxCount 6, 3 and 3. finalizeApplet and initializeApplet branch on
            // these numbers.
            Config.maxCount = 6;
        }
        else if(carrierName.equals("skt")) {
            Config.operator = 2;
            Config.maxCount = 3;
        }
        else if(carrierName.equals("kt")) {
            Config.operator = 3;
            Config.maxCount = 3;
        }

        Config.phoneNumber = phoneNumber;
        Config.modelName = modelName;
        Config.phoneOs = osVersion;

        DebugLog.logDebug("Config.Operator = " + Config.operator);
        DebugLog.logDebug("Config.PhoneNum = " + Config.phoneNumber);
        DebugLog.logDebug("Config.ModelNM = " + Config.modelName);
        DebugLog.logDebug("Config.PhoneOS = " + Config.phoneOs);

        Config.certTypeStore = new CertTypeStore(context);

        try {
            // Any unreadable or non-numeric stored value falls back to 0. Type 1 bypasses every
            // applet manager, and initSmartCert then deletes stored certificates instead of
            // resetting appletLib.
            Config.useCertType = Integer.parseInt(Config.certTypeStore.read());
        }
        catch(NumberFormatException nfe) {
            DebugLog.logDebug("Service_Usim USE_CERT_TYPE NumberFormatException :: " + nfe.getMessage());
            Config.useCertType = 0;
        }
        catch(Exception e) {
            DebugLog.logDebug("Service_Usim USE_CERT_TYPE Exception :: " + e.getMessage());
            Config.useCertType = 0;
        }

        DebugLog.logDebug("Service_Usim USE_CERT_TYPE :: "+ Config.useCertType);

    }

    @Override
    public void onDestroy() {
        // Only logs. The applet manager and the Config fields are released in onUnbind through
        // finalizeApplet, not here.
        super.onDestroy();
        DebugLog.logDebug("KTService - Service_Usim - onDestroy Start");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logDebug("Service_Usim onStartCommand");
        // Starts get no handling beyond logging; the base class result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.logDebug("Service_Usim onUnbind");
        pinCache = null;
        this.pinVerified = false;

        // 인증창 삭제
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted under this id, after the PIN state is cleared and before
        // the applet manager is released.
        notificationManager.cancel(5221);

        // Applet Manager 해제
        finalizeApplet();

        return super.onUnbind(intent);
    }

    public int checkVersion(String _ctn) {
        // Returns -1 unless checkSimState gives 1 and the package version can be read. It then
        // sends request "9001" with the number, app version, model and OS release. Response
        // retcodes "000", "002" and "001" map to 0, 2 and 1; a missing or other retcode, including
        // a failed request, gives -1. The local modelName and osVersion are read from Build and
        // hide the fields set by checkPossibleService.
        DebugLog.logDebug("Service_Usim Check_Version");

        SharedPreferences prefs;

        int checkNum = this.checkSimState();
        DebugLog.logDebug("Service_Usim checkNum : "+ checkNum);
        if(checkNum != 1)
            return -1;

        // 앱버전 체크
        PackageManager pm = this.getPackageManager();
        String curVersion = null;
        String modelName = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        try {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            curVersion = info.versionName;		// 패키지 버전
            DebugLog.logDebug("Service_Usim Current Version : " + curVersion);


        } catch (PackageManager.NameNotFoundException e1) {
            return -1;
        }

        try {
            requestParams.clear();
            requestParams.put("ctn", _ctn);
            requestParams.put("app_version", curVersion);
            requestParams.put("model_nm", modelName);
            requestParams.put("os_version", osVersion);

            // requestParams is cleared and refilled as the request body for each server call, and
            // httpResult holds the last response.
            httpResult = httpClient.sendRequest("9001",requestParams);
        } catch (Exception _ex) {
            DebugLog.logDebug("버전조회 exception : " + _ex.getMessage());
            // A failed request is replaced by an empty map, so the lookups below see null and fall
            // to -1 instead of reading the previous response.
            httpResult = new HashMap();
        }

        DebugLog.logDebug("버전조회 resHttp retcode : "+ httpResult.get("retcode"));
        DebugLog.logDebug("버전조회 resHttp app_permit_list : "+ httpResult.get("app_permit_list"));

        // 화이트리스트 정보가 온경우 저장
        if(httpResult.get("app_permit_list") != null && !httpResult.get("app_permit_list").toString().equals("")) {
            String pkgList = httpResult.get("app_permit_list").toString();
            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 "+pkgList);
            // The server list is extended with a fixed set of package names before it is stored,
            // so those packages pass checkWhiteList whenever a nonempty server list has been
            // saved.
            pkgList = pkgList+"|com.dalleria.service_use|com.consortium.smartusim.thirdparty|nh.smart.signone.thirdparty|com.raonwhitehat.nhapptoapp|com.selvetra.touchenappfree";
            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 "+pkgList);

            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer");
            // The tokenizer only logs each package; the joined string is stored unchanged.
            StringTokenizer st = new StringTokenizer(pkgList, "|");

            DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer Size = "+st.countTokens());
            String tkn = "";
            while(st.hasMoreTokens()){
                tkn = st.nextToken();
                DebugLog.logDebug("\n"+tkn);
            }


            prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = this.getSharedPreferences("pref", MODE_PRIVATE).edit();
            // permit_list is written only when the server sends a nonempty list; otherwise the
            // last stored list stays in effect.
            editor.putString("permit_list", pkgList);
            editor.commit();
        }

        if(httpResult.get("retcode") != null && httpResult.get("retcode").toString().equals("000")){
            return 0;
        } else if(httpResult.get("retcode") != null && httpResult.get("retcode").toString().equals("002")){
            return 2;
        } else if(httpResult.get("retcode") != null && httpResult.get("retcode").toString().equals("001")){
            return 1;
        }
        else {
            DebugLog.logDebug("소켓에러");
            return -1;
        }
    }

    public boolean checkWhiteList(String bundleId) {
        // Splits the stored permit_list on '|', which is escaped because split takes a regex, and
        // returns true on an exact match. With nothing stored, the split yields one empty entry,
        // so no nonempty bundle id passes. A null bundleId never matches.
        DebugLog.logDebug("Service_Usim Check_WhiteList");

        // 번들 아이디와 저장된 화이트리스트와 비교후 반환
        boolean result = false;
        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
        String pkgMap = prefs.getString("permit_list", "");
        String[] whiteList = pkgMap.split("\\|");
        for(int i=0; i<whiteList.length; i++) {
            if(whiteList[i].equals(bundleId)) result = true;
        }
        DebugLog.logDebug("Service_Usim Check Service_Usim White List Result : " + result);
        return result;
    }

    public boolean checkWhiteUser(String fromCtn) {
        // Returns false unless checkSimState gives 1. If fromCtn equals the stored permit_user and
        // fewer than 60 minutes have passed since permit_date, it returns true without a request.
        // Otherwise both branches send request "1003" and require retcode "000" and svc_auth "1".
        // On success it stores the device number from readPhoneNumber, not fromCtn, with the
        // current time.
        DebugLog.logDebug("Service_Usim Check_WhiteUser");

        int checkNum = this.checkSimState();
        DebugLog.logDebug("Service_Usim checkNum : "+checkNum);
        if(checkNum != 1)
            return false;

        // --------------------------------------------------------------
        // 체크화이트유저, 시작
        // 최조 작업시 시간 저장
        // 이후 1시간 동일 유저 체크시간 지나도 API 호출안함
        // 유저 아이디 틀림과 동시에 체크시간 경과 시도시 API 호출함
        // --------------------------------------------------------------
        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
        String permittedUser = prefs.getString("permit_user", "");				// 작업 가능한 유저
        String permittedDate = prefs.getString("permit_date", "2000010101010000");	// 작업인증 저장한 시간
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssss");
        Date compareDate = format.parse(permittedDate, new ParsePosition(0));
        long compareTime = compareDate.getTime();
        long currentTime = Calendar.getInstance().getTime().getTime();
        // Dividing milliseconds by 60000 gives whole minutes; for example, a gap of 150,000 ms
        // gives 2.
        long passedTime = (currentTime-compareTime)/(1000*60);
        DebugLog.logDebug("Service_Usim check compare saved time : " + passedTime);
        if(fromCtn != null && fromCtn.equals(permittedUser)) {	// 허가된 유저 있음
            // 허가유저 아이디가 같아도 마지막 등록 시간과 60분 이상 차이나면 다시 조회
            if(passedTime <60) return true;
            // Past the 60-minute window, the same user is checked again exactly like a new one.
            String ctn = readPhoneNumber();	// 전화번호 (서버와 통신시 필요)
            // 가입자 정보 조회 시작
            try {
                requestParams.clear();
                requestParams.put("ctn", ctn);
                requestParams.put("call_app_pkg", Config.callAppPackage);

                httpResult = httpClient.sendRequest("1003",requestParams);
            } catch (Exception e) {
                DebugLog.logDebug("Service_Usim Http_1003 error = "+e.getMessage());
                // An empty map makes the retcode check below fail, so a failed request returns
                // false.
                httpResult = new HashMap();
            }

            DebugLog.logDebug("Service_Usim Http_1003 retcode : "+ httpResult.get("retcode"));
            DebugLog.logDebug("Service_Usim Http_1003 retmsg : "+ httpResult.get("retmsg"));
            DebugLog.logDebug("Service_Usim Http_1003 svc_auth : "+ httpResult.get("svc_auth"));
            DebugLog.logDebug("Service_Usim Http_1003 sessionYn : "+ httpResult.get("sessionYn"));
            // Both retcode "000" and svc_auth "1" are required. If either is missing, the method
            // returns false and leaves the stored user and time untouched.
            if(httpResult.get("retcode") != null && httpResult.get("retcode").toString().equals("000")) {
                if(httpResult.get("svc_auth") != null && httpResult.get("svc_auth").toString().equals("1")) {
                    // 정상 인증
                } else {
                    DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 가입자로 확인되지 않음");
                    return false;
                }
            } else {
                DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 통신에러");
                return false;
            }

            // 유저정보 저장
            SimpleDateFormat nowFormat = new SimpleDateFormat("yyMMddHHmmssss");
            Date nowDate = Calendar.getInstance().getTime();
            // The timestamp uses the same pattern as the parse above, so the next call can read it
            // back.
            String timeStamp = nowFormat.format(nowDate);
            getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            editor.putString("permit_user", ctn);
            editor.putString("permit_date", timeStamp);
            editor.commit();
            return true;
        } else {	// 허가된 유저없거나 틀림
            // A missing or different stored user always leads to the server check, with no time
            // window.
            String ctn = readPhoneNumber();
            DebugLog.logDebug("service_usim ReadPhoneNumber = " + ctn);

            // 가입자 정보 조회 시작
            try {
                DebugLog.logDebug("service_usim Http_1003 start");
                requestParams.clear();
                requestParams.put("ctn", ctn);
                requestParams.put("call_app_pkg", Config.callAppPackage);

                httpResult = httpClient.sendRequest("1003",requestParams);
            } catch (Exception e) {
                DebugLog.logDebug("service_usim Http_1003 error = " + e.getMessage());
                httpResult = new HashMap();
            }

            DebugLog.logDebug("가입자 조회 시작 여기 resHttp retcode : "+ httpResult.get("retcode"));
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp retmsg : "+ httpResult.get("retmsg"));
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp svc_auth : "+ httpResult.get("svc_auth"));
            DebugLog.logDebug("가입자 조회 시작 여기 resHttp sessionYn : "+ httpResult.get("sessionYn"));
            if(httpResult.get("retcode") != null && httpResult.get("retcode").toString().equals("000")) {
                if(httpResult.get("svc_auth") != null && httpResult.get("svc_auth").toString().equals("1")) {
                    // 정상 인증
                } else {
                    DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 가입자로 확인되지 않음");
                    return false;
                }
            } else {
                DebugLog.logDebug("당일 확인되지 않아 체크 필요한 유저 통신에러");
                return false;
            }

            // 유저정보 저장
            DebugLog.logDebug("가입자 정보 저장");
            SimpleDateFormat nowFormat = new SimpleDateFormat("yyMMddHHmmssss");
            Date nowDate = Calendar.getInstance().getTime();
            String timeStamp = nowFormat.format(nowDate);
            getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            // The stored user becomes this device number, so a later call with a different fromCtn
            // goes through the server again.
            editor.putString("permit_user", ctn);
            editor.putString("permit_date", timeStamp);
            editor.commit();
            // 체크화이트유저, 끝
            // --------------------------------------------------------------
            return true;
        }
    }

}
