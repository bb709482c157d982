/*
 * Runs a bound Android service through which permitted apps list, store, delete and sign with
 * certificates. The certificates live either in a SIM applet reached through appletLib or, when
 * AppConfig.certType is 1, in the app's own certificate store. onCreate checks carrier, user,
 * network, line number and model, sets AppConfig.telType from the carrier and loads certType;
 * onBind then starts the matching applet manager, whose success callback makes initUsimLib build
 * appletLib, and onUnbind releases it and resets the shared AppConfig fields. Most binder calls
 * match the calling package against the permit list that checkVersion saves, then check the device
 * line through checkWhiteUser unless AppConfig.whiteListChecked is set, and answer with a Map
 * whose "code" key holds 1 or a negative result. A PIN accepted by check_pin_map is cached until
 * the next bind or unbind, and when the local try counter runs out, message 9002 wipes keys,
 * certificates and flags.
 */
package com.dalleria.mobiletoken;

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
import android.view.ViewGroup;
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
import app.crypto.CardResultListener;
import app.crypto.OtaCardClient;
import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.CmsSigner;
import app.crypto2.FileUtil;
import app.crypto2.ResultException;
import app.crypto2.FileEnvelope;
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
import com.dalleria.service.GetCertList;
import com.dalleria.service.GetCertList_Parcel;
import com.dalleria.service.IRemoteInterface;
import crypto.pkcs7.BriefSigner;
import storage.AuthTypeStore;
import storage.CertTypeStore;
import storage.KeyManager;
import app.crash.DebugLog;
import app.crash.PhoneInfo;

import java.io.FileOutputStream;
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

/**
 * appContext and the four applet fields are static, so every instance and the static index helpers
 * share them; whichever instance last ran onBind, initializeApplet, finalizeApplet or initUsimLib
 * decides what they hold. Everything else belongs to one service instance. Binder methods run on
 * binder threads, while messageHandler and the lifecycle callbacks run on the thread that created
 * the service, and all of them touch the same fields.
 */
public class Service_Usim extends Service {
	/**
	 * Assigned only in initUsimLib on the operator 3 path, where it is created and bound with
	 * connectionListener; on the other paths it stays null.
	 */
	public OtaCardClient tokenManager = null;
	private boolean serviceFlag = false;
	private long lastCheckTime = 0L;
	private long lastCallTime = 0L;
	/**
	 * Set to true by connectionListener.onError whenever the OtaCardClient connection reports a
	 * failure code.
	 */
	private boolean connectFailed = false;
	private boolean finalized = false;
	private String pinValue = null;
	private String cachedCertPath = null;
	private String cachedCertName = null;
	private String cachedCertOwner = null;
	public byte[] key = {};
	public String encodedDataY = "";
	public String encodedDataZ = "";
	public String operatorType = "";
	public String operatorCode = "0015";
	/**
	 * Asset name that installApk copies into the app's private files and then hands to the package
	 * installer; the copied file keeps the same name.
	 */
	public String apkFileName = "USIMManager.apk";
	/**
	 * Becomes true only in connectionListener.onSuccess. getCertList_Filter_Serial polls it before
	 * doing any work.
	 */
	private boolean initialized = false;
	/**
	 * carrierName, phoneNumber, modelName and osVersion are filled by checkPossibleService during
	 * onCreate; onCreate copies the last three into AppConfig and uses carrierName to pick
	 * telType.
	 */
	private String carrierName = null;
	private String phoneNumber = null;
	private String modelName = null;
	private String osVersion = null;

	/**
	 * Application context shared with the static index helpers, which read the certificate store
	 * through it in store mode 1. It is set in onBind, so those helpers depend on a bind having
	 * happened in this process.
	 */
	private static Context appContext;

	/**
	 * One applet manager type per operator value: 1 uses appletManager2, 2 uses appletInstaller
	 * and 3 uses appletManager. initializeApplet and finalizeApplet create fresh instances with
	 * integrateUsimListener, and initUsimLib asks the matching one for appletLib.
	 */
	public static AppletInstaller appletInstaller;
	public static AppletManager2 appletManager2;
	public static AppletManager appletManager;
	/**
	 * Null until the chosen manager reports a successful start and initUsimLib runs. In any mode
	 * other than 1, every PIN, listing, storing and signing call goes through it.
	 */
	public static AppletLib appletLib;
	/**
	 * Created in onBind; checkVersion and checkWhiteUser send their server requests through it, so
	 * both need a bind first.
	 */
	private UsimHttpClient httpClient;
	public int pinRetryCount = 0;
	public int errorCount = 0;
	/**
	 * Reassigned to the "pref" file by checkWhiteList and checkWhiteUser; the other methods open
	 * "pref" again themselves.
	 */
	private SharedPreferences prefs = null;
	private Map httpResult = new HashMap();
	private Map requestParams = new HashMap();
	/**
	 * Application context set at the start of onCreate, before checkPossibleService builds
	 * PhoneInfo from it; initUsimLib also passes it to the managers.
	 */
	private Context context = null;
	/**
	 * pinCache holds the plain PIN after a successful check_pin_map, and pinVerified records that
	 * success; getVidRandom_map needs both. onBind and onUnbind reset them, so a PIN never
	 * outlives one binding.
	 */
	private String pinCache = null;
	private boolean pinVerified = false;
	/**
	 * Set together with initialized in connectionListener.onSuccess.
	 */
	private boolean usimManagerConnected = false;

	/** Handles the USIM applet library results */
	public ResultListener integrateUsimListener = new ResultListener() {
		@Override
		public void onResult(int resultType, UsimResultCode data) {
			// Result type 0 is the applet start reported by the manager that initializeApplet or
			// finalizeApplet created with this listener. Only type 0 with result code 0 calls
			// initUsimLib, so appletLib stays null until that report arrives. Types 2 and 3 change
			// no service state.
			switch (resultType) {
				/** APPLET initialize result */
				case 0:
					if (data.getResultCode() == 0) {
						DebugLog.logDebug("integrateUsimListener INITIALIZE_APPLET onIntegrateUsimResult  : 0");
						Service_Usim.this.initUsimLib();
					} else {
						data.getResultCode();
						if (AppConfig.telType == 3) {
							int detailCode = data.getDetailCode();
							if (detailCode != 7000 && detailCode != 7003 && detailCode != 7004) {
								Message msg = new Message();
								msg.what = 9000;
								msg.arg1 = data.getResultCode();
								msg.arg2 = data.getDetailCode();
							}
						}
					}
					break;

				/** LIBRARY initialize result */
				case 2:
					if (data.getResultCode() == 0) {
						DebugLog.logDebug("integrateUsimListener INITIALIZE_LIBRARY onIntegrateUsimResult : 0");
					}
					break;

				/** CHECK_APPLET result */
				case 3:
					if (data.getResultCode() == 1) {
						DebugLog.logDebug("integrateUsimListener Applet_CHECK onIntegrateUsimResult : 1");
						Message msg = new Message();
						msg.what = 103;
					} else if (data.getResultCode() == 0) {
						DebugLog.logDebug("integrateUsimListener Applet_CHECK onIntegrateUsimResult : 0");
						Message msg = new Message();
						msg.what = 104;
					}
					break;
				default:
					break;
			}
		}
	};

	/** Binder implementation */
	private final IRemoteInterface.Stub binder = new IRemoteInterface.Stub() {
		// Reports whether the installed app version is current by calling checkVersion with the
		// device number; unlike the other calls it makes no permit-list or line check.
		// checkVersion's 0, 1 and 2 pass through as check_version, and any other result, or an
		// unreadable number (code -225), becomes -1.
		@Override
		public Map Check_App_Version() {
			DebugLog.logDebug("Service Check_App_Version Start");
			Map map = new HashMap();
			String phone_num;
			try {
				// PhoneInfo can throw SecurityException when phone permission is missing; that
				// case is handled exactly like a missing number.
				phone_num = new PhoneInfo(Service_Usim.this.context).getPhoneNumber();
			} catch (SecurityException e) {
				DebugLog.logDebug("Check_App_Version SecurityException === 1");
				phone_num = null;
			}
			int Check_Version;
			if (phone_num != null) {
				Check_Version = Service_Usim.this.checkVersion(phone_num);
				DebugLog.logDebug("Service Check_App_Version  Check_Version : " + Check_Version);
				// Code 1 only says a number was read; the version verdict is carried separately
				// under check_version.
				map.put("code", 1);
			} else {
				map.put("code", -225);
				map.put("", "Error");
				Check_Version = -1;
			}

			// 0: ok, 1: update, 2: optional update, -1: error
			if (Check_Version == 0)
				map.put("check_version", 0);
			else if (Check_Version == 1)
				map.put("check_version", 1);
			else if (Check_Version == 2)
				map.put("check_version", 2);
			else
				map.put("check_version", -1);

			return map;
		}

		// Tells the caller whether this line is a permitted user and whether first-use setup is
		// still pending. A permitted line gives code 1 with user_yn TRUE, or -230 when
		// install_flag is still "0" and the PIN check below passes; a line that checkWhiteUser
		// rejects gives code 1 with user_yn FALSE; an unreadable number gives -103 with user_yn
		// FALSE.
		@Override
		public Map Check_User() {
			DebugLog.logDebug("Check_User Start");
			Map map = new HashMap();

			// The checks below always run in this order: the -228 check, then the caller package
			// through checkBindingService, then the device line. The package check also records
			// AppConfig.callerPackage, which the server request in checkWhiteUser sends.
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			DebugLog.logDebug("Service_Usim Service Check_User ");

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}

			String lineNumber = Service_Usim.this.readPhoneNumber();
			if (lineNumber != null) {
				DebugLog.logDebug("16 Check_WhiteUser call");
				// Unlike most calls, this one does not consult AppConfig.whiteListChecked and
				// always runs checkWhiteUser, which may contact the server when its 60-minute
				// cache has expired.
				boolean isWhiteUser = Service_Usim.this.checkWhiteUser(lineNumber);
				// Stays true unless the check below clears it, so a PIN check that passes, or a
				// stored PIN equal to "00000000", ends in -230.
				boolean Checkpin_login_flag = true;
				map.put("code", 1);
				if (isWhiteUser) {
					map.put("user_yn", Boolean.TRUE);
					SharedPreferences pref = Service_Usim.this.getSharedPreferences("pref", MODE_PRIVATE);
					// install_flag "0" means not installed yet
					if (pref.getString("install_flag", "0").equals("0")) {
						// install_flag is "0" when it was never written, and initSmartCert and the
						// -310 branch of check_pin_map write "0" again, so this block runs on
						// first use and after either reset.
						try {
							// An empty byte array is offered as the PIN. In applet mode, an
							// ApduException from verifyPin clears the flag, so the call returns
							// code 1 with user_yn TRUE instead of -230.
							byte[] byte_password = "".getBytes();

							if (AppConfig.certType != 1) {
								appletLib.verifyPin(byte_password);
							} else {
								if (AppConfig.authTypeStore == null) {
									AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());
								}

								byte[] encPin = AppConfig.authTypeStore.readPin();

								DebugLog.logDebug("Service_Usim Check_User Select Pin length : " + encPin.length);

								String choicepin = "";
								try {
									// A decryption failure is only logged and leaves choicepin as
									// the empty string, which does not equal the literal below, so
									// the flag becomes false and the call returns code 1.
									choicepin = AppConfig.keyStoreHandler.decryptString(new String(encPin));
								} catch (Exception e) {
									DebugLog.logDebug(e.getMessage());
								}
								DebugLog.logDebug("Service_Usim Check_User PinHelper Select Decrypt Pin : " + encPin.length);

								if (choicepin != null) {
									Checkpin_login_flag = choicepin.equals("00000000");
								}
							}

							for (int i = 0; i < byte_password.length; i++) {
								byte_password[i] = 0x00;
							}
						} catch (ApduException e) {
							e.printStackTrace();
							Checkpin_login_flag = false;
						}
						DebugLog.logDebug("Service Check_App_Version checkpin login_flag " + Checkpin_login_flag);

						if (Checkpin_login_flag) {
							map.put("code", -230);
							map.put("", "Usim Smartcert need Initialize");
							return map;
						}
					}
					return map;
				}
			} else {
				map.put("code", -103);
			}

			// Reached for a line that checkWhiteUser rejected (code 1) or when no number could be
			// read (code -103).
			map.put("user_yn", Boolean.FALSE);
			return map;
		}

		// Deletes the certificate at certindex after checking a PIN given as a String. In store
		// mode the PIN must equal the stored PIN decrypted through keyStoreHandler, which must be
		// at least 8 characters long, otherwise the result is -206. In applet mode
		// appletLib.deleteCert checks the PIN itself. Code 1 follows any delete step that returns
		// without an exception, whatever deleteCertificate returns.
		@Override
		public Map Delete_Cert_map(int certindex, String pin) {
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			// AppConfig.whiteListChecked is process-wide; once Usim_CopyCert, putcert_map or
			// putcert_map2 sets it, every later call in the process skips this line check. Here an
			// unreadable number and a rejected line both give -102.
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null || !Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}
			try {
				// getBytes returns a new array, so only this copy can be zeroed afterwards; Java
				// Strings themselves cannot be cleared.
				byte[] byte_password = pin.getBytes();

				if (AppConfig.certType == 1) {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					if (AppConfig.keyStoreHandler == null)
						AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.appContext);

					// readPin returns the stored PIN in encrypted form; it is turned into a String
					// because decryptString takes one.
					byte[] byte_encPin = AppConfig.authTypeStore.readPin();

					String choicepin;

					try {
						choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
					} catch (Exception e) {
						DebugLog.logDebug(e.getMessage());
						choicepin = "";
					}

					// Three conditions in order: decryption gave a value, it has at least 8
					// characters, and it equals the given PIN. Example: stored "12345678" with pin
					// "12345678" passes; pin "1234567" fails, and the byte copy is zeroed before
					// -206 is returned.
					if ((choicepin == null) || (choicepin.length() < 8) || (!choicepin.equals(new String(byte_password)))) {
						for (int i = 0; i < byte_password.length; i++) {
							byte_password[i] = 0x00;
						}
						map.put("code", -206);
						return map;
					}

					try {
						// The index is a position in the freshly loaded store list, the same
						// numbering the list calls hand out as certpath in store mode.
						CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext).elementAt(certindex);

						if (pkiCert != null && CertManager.deleteCertificate(pkiCert) == 0) {
							DebugLog.logDebug("인증서 삭제 완료");
						}
					} catch (ResultException ksex) {
						// A store load failure returns the map with no code key.
						return map;
					}
				} else {
					// In applet mode the applet checks the PIN; a wrong PIN arrives as
					// ApduException, and the catch below returns the map with no code key.
					appletLib.deleteCert(certindex, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = 0x00;
				}
				map.put("code", 1);
				return map;
			} catch (ApduException e) {
				e.printStackTrace();
				return map;
			}
		}

		// Resolves the package name of the binder caller's uid, stores it in
		// AppConfig.callerPackage for checkWhiteUser's server request, and accepts the caller only
		// if that name is in the saved permit list. getCallingUid reports the caller of the IPC
		// call being served, so this must run on the binder thread while that call is in progress.
		public Boolean checkBindingService() {
			DebugLog.logDebug("Service_Usim Check_Binding_Service");
			int callerUid = Binder.getCallingUid();
			String tmp_pkgname = AppConfig.callerPackage = Service_Usim.appContext.getPackageManager().getNameForUid(callerUid);
			return Service_Usim.this.checkWhiteList(tmp_pkgname);
		}

		// Returns TRUE unconditionally; the -228 branches in every caller depend only on this
		// result.
		public Boolean checkSeioAgent() {
			return Boolean.TRUE;
		}

		// Checks a PIN given as bytes. Applet mode asks appletLib.verifyPin and turns its
		// ApduException into makeErrorMap's result; store mode compares with the decrypted stored
		// PIN, which must be at least 8 characters, and a mismatch returns -206 with the "" key
		// set to 5. The caller's array is zeroed on the success path.
		@Override
		public Map Usim_CheckPin(byte[] byte_password) {
			DebugLog.logDebug("Service_Usim Usim_CheckPin Start");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("12 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}
			try {
				if (AppConfig.certType != 1) {
					appletLib.verifyPin(byte_password);
				} else {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					byte[] byte_encPin = AppConfig.authTypeStore.readPin();

					DebugLog.logDebug("Service_Usim Usim_CheckPin Select Pin length : " + byte_encPin.length);

					String choicepin = "";

					try {
						choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
					} catch (Exception e) {
						DebugLog.logDebug(e.getMessage());
					}
					DebugLog.logDebug("Service_Usim check_pin_map PinHelper Select Decrypt Pin : " + byte_encPin.length);

					String inputpin = new String(byte_password);

					if ((choicepin == null) || (choicepin.length() < 8) || (!choicepin.equals(inputpin))) {
						map.put("", 5);
						map.put("code", -206);
						return map;
					}
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = 0x00;
				}
				map.put("code", 1);
				return map;
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_VerifyPin Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_VerifyPin Exception : " + e.getStatusCode());
				// makeErrorMap fills a result only for statuses -311 to -319; any other applet
				// status comes back as an empty map.
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}
		}

		// Stores a certificate and private key given as hex strings and re-protects the key from
		// cert_pwd to new_pwd. Applet mode refuses a certificate the applet already holds and
		// otherwise calls putCertAndKey. Store mode requires new_pwd to equal the stored
		// 8-character PIN, saves the pair, changes the key password through verifySignature, and
		// deletes the saved certificate again if that step fails. Passing the line check here also
		// sets AppConfig.whiteListChecked.
		@Override
		public Map Usim_CopyCert(String cert, String prvKey, byte[] cert_pwd, byte[] new_pwd) {
			DebugLog.logDebug("Service_Usim Usim_CopyCert Start");
			Map map = new HashMap();
			// Both hex strings are decoded before any caller check runs.
			byte[] byte_cert = HexCodec.fromHexString(cert);
			byte[] byte_prvKey = HexCodec.fromHexString(prvKey);

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}

			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("13 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
				// Along with putcert_map and putcert_map2, this is where the process-wide flag is
				// set; from then on no call repeats the line check.
				AppConfig.whiteListChecked = true;
			}
			try {
				// The clones go to the applet or store calls, and the caller's own arrays are
				// zeroed separately at the end.
				byte[] newcert_pwd = new_pwd.clone();
				byte[] oldcert_pwd = cert_pwd.clone();

				if (AppConfig.certType != 1) {
					if (appletLib.findCertIndex(byte_cert) != -1) {
						// findCertIndex returns -1 when the applet does not hold the certificate.
						// The -320 thrown here is caught by the outer catch, so a duplicate
						// returns the map with no code key.
						throw new ApduException(-320);
					}

					appletLib.putCertAndKey(byte_cert, byte_prvKey, oldcert_pwd, newcert_pwd);
					map.put("code", 1);
				} else {
					boolean isPutCert = false;
					try {
						if (AppConfig.authTypeStore == null)
							AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

						byte[] byte_encPin = AppConfig.authTypeStore.readPin();

						String choicepin;

						try {
							choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
						} catch (Exception e) {
							DebugLog.logDebug(e.getMessage());
							choicepin = "";
						}

						// Exactly 8 characters here, while the PIN check and delete calls accept 8
						// or more.
						if ((choicepin == null) || (choicepin.length() != 8) || (!choicepin.equals(new String(new_pwd)))) {
							map.put("code", -206);
							isPutCert = false;
						} else {
							// Built only for its fingerprint, which finds the new entry in the
							// reloaded list.
							CertificateInfo new_certi = new CertificateInfo(byte_cert, "");

							// When saveCertificate returns false nothing further happens and the
							// map keeps no code key.
							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.appContext), byte_cert, byte_prvKey, Service_Usim.appContext);

							if (isPutCert) {
								// The store is reloaded because the position of the saved
								// certificate is known only after reading the list again.
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());

								int certIndex = -1;

								for (int i = 0; i < certList.size(); i++) {
									if (((CertificateInfo) certList.get(i)).getFingerprint().equals(new_certi.getFingerprint())) {
										certIndex = i;
										break;
									}
								}

								// verifySignature receives the old and new passwords. A negative
								// result deletes the certificate that was just saved, which leaves
								// the store as it was and the map without a code; zero or more
								// gives code 1.
								int ir = CertManager.verifySignature((CertificateInfo) certList.get(certIndex), oldcert_pwd, newcert_pwd);

								if (ir < 0) {
									DebugLog.logDebug("changeBytePwd Fail!!! :: " + ir);
									if (CertManager.deleteCertificate((CertificateInfo) certList.get(certIndex)) == 0) {
										DebugLog.logDebug("인증서 삭제 완료");
									}
								} else {
									DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + ir);
									map.put("code", 1);
								}
							}
						}
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} catch (Throwable t) {
						DebugLog.logDebug("putCERT Type 1 RESULT :: " + isPutCert);
						throw t;
					}

					DebugLog.logDebug("" + isPutCert);
				}

				// Clears the two clones first and then the caller's arrays once the store step has
				// returned normally.
				for (int i = 0; i < newcert_pwd.length; i++) {
					newcert_pwd[i] = (byte) 0x00;
				}

				for (int j = 0; j < oldcert_pwd.length; j++) {
					oldcert_pwd[j] = (byte) 0x00;
				}

				for (int i = 0; i < new_pwd.length; i++) {
					new_pwd[i] = (byte) 0x00;
				}

				for (int j = 0; j < cert_pwd.length; j++) {
					cert_pwd[j] = (byte) 0x00;
				}
				return map;
			} catch (ApduException e) {
				e.printStackTrace();
				return map;
			}
		}

		// Same storing flow as Usim_CopyCert, but the certificate is read with CertLoader from
		// certpath and the private key from signPri.key under the certificate's display name, and
		// a password is checked before storing. Unlike Usim_CopyCert, it does not set
		// whiteListChecked.
		@Override
		public Map Usim_CopyCert_FilePath(String certpath, byte[] cert_pwd, byte[] new_pwd) {
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}

			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("14 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] byte_cert;
			byte[] byte_prvKey;

			try {
				// Any failure while loading the certificate or reading the key file gives -220.
				CertificateInfo iniKSCertificate = CertLoader.loadCert(certpath);
				byte_cert = iniKSCertificate.getData();
				byte_prvKey = FileUtil.readFile(iniKSCertificate.getDisplayName() + "/signPri.key");
			} catch (Exception e) {
				DebugLog.logDebug("CertLoader.getKSCertificate(certpath) " + e.getMessage());
				map.put("code", -220);
				return map;
			}

			// -2121, -2122 and -2123 report a missing certificate, key or password, checked in
			// that order.
			if (byte_cert == null) {
				DebugLog.logDebug("Service_Usim byte_cert is null");
				map.put("code", -2121);
				return map;
			}

			if (byte_prvKey == null) {
				DebugLog.logDebug("Service_Usim byte_prvKey is null");
				map.put("code", -2122);
				return map;
			}

			if (cert_pwd == null) {
				DebugLog.logDebug("Service_Usim cert_pwd is null");
				map.put("code", -2123);
				return map;
			}

			boolean checkPasswd;
			try {
				byte[] byte_password = cert_pwd.clone();
				// Applet mode checks cert_pwd against the key file with verifyPassword; store mode
				// ignores cert_pwd at this step and checks new_pwd against the stored 8-character
				// PIN instead. Either failure, or an ApduException, gives -2125.
				if (AppConfig.certType != 1) {
					checkPasswd = appletLib.verifyPassword(byte_prvKey, byte_password);
				} else {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					byte[] byte_encPin = AppConfig.authTypeStore.readPin();

					String choicepin;

					try {
						choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
					} catch (Exception e) {
						DebugLog.logDebug(e.getMessage());
						choicepin = "";
					}

					checkPasswd = choicepin != null && choicepin.length() == 8 && choicepin.equals(new String(new_pwd));
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
				checkPasswd = false;
			}

			if (!checkPasswd) {
				DebugLog.logDebug("Service_Usim checkPasswd incorrect");
				map.put("code", -2125);
				return map;
			}

			try {
				byte[] newcert_pwd = new_pwd.clone();
				byte[] oldcert_pwd = cert_pwd.clone();

				// From here on the code matches Usim_CopyCert, so a change to the store step
				// usually belongs in that method, putcert_filepath_map, putcert_map and
				// putcert_map2 as well.
				if (AppConfig.certType != 1) {
					if (appletLib.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					appletLib.putCertAndKey(byte_cert, byte_prvKey, oldcert_pwd, newcert_pwd);
					map.put("code", 1);
				} else {
					boolean isPutCert = false;
					try {
						if (AppConfig.authTypeStore == null)
							AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

						byte[] byte_encPin = AppConfig.authTypeStore.readPin();

						String choicepin;

						try {
							choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
						} catch (Exception e) {
							DebugLog.logDebug(e.getMessage());
							choicepin = "";
						}

						if ((choicepin == null) || (choicepin.length() != 8) || (!choicepin.equals(new String(new_pwd)))) {
							map.put("code", -206);
							isPutCert = false;
						} else {
							CertificateInfo new_certi = new CertificateInfo(byte_cert, "");

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.appContext), byte_cert, byte_prvKey, Service_Usim.appContext);

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);

								int certIndex = -1;

								for (int i = 0; i < certList.size(); i++) {
									if (((CertificateInfo) certList.get(i)).getFingerprint().equals(new_certi.getFingerprint())) {
										certIndex = i;
										break;
									}
								}

								int ir = CertManager.verifySignature((CertificateInfo) certList.get(certIndex), oldcert_pwd, newcert_pwd);

								if (ir < 0) {
									DebugLog.logDebug("changeBytePwd Fail!!! :: " + ir);
									if (CertManager.deleteCertificate((CertificateInfo) certList.get(certIndex)) == 0) {
										DebugLog.logDebug("인증서 삭제 완료");
									}
								} else {
									DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + ir);
									map.put("code", 1);
								}
							}
						}
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} catch (Throwable t) {
						DebugLog.logDebug("putCERT Type 1 RESULT :: " + isPutCert);
						throw t;
					}

					DebugLog.logDebug("" + isPutCert);
				}

				for (int i = 0; i < newcert_pwd.length; i++) {
					newcert_pwd[i] = (byte) 0x00;
				}

				for (int j = 0; j < oldcert_pwd.length; j++) {
					oldcert_pwd[j] = (byte) 0x00;
				}

				for (int i = 0; i < new_pwd.length; i++) {
					new_pwd[i] = (byte) 0x00;
				}

				for (int j = 0; j < cert_pwd.length; j++) {
					cert_pwd[j] = (byte) 0x00;
				}
				return map;
			} catch (ApduException e) {
				e.printStackTrace();
				return map;
			}
		}

		// Byte-array counterpart of Delete_Cert_map. Here store mode sets code 1 only when
		// deleteCertificate returns 0, a store load failure returns an empty map, and an
		// ApduException from the applet also leaves the map empty. Both the clone and the caller's
		// pin array are zeroed on the mismatch path and after a delete.
		@Override
		public Map Usim_DeleteCert(int certindex, byte[] pin) {
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null || !Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			try {
				// The clone is what the applet or the comparison uses; the caller's array is
				// zeroed separately once the work is done.
				byte[] byte_password = pin.clone();

				if (AppConfig.certType == 1) {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					if (AppConfig.keyStoreHandler == null)
						AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.appContext);

					byte[] byte_encPin = AppConfig.authTypeStore.readPin();

					String choicepin;

					try {
						choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
					} catch (Exception e) {
						DebugLog.logDebug(e.getMessage());
						choicepin = "";
					}

					if ((choicepin == null) || (choicepin.length() < 8) || (!choicepin.equals(new String(byte_password)))) {
						for (int i = 0; i < byte_password.length; i++) {
							byte_password[i] = (byte) 0x00;
						}
						for (int i = 0; i < pin.length; i++) {
							pin[i] = (byte) 0x00;
						}
						map.put("code", -206);
						return map;
					}

					CertificateInfo certInfo;
					try {
						certInfo = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(certindex);
					} catch (ResultException e) {
						return map;
					}

					if (certInfo != null && CertManager.deleteCertificate(certInfo) == 0) {
						DebugLog.logDebug("인증서 삭제 완료");
						map.put("code", 1);
					}
				} else {
					appletLib.deleteCert(certindex, byte_password);
					map.put("code", 1);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
				for (int i = 0; i < pin.length; i++) {
					pin[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
			}
			return map;
		}

		// Produces the value returned Base64 encoded under "vidrandom" for the certificate in room
		// roomnum, using the caller's password. Store mode calls CertManager.processBytes on that
		// certificate with the password; applet mode calls appletLib.getVidRandom. Store and
		// applet errors go through makeErrorMap, so the map is empty unless the status is -311 to
		// -319.
		@Override
		public Map Usim_GetVidRandom(int roomnum, byte[] byte_password) {
			DebugLog.logDebug("Service_Usim Usim_GetVidRandom Start");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				DebugLog.logDebug("Usim_GetVidRandom check permitlist  Error ");
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Usim_GetVidRandom Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] Rvalue = null;
			try {
				// The clone is what the store or applet receives; both it and the caller's array
				// are cleared after the value is produced.
				byte[] buf = byte_password.clone();
				if (AppConfig.certType == 1) {
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("KSCertifiacateManager.getRandom[" + roomnum + "]");
							Rvalue = CertManager.processBytes((CertificateInfo) certList.get(roomnum), buf);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.getVidRandom(roomnum, buf);
				}

				DebugLog.logDebug("============================================");
				for (int i = 0; i < buf.length; i++) {
					buf[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}

				DebugLog.logBytes("Rvalue", Rvalue);
			} catch (ApduException e) {
				e.printStackTrace();
				return Service_Usim.this.makeErrorMap(e.getStatusCode(), e.getMessage());
			}

			String sRvalue = new String(Base64Util.encode(Rvalue));
			DebugLog.logDebug("VidRandom ::: " + sRvalue);
			map.put("code", 1);
			map.put("vidrandom", sRvalue);
			return map;
		}

		@Override
		public Map Usim_Issue_Cert_map(int i, String plain, int roomnum, String pwd, String test, String text2) {
			DebugLog.logDebug("Usim_Issue_Cert_map Start");
			Map map = new HashMap();
			Integer result = 1;
			map.put("code", result);
			map.put("roomnum", result);
			return map;
		}

		/** USIM PKCS#1 sign */
		@Override
		public Map Usim_Sign(String buf_str, int roomnum, byte[] byte_password) {
			// Signs the hex-decoded buf_str with the certificate in room roomnum and returns the
			// signature Base64 encoded under "signed". Store mode opens the stored certificate
			// file with the password through FileEnvelope and signs with BriefSigner; applet mode
			// uses signPkcs1. Each exception type goes to makeErrorMap with its own code field.
			DebugLog.logDebug("Usim_Sign_map Start");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("6 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			// buf holds exactly the decoded bytes, and both modes sign the same array.
			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;
			try {
				byte[] password = byte_password.clone();
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					// Room numbers in store mode are positions in this reloaded list, the same
					// numbers the list calls report as certpath.
					CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(roomnum);
					Rvalue = BriefSigner.briefSign(new FileEnvelope().parseAndStore(pkiCert.readFileBytes(), password), buf, 20);
					DebugLog.logDebug("Service_USim Usim_Sign briefSign signedMsg :: " + new String(Rvalue));
				} else {
					Rvalue = appletLib.signPkcs1(buf, roomnum, password);
				}
				// Both the clone and the caller's array are cleared once a signature has been
				// produced.
				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign RSKSWException!! :: " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ResultException e) {
				DebugLog.logDebug("Usim_Sign KSException : " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ApduException e) {
				e.printStackTrace();
				return Service_Usim.this.makeErrorMap(e.getStatusCode(), e.getMessage());
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));
			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#1 simple sign (Koscom) */
		@Override
		public Map Usim_Sign_Koscom_P1_Simple(String buf_str, int roomnum, byte[] byte_password) {
			// Simple-sign variant: store mode hands the stored certificate, message and password
			// to CmsSigner's simple-sign method, applet mode calls the matching appletLib method
			// with the room number. The result is Base64 under "signed", and a store load failure
			// returns makeErrorMap of the ResultException code.
			DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple Start");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("9 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;

			try {
				byte[] password = byte_password.clone();

				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							// getFieldThree is only logged; the certificate used is simply the one
							// at position roomnum.
							DebugLog.logDebug("Usim_Sign_Koscom_P1_Simple SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomSimpleSign((CertificateInfo) certList.get(roomnum), buf, password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.koscomSimpleSign(buf, roomnum, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
				return Service_Usim.this.makeErrorMap(e.getStatusCode(), e.getMessage());
			}
			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));

			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign (Koscom) */
		@Override
		public Map Usim_Sign_Koscom_P7(String buf_str, int roomnum, byte[] byte_password) {
			// PKCS#7 form of the call above: CmsSigner's P7 method on the stored certificate in
			// store mode, and appletLib's P7 method with a 0 argument in applet mode. As in the
			// other byte-array variants, the clone and the caller's password are both cleared
			// after signing.
			DebugLog.logDebug("Usim_Sign_Koscom_P7 Start");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("8 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;

			try {
				byte[] password = byte_password.clone();

				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_Koscom_P7 SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomP7Sign((CertificateInfo) certList.get(roomnum), buf, password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.signKoscomP7(buf, roomnum, 0, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
				return Service_Usim.this.makeErrorMap(e.getStatusCode(), e.getMessage());
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));
			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#1 brief sign */
		@Override
		public Map Usim_Sign_P1(String buf_str, int roomnum, byte[] byte_password) {
			// Same path as Usim_Sign, with one more catch that logs any other Exception instead of
			// letting it reach the binder caller.
			DebugLog.logDebug("Service_Usim Usim_Sign_P1 Start");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("7 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;
			try {
				byte[] password = byte_password.clone();
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(roomnum);
					Rvalue = BriefSigner.briefSign(new FileEnvelope().parseAndStore(pkiCert.readFileBytes(), password), buf, 20);
					DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign signedMsg :: " + new String(Rvalue));
				} else {
					Rvalue = appletLib.signPkcs1(buf, roomnum, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign_P1 RSKSWException!! :: " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ResultException e) {
				DebugLog.logCert("Usim_Sign_P1 KSException!! :: " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ApduException e) {
				e.printStackTrace();
				return Service_Usim.this.makeErrorMap(e.getStatusCode(), e.getMessage());
			} catch (Exception e) {
				DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign Exception :: " + e.getMessage());
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));
			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#1 simple sign (Koscom), PIN given as string */
		@Override
		public Map Usim_Sign_P1_Koscom_Simple(String buf_str, int roomnum, String pin) {
			// String-PIN form of the byte-array simple-sign call. pin.getBytes gives the only byte
			// copy, so there is no separate clone, and only that copy is cleared after signing.
			DebugLog.logDebug("Service_Usim Usim_Sign_P1_Koscom_Simple");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg plain : " + buf_str);
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg room : " + roomnum);

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] byte_password = pin.getBytes();
			byte[] Rvalue;
			try {
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomSimpleSign((CertificateInfo) certList.get(roomnum), buf, byte_password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.koscomSimpleSign(buf, roomnum, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_KoscomSimpleSign Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_KoscomSimpleSign Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));

			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#1 brief sign, PIN given as string; result is hex encoded */
		@Override
		public Map Usim_Sign_P1_map(String buf_str, int roomnum, String pin) {
			// String-PIN form of Usim_Sign that returns the signature through HexCodec.toUpperHex
			// instead of Base64. The combined check below returns -102 for an unreadable number
			// and for a rejected line alike.
			DebugLog.logDebug("Service_Usim Usim_Sign_P1_map");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null || !Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			DebugLog.logDebug("Service_Usim Usim_Sign_P1_map input arg plain : " + buf_str);
			DebugLog.logDebug("Service_Usim Usim_Sign_P1_map input arg room : " + roomnum);

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] byte_password = pin.getBytes();
			byte[] Rvalue = null;
			try {
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(roomnum);
					Rvalue = BriefSigner.briefSign(new FileEnvelope().parseAndStore(pkiCert.readFileBytes(), byte_password), buf, 20);
					DebugLog.logDebug("Service_USim Usim_Sign_P1_map briefSign signedMsg :: " + new String(Rvalue));
				} else {
					Rvalue = appletLib.signPkcs1(buf, roomnum, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign_P1_map RSKSWException!! :: " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ResultException e) {
				DebugLog.logCert("Usim_Sign_P1_map KSWException!! :: " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_Pkcs1Sign Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_Pkcs1Sign Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logDebug("전달할 서명문 : " + HexCodec.toUpperHex(Rvalue));

			String signkey = HexCodec.toUpperHex(Rvalue);
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign */
		@Override
		public Map Usim_Sign_P7(String buf_str, int roomnum, byte[] byte_password) {
			// PKCS#7 signing: CmsSigner.cmsSign on the stored certificate in store mode,
			// appletLib.signCmsP7 with a 0 argument in applet mode; the result is Base64 under
			// "signed". A store load failure returns makeErrorMap of its code, an applet failure
			// makeErrorMap of its status.
			DebugLog.logDebug("Usim_Sign_P7 Start");
			Map map = new HashMap();

			DebugLog.logDebug("Usim_Sign_P7 Check_SeioAgent Start");
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			DebugLog.logDebug("Usim_Sign_P7 Check_Binding_Service Start");
			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			DebugLog.logDebug("Usim_Sign_P7 Check_WhiteUser Start");
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Usim_Sign_P7 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;

			try {
				byte[] password = byte_password.clone();

				DebugLog.logDebug("Usim_Sign_P7 USIM_CmsSign Start");
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Service_Usim Usim_Sign_P7 SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.cmsSign((CertificateInfo) certList.get(roomnum), buf, password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.signCmsP7(buf, roomnum, 0, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
				return Service_Usim.this.makeErrorMap(e.getStatusCode(), e.getMessage());
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));

			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign (Koscom), PIN given as string */
		@Override
		public Map Usim_Sign_P7_Koscom(String buf_str, int roomnum, String pin) {
			// String-PIN form of the byte-array P7 variant above; the PIN's single byte copy is
			// cleared after signing.
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_Koscom");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] byte_password = pin.getBytes();
			byte[] Rvalue;
			try {
				DebugLog.logDebug("Service_Usim Usim_Sign_P7_Koscom input arg room : " + roomnum);
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P7_Koscom SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomP7Sign((CertificateInfo) certList.get(roomnum), buf, byte_password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.signKoscomP7(buf, roomnum, 0, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_KoscomSign Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_KoscomSign Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));
			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign with a given signing time */
		@Override
		public Map Usim_Sign_P7_addTime(String buf_str, int roomnum, byte[] byte_password, String time_str) {
			// PKCS#7 signing with a signing time chosen by the caller. time_str is Base64 decoded
			// and passed with the message and password to cmsSignWithTime in store mode or
			// signCmsWithTime in applet mode; note that the applet call takes the time before the
			// password.
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_addTime Start");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("10 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			DebugLog.logDebug("Service - Usim_Sign KSHex.decode(plain) : " + buf);
			// time_str has to be Base64 text; the decoded bytes go to the signer unchanged.
			byte[] time = Base64Util.decode(time_str.getBytes());
			DebugLog.logDebug("Service - Usim_Sign KSHex.decode(time) : " + time);
			DebugLog.logDebug("Service - Usim_Sign roomnum : " + roomnum);

			byte[] Rvalue;
			try {
				DebugLog.logDebug("Service - Usim_Sign  USIM_CmsSignGetSigningTime 1");
				byte[] password = byte_password.clone();

				DebugLog.logBytes("byte_time : ", time);
				DebugLog.logBytes("buf : ", buf);

				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P7_addTime SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.cmsSignWithTime((CertificateInfo) certList.get(roomnum), buf, password, time);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
					DebugLog.logDebug("Usim_Sign_P7_addTime CmssignedMsg :: " + Rvalue);
				} else {
					Rvalue = appletLib.signCmsWithTime(buf, roomnum, time, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
				DebugLog.logBytes("signed ", Rvalue);
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logDebug("Service - Usim_Sign  USIM_CmsSignGetSigningTime 2");
			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));
			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign with a given signing time, PIN given as string */
		@Override
		public Map Usim_Sign_P7_addTime_map(String buf_str, int roomnum, String pin, String time_str) {
			// String-PIN form of Usim_Sign_P7_addTime; the combined check below gives -102 in one
			// step for both an unreadable number and a rejected line.
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_addTime_map :: " + roomnum);
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null || !Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] time = Base64Util.decode(time_str.getBytes());
			byte[] Rvalue;
			try {
				byte[] byte_password = pin.getBytes();
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P7_addTime_map SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree() + " // " + roomnum);
							Rvalue = CmsSigner.cmsSignWithTime((CertificateInfo) certList.get(roomnum), buf, byte_password, time);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
					DebugLog.logDebug("Usim_Sign_P7_addTime_map CmssignedMsg :: " + Rvalue);
				} else {
					Rvalue = appletLib.signCmsWithTime(buf, roomnum, time, byte_password);
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_CmsSignGetSigningTime Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logBytes("", Rvalue);
			DebugLog.logBytes("", Base64Util.encode(Rvalue).getBytes());
			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));

			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign, PIN given as string */
		@Override
		public Map Usim_Sign_P7_map(String buf_str, int roomnum, String pin) {
			// String-PIN form of Usim_Sign_P7, returning the same Base64 result under "signed".
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map");
			Map map = new HashMap();
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_SeioAgent Start");
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_Binding_Service Start");
			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_WhiteUser Start");
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg plain : " + buf_str);
			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map input arg room : " + roomnum);
			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] byte_password = pin.getBytes();

			DebugLog.logDebug("Service_Usim Usim_Sign_P7_map USIM_CmsSign Start");
			byte[] Rvalue;
			try {
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Service_Usim SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.cmsSign((CertificateInfo) certList.get(roomnum), buf, byte_password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
						return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
					}
				} else {
					Rvalue = appletLib.signCmsP7(buf, roomnum, 0, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_CmsSign Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_CmsSign Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));
			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#1 sign, PIN given as string; result is hex encoded */
		@Override
		public Map Usim_Sign_map(String buf_str, int roomnum, String pin) {
			// String-PIN PKCS#1 signing with the same two paths as Usim_Sign, returning uppercase
			// hex like Usim_Sign_P1_map.
			DebugLog.logDebug("Service_Usim Usim_Sign_map");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null || !Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			DebugLog.logDebug("Service_Usim Usim_Sign_map input arg plain : " + buf_str);
			DebugLog.logDebug("Service_Usim Usim_Sign_map input arg room : " + roomnum);

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] byte_password = pin.getBytes();
			byte[] Rvalue = null;
			try {
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(roomnum);
					Rvalue = BriefSigner.briefSign(new FileEnvelope().parseAndStore(pkiCert.readFileBytes(), byte_password), buf, 20);
					DebugLog.logDebug("Service_USim Usim_Sign_map briefSign signedMsg :: " + new String(Rvalue));
				} else {
					Rvalue = appletLib.signPkcs1(buf, roomnum, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign_map RSKSWException!! :: " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ResultException e) {
				DebugLog.logDebug("Usim_Sign_map KSException : " + e.getMessage());
				return Service_Usim.this.makeErrorMap(e.code, e.getMessage());
			} catch (ApduException e) {
				DebugLog.logDebug("Usim_Sign_map MTL_Pkcs1SignEx Exception : " + e.getMessage());
				DebugLog.logDebug("Usim_Sign_map MTL_Pkcs1SignEx Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			DebugLog.logDebug("전달할 서명문 : " + HexCodec.toUpperHex(Rvalue));
			String signkey = HexCodec.toUpperHex(Rvalue);
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		// Checks that rcv matches the value derived from byte_vidrandom for the certificate at
		// roomnum. Store mode derives it with CertManager.processBytes and compares it with rcv's
		// bytes; applet mode asks appletLib.verifyVid. Once the caller checks pass, the map always
		// carries code 1, and the outcome is in ret_verifyvid.
		@Override
		public Map Usim_Verify_VID(int roomnum, byte[] byte_vidrandom, String rcv) {
			DebugLog.logDebug("Verify_VID Start");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("17 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			boolean ret = false;
			try {
				byte[] vidrandom = byte_vidrandom.clone();
				byte[] byte_password = rcv.getBytes();

				if (AppConfig.certType == 1) {
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("Usim_Verify_VID KSCertifiacateManager.getRandom[" + roomnum + "]");

							byte[] UserVal = CertManager.processBytes((CertificateInfo) certList.get(roomnum), vidrandom);
							// Lengths must be equal and every byte must match. Example: a 3-byte
							// derived value against a 4-byte rcv fails at once; equal lengths with
							// a different second byte stop the loop at index 1 with ret false.
							if (UserVal != null && UserVal.length == byte_password.length) {
								ret = true;
								for (int i = 0; i < UserVal.length; i++) {
									if (UserVal[i] != byte_password[i]) {
										ret = false;
										break;
									}
								}
							}
						}
					} catch (ResultException e) {
						// A store load failure is only logged, so the call still answers code 1
						// with ret_verifyvid false.
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					ret = appletLib.verifyVid(byte_password, roomnum, vidrandom);
				}

				for (int i = 0; i < vidrandom.length; i++) {
					vidrandom[i] = 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = 0x00;
				}
				for (int i = 0; i < byte_vidrandom.length; i++) {
					byte_vidrandom[i] = 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
			}

			map.put("code", 1);
			map.put("ret_verifyvid", ret);
			return map;
		}

		// String form of Usim_Verify_VID that takes vid and rcv through getBytes. Store mode sets
		// code 1 only when the values match, applet mode sets it after verifyVid returns, and an
		// ApduException leaves ret_verifyvid false with no code key.
		@Override
		public Map Verify_VID(int roomnum, String vid, String rcv) {
			DebugLog.logDebug("Verify_VID Start");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("17 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			boolean ret = false;
			try {
				byte[] byte_vidrandom = vid.getBytes();
				byte[] byte_password = rcv.getBytes();

				if (AppConfig.certType == 1) {
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);
						if (certList != null) {
							DebugLog.logDebug("KSCertifiacateManager.getRandom[" + roomnum + "]");

							byte[] UserVal = CertManager.processBytes((CertificateInfo) certList.get(roomnum), byte_vidrandom);

							DebugLog.logDebug("" + new String(UserVal) + " // " + new String(byte_password) + "]");
							if (UserVal != null && UserVal.length == byte_password.length) {
								ret = true;
								for (int i = 0; i < UserVal.length; i++) {
									if (UserVal[i] != byte_password[i]) {
										ret = false;
										break;
									}
								}

								if (ret) {
									map.put("code", 1);
								}
							}
						}
						DebugLog.logDebug("ret_verifyvid :: " + ret);
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					ret = appletLib.verifyVid(byte_password, roomnum, byte_vidrandom);
					map.put("code", 1);
				}

				for (int i = 0; i < byte_vidrandom.length; i++) {
					byte_vidrandom[i] = 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
			}

			map.put("ret_verifyvid", ret);
			return map;
		}

		// Adds an unsigned attribute to existing signed data in two ordered steps. First the
		// attribute is registered: the OID comes from oid_f and the value is Base64 decoded from
		// value. Then signMsg is passed in and the updated data comes back as bytes, returned as a
		// String under "signed". In store mode both steps use the same local CmsSignedDataBuilder,
		// so the second step sees what the first registered; applet mode makes the same two calls
		// on appletLib.
		@Override
		public Map addUnAuthAttributesWithSignedDataBase64(String signMsg, String oid_f, String value) {
			DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64");
			Map map = new HashMap();

			CmsSignedDataBuilder builder = new CmsSignedDataBuilder();
			new RsaCipher();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("11 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			// encodeOidBytes turns oid_f into the byte form both builders take; signMsg is used as
			// its raw String bytes.
			byte[] oid = OidParser.encodeOidBytes(oid_f);
			byte[] byte_value = Base64Util.decode(value.getBytes());
			byte[] signmsg = signMsg.getBytes();

			DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 byte_oid");
			DebugLog.logBytes("", oid);
			DebugLog.logBytes("byte_value", byte_value);
			DebugLog.logBytes("", signmsg);

			try {
				DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 MTL_AddUnAuthAttribute");
				if (AppConfig.certType == 1) {
					try {
						builder.addUnauthAttribute(oid, byte_value);
					} catch (CardException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					appletLib.addUnauthAttribute(oid, byte_value);
				}
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_AddUnAuthAttribute Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_AddUnAuthAttribute Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			byte[] signed;
			try {
				DebugLog.logDebug("Service_Usim addUnAuthAttributesWithSignedDataBase64 MTL_AddUnAuthAttributesWithSignedDataBase64");
				if (AppConfig.certType == 1) {
					try {
						signed = builder.addUnauthAttributesBase64(signmsg);
					} catch (CardException e) {
						DebugLog.logDebug(e.getMessage());
						signed = null;
					}
				} else {
					signed = appletLib.signUnauthAttrsBase64(signmsg);
				}
				DebugLog.logBytes("USIM_addUnAuthAttributesWithSignedDataBase64 signmsg", signed);
			} catch (ApduException e) {
				DebugLog.logDebug("MTL_AddUnAuthAttributesWithSignedDataBase64 Exception : " + e.getMessage());
				DebugLog.logDebug("MTL_AddUnAuthAttributesWithSignedDataBase64 Exception : " + e.getStatusCode());
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}

			String data = new String(signed);
			DebugLog.logDebug("result :: [1 // " + data.length() + "]");
			map.put("code", 1);
			map.put("signed", data);
			return map;
		}

		/** USIM PIN check */
		@Override
		public Map check_pin_map(String input_pin) {
			DebugLog.logDebug("check_pin_map Start");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("12 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			// Only this byte copy is zeroed; the String itself is kept in pinCache on success.
			byte[] byte_Pin = input_pin.getBytes();

			try {
				if (AppConfig.certType != 1) {
					appletLib.verifyPin(byte_Pin);
				} else {
					// This path creates authTypeStore and keyStoreHandler on demand, so store mode
					// works here even when no earlier call created them.
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.appContext);

					if (AppConfig.keyStoreHandler == null)
						AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.appContext);

					byte[] byte_encPin = AppConfig.authTypeStore.readPin();

					DebugLog.logDebug("Service_Usim check_pin_map Select Pin length : " + byte_encPin.length);

					String choicepin = "";

					try {
						choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
					} catch (Exception e) {
						DebugLog.logDebug(e.getMessage());
					}

					DebugLog.logDebug("Service_Usim check_pin_map PinHelper Select Decrypt Pin : " + byte_encPin.length);

					String inputpin = new String(byte_Pin);

					if ((choicepin == null) || (choicepin.length() < 8) || (!choicepin.equals(inputpin))) {
						// getCount reads the tries left, stored under the name "pin"; each failure
						// below lowers it by one.
						int remain_cnt = AppConfig.authTypeStore.getCount("pin");

						DebugLog.logDebug("check_pin_map 검증 실패 (" + remain_cnt + ")");

						// Example: with 3 tries left, newRemain is 2 and the caller gets "100" +
						// (10 - 2), parsed as 1008. With 1 left, newRemain reaches 0, message 9002
						// is posted so messageHandler wipes keys, certificates and auth type, and
						// 1010 is both reported and stored.
						int newRemain = remain_cnt - 1;
						if (newRemain <= 0) {
							Message msg = new Message();
							msg.what = 9002;
							Service_Usim.this.messageHandler.sendMessage(msg);
							map.put("", 1010);
							newRemain = 1010;
						} else {
							map.put("", Integer.parseInt("100" + (10 - newRemain)));
						}

						map.put("code", -206);

						// The new count is written by the setCount call inside this log line;
						// removing or disabling the line would stop the counter from being saved.
						DebugLog.logDebug("updateRemainCnt Result :: " + AppConfig.authTypeStore.setCount("pin", newRemain) + " // " + newRemain + " // 100" + (10 - newRemain));
						return map;
					}
					DebugLog.logDebug("");
				}

				for (int i = 0; i < byte_Pin.length; i++) {
					byte_Pin[i] = 0x00;
				}

				map.put("code", 1);

				// Kept as a String until the next onBind or onUnbind clears it.
				Service_Usim.this.pinCache = input_pin;

				Service_Usim.this.pinVerified = true;

				DebugLog.logDebug("Service_Usim Check Pin : g_CheckPin " + Service_Usim.this.pinVerified);

				return map;
			} catch (ApduException e) {
				DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getMessage());
				DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getStatusCode());

				// Status -310 resets the applet and writes install_flag "0" again, so Check_User
				// runs its first-use check once more; the caller gets 1010. A failing reset is
				// only printed.
				if (e.getStatusCode() == -310) {
					try {
						appletLib.resetApplet();
					} catch (ApduException ex) {
						ex.printStackTrace();
					}
					SharedPreferences.Editor ed = Service_Usim.this.getSharedPreferences("pref", MODE_PRIVATE).edit();
					ed.putString("install_flag", "0");
					ed.commit();
					map.put("", 1010);
				} else {
					e.getStatusCode();
					// Here the figure is a plain count: status -313 gives -313 % 10 = -3, times -1
					// = 3, so try_cnt is 7 and the caller gets 7. For the same status makeErrorMap
					// would report 1007.
					int remain_cnt = e.getStatusCode() % 10 * -1;

					DebugLog.logDebug("Service_Usim Verifypin remain_cnt = " + remain_cnt);
					int try_cnt = 10 - remain_cnt;

					DebugLog.logDebug("Service_Usim Verifypin try_cnt = " + try_cnt);

					String count = "" + Integer.toString(try_cnt);

					DebugLog.logDebug("Service_Usim Verifypin Error " + count);

					map.put("", Integer.parseInt(count));
				}

				map.put("code", -206);
				return map;
			}
		}

		/** Number of certificates stored */
		@Override
		public Map getCertCount_map() {
			DebugLog.logDebug("Service_Usim getCertCount_map");
			Map map = new HashMap();
			int room_count = 0;

			if (AppConfig.certType == 1) {
				try {
					// A store load failure is only logged, and the answer is code 1 with a count
					// of 0.
					Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());

					if (certList != null) {
						room_count = certList.size();
						DebugLog.logDebug("Service_Usim getCertCount_map 앱내저장 인증서 갯수 : " + certList.size());
					}
				} catch (ResultException e) {
					DebugLog.logDebug(e.getMessage());
				}
			} else {
				DebugLog.logDebug("Service_Usim Check SeioAgent");
				if (!checkSeioAgent()) {
					DebugLog.logDebug("Check_SeioAgent : false");
					map.put("code", -228);
					map.put("", "SEIOAgent Error");
					return map;
				}

				DebugLog.logDebug("Service_Usim Check Permit List");

				boolean ret = checkBindingService();

				DebugLog.logDebug("Service_Usim Check Permit List ============== 1");

				if (!ret) {
					DebugLog.logDebug("Service_Usim Check Permit List ============== 2");
					map.put("code", -101);
					DebugLog.logDebug("getCertCount_map check permitlist  Error ");
					return map;
				}
				DebugLog.logDebug("Service_Usim Check Permit List ============== 3");
				DebugLog.logDebug("Service_Usim Check Permit User");

				if (!AppConfig.whiteListChecked) {
					String lineNumber = Service_Usim.this.readPhoneNumber();
					if (lineNumber == null) {
						map.put("code", -102);
						return map;
					}
					DebugLog.logDebug("getCertCount_map Check_WhiteUser call");
					if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
						map.put("code", -102);
						return map;
					}
				}

				try {
					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount [" + (appletLib == null) + "]");

					// appletLib is set only when the manager's start callback runs initUsimLib, so
					// a call soon after binding may still see null; one 500 ms pause gives it a
					// second chance.
					AppletLib lib = appletLib;
					int count;
					if (lib != null) {
						count = lib.getCertCount();
					} else {
						DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Thread.sleep 500ms");

						// wait once for the applet library to become available
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount InterruptedException : " + e.getMessage());
							map = Service_Usim.this.makeErrorMap(-201, "MTL_GetCertAndKeyListCount connect & select error : connect error : channel[-1]");
						}

						AppletLib retryLib = appletLib;
						if (retryLib != null) {
							count = retryLib.getCertCount();
						} else {
							// makeErrorMap returns an empty map for -201, so the caller gets no
							// code key.
							return Service_Usim.this.makeErrorMap(-201, "MTL_GetCertAndKeyListCount connect & select error : connect error : channel[-1]");
						}
					}

					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount :: " + count);
					room_count = count;
				} catch (ApduException e) {
					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + e.getMessage());
					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + e.getStatusCode());
					int errorCode = e.getStatusCode();
					String errorMessage = e.getMessage();
					return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
				}
			}

			DebugLog.logDebug("Service_Usim getCertCount_map code : " + 1);
			DebugLog.logDebug("Service_Usim getCertCount_map Count : " + room_count);
			map.put("code", 1);
			map.put("cert_count", room_count);
			return map;
		}

		// Lists the certificates whose OID matches one of those in d_oid, given as a '|'-separated
		// list. They come back as GetCertList_Parcel items inside a GetCertList under the "" key,
		// each with the certificate bytes and, in certpath, its index as a string. No match gives
		// -213, an applet read error -204.
		@Override
		public Map getCertList_Filter_Oid(String d_oid) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_Oid Start");
			Map map = new HashMap();

			// Posts a notification with id 5221 before any check runs; onUnbind cancels it. Every
			// list call uses the same id, so each one replaces the notification of the previous
			// one.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("1 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				// An exception of any type from the helper is logged and returns the map with no
				// code key.
				listValue = Service_Usim.getCertIndexesByOid(d_oid);
				if (listValue == null) {
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_Oid getUserCertificateListInUsim_Filter_Oid Exception : " + e.getMessage());
				return map;
			}

			DebugLog.logDebug("Service_Usim Usim List Cnt " + listValue.length);
			int iCertCount = listValue.length;

			if (iCertCount > 0) {
				try {
					Vector myCertList;

					if (AppConfig.certType == 1) {
						// Store mode loads the list once and reads it at the helper's indexes;
						// applet mode reads each certificate from the applet by index inside the
						// loop.
						myCertList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
					} else {
						myCertList = null;
					}

					for (int index = 0; index < iCertCount; index++) {
						DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
						GetCertList_Parcel Certitem = new GetCertList_Parcel();

						try {
							if (AppConfig.certType == 1) {
								if (myCertList != null) {
									Certitem.cert = ((CertificateInfo) myCertList.get(listValue[index])).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = appletLib.getCert(listValue[index]);
							Certitem.certpath = "" + listValue[index];
						} catch (ApduException e) {
							DebugLog.logDebug("getCertList_Filter_Oid USIM_getCert Exception : " + e.getMessage());
							errorCode = -204;
							map.put("code", errorCode);
							return map;
						}

						items_Parcel.add(Certitem);
						movingResult.certlist = items_Parcel;
						DebugLog.logDebug("Service_Usim getCertList_map loop  End");
					}
				} catch (ResultException e) {
					// A store load failure here is only logged; the map then has code 1 and a
					// GetCertList whose certlist was never set.
					DebugLog.logDebug(e.getMessage());
				}
			}

			if (iCertCount == 0) {
				DebugLog.logDebug("모든 방이 비었습니다. Error");
				movingResult = null;
			}
			map.put("code", errorCode);
			map.put("", movingResult);
			DebugLog.logDebug("Service_Usim getCertList_map End");

			return map;
		}

		// Lists the certificate whose getFieldTwo value equals SerialNum, ignoring case, through
		// getCertIndexBySerialFilter, which stops at the first match. It waits for initialized
		// before the caller checks, and returns at most one item.
		@Override
		public Map getCertList_Filter_Serial(String SerialNum) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_Serial Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();

			// wait up to ten seconds for the service connection
			for (int i = 0; i < 10; i++) {
				DebugLog.logDebug("getCertList_Filter_Serial for(int i = 0 ; i < 10 ; i ++) Start");
				// initialized is set only by connectionListener.onSuccess, and only the operator 3
				// path binds that listener, so on other operators every call sleeps through all
				// ten one-second passes before going on.
				if (Service_Usim.this.initialized) {
					DebugLog.logDebug("getCertList_Filter_Serial Thread.sleep(1000); out");
					break;
				}

				try {
					DebugLog.logDebug("getCertList_Filter_Serial Thread.sleep(1000); Start");
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_Filter_SubjectDn Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 1");
				listValue = Service_Usim.getCertIndexBySerialFilter(SerialNum);
				DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 2");
				if (listValue == null) {
					DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 3");
					map.put("code", -213);
					return map;
				}

				// The helper returns {-1} when certificates exist but none matches, and null when
				// there were none to examine; both give -213.
				if (listValue[0] == -1) {
					DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 4");
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter Exception : " + e.getMessage());
				return map;
			}

			DebugLog.logDebug("Service_Usim Usim List Cnt " + listValue.length);
			int iCertCount = listValue.length;

			if (iCertCount > 0) {
				try {
					Vector myCertList;

					if (AppConfig.certType == 1) {
						myCertList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
					} else {
						myCertList = null;
					}

					for (int i = 0; i < iCertCount; i++) {
						DebugLog.logDebug("Service_Usim getCertList_Filter_Serial loop  Start");
						GetCertList_Parcel Certitem = new GetCertList_Parcel();

						try {
							if (AppConfig.certType == 1) {
								if (myCertList != null) {
									Certitem.cert = ((CertificateInfo) myCertList.get(listValue[i])).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = appletLib.getCert(listValue[i]);
						} catch (ApduException e) {
							DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial USIM_getCert Exception : " + e.getMessage());
							errorCode = -204;
							map.put("code", errorCode);
							return map;
						}

						Certitem.certpath = "" + listValue[i];

						items_Parcel.add(Certitem);
						movingResult.certlist = items_Parcel;
						DebugLog.logDebug("Service_Usim getCertList_map loop  End");
					}
				} catch (ResultException e) {
					DebugLog.logDebug(e.getMessage());
				}
			}

			if (iCertCount == 0) {
				DebugLog.logDebug("모든 방이 비었습니다. Error");
				movingResult = null;
			}
			map.put("code", errorCode);
			map.put("", movingResult);
			DebugLog.logDebug("Service_Usim getCertList_map End");

			return map;
		}

		// Filters with getCertIndexBySerial, which compares subject with each certificate's
		// getFieldThree value, ignoring case, and keeps only the last match, so the list has at
		// most one item. A null subject matches nothing and gives -213.
		@Override
		public Map getCertList_Filter_SubjectDn(String subject) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_SubjectDn Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_Filter_SubjectDn Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				listValue = Service_Usim.getCertIndexBySerial(subject);
				if (listValue == null) {
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_SubjectDn getUserCertificateListInUsim_Filter Exception : " + e.getMessage());
				return map;
			}

			DebugLog.logDebug("Service_Usim Usim List Cnt " + listValue.length);
			int iCertCount = listValue.length;

			if (iCertCount > 0) {
				try {
					Vector myCertList;

					if (AppConfig.certType == 1) {
						myCertList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
					} else {
						myCertList = null;
					}

					for (int i = 0; i < iCertCount; i++) {
						DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
						GetCertList_Parcel Certitem = new GetCertList_Parcel();

						try {
							if (AppConfig.certType == 1) {
								if (myCertList != null) {
									Certitem.cert = ((CertificateInfo) myCertList.get(listValue[i])).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = appletLib.getCert(listValue[i]);
							Certitem.certpath = "" + listValue[i];
						} catch (ApduException e) {
							DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_SubjectDn USIM_getCert Exception : " + e.getMessage());
							errorCode = -204;
							map.put("code", errorCode);
							return map;
						}

						items_Parcel.add(Certitem);
						movingResult.certlist = items_Parcel;
						DebugLog.logDebug("Service_Usim getCertList_map loop  End");
					}
				} catch (ResultException e) {
					DebugLog.logDebug(e.getMessage());
				}
			}

			if (iCertCount == 0) {
				DebugLog.logDebug("모든 방이 비었습니다. Error");
				movingResult = null;
			}
			map.put("code", errorCode);
			map.put("", movingResult);
			DebugLog.logDebug("Service_Usim getCertList_map End");

			return map;
		}

		// Filters by three values at once through getCertIndexByIssuer: subjectDN against
		// getFieldTwo, issuerDN against getVersion and regDN against getFieldThree. All
		// comparisons ignore case, all three values must be non-null, and only the last matching
		// certificate is returned.
		@Override
		public Map getCertList_Filter_map(String subjectDN, String issuerDN, String regDN) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_map Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_Filter_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				listValue = Service_Usim.getCertIndexByIssuer(subjectDN, issuerDN, regDN);
				if (listValue == null) {
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_map getUserCertificateListInUsim_Filter Exception : " + e.getMessage());
				return map;
			}
			DebugLog.logDebug("Service_Usim Usim List Cnt " + listValue.length);
			int iCertCount = listValue.length;

			if (iCertCount > 0) {
				try {
					Vector myCertList;

					if (AppConfig.certType == 1) {
						myCertList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
					} else {
						myCertList = null;
					}

					for (int i = 0; i < iCertCount; i++) {
						DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
						GetCertList_Parcel Certitem = new GetCertList_Parcel();

						try {
							if (AppConfig.certType == 1) {
								if (myCertList != null) {
									Certitem.cert = ((CertificateInfo) myCertList.get(listValue[i])).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = appletLib.getCert(listValue[i]);
							Certitem.certpath = "" + listValue[i];
						} catch (ApduException e) {
							DebugLog.logDebug("getCertList_Filter_map USIM_getCert Exception : " + e.getMessage());
							errorCode = -204;
							map.put("code", errorCode);
							return map;
						}

						items_Parcel.add(Certitem);
						movingResult.certlist = items_Parcel;
						DebugLog.logDebug("Service_Usim getCertList_map loop  End");
					}
				} catch (ResultException e) {
					DebugLog.logDebug(e.getMessage());
				}
			}

			if (iCertCount == 0) {
				DebugLog.logDebug("모든 방이 비었습니다. Error");
				movingResult = null;
			}
			map.put("code", errorCode);
			map.put("", movingResult);
			DebugLog.logDebug("Service_Usim getCertList_map End");

			return map;
		}

		/** Certificates found on external storage */
		@Override
		public Map getCertList_SD_map() {
			DebugLog.logDebug("Service_Usim getCertList_SD_map Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();
			GetCertList movingResult = new GetCertList();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("2 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			ArrayList listValue = null;

			try {
				listValue = CertLoader.loadAllCerts();
				DebugLog.logDebug("Service_Usim getCertList_SD_map listValue size " + listValue.size());
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_SD_map getUserCertificateList Exception : " + e.getMessage());
				return map;
			}

			for (int x = 0; x < listValue.size(); x++) {
				GetCertList_Parcel Certitem = new GetCertList_Parcel();
				Certitem.cert = ((CertificateInfo) listValue.get(x)).getData();
				Certitem.certpath = ((CertificateInfo) listValue.get(x)).getDisplayName();
				items_Parcel.add(Certitem);
				movingResult.certlist = items_Parcel;
			}

			map.put("", movingResult);
			map.put("code", 1);
			DebugLog.logDebug("Service_Usim getCertList_SD_map End");

			return map;
		}

		/** All certificates stored */
		@Override
		public Map getCertList_map() {
			DebugLog.logDebug("Service_Usim getCertList_map Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				DebugLog.logDebug("Service_Usim getCertList_map 000");
				listValue = Service_Usim.getUserCertificateList();
				DebugLog.logDebug("Service_Usim getCertList_map 111 :: " + 1);
				if (listValue == null) {
					DebugLog.logDebug("Service_Usim getCertList_map 222 :: " + false);
					map.put("code", -213);
					return map;
				}
				DebugLog.logDebug("Service_Usim getCertList_map 333");
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("Service_Usim getCertList_map getUserCertificateListInUsim Exception : " + e.getMessage());
				return map;
			}
			DebugLog.logDebug("Service_Usim Usim List Cnt " + listValue.length);
			int iCertCount = listValue.length;

			if (iCertCount > 0) {
				try {
					Vector myCertList;

					if (AppConfig.certType == 1) {
						myCertList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
					} else {
						myCertList = null;
					}

					for (int i = 0; i < iCertCount; i++) {
						DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
						GetCertList_Parcel Certitem = new GetCertList_Parcel();

						try {
							if (AppConfig.certType == 1) {
								if (myCertList != null) {
									// Store mode reads position i instead of listValue[i]; the two
									// agree because getUserCertificateList numbers store entries
									// 0, 1, 2 and so on.
									Certitem.cert = ((CertificateInfo) myCertList.get(i)).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = appletLib.getCert(listValue[i]);
							Certitem.certpath = "" + listValue[i];
							DebugLog.logDebug("Service_Usim getCertList_map loop [" + i + "] certpath :: " + Certitem.certpath);
						} catch (ApduException e) {
							DebugLog.logDebug("getCertList_map USIM_getCert Exception : " + e.getMessage());
							errorCode = -204;
							map.put("code", errorCode);
							return map;
						}
						items_Parcel.add(Certitem);
						movingResult.certlist = items_Parcel;
						DebugLog.logDebug("Service_Usim getCertList_map loop  End");
					}
				} catch (ResultException e) {
					DebugLog.logDebug(e.getMessage());
				}
			}
			if (iCertCount == 0) {
				DebugLog.logDebug("모든 방이 비었습니다. Error");
				movingResult = null;
			}

			map.put("code", errorCode);
			map.put("", movingResult);
			if (movingResult != null && movingResult.certlist != null) {
				for (int i = 0; i < movingResult.certlist.size(); i++) {
					DebugLog.logDebug("Service_Usim End certpath[" + i + "] :: " + movingResult.certlist.get(i).certpath);
				}
			}

			DebugLog.logDebug("Service_Usim getCertList_map End");
			return map;
		}

		// Returns one certificate by room index under the "cert" key, as a GetCertList with a
		// single item whose certpath is the index. A store load failure is only logged, so code is
		// 1 while the item's cert stays unset; an applet read error gives -204.
		@Override
		public Map getCert_map(int menuType) {
			DebugLog.logDebug("Service_Usim getCert_map Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.appContext).setSmallIcon(Service_Usim.this.getIconResId()).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("3 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();
			GetCertList getcert = new GetCertList();

			DebugLog.logDebug("getGetCert start");
			GetCertList_Parcel Certitem = new GetCertList_Parcel();
			try {
				if (AppConfig.certType == 1) {
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
						if (certList != null)
							Certitem.cert = ((CertificateInfo) certList.get(menuType)).getData();
						else
							Certitem.cert = null;
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else
					Certitem.cert = appletLib.getCert(menuType);
			} catch (ApduException e) {
				DebugLog.logDebug("getGetCert USIM_getCert Exception : " + e.getMessage());
				map.put("code", -204);
				return map;
			}

			DebugLog.logDebug("Service getGetCert cert = " + Certitem.cert);
			Certitem.certpath = "" + menuType;
			DebugLog.logDebug("Service getGetCert certpath = " + Certitem.certpath);

			items_Parcel.add(Certitem);
			getcert.certlist = items_Parcel;
			DebugLog.logDebug("getGetCert end");

			map.put("code", 1);
			map.put("cert", getcert);

			return map;
		}

		/** Number of empty certificate rooms */
		@Override
		public Map getEmptyRoom_map() {
			DebugLog.logDebug("getEmptyRoom_map Start");
			Map map = new HashMap();
			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("4 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			int EmptyRoomCount;
			try {
				if (AppConfig.certType == 1) {
					EmptyRoomCount = 0;
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());

						if (certList != null) {
							int operator = AppConfig.telType;
							if (operator == 1) {
								DebugLog.logDebug("Config.Operator LGT");
								EmptyRoomCount = 6 - certList.size();
							} else {
								if (operator == 2) {
									DebugLog.logDebug("Config.Operator SKT");
								} else if (operator == 3) {
									DebugLog.logDebug("Config.Operator KT");
								} else {
									DebugLog.logDebug("Config.Operator Other");
								}
								EmptyRoomCount = 3 - certList.size();
							}
						} else {
							// With no list the count stays 0, and the call still answers code 1.
							DebugLog.logDebug("getEmptyRoom_map No Cert");
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else
					EmptyRoomCount = appletLib.getEmptyRoomCount();
				DebugLog.logDebug("Service_Usim EmptyRoomCount : " + EmptyRoomCount);
			} catch (Exception e) {
				DebugLog.logDebug("getEmptyRoom_map USIM_getEmptyRoomCount Exception : " + e.getMessage());
				map.put("code", -205);
				return map;
			}
			map.put("code", 1);
			map.put("empty_room_count", EmptyRoomCount);
			return map;
		}

		/** VID random using the PIN kept from check_pin_map */
		@Override
		public Map getVidRandom_map(int roomnum) {
			DebugLog.logDebug("Service_Usim getVidRandom_map :: " + roomnum);
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				DebugLog.logDebug("getVidRandom_map check permitlist  Error ");
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getVidRandom_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			boolean pinChecked = Service_Usim.this.pinVerified;
			int errorcode = -211;
			if (pinChecked && Service_Usim.this.pinCache != null) {
				byte[] byte_password = Service_Usim.this.pinCache.getBytes();
				byte[] Rvalue;

				try {
					if (AppConfig.certType != 1) {
						Rvalue = appletLib.getVidRandom(roomnum, byte_password);
						errorcode = 1;
					} else {
						Rvalue = null;
						try {
							Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
							if (certList != null) {
								DebugLog.logDebug("getVidRandom_map SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());

								DebugLog.logDebug("KSCertifiacateManager.getRandom[" + roomnum);

								// The cached PIN is checked again against the stored PIN, which
								// must be at least 8 characters, before it is used; a mismatch
								// returns -206.
								byte[] byte_encPin = AppConfig.authTypeStore.readPin();

								DebugLog.logDebug("Service_Usim getVidRandom_map Select Pin length : " + byte_encPin.length);

								String choicepin = "";

								try {
									choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
								} catch (Exception e) {
									DebugLog.logDebug(e.getMessage());
								}

								DebugLog.logDebug("Service_Usim getVidRandom_map PinHelper Select Decrypt Pin : " + byte_encPin.length);

								String inputpin = new String(byte_password);

								if (choicepin != null && choicepin.length() >= 8 && choicepin.equals(inputpin)) {
									DebugLog.logDebug("");
									Rvalue = CertManager.processBytes((CertificateInfo) certList.get(roomnum), byte_password);
									DebugLog.logDebug("" + new String(Rvalue) + "]");
								} else {
									DebugLog.logDebug("");
									map.put("code", -206);
									return map;
								}
							}
							errorcode = 1;
						} catch (ResultException e) {
							DebugLog.logDebug("KSException :: " + e.getMessage());
							// After a store error the later code assignment still uses errorcode,
							// which is -211 at this point.
							map.put("code", -211);
						}
					}
				} catch (ApduException e) {
					DebugLog.logDebug("MTL_GetVidRandom Exception : " + e.getMessage());
					DebugLog.logDebug("MTL_GetVidRandom Exception : " + e.getStatusCode());
					int errorCode = e.getStatusCode();
					String errorMessage = e.getMessage();
					return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = 0x00;
				}

				DebugLog.logBytes("Rvalue", Rvalue);

				String sRvalue = new String(Base64Util.encode(Rvalue));

				DebugLog.logDebug("VidRandom :: " + sRvalue);

				map.put("code", errorcode);
				map.put("vidrandom", sRvalue);
				return map;
			}

			DebugLog.logDebug("getVidRandom exeception");
			map.put("code", -211);
			return map;
		}

		/** Stores a certificate loaded from a file path */
		@Override
		public Map putcert_filepath_map(String certpath, String cert_pwd, String USIM_pwd) {
			DebugLog.logDebug("Service_Usim putcert_filepath_map");
			Map map = new HashMap();

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("14 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] byte_cert;
			byte[] byte_prvKey;

			try {
				CertificateInfo iniKSCertificate = CertLoader.loadCert(certpath);
				byte_cert = iniKSCertificate.getData();
				byte_prvKey = FileUtil.readFile(iniKSCertificate.getDisplayName() + "/signPri.key");
			} catch (Exception e) {
				DebugLog.logDebug("CertLoader.getKSCertificate(certpath) " + e.getMessage());
				map.put("code", -220);
				return map;
			}

			if (byte_cert == null) {
				DebugLog.logDebug("Service_Usim byte_cert is null");
				map.put("code", -2121);
				return map;
			}

			if (byte_prvKey == null) {
				DebugLog.logDebug("Service_Usim byte_prvKey is null");
				map.put("code", -2122);
				return map;
			}

			if (cert_pwd == null) {
				DebugLog.logDebug("Service_Usim cert_pwd is null");
				map.put("code", -2123);
				return map;
			}

			boolean checkPasswd;
			try {
				byte[] byte_password = cert_pwd.getBytes();
				if (AppConfig.certType != 1) {
					checkPasswd = appletLib.verifyPassword(byte_prvKey, byte_password);
				} else {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					byte[] byte_encPin = AppConfig.authTypeStore.readPin();

					String choicepin;

					try {
						choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
					} catch (Exception e) {
						DebugLog.logDebug(e.getMessage());
						choicepin = "";
					}
					checkPasswd = choicepin != null && choicepin.length() == 8 && choicepin.equals(USIM_pwd);
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e2) {
				e2.printStackTrace();
				checkPasswd = false;
			}

			if (!checkPasswd) {
				DebugLog.logDebug("Service_Usim checkPasswd incorrect");
				map.put("code", -2125);
				return map;
			}

			try {
				byte[] byte_password = USIM_pwd.getBytes();
				byte[] byte_password_delete = cert_pwd.getBytes();

				if (AppConfig.certType != 1) {
					if (appletLib.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					// The order is certificate, key, current key password, new password, the same
					// as in the other storing calls.
					appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_password_delete, byte_password);
					map.put("code", 1);
				} else {
					boolean isPutCert = false;

					try {
						if (AppConfig.authTypeStore == null)
							AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

						byte[] byte_encPin = AppConfig.authTypeStore.readPin();

						String choicepin;

						try {
							choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
						} catch (Exception e) {
							DebugLog.logDebug(e.getMessage());
							choicepin = "";
						}

						if ((choicepin == null) || (choicepin.length() != 8) || (!choicepin.equals(USIM_pwd))) {
							map.put("code", -206);
							isPutCert = false;
						} else {
							CertificateInfo new_certi = new CertificateInfo(byte_cert, "");

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.appContext), byte_cert, byte_prvKey, Service_Usim.appContext);

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);

								int certIndex = -1;

								for (int i = 0; i < certList.size(); i++) {
									if (((CertificateInfo) certList.get(i)).getFingerprint().equals(new_certi.getFingerprint())) {
										certIndex = i;
										break;
									}
								}

								int ir = CertManager.verifySignature((CertificateInfo) certList.get(certIndex), byte_password_delete, byte_password);

								if (ir < 0) {
									DebugLog.logDebug("changeBytePwd Fail!!! :: " + ir);
									if (CertManager.deleteCertificate((CertificateInfo) certList.get(certIndex)) == 0) {
										DebugLog.logDebug("인증서 삭제 완료");
									}
								} else {
									DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + ir);
									map.put("code", 1);
								}
							}
						}
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} finally {
						// The finally block only logs; a failed store leaves -206 or no code in
						// the map.
						DebugLog.logDebug("putCERT Type 1 RESULT :: " + isPutCert);
					}
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
				return map;
			} catch (ApduException ksex) {
				ksex.printStackTrace();
				return map;
			}
		}

		/** Stores a certificate and private key given as hex strings */
		@Override
		public Map putcert_map(String cert, String prvKey, String cert_pwd, String new_pwd) {
			DebugLog.logDebug("Service_Usim putcert_map");

			Map map = new HashMap();

			byte[] byte_cert = HexCodec.fromHexString(cert);
			byte[] byte_prvKey = HexCodec.fromHexString(prvKey);

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("13 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
				AppConfig.whiteListChecked = true;
			}

			byte[] byte_pin = new_pwd.getBytes();
			byte[] byte_password = cert_pwd.getBytes();

			try {
				if (AppConfig.certType != 1) {
					// A certificate the applet already holds throws -320, which the catch below
					// only prints, so the caller gets a map without a code key.
					if (appletLib.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_password, byte_pin);
					map.put("code", 1);
				} else {
					boolean isPutCert = false;
					try {
						if (AppConfig.authTypeStore == null)
							AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

						byte[] byte_encPin = AppConfig.authTypeStore.readPin();

						String choicepin;

						try {
							choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
						} catch (Exception e) {
							DebugLog.logDebug(e.getMessage());
							choicepin = "";
						}

						if ((choicepin == null) || (choicepin.length() != 8) || (!choicepin.equals(new_pwd))) {
							map.put("code", -206);
							isPutCert = false;
						} else {
							CertificateInfo new_certi = new CertificateInfo(byte_cert, "");

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.appContext), byte_cert, byte_prvKey, Service_Usim.appContext);

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);

								int certIndex = -1;

								for (int i = 0; i < certList.size(); i++) {
									if (((CertificateInfo) certList.get(i)).getFingerprint().equals(new_certi.getFingerprint())) {
										certIndex = i;
										break;
									}
								}

								int ir = CertManager.verifySignature((CertificateInfo) certList.get(certIndex), byte_password, byte_pin);

								if (ir < 0) {
									DebugLog.logDebug("changeBytePwd Fail!!! :: " + ir);
									if (CertManager.deleteCertificate((CertificateInfo) certList.get(certIndex)) == 0) {
										DebugLog.logDebug("인증서 삭제 완료");
									}
								} else {
									DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + ir);
									map.put("code", 1);
								}
							}
						}
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} finally {
						DebugLog.logDebug("putCERT Type 1 RESULT :: " + isPutCert);
					}
				}
			} catch (ApduException e) {
				e.printStackTrace();
			}

			for (int i = 0; i < byte_pin.length; i++) {
				byte_pin[i] = (byte) 0x00;
			}

			for (int i = 0; i < byte_password.length; i++) {
				byte_password[i] = (byte) 0x00;
			}

			return map;
		}

		/** Same as putcert_map, but maps applet errors to detailed result codes */
		@Override
		public Map putcert_map2(String cert, String prvKey, String cert_pwd, String new_pwd) {
			DebugLog.logDebug("Service_Usim putcert_map");

			Map map = new HashMap();

			byte[] byte_cert = HexCodec.fromHexString(cert);
			byte[] byte_prvKey = HexCodec.fromHexString(prvKey);

			if (!checkSeioAgent()) {
				DebugLog.logDebug("Check_SeioAgent : false");
				map.put("code", -228);
				map.put("", "SEIOAgent Error");
				return map;
			}

			if (!checkBindingService()) {
				map.put("code", -101);
				return map;
			}
			if (!AppConfig.whiteListChecked) {
				String lineNumber = Service_Usim.this.readPhoneNumber();
				if (lineNumber == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("13 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(lineNumber)) {
					map.put("code", -102);
					return map;
				}
				AppConfig.whiteListChecked = true;
			}

			byte[] byte_pin = new_pwd.getBytes();
			byte[] byte_password = cert_pwd.getBytes();

			try {
				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey START!!!");
				if (AppConfig.certType != 1) {
					if (appletLib.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					appletLib.putCertAndKey(byte_cert, byte_prvKey, byte_password, byte_pin);
					map.put("code", 1);
				} else {
					boolean isPutCert = false;

					try {
						if (AppConfig.authTypeStore == null)
							AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

						byte[] byte_encPin = AppConfig.authTypeStore.readPin();

						String choicepin;

						try {
							choicepin = AppConfig.keyStoreHandler.decryptString(new String(byte_encPin));
						} catch (Exception e) {
							DebugLog.logDebug(e.getMessage());
							choicepin = "";
						}

						if ((choicepin == null) || (choicepin.length() != 8) || (!choicepin.equals(new_pwd))) {
							map.put("code", -206);
							isPutCert = false;
						} else {
							CertificateInfo new_certi = new CertificateInfo(byte_cert, "");

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.appContext), byte_cert, byte_prvKey, Service_Usim.appContext);

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.appContext), Service_Usim.appContext);

								int certIndex = -1;

								for (int i = 0; i < certList.size(); i++) {
									if (((CertificateInfo) certList.get(i)).getFingerprint().equals(new_certi.getFingerprint())) {
										certIndex = i;
										break;
									}
								}

								int ir = CertManager.verifySignature((CertificateInfo) certList.get(certIndex), byte_password, byte_pin);

								if (ir < 0) {
									DebugLog.logDebug("changeBytePwd Fail!!! :: " + ir);
									if (CertManager.deleteCertificate((CertificateInfo) certList.get(certIndex)) == 0) {
										DebugLog.logDebug("인증서 삭제 완료");
									}
								} else {
									DebugLog.logDebug("changeBytePwd SUCCESS!!! :: " + ir);
									map.put("code", 1);
								}
							}
						}
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} finally {
						DebugLog.logDebug("putCERT Type 1 RESULT :: " + isPutCert);
					}
				}

				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey SUCCESS!!!");
			} catch (ApduException ksex) {
				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey Exception :: " + ksex.getMessage());
				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey Exception :: " + ksex.getStatusCode());
				ksex.printStackTrace();
				// map applet status codes to result codes and remaining password tries
				if (ksex.getMessage() != null) {
					// Statuses -319 to -311 all give 5001, with pwd_count equal to 1000 plus the
					// last digit, so -314 gives 1004. -310, -301, -904 and -502 give 5003, 5004,
					// 5005 and 6003; any other status, including the -320 for a duplicate, leaves
					// no code. A null message skips the mapping entirely.
					if (ksex.getStatusCode() == -319) {
						map.put("code", 5001);
						map.put("pwd_count", 1009);
					} else if (ksex.getStatusCode() == -318) {
						map.put("code", 5001);
						map.put("pwd_count", 1008);
					} else if (ksex.getStatusCode() == -317) {
						map.put("code", 5001);
						map.put("pwd_count", 1007);
					} else if (ksex.getStatusCode() == -316) {
						map.put("code", 5001);
						map.put("pwd_count", 1006);
					} else if (ksex.getStatusCode() == -315) {
						map.put("code", 5001);
						map.put("pwd_count", 1005);
					} else if (ksex.getStatusCode() == -314) {
						map.put("code", 5001);
						map.put("pwd_count", 1004);
					} else if (ksex.getStatusCode() == -313) {
						map.put("code", 5001);
						map.put("pwd_count", 1003);
					} else if (ksex.getStatusCode() == -312) {
						map.put("code", 5001);
						map.put("pwd_count", 1002);
					} else if (ksex.getStatusCode() == -311) {
						map.put("code", 5001);
						map.put("pwd_count", 1001);
					} else if (ksex.getStatusCode() == -310) {
						map.put("code", 5003);
					} else if (ksex.getStatusCode() == -301) {
						map.put("code", 5004);
					} else if (ksex.getStatusCode() == -904) {
						map.put("code", 5005);
					} else if (ksex.getStatusCode() == -502) {
						map.put("code", 6003);
					}
				}
			}

			for (int i = 0; i < byte_pin.length; i++) {
				byte_pin[i] = (byte) 0x00;
			}
			for (int i = 0; i < byte_password.length; i++) {
				byte_password[i] = (byte) 0x00;
			}
			return map;
		}
	};

	/**
	 * Receives the outcome of the OtaCardClient connection that only the operator 3 path starts.
	 * Every error sets connectFailed. Error "7000" copies and opens the bundled package with
	 * installApk, while "7004" and other codes are only logged.
	 */
	private CardResultListener connectionListener = new CardResultListener() {
		@Override
		public void onError(String errorCode) {
			DebugLog.logDebug("Service_Usim onServiceConnectFail Code : " + errorCode);
			Service_Usim.this.connectFailed = true;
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
	/**
	 * Built without a Looper argument, so it handles messages on the looper of the thread that
	 * creates the service, the main thread for a service. Message 9002 from check_pin_map wipes
	 * the key store, then certificates and flags, then the auth type; an ApduException from
	 * initSmartCert stops before eraseAuthType.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9002) {
				try {
					Service_Usim.this.eraseKey();
					Service_Usim.this.initSmartCert();
					Service_Usim.this.eraseAuthType();
				} catch (ApduException e) {
					DebugLog.logCert("Service_Usim 9002 Exception : " + e.getMessage());
					DebugLog.logCert("Service_Usim 9002 Exception : " + e.getStatusCode());
				}
			}
		}
	};

	/**
	 * Only logs; called at the end of the operator 3 setup.
	 */
	private void initKsmain() {
		DebugLog.logDebug("Service_Usim Initialize_ksmain");
	}

	/**
	 * Builds appletLib from the manager for AppConfig.telType. It is reached from
	 * integrateUsimListener once a start succeeds, so the matching manager field already holds the
	 * instance that reported it.
	 */
	private void initUsimLib() {
		DebugLog.logDebug("Service_Usim Initialize_usimLib");
		// Operator values 1, 2 and 3 pick which static helper builds appletLib. Any other value
		// leaves appletLib unchanged. Each branch needs its helper to be non-null.
		if (AppConfig.telType == 1) {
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
		if (AppConfig.telType == 2) {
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
		if (AppConfig.telType == 3) {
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
			this.tokenManager.bind(getApplicationContext(),
					"XSXodSrDfZZ88zeWwKT/jA4ziJppWywFRt42ECOQIQNuV8R6UARmT+0Qln+TJG1nHX7xo2mauaHcj01oFxYgXA", true, this.connectionListener);
			initKsmain();
		}
	}

	/**
	 * Gate for checkVersion and checkWhiteUser, which go on only when it returns 1. It uses the
	 * TelephonyManager of the default subscription when one exists with an id above 0.
	 */
	private int checkSimState() {
		DebugLog.logDebug("Service_Usim checkNum Start");
		TelephonyManager telManager = (TelephonyManager) getSystemService("phone");
		int subid = SubscriptionManager.getDefaultSubscriptionId();
		if (subid > 0) {
			telManager = telManager.createForSubscriptionId(subid);
		}
		try {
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
	 * Android 10 and earlier get the coloured icon, later versions the white one.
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
		DebugLog.logDebug("getUserCertificateListInUsim here list : " + list.size() + " // " + AppConfig.certType);
		int count = 0;
		int[] certList = null;
		if (AppConfig.certType == 1) {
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
	 * Returns a one-element array with the index of the certificate whose getFieldThree equals
	 * SerialNumber, ignoring case, or null when nothing matches or SerialNumber is null. Unlike
	 * getUserCertificateList, a failed store load reaches the caller as ResultException.
	 */
	public static int[] getCertIndexBySerial(String SerialNumber) throws ApduException, ResultException {
		ArrayList<CertificateInfo> list = new ArrayList<>();
		DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + list.size());
		int[] result = null;
		int[] certList = null;
		if (AppConfig.certType == 1) {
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
		if (certList != null && certList.length > 0) {
			for (int i2 = 0; i2 < certList.length; i2++) {
				if (AppConfig.certType == 1) {
					// The store is reloaded on every pass and read at position i2, so the result
					// depends on the store not changing between loads.
					Vector<CertificateInfo> userCerts2 = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
					if (userCerts2 != null) {
						CertificateInfo bean3 = userCerts2.get(i2);
						DebugLog.logDebug("certList bean : " + bean3);
						DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter  SerialNumber : " + SerialNumber);
						DebugLog.logDebug("ServicecertList bean : " + bean3.getFieldThree());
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
					CertificateInfo bean4 = new CertificateInfo(appletLib.getCert(certList[i2]), certList[i2] + "");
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
	 * Matches three values together: the first against getFieldTwo, the second against getVersion
	 * and the third against getFieldThree, each ignoring case. All three must be non-null and
	 * equal; the index of the last matching certificate comes back in a one-element array,
	 * otherwise null.
	 */
	public static int[] getCertIndexByIssuer(String SerialNumberInt, String SerialNumber, String CertSerialNumberStr) throws ApduException, ResultException {
		ArrayList<CertificateInfo> list = new ArrayList<>();
		DebugLog.logDebug("getUserCertificateListInUsim_Filter here list : " + list.size());
		int[] result = null;
		int[] certList = null;
		if (AppConfig.certType == 1) {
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
		if (certList != null && certList.length > 0) {
			for (int i2 = 0; i2 < certList.length; i2++) {
				if (AppConfig.certType == 1) {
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
					CertificateInfo bean4 = new CertificateInfo(appletLib.getCert(certList[i2]), certList[i2] + "");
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
	 * Returns the indexes of certificates whose raw bytes, written as hex, equal one of the
	 * encoded OIDs in the list, or null when there is no match or the list is null or empty.
	 */
	public static int[] getCertIndexesByOid(String certOidList) throws ApduException, ResultException {
		DebugLog.logDebug("getUserCertificateListInUsim_Filter_Oid here list : " + new ArrayList<>().size());
		ArrayList<Integer> list = new ArrayList<>();
		int[] certList = null;
		if (AppConfig.certType == 1) {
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
				if (AppConfig.certType == 1) {
					Vector<CertificateInfo> userCerts2 = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
					if (userCerts2 != null) {
						CertificateInfo bean3 = userCerts2.get(i2);
						DebugLog.logDebug("certList bean : " + bean3);
						if (certOidList != null && certOidList.length() > 0) {
							DebugLog.logDebug("===========================================");
							DebugLog.logDebug("cert_oid.length()  " + certOidList.length());
							DebugLog.logDebug("getUserCertificateListInUsim Cert Oid is not null " + certOidList);
							// the requested OIDs come as one '|'-separated string
							StringTokenizer tokenizer = new StringTokenizer(certOidList, "|");
							DebugLog.logDebug("PC_Select_Cert oid list size = " + tokenizer.countTokens());
							// Example: "1.2.3|4.5.6" gives two tokens, each tried against every
							// certificate. An OID listed twice adds a matching certificate's index
							// twice.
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
								// The encoded OID loses its first four characters and the
								// certificate's hex string loses its spaces, so both sides are
								// compared as bare hex digits.
								String encodedOid = OidParser.encodeOid(oidList[j]).substring(4);
								DebugLog.logDebug("encodenormaloid ====== " + encodedOid);
								String certOidHex = OidParser.toHexString(bean3.getRawBytes());
								if (certOidHex != null && encodedOid.equals(certOidHex.replace(" ", ""))) {
									list.add(Integer.valueOf(certList[i2]));
								}
							}
						}
					}
				} else {
					CertificateInfo bean4 = new CertificateInfo(appletLib.getCert(certList[i2]), certList[i2] + "");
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
							String encodedOid = OidParser.encodeOid(oidList[j]).substring(4);
							DebugLog.logDebug("encodenormaloid ====== " + encodedOid);
							String certOidHex = OidParser.toHexString(bean4.getRawBytes());
							if (certOidHex != null && encodedOid.equals(certOidHex.replace(" ", ""))) {
								list.add(Integer.valueOf(certList[i2]));
							}
						}
					}
				}
			}
		}
		int[] result;
		// The collected indexes are copied into an int array in the order they matched.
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
	 * Returns the index of the first certificate whose getFieldTwo equals SerialNumberInt,
	 * ignoring case. If nothing matches, or SerialNumberInt is null, the result is {-1} when at
	 * least one certificate was examined and null when there were none. An error while listing the
	 * indexes is only logged and counts as no certificates.
	 */
	public static int[] getCertIndexBySerialFilter(String SerialNumberInt) throws ApduException, ResultException {
		DebugLog.logDebug("Service_Usim getUserCertificateListInUsim_Filter_Serial Start // " + AppConfig.certType);
		new ArrayList<CertificateInfo>();
		int[] result = null;
		int[] certList = null;
		try {
			if (AppConfig.certType == 1) {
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
				if (AppConfig.certType == 1) {
					Vector<CertificateInfo> userCerts = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(appContext), appContext);
					if (userCerts != null) {
						CertificateInfo bean2 = userCerts.get(i2);
						DebugLog.logDebug("certList bean : " + bean2);
						DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter_Serial  SerialNumber : " + SerialNumberInt);
						DebugLog.logDebug("ServicecertList bean : " + bean2.getFieldTwo());
						if (SerialNumberInt != null) {
							if (SerialNumberInt.toUpperCase().equals(bean2.getFieldTwo().toUpperCase())) {
								return new int[]{certList[i2]};
							}
							// -1 marks that no certificate matched so far
							result = new int[]{-1};
						} else {
							result = new int[]{-1};
						}
					}
				} else {
					CertificateInfo bean3 = new CertificateInfo(appletLib.getCert(certList[i2]), certList[i2] + "");
					DebugLog.logDebug("certList bean : " + bean3);
					DebugLog.logDebug("Service certList getUserCertificateListInUsim_Filter_Serial  SerialNumber : " + SerialNumberInt);
					DebugLog.logDebug("ServicecertList bean : " + bean3.getFieldTwo());
					if (SerialNumberInt != null) {
						if (SerialNumberInt.toUpperCase().equals(bean3.getFieldTwo().toUpperCase())) {
							return new int[]{certList[i2]};
						}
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
	 * Copies the asset named by apkFileName into the app's files directory in 1024-byte chunks,
	 * then starts an ACTION_VIEW intent for the copy with the package-archive type. Any failure is
	 * only logged, and the finally block closes both streams whether or not the copy finished.
	 */
	private void installApk(Context context) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getAssets().open(this.apkFileName);
			out = openFileOutput(this.apkFileName, Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			while (true) {
				int n = in.read(buffer);
				if (n != -1) {
					out.write(buffer, 0, n);
				} else {
					out.close();
					Uri uri = Uri.fromFile(getFileStreamPath(this.apkFileName));
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(intent);
					return;
				}
			}
		} catch (Exception e) {
			DebugLog.logDebug("Service_Usim installApk Exception : " + e.getMessage());
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called from onUnbind. In store mode 1 no applet release happens, but the AppConfig fields
	 * below are reset all the same.
	 */
	private void finalizeApplet() {
		DebugLog.logDebug("Service_Usim Applet_Finalize :: " + AppConfig.certType);
		// The release call is chosen by AppConfig.telType, so it must run before the fields below
		// are reset to their defaults.
		if(AppConfig.certType != 1) {
			if(AppConfig.telType == 1) {
				DebugLog.logDebug("Config.Operator LGT");
				appletManager2 = new AppletManager2(getApplicationContext(), integrateUsimListener);
				appletManager2.release(getApplicationContext());
			} else if(AppConfig.telType == 2) {

				DebugLog.logDebug("Config.Operator SKT");
				appletInstaller = new AppletInstaller(getApplicationContext(), integrateUsimListener);
				appletInstaller.release(getApplicationContext());
			} else if(AppConfig.telType == 3) {

				DebugLog.logDebug("Config.Operator KT");
				appletManager = new AppletManager(getApplicationContext(), integrateUsimListener);
				appletManager.reset(getApplicationContext());
			}
		}

		// With telType back at 0, initializeApplet creates no manager until onCreate sets it
		// again.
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
	 * Called from onBind. For telType 1, 2 or 3 it creates a fresh manager with
	 * integrateUsimListener and asks it to start; the start result then reaches initUsimLib. The
	 * managers are built with appContext, which onBind sets just before. Store mode 1 does nothing
	 * here.
	 */
	private void initializeApplet() {
		DebugLog.logDebug("Service_Usim Applet_Initialize :: " + AppConfig.certType);
		if(AppConfig.certType != 1) {
			if(AppConfig.telType == 1) {
				appletManager2 = new AppletManager2(appContext, integrateUsimListener);
				appletManager2.reinitialize(getApplicationContext());
			} else if(AppConfig.telType == 2) {
				appletInstaller = new AppletInstaller(appContext, integrateUsimListener);
				appletInstaller.reinitialize(getApplicationContext());
			} else if (AppConfig.telType == 3) {
				DebugLog.logDebug("Config.Operator KT");
				appletManager = new AppletManager(appContext, integrateUsimListener);
				appletManager.restart(getApplicationContext());
			}
		}
	}


	// onCreate
	private int checkPossibleService() {
		// Runs from onCreate and returns 0 only when every check passes, filling carrierName,
		// phoneNumber, modelName and osVersion on the way. Carrier "absent" gives 9003, "none"
		// 9004 and "other" 9005, while any other carrier string goes on. A non-primary user gives
		// 9006, network type 0 gives 9001 and type 1 gives 9007 after the toast; a null number
		// gives 9002 and a null model 9009.
		DebugLog.logDebug("Service_Usim Check_Possible_Service");

		PhoneInfo po = new PhoneInfo(context);
		/*************************************************************************
		 * 		// 1. 가입자의 이통사 조회
		 *************************************************************************/
		String opr = po.getCarrierName();
		DebugLog.logDebug("Check_Possible_Service getOperator : " + opr);

		carrierName = opr;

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
				// Below Android 11 the toast's own view is still used, and a background image is
				// inserted as its first child.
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

				// The network type is read again after the toast; a result of 1 stops here with
				// 9007, and type 2 goes on to the number check.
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

		if (modelNm != null && modelNm.length() > 0) {

			modelName = modelNm;
		} else {
			if(modelNm == null)
				return 9009;
		}
		DebugLog.logDebug("getModelNm : " + modelNm);

		osVersion = Build.VERSION.RELEASE;

		return 0;
	}

	private void eraseAuthType() {
		DebugLog.logCert("EraseAuthType!!!");
		if(AppConfig.authTypeStore == null)
			AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());

		try {
			AppConfig.authTypeStore.clear();
			AppConfig.authType = 0;
		} catch (NullPointerException npe) {
			DebugLog.logCert("EraseAuthType NullPointerException :: " + npe.getMessage());
		}
	}

	private void eraseKey() {
		DebugLog.logCert("EraseKey!!!");
		if(AppConfig.keyManager == null)
			AppConfig.keyManager = new KeyManager(getApplicationContext());

		try {
			AppConfig.keyManager.clear();
			AppConfig.keyManager.setCache(null);
		} catch (NullPointerException npe) {
			DebugLog.logCert("EraseKey NullPointerException :: " + npe.getMessage());
		}
	}

	private void initSmartCert() throws ApduException {

		SharedPreferences prefs;
		if(AppConfig.certType != 1) {
			// A null appletLib is skipped. An ApduException from reset leaves the method before the
			// flags are written.
			if(appletLib != null)
				appletLib.resetApplet();
		}
		else {

			Vector certList;
			CertificateInfo cInfo = null;
			try {
				// 인증서 정보 초기화
				if(AppConfig.authTypeStore == null)
					AppConfig.authTypeStore = new AuthTypeStore(getApplicationContext());

				AppConfig.authTypeStore.clear();

				// Each stored certificate is deleted in list order. An exception stops the
				// remaining deletes and is only logged, so the flags below are still written.
				String appDataDir = CryptoUtil.getAppDataPath(getApplicationContext());
				certList = CertStore.loadAllCertificates(appDataDir, getApplicationContext());
				// 인증서 목록 삭제
				for (int i = 0; i < certList.size(); i++) {
					cInfo = (CertificateInfo) certList.get(i);
					if (cInfo != null) {
						long _rs;
						_rs = CertManager.deleteCertificate(cInfo);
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

		// Both modes write these flags; Check_User reads install_flag to decide whether to run its
		// first-use PIN check again.
		prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor = prefs.edit();
		editor.putString("usimblock_flag", "1");
		editor.putString("install_flag", "0");
		editor.commit();

	}

	/**
	 * Returns the line number of the default subscription, or of the device-wide manager when no
	 * subscription id above 0 exists, and replaces the international prefix. Example:
	 * "+821012345678" becomes "01012345678". Missing phone permission leaves null.
	 */
	public String readPhoneNumber() {
		DebugLog.logDebug("Service_Usim ReadPhoneNumber Start");
		String phNumber = null;
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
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
			// Only numbers starting with '+' are changed, and replace turns every "+82" in the
			// string into "0".
			if(phNumber.charAt(0) == '+') {
				phNumber = phNumber.replace("+82", "0");
			}
		}

		DebugLog.logDebug(phNumber);
		return phNumber;
	}

	// 비밀번호 오류 코드를 응답 맵으로 변환
	public Map makeErrorMap(int _code, String msg) {
		// Builds the error result for a password failure status. For -311 to -319 the last digit
		// counts the tries used: -313 gives pwdCnt 3, so pwd_cnt is "100" + 7, parsed as 1007,
		// with code -206. Any other status, -201 and -310 included, returns an empty map, so
		// callers then answer with no code key.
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
		// Clears the cached PIN, publishes the application context for the static helpers, creates
		// the HTTP client used by checkVersion and checkWhiteUser, and starts the applet manager
		// for the current telType before returning the binder.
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


	@Override
	public void onCreate() {
		// Runs once per service instance before any bind and fills AppConfig with the operator,
		// line, model, OS version and certType that the binder calls read.
		super.onCreate();

		DebugLog.logDebug("Service_Usim onCreate()");

		// context must be set before checkPossibleService, which builds PhoneInfo from it.
		context = getApplicationContext();

		// 전화 권한 디바이스 체크
		int possibleService = checkPossibleService();
		DebugLog.logDebug("Service_Usim onCreate Check_Possible_Service Result : " + possibleService);
		// Any nonzero result leaves AppConfig.telType unchanged (0 after finalizeApplet). In that
		// case initializeApplet creates no applet manager, while the service itself stays running.
		if(possibleService != 0) {
			return;
		}

		// carrierName is non-null here because checkPossibleService assigns it before it can
		// return 0. An operator string other than the three below also leaves AppConfig.telType
		// unset.
		if(carrierName.equals("lgt")) {
			// maxCardCount is 6 for operator 1 and 3 for the others, the same totals
			// getEmptyRoom_map uses in store mode.
			AppConfig.telType = 1;
			AppConfig.maxCardCount = 6;
		}
		else if(carrierName.equals("skt")) {
			AppConfig.telType = 2;
			AppConfig.maxCardCount = 3;
		}
		else if(carrierName.equals("kt")) {
			AppConfig.telType = 3;
			AppConfig.maxCardCount = 3;
		}

		AppConfig.ctn = phoneNumber;
		AppConfig.modelName = modelName;
		AppConfig.osVersion = osVersion;

		DebugLog.logDebug("Config.Operator = " + AppConfig.telType);
		DebugLog.logDebug("Config.PhoneNum = " + AppConfig.ctn);
		DebugLog.logDebug("Config.ModelNM = " + AppConfig.modelName);
		DebugLog.logDebug("Config.PhoneOS = " + AppConfig.osVersion);

		// The store is created from context, and its load result is parsed as the certificate mode
		// just below.
		AppConfig.certTypeStore = new CertTypeStore(context);

		try {
			// Any unreadable or non-numeric stored value falls back to 0. Type 1 bypasses every
			// applet manager, and initSmartCert then deletes stored certificates instead of
			// resetting appletLib.
			AppConfig.certType = Integer.parseInt(AppConfig.certTypeStore.load());
		}
		catch(NumberFormatException nfe) {
			DebugLog.logDebug("Service_Usim USE_CERT_TYPE NumberFormatException :: " + nfe.getMessage());
			AppConfig.certType = 0;
		}
		catch(Exception e) {
			DebugLog.logDebug("Service_Usim USE_CERT_TYPE Exception :: " + e.getMessage());
			AppConfig.certType = 0;
		}

		DebugLog.logDebug("Service_Usim USE_CERT_TYPE :: "+ AppConfig.certType);

	}

	@Override
	public void onDestroy() {
		// Nothing is released here; onUnbind performs the applet release and AppConfig reset.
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
		// Forgets the cached PIN, removes the 5221 notification posted by the list calls, releases
		// the applet manager and resets AppConfig. super.onUnbind returns false, so no onRebind
		// call is requested.
		DebugLog.logDebug("Service_Usim onUnbind");
		pinCache = null;
		this.pinVerified = false;

		// 인증창 삭제
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(5221);

		// Applet Manager 해제
		finalizeApplet();

		return super.onUnbind(intent);
	}

	/**
	 * Asks the server about the installed version with request 9001, sending the line number,
	 * version name, model and OS version. Retcode "000" gives 0, "001" gives 1 and "002" gives 2;
	 * a SIM problem, a missing package entry, a failed request or any other retcode gives -1. A
	 * non-empty app_permit_list in the reply is extended with fixed package names and saved as
	 * permit_list for checkBindingService.
	 */
	public int checkVersion(String _ctn) {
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
			// The parameter map is shared with checkWhiteUser, so it is cleared before this
			// request's four entries are put in.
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
			httpResult = new HashMap();
		}

		DebugLog.logDebug("버전조회 resHttp retcode : "+ httpResult.get("retcode"));
		DebugLog.logDebug("버전조회 resHttp app_permit_list : "+ httpResult.get("app_permit_list"));

		// 화이트리스트 정보가 온경우 저장
		if(httpResult.get("app_permit_list") != null && !httpResult.get("app_permit_list").toString().equals("")) {
			// The saved list replaces any earlier one; this is the only place in the service that
			// writes permit_list.
			String pkgList = httpResult.get("app_permit_list").toString();
			DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 "+pkgList);
			pkgList = pkgList+"|com.dalleria.service_use|com.consortium.smartusim.thirdparty|nh.smart.signone.thirdparty|com.raonwhitehat.nhapptoapp|com.selvetra.touchenappfree";
			DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 "+pkgList);

			DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer");
			// This loop only logs each entry; the stored string keeps the '|' separators that
			// checkWhiteList splits on.
			StringTokenizer st = new StringTokenizer(pkgList, "|");

			DebugLog.logDebug("Service_Usim 로 넘어온 화이트 리스트 StringTokenizer Size = "+st.countTokens());
			String tkn = "";
			while(st.hasMoreTokens()){
				tkn = st.nextToken();
				DebugLog.logDebug("\n"+tkn);
			}


			prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = this.getSharedPreferences("pref", MODE_PRIVATE).edit();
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

	/**
	 * Splits permit_list on '|' and returns true on an exact, case-sensitive match. Example:
	 * "a.b|c.d" accepts "c.d" but not "C.D" or "c"; an empty saved list matches only an empty
	 * name, and a null bundleId never matches.
	 */
	public boolean checkWhiteList(String bundleId) {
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

	/**
	 * Decides whether the device line may use the service and caches a server approval for 60
	 * minutes in permit_user and permit_date. A SIM check result other than 1 refuses at once,
	 * before the cache is read.
	 */
	public boolean checkWhiteUser(String fromCtn) {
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
		// passedTime is the number of whole minutes since the saved stamp, which is parsed with
		// the same pattern it was written with. Example: a stamp from 45 minutes ago gives 45 and
		// skips the request; one from 75 minutes ago triggers a new one.
		long passedTime = (currentTime-compareTime)/(1000*60);
		DebugLog.logDebug("Service_Usim check compare saved time : " + passedTime);
		if(fromCtn != null && fromCtn.equals(permittedUser)) {	// 허가된 유저 있음
			// 허가유저 아이디가 같아도 마지막 등록 시간과 60분 이상 차이나면 다시 조회
			if(passedTime <60) return true;
			// Re-verification sends the device's own line number, not fromCtn, together with
			// AppConfig.callerPackage.
			String ctn = readPhoneNumber();	// 전화번호 (서버와 통신시 필요)
			// 가입자 정보 조회 시작
			try {
				requestParams.clear();
				requestParams.put("ctn", ctn);
				requestParams.put("call_app_pkg", AppConfig.callerPackage);

				httpResult = httpClient.sendRequest("1003",requestParams);
			} catch (Exception e) {
				DebugLog.logDebug("Service_Usim Http_1003 error = "+e.getMessage());
				httpResult = new HashMap();
			}

			DebugLog.logDebug("Service_Usim Http_1003 retcode : "+ httpResult.get("retcode"));
			DebugLog.logDebug("Service_Usim Http_1003 retmsg : "+ httpResult.get("retmsg"));
			DebugLog.logDebug("Service_Usim Http_1003 svc_auth : "+ httpResult.get("svc_auth"));
			DebugLog.logDebug("Service_Usim Http_1003 sessionYn : "+ httpResult.get("sessionYn"));
			// Approval needs retcode "000" and svc_auth "1"; a failed request leaves an empty map
			// here, which means false.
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
			String timeStamp = nowFormat.format(nowDate);
			getSharedPreferences("pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
			// The stored user is the number just read from the device, which is also what callers
			// pass in as fromCtn.
			editor.putString("permit_user", ctn);
			editor.putString("permit_date", timeStamp);
			editor.commit();
			return true;
		} else {	// 허가된 유저없거나 틀림
			// With no stored user, a different number or a null fromCtn, the server is asked
			// whatever the time.
			String ctn = readPhoneNumber();
			DebugLog.logDebug("service_usim ReadPhoneNumber = " + ctn);

			// 가입자 정보 조회 시작
			try {
				DebugLog.logDebug("service_usim Http_1003 start");
				requestParams.clear();
				requestParams.put("ctn", ctn);
				requestParams.put("call_app_pkg", AppConfig.callerPackage);

				httpResult = httpClient.sendRequest("1003",requestParams);
			} catch (Exception e) {
				DebugLog.logDebug("service_usim Http_1003 error = " + e.getMessage());
				httpResult = new HashMap();
			}

			DebugLog.logDebug("가입자 조회 시작 여기 resHttp retcode : "+ httpResult.get("retcode"));
			DebugLog.logDebug("가입자 조회 시작 여기 resHttp retmsg : "+ httpResult.get("retmsg"));
			DebugLog.logDebug("가입자 조회 시작 여기 resHttp svc_auth : "+ httpResult.get("svc_auth"));
			DebugLog.logDebug("가입자 조회 시작 여기 resHttp sessionYn : "+ httpResult.get("sessionYn"));
			// The reply is judged exactly as in the cached branch, and the new approval is stored
			// with the current time only when it passes.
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
			editor.putString("permit_user", ctn);
			editor.putString("permit_date", timeStamp);
			editor.commit();
			// 체크화이트유저, 끝
			// --------------------------------------------------------------
			return true;
		}
	}

}
