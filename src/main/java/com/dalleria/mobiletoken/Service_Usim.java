package com.dalleria.mobiletoken;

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
import app.cert.Base64Util;
import app.crypto2.HexCodec;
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
import app.crash.DebugLog;
import app.crash.PhoneInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Service_Usim extends Service {
	public OtaCardClient tokenManager = null;
	private boolean serviceFlag = false;
	private long lastCheckTime = 0L;
	private long lastCallTime = 0L;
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
	public String apkFileName = "USIMManager.apk";
	private boolean initialized = false;
	private String operatorCode2 = null;
	private String certFilter = null;
	private String certSerial = null;
	private String certOid = null;

	private static Context appContext;

	public static AppletInstaller pinHelper;
	public static AppletManager2 certHelper;
	public static AppletManager ktHandler;
	public static AppletLib kscCore;
	private UsimHttpClient commonHelper;
	public int pinRetryCount = 0;
	public int errorCount = 0;
	private SharedPreferences prefs = null;
	private Map pendingMap = new HashMap();
	private Map certCache = new HashMap();
	private Context context = null;
	private String pinCache = null;
	private boolean bound = false;
	private boolean isPinChecked = false;

	/** Handles the USIM applet library results */
	public ResultListener integrateUsimListener = new ResultListener() {
		@Override
		public void onResult(int resultType, UsimResultCode data) {
			switch (resultType) {
				/** APPLET initialize result */
				case 0:
					if (data.getResultCode() == 0) {
						DebugLog.logDebug("integrateUsimListener INITIALIZE_APPLET onIntegrateUsimResult  : 0");
						Service_Usim.initUsimLibrary(Service_Usim.this);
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
		@Override
		public Map Check_App_Version() {
			DebugLog.logDebug("Service Check_App_Version Start");
			Map map = new HashMap();
			String phone_num;
			try {
				phone_num = new PhoneInfo(Service_Usim.getContext(Service_Usim.this)).getPhoneNumber();
			} catch (SecurityException e) {
				DebugLog.logDebug("Check_App_Version SecurityException === 1");
				phone_num = null;
			}
			int Check_Version;
			if (phone_num != null) {
				Check_Version = Service_Usim.this.checkVersion(phone_num);
				DebugLog.logDebug("Service Check_App_Version  Check_Version : " + Check_Version);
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

		@Override
		public Map Check_User() {
			DebugLog.logDebug("Check_User Start");
			Map map = new HashMap();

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

			String pkgName = Service_Usim.this.getCallerPackageName();
			if (pkgName != null) {
				DebugLog.logDebug("16 Check_WhiteUser call");
				boolean isWhiteUser = Service_Usim.this.checkWhiteUser(pkgName);
				boolean Checkpin_login_flag = true;
				map.put("code", 1);
				if (isWhiteUser) {
					map.put("user_yn", Boolean.TRUE);
					SharedPreferences pref = Service_Usim.this.getSharedPreferences("pref", 0);
					// install_flag "0" means not installed yet
					if (pref.getString("install_flag", "0").equals("0")) {
						try {
							byte[] byte_password = "".getBytes();

							if (AppConfig.certType != 1) {
								kscCore.verifyPin(byte_password);
							} else {
								if (AppConfig.authTypeStore == null) {
									AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());
								}

								byte[] encPin = AppConfig.authTypeStore.readPin();

								DebugLog.logDebug("Service_Usim Check_User Select Pin length : " + encPin.length);

								String choicepin = "";
								try {
									choicepin = AppConfig.keyStoreHandler.decryptString(new String(encPin));
								} catch (Exception e) {
									DebugLog.logDebug(e.getMessage());
								}
								DebugLog.logDebug("Service_Usim Check_User PinHelper Select Decrypt Pin : " + encPin.length);

								if (choicepin != null) {
									choicepin.equals("00000000");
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

			map.put("user_yn", Boolean.FALSE);
			return map;
		}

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
			if (!AppConfig.whiteListChecked) {
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null || !Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}
			try {
				byte[] byte_password = pin.getBytes();

				if (AppConfig.certType == 1) {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					if (AppConfig.keyStoreHandler == null)
						AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.getAppContext());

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
							byte_password[i] = 0x00;
						}
						map.put("code", -206);
						return map;
					}

					try {
						CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext()).elementAt(certindex);

						if (pkiCert != null && CertManager.deleteCertificate(pkiCert) == 0) {
							DebugLog.logDebug("인증서 삭제 완료");
						}
					} catch (ResultException ksex) {
						return map;
					}
				} else {
					kscCore.deleteCert(certindex, byte_password);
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

		public Boolean checkBindingService() {
			DebugLog.logDebug("Service_Usim Check_Binding_Service");
			Service_Usim.getRemote(Service_Usim.this);
			int callerUid = Binder.getCallingUid();
			String tmp_pkgname = AppConfig.callerPackage = Service_Usim.getAppContext().getPackageManager().getNameForUid(callerUid);
			return Service_Usim.this.checkWhiteList(tmp_pkgname);
		}

		public Boolean checkSeioAgent() {
			return Boolean.TRUE;
		}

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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("12 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}
			try {
				if (AppConfig.certType != 1) {
					kscCore.verifyPin(byte_password);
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
				int errorCode = e.getStatusCode();
				String errorMessage = e.getMessage();
				return Service_Usim.this.makeErrorMap(errorCode, errorMessage);
			}
		}

		@Override
		public Map Usim_CopyCert(String cert, String prvKey, byte[] cert_pwd, byte[] new_pwd) {
			DebugLog.logDebug("Service_Usim Usim_CopyCert Start");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("13 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
				AppConfig.whiteListChecked = true;
			}
			try {
				byte[] newcert_pwd = (byte[]) new_pwd.clone();
				byte[] oldcert_pwd = (byte[]) cert_pwd.clone();

				if (AppConfig.certType != 1) {
					if (kscCore.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					kscCore.putCertAndKey(byte_cert, byte_prvKey, oldcert_pwd, newcert_pwd);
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

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), byte_cert, byte_prvKey, Service_Usim.getAppContext());

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());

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
					} catch (IOException e) {
						DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
						map.put("code", -206);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("14 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
				byte[] byte_password = (byte[]) cert_pwd.clone();
				if (AppConfig.certType != 1) {
					checkPasswd = kscCore.verifyPassword(byte_prvKey, byte_password);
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
				byte[] newcert_pwd = (byte[]) new_pwd.clone();
				byte[] oldcert_pwd = (byte[]) cert_pwd.clone();

				if (AppConfig.certType != 1) {
					if (kscCore.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					kscCore.putCertAndKey(byte_cert, byte_prvKey, oldcert_pwd, newcert_pwd);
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

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), byte_cert, byte_prvKey, Service_Usim.getAppContext());

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());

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
					} catch (IOException e) {
						DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
						map.put("code", -206);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null || !Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			try {
				byte[] byte_password = (byte[]) pin.clone();

				if (AppConfig.certType == 1) {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.this.getApplicationContext());

					if (AppConfig.keyStoreHandler == null)
						AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.getAppContext());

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
					kscCore.deleteCert(certindex, byte_password);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Usim_GetVidRandom Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] Rvalue = null;
			try {
				byte[] buf = (byte[]) byte_password.clone();
				if (AppConfig.certType == 1) {
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("KSCertifiacateManager.getRandom[" + roomnum + "]");
							Rvalue = CertManager.processBytes((CertificateInfo) certList.get(roomnum), buf);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.getVidRandom(roomnum, buf);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("6 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;
			try {
				byte[] password = (byte[]) byte_password.clone();
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(roomnum);
					Rvalue = BriefSigner.briefSign(new FileEnvelope().parseAndStore(pkiCert.readFileBytes(), password), buf, 20);
					DebugLog.logDebug("Service_USim Usim_Sign briefSign signedMsg :: " + new String(Rvalue));
				} else {
					Rvalue = kscCore.signPkcs1(buf, roomnum, password);
				}
				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign RSKSWException!! :: " + e.getMessage());
			} catch (ResultException e) {
				DebugLog.logDebug("Usim_Sign KSException : " + e.getMessage());
			} catch (ApduException e) {
				e.printStackTrace();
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("9 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;

			try {
				byte[] password = (byte[]) byte_password.clone();

				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_Koscom_P1_Simple SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomSimpleSign((CertificateInfo) certList.get(roomnum), buf, password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.koscomSimpleSign(buf, roomnum, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("8 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;

			try {
				byte[] password = (byte[]) byte_password.clone();

				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_Koscom_P7 SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomP7Sign((CertificateInfo) certList.get(roomnum), buf, password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.signKoscomP7(buf, roomnum, 0, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("7 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;
			try {
				byte[] password = (byte[]) byte_password.clone();
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					CertificateInfo pkiCert = (CertificateInfo) CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext()).elementAt(roomnum);
					Rvalue = BriefSigner.briefSign(new FileEnvelope().parseAndStore(pkiCert.readFileBytes(), password), buf, 20);
					DebugLog.logDebug("Service_USim Usim_Sign_P1 briefSign signedMsg :: " + new String(Rvalue));
				} else {
					Rvalue = kscCore.signPkcs1(buf, roomnum, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign_P1 RSKSWException!! :: " + e.getMessage());
			} catch (ResultException e) {
				DebugLog.logCert("Usim_Sign_P1 KSException!! :: " + e.getMessage());
			} catch (ApduException e) {
				e.printStackTrace();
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P1_Koscom_Simple SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomSimpleSign((CertificateInfo) certList.get(roomnum), buf, byte_password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.koscomSimpleSign(buf, roomnum, byte_password);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null || !Service_Usim.this.checkWhiteUser(pkgName)) {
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
					Rvalue = kscCore.signPkcs1(buf, roomnum, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign_P1_map RSKSWException!! :: " + e.getMessage());
			} catch (ResultException e) {
				DebugLog.logCert("Usim_Sign_P1_map KSWException!! :: " + e.getMessage());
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Usim_Sign_P7 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			byte[] Rvalue = null;

			try {
				byte[] password = (byte[]) byte_password.clone();

				DebugLog.logDebug("Usim_Sign_P7 USIM_CmsSign Start");
				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Service_Usim Usim_Sign_P7 SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.cmsSign((CertificateInfo) certList.get(roomnum), buf, password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.signCmsP7(buf, roomnum, 0, password);
				}

				for (int i = 0; i < password.length; i++) {
					password[i] = (byte) 0x00;
				}
				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (ApduException e) {
				e.printStackTrace();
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P7_Koscom SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.koscomP7Sign((CertificateInfo) certList.get(roomnum), buf, byte_password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.signKoscomP7(buf, roomnum, 0, byte_password);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("10 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] buf = HexCodec.fromHexString(buf_str);
			DebugLog.logDebug("Service - Usim_Sign KSHex.decode(plain) : " + buf);
			byte[] time = Base64Util.decode(time_str.getBytes());
			DebugLog.logDebug("Service - Usim_Sign KSHex.decode(time) : " + time);
			DebugLog.logDebug("Service - Usim_Sign roomnum : " + roomnum);

			byte[] Rvalue;
			try {
				DebugLog.logDebug("Service - Usim_Sign  USIM_CmsSignGetSigningTime 1");
				byte[] password = (byte[]) byte_password.clone();

				DebugLog.logBytes("byte_time : ", time);
				DebugLog.logBytes("buf : ", buf);

				if (AppConfig.certType == 1) {
					Rvalue = new byte[256];
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P7_addTime SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.cmsSignWithTime((CertificateInfo) certList.get(roomnum), buf, password, time);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
					DebugLog.logDebug("Usim_Sign_P7_addTime CmssignedMsg :: " + Rvalue);
				} else {
					Rvalue = kscCore.signCmsWithTime(buf, roomnum, time, password);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null || !Service_Usim.this.checkWhiteUser(pkgName)) {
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
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Sign_P7_addTime_map SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree() + " // " + roomnum);
							Rvalue = CmsSigner.cmsSignWithTime((CertificateInfo) certList.get(roomnum), buf, byte_password, time);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
					DebugLog.logDebug("Usim_Sign_P7_addTime_map CmssignedMsg :: " + Rvalue);
				} else {
					Rvalue = kscCore.signCmsWithTime(buf, roomnum, time, byte_password);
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
			DebugLog.logBytes("", Base64Util.encode(Rvalue));
			DebugLog.logDebug("전달할 서명문 : " + Base64Util.encode(Rvalue));

			String signkey = new String(Base64Util.encode(Rvalue));
			map.put("code", 1);
			map.put("signed", signkey);
			return map;
		}

		/** USIM PKCS#7 sign, PIN given as string */
		@Override
		public Map Usim_Sign_P7_map(String buf_str, int roomnum, String pin) {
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("Service_Usim Usim_Sign_P7_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Service_Usim SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());
							Rvalue = CmsSigner.cmsSign((CertificateInfo) certList.get(roomnum), buf, byte_password);
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					Rvalue = kscCore.signCmsP7(buf, roomnum, 0, byte_password);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null || !Service_Usim.this.checkWhiteUser(pkgName)) {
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
					Rvalue = kscCore.signPkcs1(buf, roomnum, byte_password);
				}

				for (int i = 0; i < byte_password.length; i++) {
					byte_password[i] = (byte) 0x00;
				}
			} catch (CryptoException e) {
				DebugLog.logCert("Usim_Sign_map RSKSWException!! :: " + e.getMessage());
			} catch (ResultException e) {
				DebugLog.logDebug("Usim_Sign_map KSException : " + e.getMessage());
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("17 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			boolean ret = false;
			try {
				byte[] vidrandom = (byte[]) byte_vidrandom.clone();
				byte[] byte_password = rcv.getBytes();

				if (AppConfig.certType == 1) {
					try {
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("Usim_Verify_VID KSCertifiacateManager.getRandom[" + roomnum + "]");

							byte[] UserVal = CertManager.processBytes((CertificateInfo) certList.get(roomnum), vidrandom);
							if (UserVal != null && UserVal.length == byte_password.length) {
								// the last byte is not compared
								ret = true;
								for (int i = 0; i < UserVal.length - 1; i++) {
									if (UserVal[i] != byte_password[i]) {
										ret = false;
										break;
									}
								}
							}
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else {
					ret = kscCore.verifyVid(byte_password, roomnum, vidrandom);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("17 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
						Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());
						if (certList != null) {
							DebugLog.logDebug("KSCertifiacateManager.getRandom[" + roomnum + "]");

							byte[] UserVal = CertManager.processBytes((CertificateInfo) certList.get(roomnum), byte_vidrandom);

							DebugLog.logDebug("" + new String(UserVal) + " // " + new String(byte_password) + "]");
							if (UserVal != null && UserVal.length == byte_password.length) {
								// the last byte is not compared
								ret = true;
								for (int i = 0; i < UserVal.length - 1; i++) {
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
					ret = kscCore.verifyVid(byte_password, roomnum, byte_vidrandom);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("11 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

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
					kscCore.addUnauthAttribute(oid, byte_value);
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
					signed = kscCore.signUnauthAttrsBase64(signmsg);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("12 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			byte[] byte_Pin = input_pin.getBytes();

			try {
				if (AppConfig.certType != 1) {
					kscCore.verifyPin(byte_Pin);
				} else {
					if (AppConfig.authTypeStore == null)
						AppConfig.authTypeStore = new AuthTypeStore(Service_Usim.getAppContext());

					if (AppConfig.keyStoreHandler == null)
						AppConfig.keyStoreHandler = new KeyStoreHandler(Service_Usim.getAppContext());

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
						int remain_cnt = AppConfig.authTypeStore.getCount("pin");

						DebugLog.logDebug("check_pin_map 검증 실패 (" + remain_cnt + ")");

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

						DebugLog.logDebug("updateRemainCnt Result :: " + AppConfig.authTypeStore.setCount("pin", newRemain) + " // " + newRemain + " // 100" + (10 - newRemain));
						return map;
					}
					DebugLog.logDebug("");
				}

				for (int i = 0; i < byte_Pin.length; i++) {
					byte_Pin[i] = 0x00;
				}

				map.put("code", 1);

				Service_Usim.setPin(Service_Usim.this, input_pin);

				Service_Usim.setInitialized(Service_Usim.this, true);

				DebugLog.logDebug("Service_Usim Check Pin : g_CheckPin " + Service_Usim.isInitialized(Service_Usim.this));

				return map;
			} catch (ApduException e) {
				DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getMessage());
				DebugLog.logDebug("Service_Usim Verifypin 에러코드 = " + e.getStatusCode());

				if (e.getStatusCode() == -310) {
					try {
						kscCore.resetApplet();
					} catch (ApduException ex) {
						ex.printStackTrace();
					}
					SharedPreferences.Editor ed = Service_Usim.this.getSharedPreferences("pref", 0).edit();
					ed.putString("install_flag", "0");
					ed.commit();
					map.put("", 1010);
				} else {
					e.getStatusCode();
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
					String pkgName = Service_Usim.this.getCallerPackageName();
					if (pkgName == null) {
						map.put("code", -102);
						return map;
					}
					DebugLog.logDebug("getCertCount_map Check_WhiteUser call");
					if (!Service_Usim.this.checkWhiteUser(pkgName)) {
						map.put("code", -102);
						return map;
					}
				}

				try {
					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount [" + (kscCore == null) + "]");

					AppletLib lib = kscCore;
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

						AppletLib retryLib = kscCore;
						if (retryLib != null) {
							count = retryLib.getCertCount();
						} else {
							map = Service_Usim.this.makeErrorMap(-201, "MTL_GetCertAndKeyListCount connect & select error : connect error : channel[-1]");
							count = 0;
						}
					}

					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount :: " + count);
					room_count = count;
				} catch (ApduException e) {
					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + e.getMessage());
					DebugLog.logDebug("Service_Usim getCertCount_map MTL_GetCertAndKeyListCount Exception : " + e.getStatusCode());
					int errorCode = e.getStatusCode();
					String errorMessage = e.getMessage();
					map = Service_Usim.this.makeErrorMap(errorCode, errorMessage);
				}
			}

			DebugLog.logDebug("Service_Usim getCertCount_map code : " + 1);
			DebugLog.logDebug("Service_Usim getCertCount_map Count : " + room_count);
			map.put("code", 1);
			map.put("cert_count", room_count);
			return map;
		}

		@Override
		public Map getCertList_Filter_Oid(String d_oid) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_Oid Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("1 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				listValue = Service_Usim.getCertIndexesByOid(d_oid);
				if (listValue == null) {
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_Oid getUserCertificateListInUsim_Filter_Oid Exception : " + e.getMessage());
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

					for (int index = 0; index < iCertCount; index++) {
						DebugLog.logDebug("Service_Usim getCertList_map loop  Start");
						GetCertList_Parcel Certitem = new GetCertList_Parcel();

						try {
							if (AppConfig.certType == 1) {
								if (myCertList != null) {
									Certitem.cert = ((CertificateInfo) myCertList.get(index)).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = kscCore.getCert(listValue[index]);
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

		@Override
		public Map getCertList_Filter_Serial(String SerialNum) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_Serial Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
			NotificationManager mNotificationManager = (NotificationManager) Service_Usim.this.getSystemService(Service.NOTIFICATION_SERVICE);
			mNotificationManager.notify(5221, mBuilder.build());

			ArrayList<GetCertList_Parcel> items_Parcel = new ArrayList<GetCertList_Parcel>();

			// wait up to ten seconds for the service connection
			for (int i = 0; i < 10; i++) {
				DebugLog.logDebug("getCertList_Filter_Serial for(int i = 0 ; i < 10 ; i ++) Start");
				if (Service_Usim.isServiceConnected(Service_Usim.this)) {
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_Filter_SubjectDn Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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

				if (listValue[0] == -1) {
					DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter 4");
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_Serial getUserCertificateListInUsim_Filter Exception : " + e.getMessage());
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
									Certitem.cert = ((CertificateInfo) myCertList.get(i)).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = kscCore.getCert(listValue[i]);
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

		@Override
		public Map getCertList_Filter_SubjectDn(String subject) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_SubjectDn Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_Filter_SubjectDn Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			GetCertList movingResult = new GetCertList();
			int[] listValue = null;
			int errorCode = 1;

			try {
				listValue = Service_Usim.getCertIndexBySubjectDn(subject);
				if (listValue == null) {
					map.put("code", -213);
					return map;
				}
				map.put("code", 1);
			} catch (Exception e) {
				DebugLog.logDebug("getCertList_Filter_map getCertList_Filter_SubjectDn getUserCertificateListInUsim_Filter Exception : " + e.getMessage());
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
									Certitem.cert = ((CertificateInfo) myCertList.get(i)).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = kscCore.getCert(listValue[i]);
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

		@Override
		public Map getCertList_Filter_map(String subjectDN, String issuerDN, String regDN) {
			DebugLog.logDebug("Service_Usim getCertList_Filter_map Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_Filter_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
									Certitem.cert = ((CertificateInfo) myCertList.get(i)).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = kscCore.getCert(listValue[i]);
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

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("2 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getCertList_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
									Certitem.cert = ((CertificateInfo) myCertList.get(i)).getData();
								} else {
									Certitem.cert = null;
								}
							} else
								Certitem.cert = kscCore.getCert(listValue[i]);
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

		@Override
		public Map getCert_map(int menuType) {
			DebugLog.logDebug("Service_Usim getCert_map Start");
			Map map = new HashMap();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Service_Usim.getAppContext()).setSmallIcon(Service_Usim.getIconResource(Service_Usim.this)).setContentTitle("").setContentText("USIM 스마트인증 앱이 실행중입니다.");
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("3 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
					Certitem.cert = kscCore.getCert(menuType);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("4 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
							DebugLog.logDebug("getEmptyRoom_map No Cert");
						}
					} catch (ResultException e) {
						DebugLog.logDebug(e.getMessage());
					}
				} else
					EmptyRoomCount = kscCore.getEmptyRoomCount();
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("getVidRandom_map Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
			}

			boolean pinChecked = Service_Usim.isInitialized(Service_Usim.this);
			int errorcode = -211;
			if (pinChecked && Service_Usim.getPin(Service_Usim.this) != null) {
				byte[] byte_password = Service_Usim.getPin(Service_Usim.this).getBytes();
				byte[] Rvalue;

				try {
					if (AppConfig.certType != 1) {
						Rvalue = kscCore.getVidRandom(roomnum, byte_password);
						errorcode = 1;
					} else {
						Rvalue = null;
						try {
							Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.this.getApplicationContext()), Service_Usim.this.getApplicationContext());
							if (certList != null) {
								DebugLog.logDebug("getVidRandom_map SubjectDn :: " + ((CertificateInfo) certList.get(roomnum)).getFieldThree());

								DebugLog.logDebug("KSCertifiacateManager.getRandom[" + roomnum);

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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("14 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
					checkPasswd = kscCore.verifyPassword(byte_prvKey, byte_password);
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
					if (kscCore.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					kscCore.putCertAndKey(byte_cert, byte_prvKey, byte_password_delete, byte_password);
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

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), byte_cert, byte_prvKey, Service_Usim.getAppContext());

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());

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
					} catch (IOException e) {
						DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
						map.put("code", -206);
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} finally {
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("13 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
					map.put("code", -102);
					return map;
				}
				AppConfig.whiteListChecked = true;
			}

			byte[] byte_pin = new_pwd.getBytes();
			byte[] byte_password = cert_pwd.getBytes();

			try {
				if (AppConfig.certType != 1) {
					if (kscCore.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					kscCore.putCertAndKey(byte_cert, byte_prvKey, byte_password, byte_pin);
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

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), byte_cert, byte_prvKey, Service_Usim.getAppContext());

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());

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
					} catch (IOException e) {
						DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
						map.put("code", -206);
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
				String pkgName = Service_Usim.this.getCallerPackageName();
				if (pkgName == null) {
					map.put("code", -102);
					return map;
				}
				DebugLog.logDebug("13 Check_WhiteUser call");
				if (!Service_Usim.this.checkWhiteUser(pkgName)) {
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
					if (kscCore.findCertIndex(byte_cert) != -1) {
						throw new ApduException(-320);
					}

					kscCore.putCertAndKey(byte_cert, byte_prvKey, byte_password, byte_pin);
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

							isPutCert = CertManager.saveCertificate(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), byte_cert, byte_prvKey, Service_Usim.getAppContext());

							if (isPutCert) {
								Vector certList = CertStore.loadAllCertificates(CryptoUtil.getAppDataPath(Service_Usim.getAppContext()), Service_Usim.getAppContext());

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
					} catch (IOException e) {
						DebugLog.logDebug("putCERT Exception :: " + e.getMessage());
						map.put("code", -206);
					} catch (ResultException e) {
						DebugLog.logDebug("putCERT KSException :: " + e.getMessage());
						map.put("code", -206);
					} finally {
						DebugLog.logDebug("putCERT Type 1 RESULT :: " + isPutCert);
					}
				}

				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey SUCCESS!!!");
				map.put("code", 1);
			} catch (ApduException ksex) {
				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey Exception :: " + ksex.getMessage());
				DebugLog.logDebug("DEVX :: MTL_PutCertAndKey Exception :: " + ksex.getStatusCode());
				ksex.printStackTrace();
				// map applet status codes to result codes and remaining password tries
				if (ksex.getMessage() != null) {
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
}
