/*
 * Runs a pattern-entry screen that turns a drawn pattern into encrypted result data. onCreate
 * reads the launching intent's extras and sets up the cipher key, which is derived by PBKDF2 from
 * a supplied password, taken from mTK_secureKey, or freshly generated. It then builds a
 * KeypadConfig, applies its appearance settings to the inherited pattern view, and runs an
 * environment check that can finish the screen at once. The pattern view calls back through
 * PatternListener, and a long enough pattern leads to complete(), which hands the result intent to
 * the configured action listener or, without one, returns it as the activity result. viewData and
 * cipher are assigned only when the intent carries extras.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.RecycleUtils;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.KeypadConfig;
import com.quarira.transkey.KeypadLayout;
import com.quarira.transkey.pattern.zhanghai.BasePatternActivity;
import com.quarira.transkey.pattern.zhanghai.DisplayMode;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternListener;
import com.quarira.transkey.pattern.zhanghai.PatternStatus;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.crypto.RsaCipher;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.util.EnvironmentChecker;
import com.quarira.transkey.util.DetectionFlag;
import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyLog;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternActivity extends BasePatternActivity implements PatternListener {
    private final String tag = getClass().getSimpleName();
    /**
     * Set from the extras in onCreate; when non-null, the cipher key is derived from it rather
     * than read from mTK_secureKey.
     */
    private byte[] password = null;
    /**
     * Equals Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED
     * (0).
     */
    public static final int RESULT_ERROR = 1;
    /**
     * Parsed from the intent extras in onCreate and handed to the pattern view; the result intent
     * reads the view's copy back.
     */
    KeypadConfig viewData;
    TransKeyCipher cipher;

    /**
     * Masking leaves UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED; onCreate only
     * tests for UI_MODE_NIGHT_YES when choosing dark colours.
     */
    public static int getUIMode(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * With an action listener, the intent goes to the listener and the activity is not finished
     * here; otherwise it becomes the RESULT_OK result and the screen closes.
     */
    protected void complete() {
        Intent localIntent = buildResultIntent();
        ITransKeyActionListener listener = viewData.actionListener;
        if (listener != null) {
            listener.done(buildResultIntent());
        } else {
            setResult(RESULT_OK, localIntent);
            finish();
        }
    }

    /**
     * Finishes with RESULT_ERROR and no data intent.
     */
    protected void fail() {
        setResult(RESULT_ERROR);
        finish();
    }

    /**
     * A listener receives cancel(null) and the activity stays open; without one the screen
     * finishes with RESULT_CANCELED.
     */
    protected void cancel() {
        ITransKeyActionListener listener = viewData.actionListener;
        if (listener != null) {
            listener.cancel(null);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Packs the secure key, the data length and the cipher data as hex, then derived forms:
     * cipherDataEx is an HMAC of the hex keyed with the secure key, placed in front of that hex,
     * and cipherDataExPadding is the same over padded data.
     */
    private Intent buildResultIntent() {
        Intent localIntent = new Intent();
        TransKeyCipher localTransKeyCipher = patternView.getTransKeyCipher();
        KeypadConfig localKeypadConfig = patternView.getTransKeyViewData();
        localIntent.putExtra("mTK_secureKey", localTransKeyCipher.getSecureKey());
        localIntent.putExtra("mTK_dataLength", localKeypadConfig.dataLength);
        String str2 = TransKeyCipher.asHexString(localKeypadConfig.cipherData);
        localIntent.putExtra("mTK_cipherData", str2);

        byte[] arrayOfByte = localTransKeyCipher.getSecureKey();
        // The hex is lower-cased before the HMAC, so the MAC covers one fixed letter case of the
        // text.
        String str = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(str2.toLowerCase(), arrayOfByte, 16));
        String cipherDataEx = str + str2;
        localIntent.putExtra("mTK_cipherDataEx", cipherDataEx);

        // secureData joins the key hex and the cipher hex after the RecycleUtils.decode result;
        // the timestamp variant puts the cipher's encrypted hex timestamp in front of it.
        String str1 = RecycleUtils.decode("")
                + TransKeyCipher.asHexString(localTransKeyCipher.getSecureKey())
                + TransKeyCipher.asHexString(localKeypadConfig.cipherData);
        localIntent.putExtra("mTK_secureData", str1);
        localIntent.putExtra("mTK_secureDataWithTimestamp", localTransKeyCipher.getEncHexTimestamp() + str1);

        String rsa_key = localKeypadConfig.rsaPublicKey;
        // RSA output is added only for a non-null, non-empty public key, and it wraps the unpadded
        // cipherDataEx.
        if ((rsa_key != null) && (!rsa_key.equals(""))) {
            localIntent.putExtra("mTK_rsa_data_format",
                    RsaCipher.encryptWithPublicKey(localKeypadConfig.rsaPublicKey, cipherDataEx, arrayOfByte));
        }

        // Pad the cipher data with encrypted blocks up to the maximum length
        if ((localKeypadConfig.dataLength > 0) && (localKeypadConfig.dataLength < localKeypadConfig.maxLength)) {
            // One encrypted block is appended per missing entry: dataLength 4 and maxLength 8 give
            // four extra 16-byte blocks; with dataLength 0 or at least maxLength nothing is added
            // and the padded extra equals cipherDataEx.
            for (int i = 0; i < localKeypadConfig.maxLength - localKeypadConfig.dataLength; i++) {
                byte[] arrayOfByte1 = new byte[16];
                arrayOfByte1[0] = 0;
                arrayOfByte1[1] = 0;

                // Random padding fills bytes 2 to 15 (fourteen bytes); the other branch copies a
                // zero-length array, so the block stays all zeros.
                if (localKeypadConfig.randomPadding) {
                    SecureRandomUtil localSecureRandomUtil = SecureRandomUtil.getInstance();
                    byte[] arrayOfByte2 = new byte[arrayOfByte1.length - 2];
                    localSecureRandomUtil.fillRandomBytes(arrayOfByte2);
                    System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 2, arrayOfByte2.length);
                } else {
                    byte[] arrayOfByte2 = new byte[]{};
                    System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 2, arrayOfByte2.length);
                }
                // str2 is reassigned here, so cipherDataEx, already stored, keeps the unpadded
                // data.
                str2 = str2 + Utils.byteArrayToHex(localTransKeyCipher.encryptData(arrayOfByte1, 16));
            }
        }

        // The HMAC is recomputed over the padded hex, so it does not match the one in cipherDataEx
        // when blocks were added.
        String str3 = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(str2.toLowerCase(), arrayOfByte, 16));

        String dataEx = str3 + str2;

        localIntent.putExtra("mTK_cipherDataExPadding", dataEx);

        return localIntent;
    }

    protected boolean isInStealthMode() {
        return false;
    }

    /**
     * Accepts every pattern; the length rule lives in onPatternDetected.
     */
    protected boolean isValidPattern(List<PatternCell> paramList) {
        return true;
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> paramList) {
        // Vibrates once per added cell when the config enables it.
        if (viewData.vibrate) {
            Utils.vibrate(context, viewData.vibrationTime, viewData.vibrationStrength);
        }
    }

    @Override
    public void onPatternCleared() {
        resetPattern();
    }

    @Override
    public void onPatternDetected(List<PatternCell> paramList) {
        // minCellCount comes from the config; with a minimum of 4, a three-cell pattern shows
        // TOO_SHORT and produces no result, while four or more completes.
        if (paramList.size() < minCellCount) {
            KeypadLayout.announce(patternView, SecureRandomUtil.decode(""));
            TransKeyLog.debug(tag, RecycleUtils.decode(""));
            setPatternStatus(PatternStatus.TOO_SHORT);
        } else {
            KeypadLayout.announce(patternView, SecureRandomUtil.decode(""));
            complete();
        }
    }

    @Override
    public void onPatternStart() {
        // A new stroke drops the previous pattern and returns the view from any error display to
        // NORMAL.
        resetPattern();
        patternView.setDisplayMode(DisplayMode.NORMAL);
    }

    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
    }

    public byte[] generateKey(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, int paramInt) throws GeneralSecurityException {
        // PBKDF2 with HMAC-SHA1 over the caller's salt and iteration count, passing 16 as the
        // final argument.
        return com.quarira.transkey.pbkdf.PBKDF.pbkdf2("HmacSHA1", paramArrayOfByte1, paramArrayOfByte2, paramInt, 16);
    }

    public byte[] generateKey(byte[] data) throws GeneralSecurityException {
        // Variant with an empty salt and 0x0400, i.e. 1024, iterations; onCreate uses it when no
        // salt is supplied.
        return com.quarira.transkey.pbkdf.PBKDF.pbkdf2("HmacSHA1", data, new byte[]{}, 0x0400, 16);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs before any inherited view field below is touched.
        super.onCreate(savedInstanceState);
        patternView.setInStealthMode(isInStealthMode());
        patternView.setOnPatternListener(this);

        cancelButton.setContentDescription(RecycleUtils.decode(""));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        Intent localIntent = getIntent();

        Bundle extras = localIntent.getExtras();
        // All configuration happens inside this block; without extras, viewData and cipher stay
        // unset.
        if (extras != null) {

            TransKeyLog.debug(tag, SecureRandomUtil.decode(""));
            // The crypt type is read and its value discarded.
            extras.getInt("mTK_cryptType", 0);
            TransKeyLog.debug(tag, RecycleUtils.decode(""));

            String transkeyAlg = extras.getString("mTK_cryptAlgorithm");
            // A missing algorithm falls back to the TransKeyActivity default.
            if (transkeyAlg == null) {
                transkeyAlg = TransKeyActivity.DEFAULT_CIPHER_ALGORITHM;
            }

            TransKeyLog.debug(tag, SecureRandomUtil.decode(""));

            this.cipher = new TransKeyCipher(transkeyAlg);

            this.password = extras.getByteArray("");

            byte[] salt = extras.getByteArray("");
            // The iteration count comes from this extra and defaults to 0 when absent.
            int iterationCounts = extras.getInt("mTK_Pbkdf_initalVector", 0);

            // Without a password, a supplied mTK_secureKey is used as is; if that is absent too,
            // the cipher generates its own key.
            if (this.password == null) {
                byte[] sk = extras.getByteArray("mTK_secureKey");
                TransKeyLog.debug(tag, RecycleUtils.decode("") + sk);
                if (sk != null) {
                    TransKeyLog.debug(tag, SecureRandomUtil.decode(""));
                }
                if (sk != null) {
                    cipher.setSecureKey(sk);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                byte[] genKey;
                try {
                    // A null or empty salt selects the 1024-iteration unsalted variant; otherwise
                    // the supplied salt and count are used.
                    if ((salt == null) || (salt.length == 0)) {
                        genKey = generateKey(password);
                    } else {
                        genKey = generateKey(password, salt, iterationCounts);
                    }
                } catch (Exception e) {
                    TransKeyLog.debug(tag, RecycleUtils.decode("") + e.getMessage());
                    genKey = null;
                }
                if (genKey != null) {
                    cipher.setSecureKey(genKey);
                } else {
                    byte[] secureKey = extras.getByteArray("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }

            }
            this.viewData = new KeypadConfig(extras);
            viewData.uiMode = getUIMode(context);
            patternView.setTransKeyViewData(viewData);
            patternView.setTalkBack(viewData.talkBack);
            patternView.setTransKeyCipher(cipher);

            // In night mode with darkModeColors set, the pattern colour is replaced; the secondary
            // colour stays as configured.
            if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) {
                if (viewData.darkModeColors) {
                    viewData.patternColor = Color.parseColor(SecureRandomUtil.decode(""));
                }
            }

            patternView.setPatternColor(viewData.patternColor, viewData.patternSecondaryColor);
            patternView.setLineColor(viewData.lineColor);
            patternView.setInStealthMode(viewData.stealthMode);
            patternView.setDotSizeRatio(viewData.dotSizeRatio);
            patternView.setLineSizeRatio(viewData.lineSizeRatio);
            patternView.setHitFactor(viewData.hitFactor);
            // mode is a static field on BasePatternActivity, so the value is shared by every
            // instance of that class.
            BasePatternActivity.mode = viewData.patternMode;
            minCellCount = viewData.minCellCount;
            hintText = viewData.hintText;
            extraValue = viewData.extraValue;
            textColor = viewData.textColor;
            clearDelay = viewData.clearDelay;

            messageView.setText(hintText);

            // The same night-mode rule replaces the hint text colour.
            if (viewData.uiMode == Configuration.UI_MODE_NIGHT_YES) {
                if (viewData.darkModeColors) {
                    textColor = Color.parseColor(RecycleUtils.decode(""));
                }
            }

            messageView.setTextColor(textColor);

            if (viewData.animatedBackground) {
                // The cast assumes animationResId is an animation-list drawable; any other
                // drawable makes it throw ClassCastException.
                backgroundView.setBackgroundResource(animationResId);
                ((AnimationDrawable) backgroundView.getBackground()).start();
            } else {
                Resources res = context.getResources();
                String drawableName;
                int resID;
                drawableName = SecureRandomUtil.decode("");
                // getIdentifier returns 0 when no resource matches the name.
                resID = res.getIdentifier(drawableName, RecycleUtils.decode(""), context.getPackageName());
                backgroundView.setBackgroundResource(resID);

            }

            EnvironmentChecker checker = new EnvironmentChecker(context.getApplicationContext(), viewData.envCheckFlags);
            int errorCode = checker.applyFlag(DetectionFlag.PATTERN);
            // A negative code ends the screen with result code 0 (RESULT_CANCELED) plus an
            // mTK_errorMessage carrying the code, and shows a toast with duration 1, the value of
            // Toast.LENGTH_LONG.
            if (errorCode < 0) {
                Intent localIntent1 = new Intent();
                localIntent1.putExtra("mTK_errorMessage", new StringBuilder().append(SecureRandomUtil.decode("")).append(errorCode).toString());
                setResult(0, localIntent1);
                Toast.makeText(context, RecycleUtils.decode("") + errorCode, 1).show();
                finish();
            }
        }

    }
}
