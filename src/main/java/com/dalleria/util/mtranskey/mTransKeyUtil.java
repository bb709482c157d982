/*
 * Runs the secure-keypad PIN flows for several screens: it sets up each keypad, decrypts what the
 * user typed, and checks, stores or changes the PIN on either the applet or the on-device
 * certificate store. AppConfig.certType selects the backend: 1 uses CryptoUtil and the certificate
 * store, any other value uses the AppletLib held in mtl. done() decrypts the input and routes it
 * by the host Activity's class name to one handler per screen. Those handlers update shared PIN
 * fields and the confirm button. Checks that fail post Messages to the inner Handler, which shows
 * dialogs or, on message 9001, wipes the PIN, certificates and flags and then exits.
 */
package com.dalleria.util.mtranskey;

import app.AppConfig;

import app.apdu.ApduException;
import app.apdu.AppletLib;

import app.cert.CryptoUtil;
import app.cert.KeyStoreHandler;

import app.crash.DebugLog;
import app.crash.NoticeDialog;

import app.crypto2.CertManager;
import app.crypto2.CertStore;
import app.crypto2.CertificateInfo;
import app.crypto2.FileEnvelope;
import app.crypto2.ResultException;

import cert.CertList;
import cert.CertListFactory;

import storage.AuthTypeStore;
import storage.KeyManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleria.R;
import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.MainActivity;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyCallbackListener;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Each Activity screen owns one instance, passing in its keypads, the layouts that reveal the next
 * input, and a status text. The keypad callbacks and the Handler then read and write the same PIN
 * fields.
 */
public class mTransKeyUtil implements ITransKeyActionListener, ITransKeyCallbackListener {

	/**
	 * Stays null in certType 1 until deleteCertificates fetches it.
	 */
	private AppletLib mtl = null;
	/**
	 * Its meaning depends on the screen: the new PIN on init, the current PIN on edit, the backup
	 * file password on copy, and the checked PIN on delete.
	 */
	private byte[] firstPin;
	private byte[] secondPin;
	/**
	 * Set only in handleEditResult, and it persists between keypad callbacks, so a later repeat
	 * entry is judged against the last format check.
	 */
	private boolean secondValid = false;
	private byte[] confirmPin = null;
	/**
	 * Compared against 1 and 3 in initKeypad and minTextSizeCallback; any other value leaves the
	 * defaults.
	 */
	private int mode = 0;
	private TransKeyCtrl[] keypads;
	private List layouts;
	/**
	 * Set by showKeypad2 and read by done, cancel and the Handler, so the keypad last shown is the
	 * one a result belongs to.
	 */
	private int currentIndex = 0;
	/**
	 * Holds one error TextView per keypad index, cast on use; when empty, the Handler writes to
	 * statusText.
	 */
	private ArrayList textViews = new ArrayList();
	private TextView statusText;
	private Button confirmButton;
	private Context context;
	private String errorMessage = "";

	/**
	 * Set by setKey and used only as the envelope argument in handleCopyResult.
	 */
	private byte[] key;
	CertList certStore;

	/**
	 * Sent as the keypad title by createKeypadIntent, and initKeypad may overwrite it for the rest
	 * of this object's life.
	 */
	private String label = "스마트인증 비밀번호";
	/**
	 * Holds only the most recent dialog, and every dismiss listener dismisses whatever this field
	 * points to when its button is clicked.
	 */
	private NoticeDialog dialog = null;

	public mTransKeyUtil(int mode, TransKeyCtrl[] keypads, Context context, Button confirmButton, TextView statusText, List layouts) {
		this.keypads = keypads;
		this.context = context;
		this.mode = mode;
		this.confirmButton = confirmButton;
		this.statusText = statusText;
		this.layouts = layouts;

		// In certType 1 mtl stays null; every mtl call below sits behind a certType != 1
		// check, except deleteCertificates, which fetches it itself.
		if(AppConfig.certType != 1) {
			this.mtl = InitializeAppletActivity.securityLibrary;
		}
	}

	/**
	 * Builds the keypad at index lazily and sets its lengths and hint from mode and index, then
	 * registers this object for both the result callbacks and the length callbacks.
	 */
	public void initKeypad(int index, FrameLayout layout, int length, EditText editText, HorizontalScrollView horizontalScrollView, LinearLayout pwdGuideWrap, ImageButton eyeSight, RelativeLayout contentLayout, ImageView initialImg, boolean modeReArrange) {

		String setHint = context.getString(R.string.setHint1);
		// The defaults are an 8-digit PIN with a minimum of 8. They are replaced below only for
		// mode 3 (4 digits at index 0, 10 to 56 characters elsewhere) and for index 0 in mode 1
		// (10 to 56).
		int keyLen = 8;
		int minLen = 8;

		// transkey
		if (keypads[index] == null) {
			keypads[index] = new TransKeyCtrl(context);
		}

		if (mode == 3) {
			if (index == 0) {
				keyLen = 4;
				minLen = 4;
				setHint = "참조 번호 4자리를 입력해주세요.";
			} else {
				label = "인증서 비밀번호";
				keyLen = 56;
				minLen = 10;
				setHint = "공동인증서 비밀번호 입력";
			}
		}

		if (mode == 1) {
			if(index == 0){
				minLen = 10;
				keyLen = 56;
				label = "인증서 비밀번호";
				setHint = "공동인증서 비밀번호 입력";
			}
		}

		// label must be assigned before this call because createKeypadIntent reads the field. Once
		// it is changed here, keypads built later in the same object keep the new label.
		Intent in = createKeypadIntent(5, length, keyLen, minLen, setHint, false);

		keypads[index].init(in, layout, editText, horizontalScrollView, pwdGuideWrap, eyeSight, contentLayout, initialImg);
		keypads[index].setReArrangeKeapad(modeReArrange);
		keypads[index].setTransKeyListener(this);
		keypads[index].setTransKeyListenerCallback(this);
	}

	/**
	 * Only key is stored; data is ignored.
	 */
	public void setKey(byte[] data, byte[] key) {
		this.key = key;
	}

	public void setTextViews(ArrayList textViews) { this.textViews = textViews; }

	/**
	 * Closes the other keypad of the pair 0/1 before opening idx. For example, idx 2 gives
	 * closeIndex 0, so keypad 1 can stay open.
	 */
	public void showKeypad2(int idx) {

		// only one keypad is shown at a time
		if(keypads.length > 1) {
			// keypads[closeIndex] must be non-null here, so both keypads 0 and 1 must already be
			// built when there is more than one.
			int closeIndex = (idx == 0) ? 1 : 0;
			if(keypads[closeIndex].isShown()) keypads[closeIndex].finishTransKey(true);
		}
		if(!keypads[idx].isShown()) {
			keypads[idx].showKeypad(5);
		}
		currentIndex = idx;
	}

	@Override
	public void cancel(Intent intent) {
		// Only the keypad last shown by showKeypad2 is cleared.
		keypads[currentIndex].clearAllData();
	}

	@Override
	public void done(Intent intent) {
		// A null intent or a zero length ends here without touching any PIN field.
		if (intent == null) {
			return;
		}

		int length = intent.getIntExtra("mTK_dataLength", 0);

		if (length == 0) {
			return;
		}

		// The cipher text and its per-session key come back as extras; the SEED cipher decrypts
		// them into plain, which is sized from mTK_dataLength.
		String szEncData = intent.getStringExtra("mTK_cipherData");
		byte[] initVector = intent.getByteArrayExtra("mTK_secureKey");
		TransKeyCipher tkCipher = new TransKeyCipher("SEED");
		tkCipher.setSecureKey(initVector);
		byte[] plain = new byte[length];
		if (tkCipher.getDecryptCipherData(szEncData, plain)) {
			// The first matching substring wins. For example, a class name containing both "init"
			// and "edit" goes to handleInitResult, and a name matching nothing discards the input.
			String className = context.getClass().getName().toLowerCase();
			if(className.contains("init")) {
					handleInitResult(currentIndex, plain); // 注册
			} else if(className.contains("edit")) {
					handleEditResult(currentIndex, plain); // 修改密码
			} else if(className.contains("copy")) {
					handleCopyResult(currentIndex, plain); //  备份
			} else if(className.contains("delete") || className.contains("keywallet")){
					handleDeletePin(plain); 					// 删除智能卡
			} else if(className.contains("issue")) {
					handleIssueResult(currentIndex, plain); // 发行证书
			}
			// The handlers keep copies made with copyBytes or arraycopy, so wiping plain here
			// leaves their fields intact. Several handlers also wipe the same array themselves.
			Arrays.fill(plain, (byte) 0x00);
		}
	}

	@Override
	public void maxTextSizeCallback() {
	}

	@Override
	public void minTextSizeCallback() {
		// Mode 3 ignores short input. Mode 1 on the first keypad shows statusText, and every other
		// case opens a dialog.
		if(mode == 3) return;
		if(mode == 1 && currentIndex == 0) {
			statusText.setVisibility(View.VISIBLE);
		} else {
			dialog = new NoticeDialog(context, 1);
			dialog.setMessage(context.getString(R.string.error_not_valid_pwd));
			dialog.setRightListener(this::closeDialog);
			dialog.show();
		}
	}

	/**
	 * Changes the applet PIN from eight zeros to firstPin, then replaces the stored PIN with its
	 * encrypted form and sets install_flag to "1". If the applet call fails, nothing is stored; if
	 * storing fails, the flag is not set.
	 */
	public void insertPin() {
		if(AppConfig.certType != 1) {
			try {
				// firstPin: the PIN number inputted by user
				mtl.changePin("00000000".getBytes(), firstPin);
			} catch (ApduException e) {
				DebugLog.logDebug("[MTK] MTL_ChangePin Exception : [" + e.getStatusCode() + "] " + e.getMessage());
				return;
			}
		}
		try {
			if (AppConfig.authTypeStore == null)
				AppConfig.authTypeStore = new AuthTypeStore(context);
			// Clearing before saving leaves exactly one stored PIN, kept encrypted by keyStoreHandler.
			if (AppConfig.authTypeStore.readPin() != null)
				AppConfig.authTypeStore.clearPin();

			// getFirstPin must be non-null here, or new String throws and the catch returns
			// without setting the flag.
			String pwd = new String(this.getFirstPin());
			pwd = AppConfig.keyStoreHandler.encryptString(context, pwd);
			AppConfig.authTypeStore.savePin(pwd.getBytes());
		} catch (Exception e) {
			DebugLog.logDebug("[MTK] insertPin Exception Message :: " + e.getMessage());
			return;
		}

		final SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("install_flag", "1");
		prefEditor.apply();
	}

	public boolean verifyFirstPin() {
		return verifyPin(1);
	}

	/**
	 * Type 1 checks firstPin and type 2 checks secondPin. It returns true only if the check throws
	 * nothing and, in certType 1, the remaining count is not negative; every failure also posts a
	 * 9000/10006 message.
	 */
	public boolean verifyPin(int type) {
		byte[] valueToModify = null;
		if(type == 1) {
			valueToModify = this.getFirstPin();
		} else if(type == 2) {
			valueToModify = this.getSecondPin();
		}
		try {
			if(AppConfig.certType == 1) {
				int remain = CryptoUtil.checkPin(valueToModify, context, true);
				if(remain < 0) {
					Message msg = new Message();
					msg.what = 9000;
					msg.arg1 = 10006;
					msg.arg2 = remain;
					handler.sendMessage(msg);
					return false;
				}
			} else {
				// Failure is signalled only by ApduException, whose status code becomes arg2 for
				// the Handler's error dialogs.
				mtl.verifyPin(valueToModify);
			}

			return true;
		} catch (ApduException e) {
			DebugLog.logDebug("[MTK] Password Exception :: [" + e.getStatusCode() + "] " + e.getMessage());

			DebugLog.logCert("mTransKeyUtil MTL_VerifyPin Exception : " + e.getMessage());
			DebugLog.logCert("mTransKeyUtil MTL_VerifyPin Exception : " + e.getStatusCode());
			Message msg = new Message();
			msg.what = 9000;
			msg.arg1 = 10006;
			msg.arg2 = e.getStatusCode();
			handler.sendMessage(msg);
			return false;
		}

	}

	/**
	 * After this line both fields reference the same array, so changePin receives identical old
	 * and new values.
	 */
	public void confirmPinChange() {
		secondPin = firstPin;
		changePin();
	}

	// inner
	private Intent createKeypadIntent(int keypadType,
									  int length, int maxLength, int minLength, String setHint, boolean useATMMode) {
					// Every setting except the arguments is fixed here, and the returned Intent is
					// passed to TransKeyCtrl.init rather than started.
					int textSize = 12;
					int cipherFlag = 1;
					boolean useCustomCursor = true;
					boolean useForceLandscape = true;
					String license = "license_mtranskey";

					boolean useKeypadAnimation = true;
					boolean useVibration = true;
					int amplitude = -1;
					int vibrationMilliseconds = 50;

					Intent in = new Intent(context, TransKeyActivity.class);
					in.putExtra("mTK_keypadType", keypadType);
					// The length argument is written under the mTK_inputType extra, while
					// maxLength goes to mTK_maxLength.
					in.putExtra("mTK_inputType", length);
					in.putExtra("mTK_label", label);
					in.putExtra("mTK_maxLength", maxLength);
					in.putExtra("mTK_cryptType", cipherFlag);
					in.putExtra("mTK_use_custom_cursor", useCustomCursor);
					// Hint
					in.putExtra("mTK_setHint", setHint);
					in.putExtra("mTK_setHintTextSize", textSize);
					in.putExtra("mTK_use_custom_min_alert", true);
					// Hide Timer
					in.putExtra("mTK_Hide_Timer_Delay", 1);
					// KeyPad Animation
					in.putExtra("mTK_Use_Keypad_Animation", useKeypadAnimation);

					in.putExtra("mTK_Use_ATM_Mode", useATMMode);
					in.putExtra("mTK_minLength", minLength);

					// custom
					in.putExtra("mTK_keypad_use_vibration", useVibration);
					in.putExtra("mTK_keypad_vibration_amplitude", amplitude);
					in.putExtra("mTK_keypad_vibration_milliseconds", vibrationMilliseconds);

					in.putExtra("mTK_use_force_landscape_image", useForceLandscape);
					in.putExtra("mTK_license_file_name", license);
					return in;
	}

	/**
	 * Type 0 is a format check, types 1 and 2 check the PIN against the backend, and type 3 checks
	 * a certificate password. An unknown type passes. Format failures open a dialog, and backend
	 * failures post a Handler message.
	 */
	private boolean validatePin(int type, byte[] pin) {
		switch (type) {
			case 0:
				// 密码验证
				int pwdKind = CryptoUtil.checkPasswordKind(this.copyBytes(pin));
				String textPwd = new String(pin);

				// Needs exactly 8 characters and a non-negative password kind, and rejects the
				// eight zeros that insertPin passes as the current PIN to changePin.
				if (textPwd.length() != 8 || pwdKind < 0 || textPwd.equals("00000000")) {
					dialog = new NoticeDialog(context, 1);
					dialog.setMessage(context.getString(R.string.error_not_valid_pwd));
					dialog.setRightListener(this::dismissDialog);
					dialog.show();
					return false;
				}
				break;

			case 1:
				// 卡(USIM)
				if (AppConfig.certType == 1) {
					int remainCount = CryptoUtil.checkPin(pin, context, true);
					if (remainCount < 0) {
						Message msg = new Message();
						msg.what = 9000;
						msg.arg1 = 10006;
						msg.arg2 = remainCount;
						handler.sendMessage(msg);
						return false;
					}
				} else {
					try {
						mtl.verifyPin(pin);
					} catch (ApduException e) {
						Message msg = new Message();
						msg.what = 9000;
						msg.arg1 = 10006;
						msg.arg2 = e.getStatusCode();
						handler.sendMessage(msg);
						return false;
					}
				}
				break;

			case 2:
				// Outside certType 1 this type is never checked and always passes. Failures post
				// 10032 instead of 10006.
				if (AppConfig.certType == 1) {
					int remainCount = CryptoUtil.checkPin(pin, context.getApplicationContext(), true);
					if (remainCount < 0) {
						Message msg = new Message();
						msg.what = 9000;
						msg.arg1 = 10032;
						msg.arg2 = remainCount;
						handler.sendMessage(msg);
						return false;
					}
				}
				break;
			// This case has no break, but it is the last one, so control simply leaves the switch.
			case 3:
				// 证书密码
				if (!CryptoUtil.isValidPassword(new String(pin))) {
					dialog = new NoticeDialog(context, 1);
					dialog.setMessageRes(R.string.error_important_dialog08);
					dialog.setRightListener(this::resetAndShowKeypad);
					dialog.show();
					return false;
				}
		}

		return true;
	}

	/**
	 * Dismisses the dialog from a type 0 format failure.
	 */
	private void dismissDialog(View v){
		dialog.dismiss();
	}

	/**
	 * Reopens keypad 1 empty after a rejected certificate password.
	 */
	private void resetAndShowKeypad(View v) {
		keypads[1].clearAllData();
		showKeypad2(1);
		dialog.dismiss();
	}

	private void closeDialog(View v) {
		dialog.dismiss();
	}

	/**
	 * Part of the 9001 reset. In certType 1 it deletes every stored certificate with the decrypted
	 * stored PIN and refreshes the remaining count. Otherwise it calls changePin on the applet
	 * with non-matching old PINs and sets usimblock_flag to "0".
	 */
	private void initPinStorage() {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		if (AppConfig.certType == 1) {
			try {
				byte[] password = AppConfig.authTypeStore.readPin();
				password = AppConfig.keyStoreHandler.decryptBytes(new String(password));

				if(certStore == null)
					certStore = CertListFactory.create(AppConfig.certType, context);
				// Walks indexes from the last down to 0; size() is read once, when the loop
				// starts.
				for(int i=certStore.loadCerts().size()-1; i>=0; i--) {
					certStore.deleteCert(i, password);
				}

				if(AppConfig.authTypeStore == null)
					AppConfig.authTypeStore = new AuthTypeStore(context.getApplicationContext());
				if(AppConfig.keyStoreHandler == null)
					AppConfig.keyStoreHandler = new KeyStoreHandler(context.getApplicationContext());
				CryptoUtil.updateRemainCount(context.getApplicationContext());
			} catch (Exception e) {
				DebugLog.logCert(e.getMessage());
			}
		} else {
			// Ten changePin attempts are made in either branch. If the first call succeeds, ten
			// more follow with wrongPassword. If it throws, the catch retries invalidPassword nine
			// times.
			byte[] invalidPassword = "22222222".getBytes();
			byte[] wrongPassword = "22222223".getBytes();
			try {
				mtl.changePin(invalidPassword, "00000000".getBytes());
				for (int i = 0; i < 10; i++) {
					try {
						mtl.changePin(wrongPassword, "00000000".getBytes());
					} catch (ApduException e) {
						DebugLog.logCert("AuthSetting MTL Error :: [" + e.getStatusCode() + "] " + e.getMessage());
					}
				}
			} catch (ApduException e) {
				for (int i = 0; i < 9; i++) {
					try {
						mtl.changePin(invalidPassword, "00000000".getBytes());
					} catch (ApduException e1) {
						DebugLog.logCert("AuthSetting MTL Error :: [" + e1.getStatusCode() + "] " + e.getMessage());
					}
				}
			}

			// deleteCertificates runs after this in the 9001 sequence and writes usimblock_flag
			// "1", so "0" stays only if that step does not reach its end.
			prefEditor.putString("usimblock_flag", "0");
			prefEditor.apply();
		}
	}

	/**
	 * Indexes are relative to currentIndex: the layout at currentIndex and currentIndex+1 is
	 * hidden, and the keypads at currentIndex+1 and currentIndex+2 are cleared.
	 */
	private void hideLayouts() {
		((LinearLayout)layouts.get(currentIndex)).setVisibility(View.INVISIBLE);        // 숨기기
		keypads[currentIndex+1].clearAllData();                                  // 回收数据
		((LinearLayout)layouts.get(currentIndex+1)).setVisibility(View.INVISIBLE);
		keypads[currentIndex+2].clearAllData();
	}

	// 删除智能卡时
	private void handleDeletePin(byte[] pin) {
		// The confirm button follows the backend check alone. A failed check also posts a Handler
		// message that may show a retry-count dialog.
		if(validatePin(1, pin)) {
			this.firstPin = this.copyBytes(pin);
			statusText.setVisibility(View.GONE);
			Arrays.fill(pin, (byte) 0x00);
			confirmButton.setEnabled(true);
		} else {
			statusText.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(false);
		}
	}

	// 注册
	private void handleInitResult(int index, byte[] pin) {
		// Keypad 0 holds the new PIN and keypad 1 its repeat. The confirm button depends on the
		// new PIN passing the format check and both being present and equal.
		boolean firstValid;
		// Index 0 reveals the first layout only when the new PIN passes the format check. Any
		// other index re-checks firstPin, so a change to the first entry is caught at the repeat.
		if(index == 0) {
			firstPin = this.copyBytes(pin);
			firstValid = validatePin(0, firstPin);

			if(firstValid) {
				((LinearLayout)layouts.get(0)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout)layouts.get(index)).setVisibility(View.INVISIBLE);
			}
		} else {
			secondPin = this.copyBytes(pin);
			firstValid = validatePin(0, firstPin);
			if (firstValid && Arrays.equals(firstPin, secondPin)) {
				statusText.setVisibility(View.INVISIBLE);
				statusText.setText("");
			} else {
				statusText.setVisibility(View.VISIBLE);
			}
		}

		confirmButton.setEnabled(
				firstValid && (firstPin != null) && Arrays.equals(firstPin, secondPin));

		Arrays.fill(pin, (byte) 0x00);
	}

	// 编辑密码
	private void handleEditResult(int index, byte [] pin){
		// Index 0 checks the current PIN against the backend, index 1 checks the new PIN's format,
		// and index 2 is the repeat, which must equal the new PIN.
		if (index == 0) {
			this.firstPin = this.copyBytes(pin);
			if (validatePin(1, firstPin)) {
				((LinearLayout) layouts.get(index)).setVisibility(View.VISIBLE);
				((TextView) textViews.get(index)).setVisibility(View.GONE);
			} else {
				hideLayouts();
			}
		} else if(index == 1) {
			// A null or empty array skips the update, leaving secondPin and secondValid from the
			// previous entry.
			if(pin != null && pin.length > 0) {
				this.secondPin = this.copyBytes(pin);
				secondValid = validatePin(0, secondPin);
				if(secondValid) {
					((LinearLayout) layouts.get(index)).setVisibility(View.VISIBLE);
					statusText.setVisibility(View.INVISIBLE);
				} else {
					statusText.setVisibility(View.VISIBLE);
				}
			}
		} else if(index == 2) {
			// copyBytes gives null for empty input, so the equality check below then needs
			// secondPin to be null too.
			confirmPin = this.copyBytes(pin);
			if (!validatePin(0, secondPin) || !Arrays.equals(secondPin, confirmPin)) {
				statusText.setVisibility(View.VISIBLE);
			} else {
				statusText.setVisibility(View.INVISIBLE);
			}
		}

		// Arrays.equals is true for two nulls, so the null check is what keeps the button off
		// before a new PIN exists; a new PIN that failed the format check keeps it off too.
		confirmButton.setEnabled(secondValid && (secondPin != null) && Arrays.equals(secondPin, confirmPin));

		Arrays.fill(pin, (byte) 0x00);
	}

	// 备份
	private void handleCopyResult(int index, byte[] pin) {
		// Index 0 is the password of the backup file, tried against key. Other indexes are the
		// backend PIN. Empty input at either index changes nothing, not even the button.
		if(index == 0) {
			if(pin == null || pin.length <= 0) return;
			firstPin = new byte[pin.length];
			System.arraycopy(pin, 0, firstPin, 0, pin.length);
			Arrays.fill(pin, (byte) 0x00);

			// 验证
			try {
				FileEnvelope fileEnv = new FileEnvelope();
				// A non-null result counts as success. A null result or any exception clears
				// firstPin, so the button cannot turn on until a new file password is accepted.
				Object tp = fileEnv.parseAndStore(key, firstPin);
				if (tp != null) {
					statusText.setVisibility(View.INVISIBLE);
					((LinearLayout) layouts.get(0)).setVisibility(View.VISIBLE);
				} else {
					statusText.setVisibility(View.VISIBLE);
					firstPin = null;
					confirmButton.setEnabled(false);
				}
			} catch (Exception e) {
				DebugLog.logDebug("[MTK] Decrypt Exception :: " + e.getMessage());
				firstPin = null;
				confirmButton.setEnabled(false);
			}
		} else {
			if(pin == null || pin.length <= 0) return;

			String binPwdToStr = new String(pin);
			boolean validateResult = validatePin(1, pin);
			if(!validateResult) {
				confirmButton.setEnabled(false);
				((TextView)textViews.get(index)).setVisibility(View.VISIBLE);
			} else {
				((TextView)textViews.get(index)).setVisibility(View.GONE);
			}

			// When the entry equals this literal, secondPin keeps its earlier value and pin is not
			// wiped, while validateResult still comes from this entry.
			if(!binPwdToStr.equals("12345678")) {
				secondPin = new byte[pin.length];
				System.arraycopy(pin, 0, secondPin, 0, pin.length);
				Arrays.fill(pin, (byte) 0x00);
			}

			// The button does not check that the two values match; it needs both present and the
			// backend check on the latest entry to pass.
			confirmButton.setEnabled(firstPin != null &&
					secondPin != null && firstPin.length > 0 && secondPin.length > 0 && validateResult);

		}
	}

	/**
	 * Index 0 accepts any entry because isPinValid returns true, index 1 is the certificate
	 * password, and index 2 is its repeat.
	 */
	private void handleIssueResult(int index, byte[] pin) {
		if(pin == null || pin.length <= 0) return;
		if(index == 0) {
			firstPin = this.copyBytes(pin);
			if(isPinValid(firstPin)) {
				((LinearLayout)layouts.get(index)).setVisibility(View.VISIBLE);
			} else {
				// Reached only when isPinValid returns false; it hides every layout currently
				// shown.
				Iterator iter = layouts.iterator();
				while(iter.hasNext()) {
					LinearLayout layout = (LinearLayout)iter.next();
					if(layout.isShown()) {
						layout.setVisibility(View.GONE);
					}
				}
			}
		} else if(index == 1) {
			secondPin = this.copyBytes(pin);
			if(validatePin(3, secondPin)) {
				((LinearLayout)layouts.get(index)).setVisibility(View.VISIBLE);
				statusText.setVisibility(View.INVISIBLE);
			} else {
				((LinearLayout)layouts.get(index)).setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
			}
		} else if(index == 2) {
			// On a mismatch, keypad 2 is cleared and reopened when hidden, so the user retypes
			// only the repeat.
			confirmPin = this.copyBytes(pin);
			if(Arrays.equals(secondPin, confirmPin)) statusText.setVisibility(View.INVISIBLE);
			else {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("동일한 비밀번호를 입력해 주세요.");
				keypads[2].clearAllData();
				if(!keypads[2].isShown()) showKeypad2(2);
			}
		}

		// Needs the repeat to equal the password and the password to pass isValidPassword again. A
		// later change at index 1 therefore disables the button until the repeat is typed again.
		confirmButton.setEnabled(secondPin != null &&
				confirmPin != null && Arrays.equals(secondPin, confirmPin) &&
				CryptoUtil.isValidPassword(new String(secondPin)));
		Arrays.fill(pin, (byte) 0x00);
	}

	// 修改密码
	private void changePin() {
		// Only an exception sets this to false. The early returns in the certType 1 branch leave
		// by return and also skip the flag and the store update below.
		boolean returnResult = true;
		try {
			// On the applet, a single changePin call does the work. In certType 1, the old PIN is
			// checked first and then each certificate is re-encrypted from firstPin to secondPin.
			if(AppConfig.certType != 1) {
				mtl.changePin(firstPin, secondPin);
			} else {
				// 验证pin码
				int remainCount = CryptoUtil.checkPin(firstPin, context, true);
				if (remainCount < 0) {
					Message msg = new Message();
					msg.what = 9000;
					msg.arg1 = 10005;
					msg.arg2 = remainCount;
					DebugLog.logCert("msg.arg2 :: " + msg.arg2);
					handler.sendMessage(msg);
					return;
				} else {
					// 修改密码
					Vector certs = getCertificates();
					for(int i=0; i<certs.size(); i++) {
						CertificateInfo certificate = (CertificateInfo)certs.get(i);
						int result = CertManager.verifySignature(certificate, firstPin, secondPin);

						// A negative result stops the loop. Every certificate, including those not
						// yet converted, is then passed through verifySignature with the PINs
						// swapped.
						if(result >= 0) {
							DebugLog.logCert("Menu_Setting_EditPinchangeBytePwd SUCCESS!!! :: " + i + " // " + result);
						} else {
							DebugLog.logCert("MenuSettingEditPin changeBytePwd Fail!!! :: " + result);

							Message msg = new Message();
							msg.what = 9000;
							msg.arg1 = 10005;
							msg.arg2 = -904;
							handler.sendMessage(msg);

							// restore the old password on every certificate
							for(int j=0; j<certs.size(); j++){
								// Each call's result is ignored, so this loop always runs across
								// all certificates.
								CertificateInfo certificate1 = (CertificateInfo)certs.get(j);
								CertManager.verifySignature(certificate1, secondPin, firstPin);
								DebugLog.logDebug("인증서 비밀번호 변경 실패");
							}
							return;
						}
					}

					// 密码修改完成后。更新AuthTypeStore里的密码
					String strPin1 = new String(secondPin);

					DebugLog.logDebug("strPin1 :: ****");
					String strPin2 = AppConfig.keyStoreHandler.encryptString(context, strPin1);
					DebugLog.logDebug("strPin2 :: " + strPin2);

					// In certType 1 the new PIN is saved here and again in the try block below,
					// after the old entry is cleared.
					AppConfig.authTypeStore.savePin(strPin2.getBytes());
				}
			}
		} catch(ApduException e) {
			DebugLog.logDebug("Change_Password MTL_ChangePin Exception : [" + e.getStatusCode() + "] " + e.getMessage());
			Message msg = new Message();
			msg.what = 9000;
			msg.arg1 = 10005;
			msg.arg2 = e.getStatusCode();
			handler.sendMessage(msg);

			returnResult = false;
		} catch(Exception e) {
			DebugLog.logDebug("[MTK] Exception :: " + e.getMessage());
			DebugLog.logCert("Change_Password Exception :: " + e.getMessage());

			returnResult = false;
		}

		// Any exception stops install_flag and the stored PIN from being written.
		if(!returnResult)
			return;

		// 写密码修改完成标志
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("install_flag", "1");
		prefEditor.apply();

		// A failure here is only logged, so install_flag is already "1" even if the stored PIN was
		// not updated.
		try {
			if (AppConfig.authTypeStore.readPin() != null)
				AppConfig.authTypeStore.clearPin();

			// (*) 更新密码
			String strPin1 = new String(secondPin);

			DebugLog.logDebug("strPin1 :: ****");
			String strPin2 = AppConfig.keyStoreHandler.encryptString(context, strPin1);
			DebugLog.logDebug("strPin2 :: " + strPin2);

			AppConfig.authTypeStore.savePin(strPin2.getBytes());
			DebugLog.logDebug("InsertPin End!!");
		} catch (Exception e) {
			DebugLog.logDebug("[MTK] Exception :: " + e.getMessage());
		}
	}

	/**
	 * Clears the whole AuthTypeStore and resets the shared failure counter to zero.
	 */
	private void resetStorage() {
		if(AppConfig.authTypeStore == null)
			AppConfig.authTypeStore = new AuthTypeStore(context);
		AppConfig.authTypeStore.clear();
		AppConfig.failCount = 0;
	}

	/**
	 * Creates the KeyManager if missing, then clears it and nulls its cache.
	 */
	private void clearCache() {
		if(AppConfig.keyManager == null) {
			AppConfig.keyManager = new KeyManager(context);
		}
		AppConfig.keyManager.clear();
		AppConfig.keyManager.setCache(null);
	}

	/**
	 * 智能卡上的证书一起删除
	 */
	private void deleteCertificates() throws ApduException {
		// Always builds a new store, replacing any list cached by initPinStorage.
		certStore = CertListFactory.create(AppConfig.certType, context);
		// Delete the certificate
		if(AppConfig.certType == 1) {
			// Null entries are skipped, and a non-zero delete result is not logged, so the loop
			// always continues to the end.
			ArrayList<CertificateInfo> certs = certStore.loadCerts();

			for(int i=0; i<certs.size(); i++) {
				CertificateInfo crt = certs.get(i);
				if(crt == null) continue;
				// Delete the certificate
				int nResult = CertManager.deleteCertificate(crt);
				if(nResult == 0)
					DebugLog.logCert("인증서 삭제 완료 [" + i + "] 번째");
			}
			AppConfig.authTypeStore.clearPin();

		} else {
			// Fetched here because the constructor leaves mtl null when certType was 1 at
			// construction.
			if (mtl == null)
				mtl = InitializeAppletActivity.securityLibrary;

			mtl.resetApplet();
		}

		// Ends the reset with usimblock_flag "1" and install_flag "0", overriding the "0" that
		// initPinStorage wrote earlier.
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("usimblock_flag", "1");
		prefEditor.putString("install_flag", "0");
		prefEditor.apply();
	}


	private boolean isPinValid(byte[] pin) {
		return true;
	}

	public byte[] getFirstPin() {
		return firstPin;
	}

	public byte[] getSecondPin() {
		return secondPin;
	}

	/**
	 * Returns a new array of the same length, or null for null or empty input, so a zero-length
	 * PIN is stored as null.
	 */
	private byte[] copyBytes(final byte[] src) {
		byte[] result = null;

		if(src != null && src.length > 0) {
			result = new byte[src.length];
			System.arraycopy(src, 0, result, 0, src.length);
		}

		return result;
	}

	/**
	 * Returns the decrypted stored PIN, or null on any exception. That includes no stored PIN,
	 * since new String on a null array throws NullPointerException.
	 */
	public byte[] getPassword() {
		try {
			byte[] password = AppConfig.authTypeStore.readPin();
			return AppConfig.keyStoreHandler.decryptBytes(new String(password));

		} catch(Exception e) {
			DebugLog.logDebug("[MTK] getPwd Exception :: " + e.getMessage());
			return null;
		}
	}

	/**
	 * A ResultException is logged and yields whatever was added before it, possibly an empty
	 * Vector. The ClassCastException thrown for a foreign entry is not caught here and reaches the
	 * caller.
	 */
	public Vector getCertificates() {
		Vector certList = new Vector();
		try {
			for(Object certObj : CertStore.loadAllCertificates(
					CryptoUtil.getAppDataPath(context), context)) {
				if (certObj instanceof CertificateInfo)
					certList.add((CertificateInfo)certObj);
				else
					throw new ClassCastException("KSCertificate class not matched");
			}
		} catch (ResultException e) {
			DebugLog.logDebug("KSException :: [" + e.code + "] " + e.getMessage());
		}

		return certList;
	}

	/**
	 * Built with no Looper argument while this object is constructed, so it processes messages on
	 * the looper of the constructing thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// what 0 finishes the host Activity, 1 runs insertPin, and 3 runs changePin. Both
				// 9000 and 9001 are handled below.
				case 0:
					((Activity)context).finish();
					break;
				case 1:
					insertPin();
					break;
				case 3:
					changePin();
					break;
				case 9001:
					// The four steps run in this order, and an exception skips the rest. The app
					// then exits whenever the context is an Activity.
					try {
						initPinStorage();
						clearCache();
						deleteCertificates();
						resetStorage();
					} catch (Exception e) {
						DebugLog.logCert("mTransKeyUtil putCert Exception : " + e.getMessage());
					}

					if(context instanceof Activity){
						((Activity) context).finishAffinity();
						System.exit(0);
					}
					break;
				// arg1 picks the error group and arg2 the code. Codes not listed in either inner
				// switch show nothing.
				case 9000:
					switch(msg.arg1) {
						case 10006:
							switch(msg.arg2) {
								case -319: case -318: case  -317: case  -316: case  -315:
								case -314: case -313: case  -312: case  -311:
									// For example, arg2 -313 gives -313 % 10 = -3, so errCount is
									// 3 and remainCount is 7. The message then shows 7 in the
									// first slot and 3 in the second.
									int errCount = (msg.arg2 % 10) * -1;
									int remainCount = 10 - errCount;
									StringBuilder errMsg = new StringBuilder();
									errMsg.append("비밀번호 입력");
									errMsg.append(remainCount);
									errMsg.append("회 오류입니다.");
									errMsg.append("\n앞으로 ");
									errMsg.append(errCount);
									errMsg.append("회 오류 시 앱이 초기화됩니다.");
									errMsg.append("\nUSIM 스마트인증 비밀번호를 확인 후 다시 입력해 주세요.");

									dialog = new NoticeDialog(context, 1);
									errorMessage = "비밀번호 입력"+remainCount+"회 오류입니다. ("+remainCount+"/10 )";
									dialog.setMessage(errMsg.toString());

									if(!textViews.isEmpty()) {
										((TextView) textViews.get(currentIndex)).setText(errorMessage);
										((TextView) textViews.get(currentIndex)).setVisibility(View.VISIBLE);
									} else {
										statusText.setVisibility(View.VISIBLE);
										statusText.setText(errorMessage);
									}

									dialog.setRightListener(this::onCancelClicked);
									dialog.show();
									break;

								// Sets needReset before showing the dialog; its button posts 9001,
								// which runs the reset and exits.
								case -310:
									SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
									SharedPreferences.Editor prefEditor  = pref.edit();
									prefEditor.putBoolean("needReset", true);
									prefEditor.apply();

									dialog = new NoticeDialog(context, 1);
									dialog.setMessage(
											"비밀번호 입력 10회 오류입니다.\n" +
													"USIM 스마트인증 비밀번호를 10회 잘못 입력하여 앱을 초기화하고 종료합니다.\n" +
													"문의: 0000-0000"
									);

									dialog.setRightListener(this::onExitClicked);
									dialog.show();
									break;
							}
							// falls through to the checks shared with 10032
						case 10032:
							// Reached directly for 10032 and by fall-through for 10006. Only -320
							// and -904 show a dialog here.
							switch(msg.arg2) {
								case -320:
									dialog = new NoticeDialog(context, 1);

									if(AppConfig.certType == 1)	dialog.setMessage("이미 해당 인증서가 USIM 스마트인증 앱에 존재합니다.\n다른 인증서를 선택해주세요.");
									else						        dialog.setMessage("이미 해당 인증서가 USIM에 존재합니다.\n다른 인증서를 선택해주세요.");

									dialog.setRightListener(this::onMainClicked);
									dialog.show();
									break;
								case -904:
									dialog = new NoticeDialog(context, 1);
									dialog.setMessage("인증서 비밀번호를 확인 후 다시 입력해 주세요.");
									dialog.setRightListener(this::onConfirmClicked);
									dialog.show();
									break;
							}
			                break;
					}
					break;

				default:
					break;
			}
		}

		// Dismisses the dialog and then posts 9001 to this same Handler, so the reset runs after
		// this click returns.
		private void onExitClicked(View v) {
			dialog.dismiss();

			Message msg = new Message();
			msg.what = 9001;
			handler.sendMessage(msg);
		}

		// Opens MainActivity without finishing the current Activity.
		private void onMainClicked(View v) {
			dialog.dismiss();

			Intent newIntent = new Intent(context, MainActivity.class);
			context.startActivity(newIntent);
		}

		private void onConfirmClicked(View v) {
			dialog.dismiss();
		}

		private void onCancelClicked(View v) {
			dialog.dismiss();
		}
	};
}
