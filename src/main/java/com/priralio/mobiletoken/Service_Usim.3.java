/*
 * Runs a bound Android service that checks whether the device can use a SIM-based certificate
 * service and copies the carrier, phone number, model and OS version into the static AppConfig
 * fields. The operator-specific applet manager is then set up on bind and torn down on unbind.
 * onCreate must run checkPossibleService first, and AppConfig is filled in only when that returns
 * 0. initializeApplet and finalizeApplet later read those fields. checkAppVersion and
 * checkWhiteUser query a server through UsimHttpClient once checkSimState returns 1, and save a
 * permitted-package list and a timestamped permitted user in the "pref" preferences, which
 * checkWhiteList and later checkWhiteUser calls read back.
 */
package com.priralio.mobiletoken;

import app.apdu.ApduException;
import app.apdu.AppletLib;

import app.AppConfig;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.cert.CryptoUtil;
import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.ResultException;
import com.dalleria.common.PushPrefs;
import com.dalleria.common.UsimHttpClient;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The applet-manager fields are static, so every instance shares them, and initializeApplet and
 * finalizeApplet replace them on each call.
 */
public class Service_Usim extends Service {
   /**
    * Set in onBind. initializeApplet passes it to the manager constructors, so onBind must assign
    * it before calling initializeApplet.
    */
   private static Context appContext;
   /**
    * Holds the manager for operator code 2. integrateResult holds code 1 and certStatus holds code
    * 3.
    */
   public static AppletInstaller certManager;
   public static AppletManager integrateResult;
   /**
    * Only read here: connectCardService closes it if it is non-null.
    */
   public static AppletLib mtlMain;
   public static AppletManager2 certStatus;
   private UsimHttpClient httpClient;
   private SharedPreferences prefs = null;
   /**
    * Holds the last server response. On any request exception it is replaced with an empty map, so
    * every later get returns null and falls through to the failure branches.
    */
   private Map httpResult = new HashMap();
   /**
    * Request parameter map that the request methods reuse. It is cleared before each request so
    * keys from an earlier request are not sent.
    */
   private Map certMap = new HashMap();
   private Context context = null;
   private String cachedToken = null;
   private boolean bound = false;
   private boolean busy = false;
   private String callerName = null;
   private String certAlias = null;
   private String certDn = null;
   public byte[] keyBytes = new byte[]{-44, 16, 101, 9, -112, 0, 80};
   public String callerPackage = "T9cU3r9Xh0Iv9mewtJB3qrI+RBN7RgJ7m7H9eYX1qwUrc+ZXu58UwXkZeEvpVe/s+9mQH5q+g58d7Mx9JBKfkg";
   public String encryptedConfigB = "XXU8uxufzLgKB83QA4bOHYdwp4VDL5zM5hf3JRC8pnVufR+Swi4WvPrvjhENaW289OTb3AEj5G2mYNCTDCDmLw";
   public String apkName = "USIMManager.apk";
   private boolean initialized = false;
   private String callerCache = null;
   private String certPassword = null;


   PushPrefs commandSink = null;
   /**
    * These four fields are filled by checkPossibleService with the carrier name, phone number,
    * model and OS version. onCreate copies them into AppConfig only after a 0 result.
    */
   private String certSerialFilter = null;
   private String oidFilter = null;
   private String certPath = null;
   private String certFilter = null;

   /**
    * Does nothing on the applet side when certType is 1. Otherwise it builds a fresh manager for
    * the current operatorType and finalizes it. The AppConfig session fields are reset in every
    * case.
    */
   private void finalizeApplet() {
      DebugLog.logDebug("Service_Usim Applet_Finalize :: " + AppConfig.certType);
      if (AppConfig.certType != 1) {
         int operator = AppConfig.operatorType;
         if (operator == 1) {
            DebugLog.logDebug("Config.Operator LGT");
            integrateResult = new AppletManager(getApplicationContext(), resultListener);
            integrateResult.finalizeApplet(getApplicationContext());
         } else if (operator == 2) {
            DebugLog.logDebug("Config.Operator SKT");
            certManager = new AppletInstaller(getApplicationContext(), resultListener);
            certManager.finalizeApplet(getApplicationContext());
         } else if (operator == 3) {
            DebugLog.logDebug("Config.Operator KT");
            certStatus = new AppletManager2(getApplicationContext(), resultListener);
            certStatus.finalizeApplet(getApplicationContext());
         }
      }

      // The reset has to come after the operator branch, because that branch reads operatorType.
      // Afterwards operatorType is 0, so a later initializeApplet creates no manager until
      // onCreate sets it again.
      AppConfig.operatorType = 0;
      AppConfig.phoneNumber = "";
      AppConfig.phoneOs = "";
      AppConfig.modelName = "";
      AppConfig.userId = "";
      AppConfig.userName = "";
      AppConfig.loginState = 0;
      AppConfig.loggedIn = false;
      AppConfig.pinCode = "0000000000";
      AppConfig.sessionData = null;
   }

   /**
    * Mirrors finalizeApplet. When certType is 1 or operatorType is not 1, 2 or 3, no manager is
    * created.
    */
   private void initializeApplet() {
      DebugLog.logDebug("Service_Usim Applet_Initialize :: " + AppConfig.certType);
      if (AppConfig.certType != 1) {
         int operator = AppConfig.operatorType;
         if (operator == 1) {
            integrateResult = new AppletManager(appContext, resultListener);
            integrateResult.initializeApplet(getApplicationContext());
         } else if (operator == 2) {
            certManager = new AppletInstaller(appContext, resultListener);
            certManager.initializeApplet(getApplicationContext());
         } else if (operator == 3) {
            DebugLog.logDebug("Config.Operator KT");
            certStatus = new AppletManager2(appContext, resultListener);
            certStatus.initializeApplet(getApplicationContext());
         }
      }
   }

   /**
    * Returns 0 when every check passes. Otherwise it returns the code of the first failure, in
    * this order: carrier "absent" 9003, "none" 9004, "other" 9005, not primary user 9006, network
    * type 0 gives 9001, network type 1 on the second read gives 9007, null phone number 9002, null
    * model 9009.
    */
   private int checkPossibleService() {
      DebugLog.logDebug("Service_Usim Check_Possible_Service");
      PhoneInfo phoneInfo = new PhoneInfo(this.context);

      String getOperator = phoneInfo.getCarrierName();
      int getOnline = 0;
      String getPhoneNumber = null;
      String getModelNm;

      DebugLog.logDebug("Check_Possible_Service getOperator : " + getOperator);
      // The carrier is stored before any check so that onCreate can compare it. onCreate only does
      // so after a 0 result.
      certSerialFilter = getOperator;
      if(getOperator.equals("absent")) {
         return 9003;
      } else {
         if(getOperator.equals("none")) {
            return 9004;
         }

         // With "absent" and "none" already excluded, any carrier string except "other" passes.
         // For example, "xyz" can still reach 0, but onCreate then sets no operatorType.
         if(getOperator.equals("skt") || getOperator.equals("lgt") || getOperator.equals("kt") || !getOperator.equals("other")) {
            int currentapiVersion = Build.VERSION.SDK_INT;

            if(!phoneInfo.isPrimaryUser()) {
               return 9006;
            }

            getOnline = phoneInfo.getNetworkType();

            // The toast texts below say what the types mean: 1 is Wi-Fi, 2 is a data connection,
            // and anything else is reported as not connected.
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
            if (currentapiVersion < Build.VERSION_CODES.R) {
               // Puts the icon at child index 0 so it is drawn before the toast text. The cast
               // depends on which layout class the system toast view uses.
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

            // The network type is read again after the toast. A Wi-Fi result of 1 returns 9007, so
            // only non-Wi-Fi connections continue.
            getOnline = phoneInfo.getNetworkType();

            if(getOnline != 0) {
               if(getOnline == 1) {
                  return 9007;
               } else if(getOnline == 1) {
                  return 9008;
               }
            }

            try {
               // A SecurityException here leaves the number null, which returns 9002 below.
               getPhoneNumber = phoneInfo.getPhoneNumber();
            } catch(SecurityException e) {
               DebugLog.logDebug("Check_Possible_Service SecurityException === 1");
            }

            // An empty but non-null number neither fails nor is stored, so oidFilter keeps its
            // earlier value and the checks continue. Model handling below follows the same rule.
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

            // The OS version is stored without any check.
            String getOSVersion = Build.VERSION.RELEASE;
            certFilter = getOSVersion;

            return 0;
         } else {
            return 9005;
         }
      }
   }

   /**
    * Creates the shared store on first use. The fail counter is reset only when erase completes
    * without a NullPointerException.
    */
   private void eraseAuthType() {
      DebugLog.logCert("EraseAuthType!!!");
      if (AppConfig.authTypeStore == null) {
         AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
      }

      try {
         AppConfig.authTypeStore.erase();
         AppConfig.authFailCount = 0;
      } catch (NullPointerException e) {
         DebugLog.logCert("EraseAuthType NullPointerException :: " + e.getMessage());
      }
   }

   /**
    * Creates the shared KeyManager on first use, then clears it and deletes the key. A
    * NullPointerException from either call is logged and swallowed.
    */
   private void eraseKey() {
      DebugLog.logCert("EraseKey!!!");
      if (AppConfig.keyManager == null) {
         AppConfig.keyManager = new KeyManager(getApplicationContext());
      }

      try {
         AppConfig.keyManager.clear();
         AppConfig.keyManager.deleteKey(null);
      } catch (NullPointerException e) {
         DebugLog.logCert("EraseKey NullPointerException :: " + e.getMessage());
      }
   }

   /**
    * In certificate mode (certType 1) it resets the auth store and deletes every certificate found
    * under the app data path. Otherwise it closes mtlMain if one exists. In both cases it then
    * marks the SIM as blocked in preferences.
    */
   private void connectCardService() throws ApduException {
      if (AppConfig.certType == 1) {
         try {
            if (AppConfig.authTypeStore == null) {
               AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());
            }
            AppConfig.authTypeStore.reset();

            Vector certificates = null;
            CertificateInfo certState = null;
            final String path = CryptoUtil.getAppDataPath(getApplicationContext());

            // If the load returns null or throws, the generic catch below logs it. Either way the
            // preference flags at the end are still written.
            certificates = CertStore.loadAllCertificates(path, getApplicationContext());
            for (int index = 0; index < certificates.size(); index++) {
               certState = (CertificateInfo)certificates.get(index);
               // A delete result of 0 counts as success, and only successes are logged. Null
               // entries are skipped.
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
         if (mtlMain != null) {
            mtlMain.close();
         }
      }

      SharedPreferences spf1 = getSharedPreferences("pref",
              MODE_PRIVATE);
      SharedPreferences.Editor editor = spf1.edit();
      editor = spf1.edit();
      editor.putString("usimblock_flag", "1");
      editor.putString("install_flag", "0");
      // commit writes synchronously, so usimblock_flag "1" and install_flag "0" are stored before
      // the method returns.
      editor.commit();
   }

   public String readPhoneNumber() {
      DebugLog.logDebug("Service_Usim ReadPhoneNumber Start");

      String ctn = null;
      TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // A default subscription id above 0 selects a subscription-bound TelephonyManager. Otherwise
      // the general one is used.
      int subscriptionId = SubscriptionManager.getDefaultSubscriptionId();
      TelephonyManager mTelephonyManager = subscriptionId > 0 ? mTelephonyMgr.createForSubscriptionId(subscriptionId) : mTelephonyMgr;
      try{
         // Without the phone-state permission this throws SecurityException, which is logged, and
         // null is returned.
         ctn = mTelephonyManager.getLine1Number();
      }catch (SecurityException e){
         DebugLog.logDebug(e.getMessage());
      }
      if(ctn != null && ctn.length() != 0){
         // Only numbers starting with '+' are rewritten. For example, "+821012345678" becomes
         // "01012345678", while "+15551234" stays unchanged because it has no "+82".
         if(ctn.charAt(0) == '+'){
            ctn = ctn.replace("+82", "0");
         }
      }
      DebugLog.logDebug(ctn);
      return ctn;
   }

   /**
    * Only codes -311 to -319 add entries. Any other code returns an empty map. The message is only
    * logged.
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
            // Java's % keeps the sign, so -313 % 10 is -3, and multiplying by -1 gives 3. Then 10
            // - 3 = 7, and "100" + "7" gives pwd_cnt 1007. The range runs from 1009 for -311 to
            // 1001 for -319.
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
      // Clears the per-binding state so values from an earlier binding are not reused.
      this.cachedToken = null;
      this.bound = false;

      appContext = getApplicationContext();
      if (appContext == null) {
         DebugLog.logDebug("Service_Usim - onBind mcontext == null");
      } else {
         DebugLog.logDebug("Service_Usim - onBind mcontext != null");
      }

      // The HTTP client is created only here. Before a bind, the request methods hit a
      // NullPointerException inside their try blocks and report failure.
      httpClient = new UsimHttpClient(appContext);

      initializeApplet();

      // Every client receives the same stub object.
      return remoteStub;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      DebugLog.logDebug("Service_Usim onCreate()");

      // Must be set before checkPossibleService, which builds PhoneInfo from this.context.
      this.context = this.getApplicationContext();

      int checkPossibleResultCode = checkPossibleService();
      DebugLog.logDebug("Service_Usim onCreate Check_Possible_Service Result : " + checkPossibleResultCode);

      // On any nonzero code, AppConfig keeps its earlier values, including certType.
      if (checkPossibleResultCode != 0) {
         return;
      }

      // Maps the carrier to operator codes: "lgt" gives 1 with loginType 6, "skt" gives 2 and "kt"
      // gives 3, both with loginType 3.
      if (certSerialFilter.equals("lgt")) {
         AppConfig.operatorType = 1;
         AppConfig.loginType = 6;
      } else if (certSerialFilter.equals("skt")) {
         AppConfig.operatorType = 2;
         AppConfig.loginType = 3;
      } else if (certSerialFilter.equals("kt")) {
         AppConfig.operatorType = 3;
         AppConfig.loginType = 3;
      }

      AppConfig.phoneNumber = oidFilter;
      AppConfig.modelName = certPath;
      AppConfig.phoneOs = certFilter;

      DebugLog.logDebug("Config.Operator = " + AppConfig.operatorType);
      DebugLog.logDebug("Config.PhoneNum = " + AppConfig.phoneNumber);
      DebugLog.logDebug("Config.ModelNM = " + AppConfig.modelName);
      DebugLog.logDebug("Config.PhoneOS = " + AppConfig.phoneOs);

      AppConfig.certTypeStore = new CertTypeStore(context);

      try {
         // A stored type that is not numeric, or any other failure, falls back to 0. Applet
         // initialization then depends only on operatorType.
         AppConfig.certType = Integer.parseInt(AppConfig.certTypeStore.getCertType());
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
      this.cachedToken = null;
      this.bound = false;
      // Removes notification 5221 before finalizing the applet, so it does not outlive the
      // binding.
      NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
      notificationManager.cancel(5221);
      finalizeApplet();
      return super.onUnbind(intent);
   }

   /**
    * Returns -1 unless checkSimState returns 1. Otherwise it sends request "9001" with the phone
    * number, app version, model and OS. It maps retcode "000" to 0, "002" to 2 and "001" to 1. A
    * missing or other retcode, including after an exception, gives -1.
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
         httpResult = new HashMap();
      }

      DebugLog.logDebug("버전조회 resHttp retcode : " + httpResult.get("retcode"));
      DebugLog.logDebug("버전조회 resHttp app_permit_list : " + httpResult.get("app_permit_list"));

      // The permit list is saved whenever it is non-empty, even when the retcode below means
      // failure.
      if ((httpResult.get("app_permit_list") != null) && (!httpResult.get("app_permit_list").toString().equals(""))) {
         phoneNum = httpResult.get("app_permit_list").toString();
         DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 " + phoneNum);
         // The fixed names start with '|' so that the server's last entry and the first appended
         // name stay separate tokens for checkWhiteList's split.
         phoneNum = phoneNum + "|com.dalleria.service_use|com.consortium.smartusim.thirdparty|nh.smart.signone.thirdparty|com.raonwhitehat.nhapptoapp|com.selvetra.touchenappfree";
         DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 " + phoneNum);

         DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer");

         // The tokenizer is only used for logging. StringTokenizer skips empty tokens, while the
         // split in checkWhiteList keeps them.
         StringTokenizer st = new StringTokenizer(phoneNum, "|");
         DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer Size = " + st.countTokens());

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
    * Checks for an exact, case-sensitive match against the stored "|"-separated permit list. A
    * null callerApp never matches, and duplicate entries make no difference.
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
    * Returns false unless checkSimState returns 1. A cached approval less than 60 minutes old
    * skips the network. Otherwise request "1003" must return retcode "000" and svc_auth "1", and
    * in that case the current phone number and time are saved as the new approval.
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
      // When nothing has been saved, this default date makes the elapsed time very large, so the
      // cache check cannot pass.
      String savedTime = prefs.getString("permit_date", "2000010101010000");
      SimpleDateFormat sdfFull2 = new SimpleDateFormat("yyMMddHHmmssss");
      ParsePosition pos = new ParsePosition(0);
      Date strtodate = sdfFull2.parse(savedTime, pos);
      long saveTimeLong = strtodate.getTime();
      long resultDate = Calendar.getInstance().getTime().getTime() - saveTimeLong;
      // Converts milliseconds to whole minutes. For example, 5,400,000 ms divided by 60,000 gives
      // 90, which is too old. 1,800,000 ms gives 30, which passes.
      resultDate = resultDate / (1000 * 60);
      DebugLog.logDebug("Service_Usim check compare saved time : " + resultDate);


      // The parameter is compared with the saved value, which the approval branches store from
      // readPhoneNumber.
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
               // The caller package sent is AppConfig.callerApp, not the method parameter.
               certMap.put("call_app_pkg", AppConfig.callerApp);
               httpResult = httpClient.sendRequest("1003", certMap);
            }catch(Exception ex){
               DebugLog.logDebug("Service_Usim Http_1003 error = " + ex.getMessage());
               httpResult = new HashMap();
            }
            DebugLog.logDebug("Service_Usim Http_1003 retcode : " + httpResult.get("retcode"));
            DebugLog.logDebug("Service_Usim Http_1003 retmsg : " + httpResult.get("retmsg"));
            DebugLog.logDebug("Service_Usim Http_1003 svc_auth : " + httpResult.get("svc_auth"));
            DebugLog.logDebug("Service_Usim Http_1003 sessionYn : " + httpResult.get("sessionYn"));
            if ((httpResult.get("retcode") != null) && (httpResult.get("retcode").toString().equals("000"))) {
               if ((httpResult.get("svc_auth") != null) && (httpResult.get("svc_auth").toString().equals("1"))) {
                  // Uses the same pattern as the parser above, so the stored time can be read back
                  // on the next call.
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
         // Runs when the caller is null or does not match the saved value. It makes the same
         // server check and approval save as the expired-cache branch.
         String currentPhoneNumber = readPhoneNumber();
         DebugLog.logDebug("service_usim ReadPhoneNumber = " + currentPhoneNumber);
         try{
            DebugLog.logDebug("service_usim Http_1003 start");
            certMap.clear();
            certMap.put("ctn", currentPhoneNumber);
            certMap.put("call_app_pkg", AppConfig.callerApp);
            httpResult = httpClient.sendRequest("1003", certMap);
         }catch(Exception ex){
            DebugLog.logDebug("service_usim Http_1003 error = " + ex.getMessage());
            httpResult = new HashMap();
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
