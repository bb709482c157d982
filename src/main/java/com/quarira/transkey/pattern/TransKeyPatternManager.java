/*
 * Hosts an encrypting pattern input. The constructor reads intent extras to build a cipher and
 * display settings for a TransKeyPatternView, and addPatternCtrlView attaches that view to the
 * container once an environment check passes. The manager listens to the view. While the user
 * draws, the view appends encrypted cell blocks to the shared KeypadConfig. When a pattern ends,
 * onPatternDetected turns that data into a result Intent and hands it to the action listener's
 * done or cancel. A ClearPatternRunnable is then posted, and it clears the drawing unless
 * onPatternStart has set patternInProgress again.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.KeypadConfig;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.crypto.RsaCipher;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternListener;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.DetectionFlag;
import com.quarira.transkey.util.EnvironmentChecker;
import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyLog;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements PatternListener {

	/**
	 * loadConfiguration overwrites this static with the configured delay, so every instance uses
	 * the value loaded last.
	 */
	public static int CLEAR_PATTERN_DELAY_MILLI = 700;
	private final String tag = this.getClass().getSimpleName();
	private boolean patternAdded = false;
	private ViewGroup container;
	private Context context;
	/**
	 * Package-visible so ClearPatternRunnable can reach the view and the flag below.
	 */
	TransKeyPatternView patternView;
	/**
	 * Set by onPatternStart and cleared by onPatternDetected; while it is true the delayed clear
	 * task does nothing, so a drawing begun within the delay is not wiped.
	 */
	boolean patternInProgress = false;

	/**
	 * One reusable task instance, posted to the view after each detected pattern.
	 */
	private final Runnable clearPatternTask = new ClearPatternRunnable(this);

	/**
	 * Parsed from the intent extras and also passed to the view, which writes cipher blocks and
	 * counts into it, so both sides share one object.
	 */
	protected KeypadConfig viewData;
	
	private ITransKeyActionListener actionListener = null;

	/**
	 * Derives a 16-byte key with PBKDF2-HMAC-SHA1 using an empty salt and a fixed iteration count;
	 * used when no salt extra is supplied.
	 */
	public byte[] generateKey(byte[] password) throws GeneralSecurityException {
		int keyLengthInBytes = 16; // 128 bits SecureKey
		byte[] salt = new byte[0];
		int iterations = 1024;

		return PBKDF.pbkdf2("HmacSHA1", password, salt, iterations,
				keyLengthInBytes);
	}

	/**
	 * The third argument is passed to PBKDF2 as the iteration count.
	 */
	public byte[] generateKey(byte[] password, byte[] salt, int initalVector)
			throws GeneralSecurityException {
		int keyLengthInBytes = 16; // 128 bits SecureKey
		int iterations = initalVector;

		return PBKDF.pbkdf2("HmacSHA1", password, salt, iterations,
				keyLengthInBytes);
	}

	/**
	 * Nothing is configured when the intent has no extras, which leaves viewData unassigned.
	 */
	private void loadConfiguration(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			TransKeyLog.debug(tag, RecycleUtils.decode(""));

			bundle.getInt("mTK_cryptType", 0);

			TransKeyLog.debug(tag, RecycleUtils.decode(""));
			String cipherAlgo = bundle.getString("mTK_cryptAlgorithm");
			// Falls back to the activity's default algorithm when the extra is absent.
			if (cipherAlgo == null) {
				cipherAlgo = TransKeyActivity.DEFAULT_CIPHER_ALGORITHM;
			}

			TransKeyLog.debug(tag, RecycleUtils.decode(""));
			TransKeyCipher cipher = new TransKeyCipher(cipherAlgo);
			
			byte[] password = bundle.getByteArray("");
			byte[] salt = bundle.getByteArray("");
			int initialVector;
			byte[] secureKey;
			
			byte[] rawKey = null;
			initialVector = bundle.getInt("mTK_Pbkdf_initalVector", 0);
			// With no password, a supplied mTK_secureKey is used or a fresh key is generated. With
			// a password, a PBKDF2 key is derived, and the mTK_secureKey extra is used instead if
			// derivation throws.
			if (password == null) {
				secureKey = bundle.getByteArray("mTK_secureKey");
				TransKeyLog.debug(tag, RecycleUtils.decode("") + secureKey);
				if (secureKey != null)
					TransKeyLog.debug(tag, RecycleUtils.decode(""));
				if (secureKey != null) {
					cipher.setSecureKey(secureKey);
				} else {
					cipher.generateSecureKey();
				}
			} else {
				try {
					// A null or zero-length salt takes the unsalted overload, so the iteration
					// extra is ignored in that case.
					if (salt == null || salt.length == 0) {
						rawKey = generateKey(password);
					} else {
						rawKey = generateKey(password, salt, initialVector);
					}
				} catch (Exception e) {
					TransKeyLog.debug(tag, RecycleUtils.decode("") + e.getMessage());
					rawKey = null;
				}
				if (rawKey != null) {
					cipher.setSecureKey(rawKey);
				} else {
					secureKey = bundle.getByteArray("mTK_secureKey");
					cipher.setSecureKey(secureKey);
				}
			}
			viewData = new KeypadConfig(bundle);
			// The uiMode value from the bundle is replaced with the device's current night
			// setting.
			viewData.uiMode = getUIMode(context);
			TransKeyLog.debug(tag, RecycleUtils.decode("") + viewData.talkBack);
			patternView.setTalkBack(viewData.talkBack);
			patternView.setTransKeyViewData(viewData);
			if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) {
				if (viewData.useDarkMode) {
					patternView.setBackgroundColor(Color.parseColor(RecycleUtils.decode("")));
				}
			}
			patternView.setTransKeyCipher(cipher);
			
			// This must come before setPatternColor below, which reads patternColor.
			if(viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) {
				if(viewData.useDarkMode) {
					viewData.patternColor = Color.parseColor(RecycleUtils.decode(""));
				}
			}
			
			patternView.setPatternColor(viewData.patternColor, viewData.selectedPatternColor);
			
			patternView.setLineColor(viewData.lineColor);
			patternView.setInStealthMode(viewData.stealthMode);
			
			patternView.setDotSizeRatio(viewData.dotSizeRatio);
			patternView.setLineSizeRatio(viewData.lineSizeRatio);
			patternView.setHitFactor(viewData.hitFactor);
			CLEAR_PATTERN_DELAY_MILLI = viewData.clearPatternDelay;
		}
	}
	
	/**
	 * Builds the result from the view's cipher and KeypadConfig. It carries the secure key, the
	 * entry count, the cipher blocks as hex, that hex prefixed with an HMAC keyed by the secure
	 * key, key-plus-data strings with and without the encrypted timestamp, an optional RSA form,
	 * and a padded variant.
	 */
	private Intent buildResultIntent() {
		Intent resultIntent = new Intent();
		TransKeyCipher cipher = patternView.getTransKeyCipher();
		KeypadConfig viewData = patternView.getTransKeyViewData();

		resultIntent.putExtra("mTK_secureKey", cipher.getSecureKey());

		resultIntent.putExtra("mTK_dataLength", viewData.dataLength);
		String cipherData = TransKeyCipher.asHexString(viewData.cipherData);
		resultIntent.putExtra("mTK_cipherData", cipherData);
		String cipherDataEx;
		byte[] secureKey = cipher.getSecureKey();
		// The HMAC input is the lowercased hex string.
		cipherDataEx = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(cipherData.toLowerCase(), secureKey, 16)) + cipherData;
		resultIntent.putExtra("mTK_cipherDataEx", cipherDataEx);

		String secureData = RecycleUtils.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(viewData.cipherData);
		resultIntent.putExtra("mTK_secureData", secureData);
		resultIntent.putExtra("mTK_secureDataWithTimestamp", cipher.getEncHexTimestamp() + secureData);

		// The RSA form is added only when a non-empty public key is configured.
		if(viewData.rsaKey != null && !viewData.rsaKey.equals("")) {
			resultIntent.putExtra("mTK_rsa_data_format", RsaCipher.encryptWithPublicKey(viewData.rsaKey, cipherDataEx, secureKey));
		}

		// pad the cipher data with encrypted dummy blocks up to the maximum length
		if ((viewData.dataLength > 0) && (viewData.dataLength < viewData.maxDataLength)) {
			String dummy;
			// Appends one encrypted dummy block per missing entry. For example, dataLength 4 and
			// maxDataLength 6 append two blocks. No padding is added when nothing was entered or
			// the maximum is already reached.
			for(int i = 0; i < viewData.maxDataLength - viewData.dataLength; i++) {
				byte[] buf = new byte[16];
				// Each dummy block is two zero bytes followed by 14 random bytes, or 14 zero bytes
				// when useRandomData is off, filling 16 bytes.
				buf[0] = 0;
				buf[1] = 0;
				if(viewData.useRandomData) {
					SecureRandomUtil secureRandom = SecureRandomUtil.getInstance();
					byte[] rand = new byte[14];
					secureRandom.fillRandomBytes(rand);
					System.arraycopy(rand, 0, buf, 2, 14);
				} else {
					System.arraycopy(new byte[14], 0, buf, 2, 14);
				}

				dummy = Utils.byteArrayToHex(cipher.encryptData(buf, 16));
				cipherData = cipherData + dummy;
			}
		}

		// The HMAC is recomputed over the padded hex, so the padded extra carries its own tag
		// while mTK_cipherDataEx keeps the unpadded one.
		cipherDataEx = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(cipherData.toLowerCase(), secureKey, 16)) + cipherData;
		resultIntent.putExtra("mTK_cipherDataExPadding", cipherDataEx);
		return resultIntent;
	}

	/**
	 * The view must exist before loadConfiguration runs, because that method configures
	 * patternView.
	 */
	public TransKeyPatternManager(Context context, Intent data, ViewGroup container) {
		this.context = context;
			patternView = new TransKeyPatternView(context);
		this.container = container;
		loadConfiguration(data);
		patternView.setTransKeyViewData(viewData);
		patternView.setOnPatternListener(this);
	}

	/**
	 * Keeps only the night bits of uiMode, giving for example UI_MODE_NIGHT_YES or
	 * UI_MODE_NIGHT_NO.
	 */
	public static int getUIMode(Context context) {
		return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
	}
	/**
	 * Runs the pattern environment check on every call. A negative result is shown in a toast and
	 * returned without adding the view. Otherwise the view is added at most once and 0 is
	 * returned.
	 */
	public int addPatternCtrlView(RelativeLayout.LayoutParams params) {
		EnvironmentChecker environmentChecker = new EnvironmentChecker(this.context.getApplicationContext(), this.viewData.checkerConfig);
		int environmentCheckResult = environmentChecker.applyFlag(DetectionFlag.PATTERN);
		if (environmentCheckResult < 0) {
			Toast.makeText(context, RecycleUtils.decode("") + environmentCheckResult, Toast.LENGTH_LONG).show();
			return environmentCheckResult;
		}

		if (!patternAdded) {
			patternView.setLayoutParams(params);
			container.addView(patternView);
			patternAdded = true;
		}
		return 0;
	}

	@Override
	public void onPatternCellAdded(List<PatternCell> pattern) {
		TransKeyLog.debug(tag,RecycleUtils.decode(""));
		// Vibrates on each added cell only when vibration is enabled in the configuration.
		if(viewData.vibrationEnabled) {
			Utils.vibrate(context, viewData.vibrationTime, viewData.vibrationStrength);
		}
	}

	@Override
	public void onPatternCleared() {
		TransKeyLog.debug(tag,RecycleUtils.decode(""));
	}

	@Override
	public void onPatternDetected(List<PatternCell> pattern) {
		TransKeyLog.debug(tag,RecycleUtils.decode(""));

		// Cleared before the task is posted, so the delayed clear can run unless a new drawing
		// starts.
		patternInProgress = false;

		// A too-short pattern shows the error display but still delivers a result, through cancel
		// instead of done. For example, with minPatternSize 4 a three-cell pattern is cancelled.
		if(pattern.size()<viewData.minPatternSize){
			TransKeyLog.debug(tag,RecycleUtils.decode(""));
			patternView.setDisplayMode(DisplayMode.ERROR);
			if (this.actionListener != null)
				this.actionListener.cancel(buildResultIntent());
		} else {
			if(this.actionListener != null)
				this.actionListener.done(buildResultIntent());
		}

		// Posted in both branches, so every detected pattern is cleared after the delay.
		patternView.postDelayed(clearPatternTask, CLEAR_PATTERN_DELAY_MILLI);
	}

	@Override
	public void onPatternStart() {
		TransKeyLog.debug(tag,RecycleUtils.decode(""));
		patternInProgress = true;
	}

	/**
	 * Clears the drawing before detaching, and resets the flag so addPatternCtrlView can add the
	 * view again.
	 */
	public void removePatternCtrlView() {
		if (patternAdded) {
			patternView.clearPattern();
			container.removeView(patternView);
			patternAdded = false;
		}
	}

	public void setPadding(int left, int top, int right, int bottom) {
		patternView.setPadding(left, top, right, bottom);
	}

	/**
	 * Without a listener, detected patterns still trigger the error display and the clear, but no
	 * result intent is built.
	 */
	public void setiTransKeyActionListener(ITransKeyActionListener listener) {
		actionListener = listener;
	}
}
