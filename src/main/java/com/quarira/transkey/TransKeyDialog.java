/*
 * Collects a secret through an on-screen keypad dialog: each key press is encrypted at once into a
 * 16-byte block, and the input row shows only random filler characters, placeholder views or key
 * images. init reads the launch Intent into a KeypadConfig and sets up the cipher key, showKeypad
 * runs an environment check and sizes the keypad, and show() then drives onCreate (layout and
 * views) and onStart (clearing input and building a KeypadViewDialog). The KeypadViewDialog
 * reports presses back through onKey, which appends or trims ciphertext in data.cipherData and
 * filler characters in data.inputText together. On completion the ciphertext, HMAC-prefixed
 * copies, padding and key material are packed into an Intent for the action listener.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.crypto.RsaCipher;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.EnvironmentChecker;
import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyHttpConnection;
import com.quarira.transkey.util.TransKeyLog;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Acts both as the click listener for the complete button and as the IKeypadActionListener that
 * each KeypadViewDialog built in showKeypadView calls back through onKey. Most methods read the
 * data and cipher fields, so init must run before showKeypad or any key handling.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {
    /**
     * Set in the constructor to the runtime class's simple name and used as the log tag in
     * showKeypad and onKey.
     */
    private final String tagName;
    private SoundPool soundPool = null;
    /**
     * Runs hideRunnable after a delay of hideDelay seconds; each new key press first removes the
     * pending callback, so only the timer for the latest key stays queued.
     */
    private Handler handler = new Handler();
    /**
     * Posted by addCharView and addKeyImage after a key is shown, and removed again on delete, on
     * finishing and when the complete button is pressed.
     */
    private Runnable hideRunnable = new HideRunnable(this);
    private static final String logTag = "TransKeyCtrl";
    private Context context;
    Resources resources;
    KeypadViewDialog keypadDialog;
    LinearLayout inputLayout;
    HorizontalScrollView scrollView;
    EditText editText;
    ImageButton completeButton = null;
    FrameLayout keypadFrame;
    /**
     * Created in readIntent from the Intent extras and holding all per-session state (cipherData,
     * inputLength, inputText, modes, limits). It stays null until init runs, so callers that read
     * it before then fail.
     */
    private KeypadConfig data = null;
    int keypadType;
    /**
     * Width in pixels that is passed to every KeypadViewDialog; 0 means showKeypad derives it from
     * the screen width.
     */
    private int keypadPixelWidth = 0;
    /**
     * Shift-lock state changed only by toggleShift when useShiftOption is on, and passed into the
     * qwerty KeypadViewDialog constructors; handleKeyInput reverts a shifted mode after one key
     * while this is false.
     */
    boolean flipped = false;
    /**
     * Delay in seconds; it is multiplied by 1000 before being handed to postDelayed.
     */
    int hideDelay = 2;
    private TransKeyCipher cipher;
    private int soundId; // 選択されたサウンドのID
    private float textSize; // 입력뷰에 표시되는 글자 크기
    private float density;
    /**
     * Static, so it is shared by every instance and replaced by each readIntent call with the
     * mTK_use_dummy_string extra.
     */
    protected static String dummyString = "";
    /**
     * Image resource name prefixes used by addKeyImages: index 0 for lowercase letters, 1 for
     * uppercase letters, 2 for digits and symbol offsets 10 to 20, and 3 for the other symbols,
     * each followed by a numeric offset.
     */
    static String[] imageNamePrefixes = new String[]{
            TransKeyHttpConnection.decode(""),
            RecycleUtils.decode(""),
            TransKeyHttpConnection.decode(""),
            RecycleUtils.decode(""),
            TransKeyHttpConnection.decode(""),
    };
    /**
     * Drawable name of the masking image that replaces visible characters and sizes the invisible
     * spacer placed after the cursor.
     */
    static String inputPasswordId = "transkey_input_password";
    /**
     * When true, init sets FLAG_SECURE on both the host Activity window and this dialog's window.
     */
    boolean preventCapture = false;
    /**
     * Handed to KeypadLayout.arrange on every keypad rebuild in showKeypadView and again whenever
     * setReArrangeKeapad is called.
     */
    boolean reArrange = true;
    private View cancelNaviButton = null;
    private boolean cancelNaviEnabled = false;
    private View completeNaviButton = null;
    private boolean completeNaviEnabled = false;
    private final int maxHeight = 600;
    private final int minHeight = 300;
    private final String emptyText = "";
    /**
     * Requested keypad width in dp, defaulting to 300 for type 4 and 600 otherwise;
     * showKeypad(int, int) clamps it to 200..400 for type 4 and 500..1000 for the rest.
     */
    private int keypadWidth = 0;
    /**
     * When true, bytes 2 to 15 of each key block are filled with fresh random bytes, so pressing
     * the same key twice produces different plaintext blocks; when false those bytes stay zero.
     */
    boolean sameKeyEncrypt = true;
    /**
     * Set just before dismiss() on every user-driven finish; finishDialog clears the entered data
     * only when it is true, and showKeypad resets it after showing.
     */
    private boolean dismissedByUser = false;
    byte[] secureKeyBytes = null;
    /**
     * When non-empty, putResultData adds an RSA-encrypted copy of the HMAC-prefixed ciphertext to
     * the result.
     */
    private String rsaPublicKey = "";
    private String alertTitle = "";
    ITransKeyCallbackListener callbackListener;
    ITransKeyActionListener actionListener;
    ITransKeyActionListenerEx actionListenerEx;
    TransKeyDialogListener dialogListener;
    int cursorPosition = 0;
    /**
     * Pixel margin derived in readIntent by scaling the mTK_SetKeypadMargin extra by density; it
     * is passed to the qwerty keypad constructors.
     */
    int keypadMargin = 0;
    String pendingMessage = null;
    String pendingTitle = null;
    String pendingLabel = null;
    /**
     * Reused for the max-length message, so repeated presses at the limit update one toast instead
     * of stacking new ones; onClick cancels it.
     */
    Toast toast = null;
    /**
     * Copied from the mTK_Use_ClearButton extra; when false the complete button gets no click
     * listener and is hidden, and every later visibility change to it is skipped.
     */
    boolean buttonsEnabled = true;

    // 이 함수는 btn 이 정상키 입력시, 입력뷰를 만들어 입력창에 추가합니다.
    private void addCharView(final KeyButton btn) {

        // With the cursor on, the separator and its spacer are taken out first so the new
        // character lands before them, and they are appended again after it, keeping the cursor at
        // the end of the row.
        if (data.showCursor) {
            removeSeparator(inputLayout);
        }

        // The character view starts with empty text, so the row only shows a placeholder and never
        // the typed character.
        FilledCharView charView = new FilledCharView(this, context);
        charView.setText("");
        charView.setTextColor(Color.BLACK);

        float size = textSize;

        // The reduce rate shrinks the edit text's size by a percentage and then scales it by the
        // keypad scale; with textSize 40, rate 40 and scale 1.0 the view gets 40 * 60 / 100 = 24.
        if (data.charReduceRate > 0) {
            size = size * (100f - data.charReduceRate) / 100f * keypadDialog.getScale();
            charView.setTextSize(size);
        } else {
            charView.setTextSize(size);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin is three scaled-density units, for example 6 px at a scaledDensity of
        // 2.0.
        layoutParams.rightMargin = (int) (3 * density);
        charView.setLayoutParams(layoutParams);

        inputLayout.addView(charView);

        if (data.showCursor) {
            addSeparator(inputLayout, context);
        }

        // Any pending hide is cancelled before a new one is posted, so the delay always counts
        // from the latest key; input type 4 never schedules one.
        if (!data.noHideTimer) {
            handler.removeCallbacks(hideRunnable);
            if (data.inputType != 4) {
                handler.postDelayed(hideRunnable, hideDelay * 1000);
            }
        }
    }

    /**
     * Called from onCreate once findViews has bound the views. It clears the session input,
     * records the edit text's text size for later sizing, applies the hint size, keeps the keypad
     * hidden until onStart shows it and loads the key sound when requested.
     */
    private void updateInputView() {
        // 입력 필드에 있는 데이터를 모두 제거함

        clearAllData();

        // The size is read before the hint size is applied below, so character views are sized
        // from the layout's own text size rather than the hint size.
        textSize = editText.getTextSize();
        // hintTextSize is in sp; a value of 0 or less keeps the layout's text size.
        int size = data.hintTextSize;
        if (size > 0) {
            if (editText != null) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }

        if (data.inputText.length() > 0) {
            if (data.inputType == 0 || data.inputType == 2 || data.inputType == 3
                    || data.inputType == 4) {
                addKeyImages();
            } else {
                addDummyViews();
            }
        }

        // On the first call keypadDialog is still null; onStart later makes the rebuilt keypad
        // visible.
        if (keypadDialog != null) {
            keypadDialog.setVisibility(View.INVISIBLE);
        }

        if (data.playButtonSound) {
            loadSound(context);
        }

    }

    /**
     * A negative result from EnvironmentChecker.verify cancels the session through actionListener,
     * with the code appended to the error message, shows a long toast and returns without showing
     * the dialog, so actionListener must be set beforehand. Otherwise it ensures a secure key
     * exists, clamps keypadWidth and, when keypadPixels is 0, uses 90% of the screen width capped
     * at that width. On a 1080 px screen at density 3: 360 dp * 0.9 = 324 dp; type 4 with width
     * 300 gives 300 dp = 900 px, and width 600 gives 324 dp = 972 px.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int keypadType, int keypadPixels) {

        final EnvironmentChecker checkerTask = new EnvironmentChecker(context.getApplicationContext(), data.verifyData);

        int result = checkerTask.verify();
        if (result < 0) {
            Intent i = new Intent();
            i.putExtra("mTK_errorMessage", RecycleUtils.decode("") + result);
            actionListener.cancel(i);
            final String error = TransKeyHttpConnection.decode("") + result;
            Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // 보안키가 없으면 생성
        if (cipher.getSecureKey() == null || cipher.getSecureKey().length == 0) {
            // The key may still be missing if readIntent had no key material to set, so a fresh
            // one is generated before any key press is encrypted.
            cipher.generateSecureKey();
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(RecycleUtils.decode(""));
        Display display = wm.getDefaultDisplay();
        // Both fields must be assigned before show(), because onCreate picks its layout from
        // keypadType and onStart builds the keypad at keypadPixelWidth.
        this.keypadType = keypadType;
        this.keypadPixelWidth = keypadPixels;

        int width;
        if (keypadType == 4) {
            // Type 4 is clamped to 200..400 dp and the other types to 500..1000 dp; for example a
            // requested 150 becomes 200 and 1200 becomes 1000.
            if (keypadWidth >= 400) {
                keypadWidth = 400;
            } else if (keypadWidth <= 200) {
                keypadWidth = 200;
            }
            width = keypadWidth;
        } else {
            if (keypadWidth >= 1000) {
                keypadWidth = 1000;
            } else if (keypadWidth <= 500) {
                keypadWidth = 500;
            }

            width = keypadWidth;
        }

        final String debugMsg = TransKeyHttpConnection.decode("") + width;
        TransKeyLog.debug(tagName, debugMsg);

        // A non-zero keypadPixels argument is used as given and is not checked against the clamped
        // width.
        if (this.keypadPixelWidth == 0) {
            Display display2 = ((WindowManager) this.context.getSystemService(RecycleUtils.decode("")))
                    .getDefaultDisplay();
            int rotation = display2.getRotation();

            float dp = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;
            DisplayMetrics metrics = this.resources.getDisplayMetrics();
            if (dp > width) {
                dp = width;
                this.keypadPixelWidth = (int) Utils.convertDpToPixel(dp, context);
            } else {
                this.keypadPixelWidth = (int) Utils.convertDpToPixel(dp, context);
            }
        }

        // show() triggers onCreate on first display and onStart on each display, where the input
        // is cleared and the keypad view is rebuilt.
        this.show();

        this.dismissedByUser = false;
    }

    /**
     * Builds the KeypadConfig from the extras, then reads and validates individual extras and
     * writes them back into it, so the validated values replace whatever the constructor derived.
     * It also chooses the cipher key, copies sizes into pixels with the scaled density from the
     * constructor and resets the input row.
     */
    private void readIntent(Intent intent) {
        data = new KeypadConfig(intent.getExtras());

        // Any crypt type other than 0 or 1 is treated as 0.
        int type = intent.getIntExtra("mTK_cryptType", 0);
        if (type == 0 || type == 1) {
        } else {
            type = 0;
        }

        String algorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        if (algorithm == null) {
            algorithm = TransKeyActivity.DEFAULT_CIPHER_ALGORITHM;
        }

        // A new TransKeyCipher is created on each call, so any key set before init is replaced.
        this.cipher = new TransKeyCipher(algorithm);
        byte[] secureKeyData = intent.getByteArrayExtra("");
        this.secureKeyBytes = secureKeyData;
        // Type 0 always uses a freshly generated key. Type 1 takes the byte array read just above,
        // if present, through generateKey (PBKDF2) and uses the derived key; if derivation throws
        // or returns null it falls back to mTK_secureKey. Without that array it uses mTK_secureKey
        // directly, or generates a key when that extra is missing too.
        if (type == 0) {
            cipher.generateSecureKey();
        } else {
            if (secureKeyData == null) {
                secureKeyData = intent.getByteArrayExtra("mTK_secureKey");
                if (secureKeyData != null) {
                    cipher.setSecureKey(secureKeyData);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                byte[] generatedKey = null;
                try {
                    generatedKey = generateKey(secureKeyData);
                } catch (Exception e) {
                    TransKeyLog.debug(TransKeyHttpConnection.decode(""), e.getStackTrace().toString());
                }

                if (generatedKey != null) {
                    cipher.setSecureKey(generatedKey);
                } else {
                    secureKeyData = intent.getByteArrayExtra("mTK_secureKey");
                    cipher.setSecureKey(secureKeyData);
                }
            }
        }

        int keypadType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

        // Bad limits fall back to defaults: a maxLength of 0 or less becomes 16, a negative
        // minLength becomes 0, and an input type outside 0..4 becomes 0.
        if (maxLength <= 0) {
            maxLength = 16;
        }

        if (minLength < 0) {
            minLength = 0;
        }

        if (inputType != 0 && inputType != 1 && inputType != 2 && inputType != 3 && inputType != 4) {
            inputType = 0;
        }

        if (label == null) {
            label = "";
        }

        // Only 1 is kept as an output mode; any other value is stored as 0, which turns off the
        // device-hash extras in putResultData.
        int outputMode = intent.getIntExtra("", 0);
        if (outputMode != 1) {
            outputMode = 0;
        }

        final String hint = intent.getStringExtra("mTK_setHint");
        int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
        String setMaxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        String setMinLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

        String hintText = hint;
        if (hint == null) {
            // Default hint used when the caller supplies none; it tells the user this is a secure
            // input field.
            hintText = "보안입력필드입니다.";
        }

        int margin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int topMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int highestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

        // The margins arrive in dp-like units and are converted with scaledDensity, so 10 at a
        // scaledDensity of 2.0 becomes 20 px.
        margin = (int) (margin * density);
        topMargin = (int) (topMargin * density);
        highestTopMargin = (int) (highestTopMargin * density);

        // The default rate is 40, but any value below 30 or above 100 is replaced by 30 rather
        // than by the default; for example 20 becomes 30.
        int reduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if (reduceRate < 30 || reduceRate > 100) {
            reduceRate = 30;
        }

        // 버튼 키입력 음성 파일 재생 여부 설정
        boolean playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);

        // 버튼 키 액션 기능 설정
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);

        // Talk back 기능 설정 여부 설정
        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);

        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);

        // shift 옵션 사용 여부 설정
        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);

        // 언어 설정
        int language = intent.getIntExtra("mTK_Language", 0);

        // 사용자 Clear 기능 사용 여부
        boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

        // 보안 키패드 진입 시 캡쳐 불가 처리
        preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);

        // Seconds to wait after a key before hideRunnable runs; the default is 2.
        hideDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

        // Defaults are 300 dp for the number pad type 4 and 600 dp otherwise; showKeypad(int, int)
        // clamps them later.
        if (keypadType == 4) {
            keypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 300);
        } else {
            keypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 600);
        }

        sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        // The static field is replaced on every init, affecting all instances.
        dummyString = intent.getStringExtra("mTK_use_dummy_string");
        alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        // currentMode starts equal to the requested keypad type and is later updated from the
        // built keypad's mode in showKeypadView.
        this.data.title = alertTitle;
        this.data.keypadType = keypadType;
        this.data.inputType = inputType;
        this.data.label = label;
        this.data.currentMode = keypadType;
        this.data.maxLength = maxLength;
        this.data.minLength = minLength;
        this.data.outputMode = outputMode;
        this.data.disableSymbol = disableSymbol;
        this.data.disableSpace = disableSpace;
        this.data.sequentialKey = sequentialKey;
        this.data.hint = hintText;
        this.data.hintTextSize = hintTextSize;
        this.data.maxLengthMessage = setMaxLengthMessage;
        this.data.minLengthMessage = setMinLengthMessage;
        this.data.keypadMargin = margin;
        this.data.keypadTopMargin = topMargin;
        this.data.keypadHighestTopMargin = highestTopMargin;
        this.data.charReduceRate = reduceRate;
        this.data.showCursor = showCursor;
        this.data.disableSymbolMessage = disableSymbolMessage;
        this.data.playButtonSound = playButtonSound;
        this.data.buttonEventListenerType = buttonEventListenerType;
        this.data.useTalkBack = useTalkBack;
        this.data.supportSpeakPassword = supportSpeakPassword;
        this.data.useShiftOption = useShiftOption;
        this.data.language = language;
        this.data.useClearButton = useClearButton;
        // Kept in a field as well because the qwerty constructors in showKeypadView take it
        // directly.
        this.keypadMargin = margin;
        this.buttonsEnabled = useClearButton;

        // readIntent may run before onCreate has inflated the layout; in that case inputLayout,
        // editText and completeButton are still null, and clearAllData, updateHint and the checks
        // below skip them.
        this.clearAllData();
        if (editText != null) {
            textSize = editText.getTextSize();
            int size = this.data.hintTextSize;
            if (size > 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }

        // clearAllData has just emptied inputText, so this re-render only matters if something
        // refills it in between.
        if (this.data.inputText.length() > 0) {
            if (this.data.inputType == 0 || this.data.inputType == 2 || this.data.inputType == 3
                    || this.data.inputType == 4) {
                this.addKeyImages();
            } else {
                this.addDummyViews();
            }
        }

        // Mirrors the complete-button setup in findViews for the case where the views already
        // exist when init runs.
        if (completeButton != null && buttonsEnabled) {
            completeButton.setOnClickListener(this);
        }

        if (buttonsEnabled == false) {
            if (completeButton != null) {
                completeButton.setVisibility(View.GONE);
            }
        }

        if (keypadDialog != null) {
            keypadDialog.setVisibility(View.INVISIBLE);
        }

        // The sound is loaded once per init; playSound also requires a non-zero sound id.
        if (this.data.playButtonSound) {
            loadSound(context);
        }
    }

    /**
     * Views are looked up by resource names resolved at runtime with getIdentifier against the app
     * package; an unknown name yields id 0 and findViewById then returns null.
     */
    private void findViews() {
        inputLayout = (LinearLayout) findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
        editText = (EditText) findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
        scrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));

        // The complete button is wired only when its resource name resolves; when buttons are
        // disabled it is hidden and the scroll view gets 8 dp of horizontal margin, for example 24
        // px at density 3.
        int identifier = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
        completeButton = (ImageButton) findViewById(identifier);
        if (identifier != 0) {
            if (completeButton != null && buttonsEnabled) {
                completeButton.setOnClickListener(this);
            }

            if (buttonsEnabled == false) {
                if (completeButton != null) {
                    completeButton.setVisibility(View.GONE);
                }

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
                mlp.setMargins(px, 0, px, 0);
            }
        }

        keypadFrame = (FrameLayout) findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
    }

    /**
     * Plays only when the ringer is in normal mode and a sound was loaded; checking
     * playButtonSound and soundId first keeps soundPool untouched when loadSound never ran. The
     * call plays at full volume on both channels, priority 0, no loop, normal rate.
     */
    private void playSound(KeyButton view) {
        AudioManager audioManager = (AudioManager) context.getSystemService(RecycleUtils.decode(""));
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (data.playButtonSound && soundId != 0) {
                soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
            }
        }
    }

    /**
     * Recreates one empty CharView per filler character in inputText, sized like those from
     * addCharView, then appends a single cursor at the end.
     */
    private void addDummyViews() {
        // 더미 텍스트뷰를 하나씩 추가한다.
        if (data.inputText.length() > 0) {
            // The view count follows inputText, which grows and shrinks by one character per
            // encrypted block.
            for (int i = 0; i < data.inputText.length(); i++) {
                CharView charView = new CharView(this, context);
                charView.setText("");
                charView.setTextColor(Color.BLACK);
                float size = textSize;

                if (data.charReduceRate > 0) {
                    size = size * (100f - data.charReduceRate) / 100f * keypadDialog.getScale();
                    charView.setTextSize(size);
                } else {
                    charView.setTextSize(size);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int) (3 * density);
                charView.setLayoutParams(layoutParams);
                inputLayout.addView(charView);
            }

            // The cursor is added once after all placeholders, so it sits at the end of the row.
            if (data.showCursor) {
                addSeparator(inputLayout, context);
            }
        }
    }

    // 입력을 마치고 결과 데이터를 리스너에 전달한다.
    private void finishWithError(String debugMessage) {
        // Removes the cursor, masks the last visible character, stops the hide timer, hides the
        // complete button and then hands the result Intent to actionListener.done. Callers dismiss
        // the dialog themselves before calling it, and handleKeyInput and deleteLast call it with
        // an exception message when encryption or trimming fails.
        if (data.showCursor) {
            removeSeparator(inputLayout);
        }

        updateDigitImages();

        handler.removeCallbacks(hideRunnable);

        if (completeButton != null && buttonsEnabled) {
            completeButton.setVisibility(View.INVISIBLE);
        }

        if (actionListener != null) {
            Intent i = new Intent();
            // Error extras are added only for a non-empty message, with mTK_error set to 0; a null
            // message gives a result with data only.
            if (debugMessage != null && debugMessage.length() > 0) {
                i.putExtra("mTK_error", 0);
                i.putExtra("mTK_errorMessage", debugMessage);
            }

            // Result data is added whether or not an error message is present.
            putResultData(i);
            actionListener.done(i);
        }

        return;
    }

    /**
     * keypadType2 selects how keypadSize is read: 1 means dp converted to pixels, 0 means pixels
     * taken as is, and any other value means a width derived from the screen when none is set yet.
     * For example a size of 320 with unit 1 at density 2 gives 640 px. Unlike the other overload,
     * keypadWidth is not clamped here, and the derived width is capped at 600 dp, or 300 dp for
     * type 4.
     */
    public void showKeypad(int keypadType, float keypadSize, int keypadType2) {
        final EnvironmentChecker checkerTask = new EnvironmentChecker(context.getApplicationContext(), data.verifyData);

        int result = checkerTask.verify();
        if (result < 0) {
            Intent i = new Intent();
            i.putExtra("mTK_errorMessage", TransKeyHttpConnection.decode("") + result);
            actionListener.cancel(i);
            Toast.makeText(context, RecycleUtils.decode("") + result, Toast.LENGTH_LONG).show();
            return;
        }

        // 보안키가 없으면 생성
        if (cipher.getSecureKey() == null || cipher.getSecureKey().length == 0) {
            cipher.generateSecureKey();
        }

        WindowManager wm = (WindowManager) context
                .getSystemService(TransKeyHttpConnection.decode(""));
        Display display = wm.getDefaultDisplay();
        this.keypadType = keypadType;

        // The same environment check, cancel and key generation steps run first as in the other
        // overload.
        if (keypadType2 == 1) { // dp indicate
            this.keypadPixelWidth = (int) Utils.convertDpToPixel(keypadSize, context);
        } else if (keypadType2 == 0) { // pixel
            this.keypadPixelWidth = (int) keypadSize;
        } else {
            int width = 600;
            if (keypadType == 4) {
                width = 300;
            }
            // In the fallback mode an earlier non-zero pixel width is kept, so the screen-based
            // width is computed only once.
            if (this.keypadPixelWidth == 0) {
                float dp = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;
                if (dp > width) {
                    dp = width;
                    this.keypadPixelWidth = (int) Utils.convertDpToPixel(dp, context);
                } else {
                    this.keypadPixelWidth = (int) Utils.convertDpToPixel(dp, context);
                }
            }
        }

        // As in the other overload, the fields are set before show() so onCreate and onStart see
        // them.
        this.show();

        this.dismissedByUser = false;
    }

    /**
     * Fills the result Intent from the session state. With input present it adds the raw hex
     * ciphertext, an HMAC-prefixed copy, an optional RSA copy, a copy padded with extra blocks up
     * to maxLength and its own HMAC prefix, the filler text, the key, the length and combined
     * key-plus-ciphertext strings. With no input it adds empty strings, length 0 and the key.
     * Output mode 1 adds a device-hash string in both cases.
     */
    private void putResultData(Intent i) {
        // 보안키패드에서 반환되는 데이터를 채운다.
        if (data.inputText.length() > 0) {
            // cipherdata
            String cipherData = TransKeyCipher.asHexString(data.cipherData);
            // Each character is one 16-byte block, so four characters give 64 bytes, that is 128
            // hex characters.
            i.putExtra("mTK_cipherData", cipherData);

            // hmac 적용
            final byte[] secret = cipher.getSecureKey();
            // The HMAC is computed over the lowercased hex text with the current secure key and a
            // length argument of 16, and its hex form is placed in front of the ciphertext.
            String cipherDataExHash = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(cipherData.toLowerCase(), secret, 16));
            String cipherDataEx = cipherDataExHash + cipherData;
            i.putExtra("mTK_cipherDataEx", cipherDataEx);

            // RSA 암호화 값
            if (this.rsaPublicKey != null && !this.rsaPublicKey.equals("")) {
                // Sent only when a non-empty public key came in through the Intent; the secure key
                // is passed alongside the HMAC-prefixed data.
                i.putExtra("mTK_rsa_data_format", RsaCipher.encryptWithPublicKey(this.rsaPublicKey, cipherDataEx, secret));
            }
            // ====================================================================
            // 입력받은 데이터 길이가 maxLength 보다 작을 경우 그 차이 길이만큼 패딩 블록을 붙인다.
            if (data.inputLength > 0 && data.inputLength < data.maxLength) {
                // Padding brings the block count up to maxLength without changing the unpadded
                // extras already stored above, because cipherData is a local copy. Bytes 0 and 1
                // are zero, unlike key blocks, whose first byte is the keypad mode plus one or
                // 0x06. With maxLength 16 and 6 keys typed, 10 blocks are added and the padded hex
                // has 16 * 32 = 512 characters.
                final int bufferCount = data.maxLength - data.inputLength;
                for (int idx = 0; idx < bufferCount; idx++) {
                    byte[] block = new byte[16];
                    block[0] = 0;
                    block[1] = 0;
                    byte[] random = new byte[14];

                    // Without randomPadding the 14 tail bytes stay at their Java default of zero.
                    if (data.randomPadding) {
                        SecureRandomUtil.getInstance().fillRandomBytes(random);
                        System.arraycopy(random, 0, block, 2, random.length);
                    } else {
                        System.arraycopy(random, 0, block, 2, random.length);
                    }

                    // 무작위 비트열을 TransKeyCipher키로 암호화
                    byte[] result = cipher.encryptData(block, 16);
                    // Each encrypted padding block is appended as 32 more hex characters.
                    cipherData = cipherData + Utils.byteArrayToHex(result);
                }
            }
            // The padded string gets its own HMAC, so this value differs from the unpadded
            // mTK_cipherDataEx whenever padding was added.
            cipherDataExHash = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(cipherData.toLowerCase(), secret, 16));
            cipherDataEx = cipherDataExHash + cipherData;
            i.putExtra("mTK_cipherDataExPadding", cipherDataEx);
            // ====================================================================
            i.putExtra("mTK_dummyData", data.inputText);

            // The raw key bytes are returned so the receiver can decrypt the blocks.
            i.putExtra("mTK_secureKey", cipher.getSecureKey());

            // inputLength
            i.putExtra("mTK_dataLength", data.inputLength);

            // ==========================
            String secure = TransKeyCipher.asHexString(cipher.getSecureKey());
            // A fixed prefix, the key hex and the unpadded ciphertext hex are joined into one
            // string; the timestamp variant puts the cipher's encrypted timestamp hex in front of
            // it.
            String secureData = RecycleUtils.decode("") + secure
                    + TransKeyCipher.asHexString(data.cipherData);
            i.putExtra("mTK_secureData", secureData);
            // 타임스탬프 hex string 값을 "secureData" 값과 합쳐서 반환
            i.putExtra("mTK_secureDataWithTimestamp", cipher.getEncHexTimestamp() + secureData);

            // Output mode 1 adds the device hash string and a copy prefixed with its HMAC under
            // the same key.
            if (this.data.outputMode == 1) {
                final String commonString = getCommonString();
                final byte[] secretKey = cipher.getSecureKey();
                String hmacCipherData = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(commonString.toLowerCase(), secretKey, 16));
                String commondatawithhmac = hmacCipherData + commonString;
                i.putExtra("", commonString);
                i.putExtra("", commondatawithhmac);
            }
        } else {
            // An empty session still returns the key, but no padding, RSA or HMAC-prefixed
            // ciphertext values are computed.
            i.putExtra("mTK_cipherData", "");
            i.putExtra("mTK_secureKey", cipher.getSecureKey());
            i.putExtra("mTK_dummyData", "");
            i.putExtra("mTK_dataLength", 0);
            i.putExtra("mTK_secureData", "");
            i.putExtra("mTK_secureDataWithTimestamp", "");
            i.putExtra("mTK_cipherDataEx", "");

            // The device hash extras are added even when nothing was typed.
            if (this.data.outputMode == 1) {
                final byte[] secretKey = cipher.getSecureKey();
                final String commonString = getCommonString();
                String hmacCipherData = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(commonString.toLowerCase(), secretKey, 16));
                String commondatawithhmac = hmacCipherData + commonString;
                i.putExtra("", commonString);
                i.putExtra("", commondatawithhmac);
            }
        }
    }

    private void noteKeyState(KeyButton button) {
        boolean playSound = data.playButtonSound;
    }

    /**
     * Used as the positive-button action of the minimum-length alert; it only closes the alert.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Rebuilds the keypad in the given mode at the current pixel width; used for shift, mode and
     * symbol switches.
     */
    private void showKeypadType(int keypadType) {
        this.showKeypadView(keypadType, keypadPixelWidth);
    }

    /**
     * Repeats the environment check on every rebuild, so a failing check during a mode switch
     * cancels the session and keeps the current keypad. It then applies the rearrange setting,
     * hides the old keypad, builds a new KeypadViewDialog for the type, registers itself as
     * listener and puts the new view into keypadFrame.
     */
    void showKeypadView(int keypadType, int pixelSize) {

        final EnvironmentChecker checkerTask = new EnvironmentChecker(context.getApplicationContext(), this.data.verifyData);
        int result = checkerTask.verify();
        if (result < 0) {
            Intent i = new Intent();
            i.putExtra("mTK_errorMessage", RecycleUtils.decode("") + result);
            actionListener.cancel(i);
            final String error = TransKeyHttpConnection.decode("") + result;
            Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // 키패드 재정렬 설정
        KeypadLayout.arrange(context, reArrange);

        // The old instance is hidden before it is replaced, and is dropped once keypadFrame is
        // cleared.
        if (keypadDialog != null) {
            keypadDialog.setVisibility(View.INVISIBLE);
        }

        // Type 4 uses the shorter constructor; it is neither made visible here nor copied into
        // currentMode, unlike the other branch, and onStart makes it visible.
        if (keypadType == 4) {
            keypadDialog = new KeypadViewDialog(
                    context,
                    4,
                    2,
                    data.inputLength,
                    data.sequentialKey,
                    pixelSize,
                    data.playButtonSound,
                    data.buttonEventListenerType,
                    data.keypadTopMargin,
                    data.keypadHighestTopMargin,
                    data.useTalkBack,
                    data.supportSpeakPassword,
                    data.language);
            keypadDialog.setKeypadActionListener(this);

            // Only types 4 and 5 store their key buffer in keyBuffers[0]; for types 6 to 9 the
            // slot keeps the earlier buffer.
            data.keyBuffers[0] = keypadDialog.keyBuffer;
        } else {
            // Types 5 to 9 share one constructor and differ only in the mode argument; a type
            // outside 4..9 creates nothing and leaves keypadDialog as it was.
            if (keypadType == 5) {
                keypadDialog = new KeypadViewDialog(context, 5, 5,
                        data.inputLength, data.sequentialKey, keypadMargin, data.keypadTopMargin,
                        data.keypadHighestTopMargin, data.disableSymbol, pixelSize,
                        data.playButtonSound, data.buttonEventListenerType, data.useTalkBack, data.supportSpeakPassword, flipped,
                        data.language, data.altLayout);
                keypadDialog.setKeypadActionListener(this);

                data.keyBuffers[0] = keypadDialog.keyBuffer;
            } else if (keypadType == 6) {
                keypadDialog = new KeypadViewDialog(context, 6, 5,
                        data.inputLength, data.sequentialKey, keypadMargin, data.keypadTopMargin,
                        data.keypadHighestTopMargin, data.disableSymbol, pixelSize,
                        data.playButtonSound, data.buttonEventListenerType, data.useTalkBack, data.supportSpeakPassword, flipped,
                        data.language, data.altLayout);
                keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == 7) {
                keypadDialog = new KeypadViewDialog(context, 7, 5,
                        this.data.inputLength, this.data.sequentialKey, keypadMargin, data.keypadTopMargin,
                        data.keypadHighestTopMargin, data.disableSymbol, pixelSize,
                        data.playButtonSound, data.buttonEventListenerType, data.useTalkBack, data.supportSpeakPassword, flipped,
                        data.language, data.altLayout);
                keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == 8) {
                keypadDialog = new KeypadViewDialog(context, 8, 5,
                        this.data.inputLength, this.data.sequentialKey, keypadMargin, data.keypadTopMargin,
                        data.keypadHighestTopMargin, data.disableSymbol, pixelSize,
                        data.playButtonSound, data.buttonEventListenerType, data.useTalkBack, data.supportSpeakPassword, flipped,
                        data.language, data.altLayout);
                keypadDialog.setKeypadActionListener(this);
            } else if (keypadType == 9) {
                keypadDialog = new KeypadViewDialog(context, 9, 5,
                        this.data.inputLength, this.data.sequentialKey, keypadMargin, data.keypadTopMargin,
                        data.keypadHighestTopMargin, data.disableSymbol, pixelSize,
                        data.playButtonSound, data.buttonEventListenerType, data.useTalkBack, data.supportSpeakPassword, flipped,
                        data.language, data.altLayout);
                keypadDialog.setKeypadActionListener(this);
            }

            // The freshly built keypad is shown, and its mode becomes the session's current mode.
            keypadDialog.setVisibility(View.VISIBLE);

            data.currentMode = keypadDialog.mode;
        }

        // removeAllViews keeps exactly one keypad view inside the frame.
        if (keypadFrame != null) {
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadDialog);
        }

    }

    /**
     * Positive-button action of the disabled-symbol alert; it only closes the alert.
     */
    private static void dismissAlert(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Handles key codes of 0 or more and the space code -4; any other code only reaches the shift
     * revert below. At the limit it refuses the key and shows a toast only when a non-empty
     * max-length message is set. Otherwise it encrypts a 16-byte block, appends it to cipherData,
     * appends a random filler character to inputText and shows the key. Returns false when the key
     * was refused or encryption failed.
     */
    private boolean handleKeyInput(KeyButton button) {
        if (button.keyCode >= 0 || button.keyCode == -4) {
            // The limit check uses inputLength, so a session with maxLength 16 accepts its
            // sixteenth key and refuses the seventeenth.
            if (data.maxLength <= data.inputLength) {
                if (data.maxLengthMessage == null) {
                    return false;
                }

                if (data.maxLengthMessage.length() == 0) {
                    return false;
                }

                if (toast != null) {
                    toast.setText(data.maxLengthMessage);
                } else {
                    toast = Toast.makeText(context, data.maxLengthMessage, Toast.LENGTH_LONG);
                }

                // The toast is raised by a tenth of the keypad height; a total height of 800 gives
                // a y offset of -80.
                int offset = keypadDialog.layoutCalculator.totalHeight;
                offset = 0 - offset / 10;
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offset);
                toast.show();
                return false;
            }

            // 입력된 키의 모드와 키코드로 블록을 만든다
            byte[] idx = new byte[16];
            // Block layout: byte 0 is the keypad mode plus one and byte 1 is the key code plus
            // one, so mode 5 with key code 3 gives bytes 6 and 4.
            idx[0] = (byte) (keypadDialog.mode + 1);
            idx[1] = (byte) (button.keyCode + 1);

            // The random tail is written before the space override below, so space blocks are
            // randomised too.
            if (sameKeyEncrypt) {
                byte[] random = new byte[14];
                SecureRandomUtil.getInstance().fillRandomBytes(random);
                System.arraycopy(random, 0, idx, 2, random.length);
            }

            // Space gets a fixed pair of marker bytes in place of mode and key code, whichever
            // keypad is showing.
            if (button.keyCode == -4) {
                idx[0] = 0x06;
                idx[1] = 0x25;
            }

            // Encryption happens before any state changes, so a failure leaves cipherData,
            // inputLength and inputText as they were.
            try {
                // idx는 키보드 종류별 키패드 인식자임.
                byte[] result = cipher.encryptData(idx, 16);

                // The array is rebuilt with room for one more block; with two keys stored, a
                // 48-byte array gets the old 32 bytes followed by the new 16.
                if (data.inputLength > 0) {
                    // 블록당 16 bytes
                    byte[] buffer = new byte[16 * (data.inputLength + 1)];
                    System.arraycopy(data.cipherData, 0, buffer, 0, data.cipherData.length);
                    System.arraycopy(result, 0, buffer, data.cipherData.length, result.length);
                    data.cipherData = buffer;
                } else {
                    data.cipherData = result;
                }

                // The count is raised only after the block has been stored, keeping cipherData at
                // exactly 16 * inputLength bytes.
                data.inputLength++;
            } catch (Exception e) {
                // The exception message goes to finishWithError, which reports through
                // actionListener.done, and the key is refused.
                finishWithError(e.getMessage());
                TransKeyLog.debug(RecycleUtils.decode(""), e.getStackTrace().toString());
                return false;
            }

            noteKeyState(button);

            // The filler character is random and unrelated to the key; it keeps inputText the same
            // length as the block count, which deleteLast relies on.
            char c = randomChar(button.keyCode);
            data.inputText = data.inputText + c;

            // Types 0, 2, 3 and 4 show key images; any other type shows a plain placeholder view.
            if (data.inputType == 0 || data.inputType == 2 || data.inputType == 3
                    || data.inputType == 4) {
                addKeyImage(button);
            } else {
                addCharView(button);
            }
        }

        // With the shift option on and no shift lock, a shifted mode (6 or 8) falls back to its
        // base mode (5 or 7) after one key, giving a one-shot shift.
        if (data.useShiftOption) {
            if (flipped == false) {
                if (keypadDialog.mode == 6) {
                    showKeypadType(5);
                } else if (keypadDialog.mode == 8) {
                    showKeypadType(7);
                }

            }
        }

        // Non-key codes also end up here and return true.
        return true;
    }

    /**
     * Cancels rather than completes: it removes the cursor, stops the hide timer, hides the
     * complete button and calls actionListener.cancel without result data. Entered data is cleared
     * only when the user dismissed the dialog.
     */
    private void finishDialog(String debugMessage) {
        if (data.showCursor) {
            removeSeparator(inputLayout);
        }

        handler.removeCallbacks(hideRunnable);

        if (completeButton != null && buttonsEnabled) {
            completeButton.setVisibility(View.INVISIBLE);
        }

        // The error extras are the same as in finishWithError, but the Intent carries no
        // ciphertext.
        if (actionListener != null) {
            Intent i = new Intent();
            if (debugMessage != null && debugMessage.length() > 0) {
                i.putExtra("mTK_error", 0);
                i.putExtra("mTK_errorMessage", debugMessage);
            }

            actionListener.cancel(i);
        }

        // Dismissals not marked as user-driven keep the encrypted input.
        if (dismissedByUser) {
            clearAllData();
        }
    }

    /**
     * Returns a random printable ASCII character for inputText and ignores keyCode. If the
     * requested SecureRandom algorithm is unavailable it logs and returns the char 0.
     */
    private char randomChar(int keyCode) {
        SecureRandom generator = null;
        try {
            generator = SecureRandom.getInstance(TransKeyHttpConnection.decode(""));
        } catch (NoSuchAlgorithmException e) {
            TransKeyLog.debug(RecycleUtils.decode(""), e.getStackTrace().toString());
            return 0;
        }

        // nextInt(0x5D) yields 0..92, so adding 0x21 gives 0x21..0x7D; offset 0 gives '!' and
        // offset 92 gives '}'.
        int start = 0x21;
        int offset = generator.nextInt(0x7E - 0x21);
        char c = (char) (start + offset);
        return c;
    }

    /**
     * For input types 2 and 4, once the row holds more than maxVisibleCount characters the last
     * one is replaced by the masking image, so only the newest characters stay readable. The
     * cursor pair is taken out first so it is not counted, and is put back only if it was there.
     */
    final void updateDigitImages() {
        // clear imageview
        if (data.inputType == 2 || data.inputType == 4) {

            // needAddCursor records whether a separator was actually removed, so the cursor is
            // restored only in that case.
            boolean needAddCursor = false;
            if (data.showCursor) {
                needAddCursor = removeSeparator(inputLayout);
            }

            int count = 0;
            if (inputLayout != null) {
                count = inputLayout.getChildCount();
            }

            // 표시 개수를 넘으면 마지막 문자를 가림 이미지로 바꿈
            if (count > data.maxVisibleCount) {
                // The last child is swapped for the masking image at the same place in the row.
                if (inputLayout != null) {
                    inputLayout.removeViewAt(count - 1);
                }

                // The masking image is resolved by name at runtime from the app package.
                int resId = context.getResources().getIdentifier(inputPasswordId, RecycleUtils.decode(""), context.getPackageName());
                Drawable icon = context.getResources().getDrawable(resId);

                KeyImageView imageView = new KeyImageView(this, context);
                int imageViewWidth = 0;
                int imageViewHeight = 0;
                // Icon size is scaled by the reduce rate and keypad ratio, then capped at 75% of
                // the edit text height. A 40x40 icon with rate 40 and ratio 1.5 gives 36x36; with
                // an edit text 30 high, ratio2 = 22.5 / 36 = 0.625 and the view becomes 22x22.
                if (data.charReduceRate > 0) {
                    imageViewWidth = (int) (icon.getIntrinsicWidth() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());
                    imageViewHeight = (int) (icon.getIntrinsicHeight() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());

                    float editTextSize = editText.getHeight();
                    float tempHeight = imageViewHeight;

                    // 이미지 뷰 지정 크기가 입력필드보다 크면 입력 필드의 75% 크기로 변경
                    if (tempHeight > editTextSize) {
                        float ratio2 = (float) (editTextSize * 0.75 / imageViewHeight);
                        imageViewWidth = (int) (imageViewWidth * ratio2);
                        imageViewHeight = (int) (tempHeight * ratio2);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);

                    imageView.setLayoutParams(params);
                }

                imageView.setImageDrawable(icon);

                // Type 4 inserts at count - 1, which after the removal is the end of the row; it
                // does nothing if count is 0.
                if (data.inputType == 4) {
                    if (count >= 1) {
                        inputLayout.addView(imageView, count - 1);
                    }
                } else {
                    inputLayout.addView(imageView);
                }


                // The cursor comes back only if it was shown and had been removed at the start.
                if (data.showCursor && needAddCursor) {
                    addSeparator(inputLayout, context);
                }
            }
        }
    }

    /**
     * The cursor is a pair of children: a 2 px wide, full-height SeparatorView followed by an
     * invisible ImageView the size of the masking image, which keeps the row height steady.
     * removeSeparator always takes out both views together.
     */
    private void addSeparator(LinearLayout parent, Context context) {
        //add separator
        View sView = new SeparatorView(context);
        sView.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
        parent.addView(sView);

        //add dummy image view
        int resId = this.context.getResources().getIdentifier(inputPasswordId, TransKeyHttpConnection.decode(""), this.context.getPackageName());
        // The spacer uses the masking drawable only for its size; it is made invisible below.
        Drawable icon = this.context.getResources().getDrawable(resId);

        ImageView imageView = null;
        imageView = new ImageView(context);

        imageView.setImageDrawable(icon);

        // Same scale and 75% cap as updateDigitImages, so the spacer matches the masked
        // characters.
        int imageViewWidth = 0;
        int imageViewHeight = 0;
        if (data.charReduceRate > 0) {
            imageViewWidth = (int) (icon.getIntrinsicWidth() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());
            imageViewHeight = (int) (icon.getIntrinsicHeight() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());

            float editTextSize = editText.getHeight();
            float tempHeight = imageViewHeight;

            // 이미지 뷰 지정 크기가 입력필드보다 크면 입력 필드의 75% 크기로 변경
            if (tempHeight > editTextSize) {
                float ratio2 = (float) (editTextSize * 0.75 / imageViewHeight);
                imageViewWidth = (int) (imageViewWidth * ratio2);
                imageViewHeight = (int) (tempHeight * ratio2);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
            imageView.setLayoutParams(params);
        }

        // INVISIBLE rather than GONE keeps the spacer's space in the layout.
        imageView.setVisibility(View.INVISIBLE);
        parent.addView(imageView);
    }

    /**
     * Shows the pressed key as an image, resolved from the keypad mode and key code by
     * ITranskeyCommon.keyLabel. updateDigitImages runs first so the previous last character is
     * masked if the visible limit is passed. Input type 3 uses the masking image directly once the
     * limit is reached.
     */
    private void addKeyImage(KeyButton button) {
        // key button의 키코드를 읽어 이미지로 변환
        updateDigitImages();

        // The image name comes from the current keypad mode, so the mode has to match the keypad
        // that sent the key.
        int keyLabel = button.keyCode;
        String keyLabelName = ITranskeyCommon.keyLabel(keypadDialog.mode, keyLabel);

        int resId = context.getResources().getIdentifier(keyLabelName, RecycleUtils.decode(""), context.getPackageName());
        Drawable icon = context.getResources().getDrawable(resId);

        if (data.inputType == 3) {
            // 입력된 문자 수가 한정된 수 이상이면 가림 이미지로 표시
            if (inputLayout != null) {
                // The count is read before the cursor pair is removed below, so with showCursor on
                // it includes those two views.
                int count = inputLayout.getChildCount();

                if (count >= data.maxVisibleCount) {
                    resId = context.getResources().getIdentifier(inputPasswordId, TransKeyHttpConnection.decode(""), context.getPackageName());
                    icon = context.getResources().getDrawable(resId);
                }
            }
        }

        // The cursor pair is removed before the image is added and appended again at the end,
        // keeping it last.
        if (data.showCursor) {
            removeSeparator(inputLayout);
        }

        KeyImageButton imageData = new KeyImageButton(this, context);

        int imageViewWidth = 0;
        int imageViewHeight = 0;
        // Same sizing and 75% cap as in updateDigitImages.
        if (data.charReduceRate > 0) {
            imageViewWidth = (int) (icon.getIntrinsicWidth() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());
            imageViewHeight = (int) (icon.getIntrinsicHeight() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());

            float editTextSize = editText.getHeight();
            float tempHeight = imageViewHeight;

            // 이미지 뷰 지정 크기가 입력필드보다 크면 입력 필드의 75% 크기로 변경
            if (tempHeight > editTextSize) {
                float ratio2 = (float) (editTextSize * 0.75 / imageViewHeight);
                imageViewWidth = (int) (imageViewWidth * ratio2);
                imageViewHeight = (int) (tempHeight * ratio2);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
            imageData.setLayoutParams(params);
        }

        imageData.setImageDrawable(icon);
        inputLayout.addView(imageData);

        // Without the hide timer the masking runs at once; with it, masking waits for
        // hideRunnable, and type 4 schedules nothing.
        if (data.noHideTimer) {
            updateDigitImages();
        } else {
            handler.removeCallbacks(hideRunnable);
            if (data.inputType != 4) {
                handler.postDelayed(hideRunnable, hideDelay * 1000);
            }
        }

        if (data.showCursor) {
            addSeparator(inputLayout, context);
        }
    }

    // 공통 데이터 문자열
    private String getCommonString() {
        // Used only when output mode is 1.
        return ITranskeyCommon.getDeviceHash(context);
    }

    private void loadSound(Context context) {
        // A pool of up to 5 streams on the music stream; loadSound is called again by each init or
        // onCreate and each call creates a new pool.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int id = this.context.getResources().getIdentifier(RecycleUtils.decode(""), TransKeyHttpConnection.decode(""), context.getPackageName());
        // If the sound resource is missing, soundId stays 0 and playSound skips playback.
        if (id != 0) {
            soundId = soundPool.load(context, id, 1);
        }
    }

    /**
     * Removes the first SeparatorView and the view right after it (the spacer from addSeparator)
     * and returns true; returns false when there is none. getChildAt past the end returns null, so
     * a separator in last place is removed alone.
     */
    private boolean removeSeparator(LinearLayout parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            View view2 = parent.getChildAt(i + 1);
            if (view instanceof SeparatorView) {
                parent.removeView(view);
                if (view2 != null) {
                    parent.removeView(view2);
                }
                // Only one cursor pair is removed per call.
                return true;
            }
        }

        return false;
    }

    /**
     * The input state is empty until init runs readIntent.
     */
    public TransKeyDialog(Context context) {
        super(context);
        tagName = getClass().getSimpleName();
        this.context = context;
        this.resources = context.getResources();
        // scaledDensity follows the user's font scale as well as screen density, and readIntent
        // uses it to turn dp extras into pixels.
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Click handler attached to the cancel navigation button in onCreate.
     */
    private View.OnClickListener clickListener = new KeyInputClickListener(this);

    /**
     * Click handler attached to the complete navigation button in onCreate.
     */
    private View.OnClickListener naviClickListener = new NaviClickListener(this);

    /**
     * Removes the last character: the last child view goes, with the cursor pair taken out before
     * and put back after, then cipherData is cut by one 16-byte block and inputText by one
     * character. On an empty row only the cursor is put back, and the data steps are skipped when
     * inputText is empty.
     */
    private void deleteLast() {
        if (data.inputType == 0 || data.inputType == 2 || data.inputType == 3
                || data.inputType == 4) {
            // Removing the pending hide stops it from acting on a row that is about to change.
            handler.removeCallbacks(hideRunnable);

            if (data.showCursor) {
                removeSeparator(inputLayout);
            }

            // With the cursor pair removed, the last child is the newest character.
            int count = inputLayout.getChildCount();
            if (count > 0) {
                inputLayout.removeViewAt(count - 1);

                if (data.showCursor) {
                    addSeparator(inputLayout, context);
                }
                // Scrolls back to the right edge so the end of the row stays visible after the
                // removal.
                scrollToEnd();
            } else if (count == 0) {
                if (data.showCursor) {
                    addSeparator(inputLayout, context);
                }
            }
        } else {
            // 마지막 데이터 지운다.
            handler.removeCallbacks(hideRunnable);

            // Placeholder rows are trimmed the same way as image rows.
            if (data.showCursor) {
                removeSeparator(inputLayout);
            }

            int count = inputLayout.getChildCount();
            if (count > 0) {
                inputLayout.removeViewAt(count - 1);

                if (data.showCursor) {
                    addSeparator(inputLayout, context);
                }
                scrollToEnd();
            } else if (count == 0) {
                if (data.showCursor) {
                    addSeparator(inputLayout, context);
                }
            }

        }

        // inputText and inputLength grow together in handleKeyInput, so a non-empty inputText
        // means at least one block is stored.
        if (data.inputText.length() > 0) {
            try {
                // With three blocks stored, a 32-byte array receives the first 32 bytes and the
                // count drops to 2; with one block left, cipherData becomes null and the count 0.
                if (data.inputLength > 1) {
                    // 블록당 16 bytes
                    byte[] buffer = new byte[16 * (data.inputLength - 1)];
                    System.arraycopy(data.cipherData, 0, buffer, 0, 16 * (data.inputLength - 1));
                    data.cipherData = buffer;
                    data.inputLength--;
                } else {
                    data.cipherData = null;
                    data.inputLength = 0;
                }
            } catch (Exception e) {
                finishWithError(e.getMessage());
                TransKeyLog.debug(TransKeyHttpConnection.decode(""), e.getStackTrace().toString());
                return;
            }
            // The filler text shrinks together with the blocks, keeping both lengths equal.
            data.inputText = data.inputText.substring(0, data.inputText.length() - 1);
        }
    }

    /**
     * Shows the newest characters at the right of the horizontally scrolling row.
     */
    final void scrollToEnd() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Makes the keypad's special key unclickable when the input is full and the keypad mode is not
     * 4, and clickable otherwise. It does nothing until both the keypad and the config exist.
     */
    private void updateButtonClickable() {
        if (keypadDialog != null && data != null) {
            if (keypadDialog.mode != 4 && data.maxLength == data.inputLength) {
                View noButton = keypadDialog.findSpecialKey();
                if (noButton != null) {
                    noButton.setClickable(false);
                }
            } else {
                View noButton = keypadDialog.findSpecialKey();
                if (noButton != null) {
                    noButton.setClickable(true);
                }
            }
        }
    }

    /**
     * Alert shown when completing with fewer than minLength characters. The button label depends
     * on language 0 or 2, and any other language keeps the first label.
     */
    private void showEmptyAlert() {
        String close = RecycleUtils.decode("");
        switch (data.language) {
            case 0: {
                close = RecycleUtils.decode("");
            }
            break;
            case 2: {
                close = TransKeyHttpConnection.decode("");
            }
            break;
            default:
                break;
        }

        // The default message starts with the minimum count, so a minLength of 4 begins with "4".
        String empty_msg = data.minLength + TransKeyHttpConnection.decode("");

        String message = empty_msg;
        // A non-empty custom minimum-length message replaces the default.
        if (data.minLengthMessage == null || data.minLengthMessage.length() <= 0) {
            message = empty_msg;
        } else {
            message = data.minLengthMessage;
        }

        new TransKeyAlertDialog(context).setTitle(alertTitle)
                .setMessage(message)
                .setPositiveButton(close, (dialog, which) ->
                        dismissDialog(dialog, which)).show();
    }

    /**
     * Vibrates with the configured duration and level, only when vibration is turned on.
     */
    private void vibrateIfNeeded() {
        if (data.vibrateEnabled) {
            Utils.vibrate(context, data.vibrateDuration, data.vibrateLevel);
        }
    }

    /**
     * Rebuilds the input row from stored ciphertext by decrypting blocks. Types 2 and 3 decrypt
     * only the last block and show the masking image for earlier ones; the other types decrypt
     * every block. Each plain block gives mode = byte 0 - 1 and t = byte 1 - 1, a per-mode table
     * maps t to an encoded key code, and DEC_WORD turns it into a character that picks the image
     * name.
     */
    private void addKeyImages() {
        //
        // 기존에 저장된 데이터를 이미지로 변환해 보여준다.
        //
        if (data.inputLength > 0) {
            // One reused 16-byte buffer holds each block as it is decrypted.
            byte[] buffer = new byte[16];
            byte[] old;

            // Blocks are stored back to back, so block i starts at byte i * 16.
            for (int i = 0; i < data.inputLength; i++) {
                Drawable drawable = null;
                // 마지막 데이터만 실제 이미지를 사용한다.
                if (data.inputType == 2 || data.inputType == 3) {
                    // 마지막 문자
                    if (i == data.inputLength - 1) {
                        // Only the newest character is decrypted and shown; earlier ones use the
                        // masking image.
                        System.arraycopy(data.cipherData, i * 16, buffer, 0, 16);
                        old = cipher.decryptData(buffer, 16);

                        int keyCode = 0;
                        // Mode and t undo the plus-one encoding from handleKeyInput; block bytes 6
                        // and 4 give mode 5 and t 3.
                        int mode = old[0] - 1;
                        byte keyByte = old[1];
                        int t = keyByte - 1;

                        // Modes outside 4..9 leave keyCode at 0.
                        switch (mode) {
                            case 4:
                                keyCode = TransKeyActivity.true_[t];
                                break;
                            case 5:
                                keyCode = TransKeyActivity.final_[t];
                                break;
                            case 6:
                                keyCode = TransKeyActivity.this_[t];
                                break;
                            case 7:
                                keyCode = TransKeyActivity.false_[t];
                                break;
                            case 8:
                                keyCode = TransKeyActivity.enum_[t];
                                break;
                            case 9:
                                keyCode = TransKeyActivity.for_[t];
                                break;
                        }

                        // The decoded character picks the image prefix; letters use their alphabet
                        // offset, so 'c' gives prefix 0 followed by 2.
                        char ch = (char) TransKeyCipher.DEC_WORD(keyCode);

                        String mName;
                        // Image Name 설정
                        if (Character.isLowerCase(ch)) {
                            // Lowercase images go from prefix 0 + 0 up to prefix 0 + 25.
                            mName = imageNamePrefixes[0] + (ch - 'a');
                        } else if (Character.isUpperCase(ch)) {
                            mName = imageNamePrefixes[1] + (ch - 'A');
                        } else if (Character.isDigit(ch)) {
                            mName = imageNamePrefixes[2] + t;
                        } else if (Character.isSpace(ch)) {
                            mName = RecycleUtils.decode("");
                        } else {
                            // symbol
                            if (t >= 10 && t < 21) {
                                // Digits and symbols whose t lies in 10..20 share prefix 2 and use
                                // t directly as the offset.
                                mName = imageNamePrefixes[2] + t;
                            } else {
                                // For symbols with t of 21 or more, keyByte - 12 equals t - 11, so
                                // t = 25 becomes offset 14 under prefix 3; smaller t values keep
                                // their value.
                                if (t >= 21) {
                                    t = (keyByte - 12);
                                }
                                mName = imageNamePrefixes[3] + t;
                            }
                        }

                        int resId = context.getResources().getIdentifier(mName, TransKeyHttpConnection.decode(""), context.getPackageName());
                        drawable = context.getResources().getDrawable(resId);
                    } else {
                        // dummy password image
                        int resId = context.getResources().getIdentifier(inputPasswordId, TransKeyHttpConnection.decode(""), context.getPackageName());
                        // Placeholder image for every character before the last one.
                        drawable = context.getResources().getDrawable(resId);
                    }
                } else {
                    // Types 0 and 4 decrypt and show every block with the same naming rules as
                    // above.
                    System.arraycopy(data.cipherData, i * 16, buffer, 0, 16);
                    old = cipher.decryptData(buffer, 16);

                    int keyCode = 0;
                    int mode = old[0] - 1;
                    byte keyByte = old[1];
                    int t = keyByte - 1;

                    switch (mode) {
                        case 4:
                            keyCode = TransKeyActivity.true_[t];
                            break;
                        case 5:
                            keyCode = TransKeyActivity.final_[t];
                            break;
                        case 6:
                            keyCode = TransKeyActivity.this_[t];
                            break;
                        case 7:
                            keyCode = TransKeyActivity.false_[t];
                            break;
                        case 8:
                            keyCode = TransKeyActivity.enum_[t];
                            break;
                        case 9:
                            keyCode = TransKeyActivity.for_[t];
                            break;
                    }

                    // Same character decoding and prefix choice as in the type 2 and 3 branch.
                    char ch = (char) TransKeyCipher.DEC_WORD(keyCode);

                    String mName;
                    // Image Name 설정
                    if (Character.isLowerCase(ch)) {
                        mName = imageNamePrefixes[0] + (ch - 'a');
                    } else if (Character.isUpperCase(ch)) {
                        mName = imageNamePrefixes[1] + (ch - 'A');
                    } else if (Character.isDigit(ch)) {
                        mName = imageNamePrefixes[2] + t;
                    } else if (Character.isSpace(ch)) {
                        mName = RecycleUtils.decode("");
                    } else {
                        // symbol
                        if (t >= 10 && t < 21) {
                            mName = imageNamePrefixes[2] + t;
                        } else {
                            if (t >= 21) {
                                t = (keyByte - 12);
                            }
                            mName = imageNamePrefixes[3] + t;
                        }
                    }

                    int resId = context.getResources().getIdentifier(mName, TransKeyHttpConnection.decode(""), context.getPackageName());
                    drawable = context.getResources().getDrawable(resId);
                }

                ImageKeyView imageData = new ImageKeyView(this, context);

                int imageViewWidth = 0;
                int imageViewHeight = 0;
                // Sized by reduce rate and keypad ratio only, without the 75% edit text cap used
                // for live key images.
                if (data.charReduceRate > 0) {
                    imageViewWidth = (int) (drawable.getIntrinsicWidth() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());
                    imageViewHeight = (int) (drawable.getIntrinsicHeight() * (100 - data.charReduceRate) / 100f * keypadDialog.getKeypadRatio());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
                    imageData.setLayoutParams(params);
                }

                imageData.setImageDrawable(drawable);
                inputLayout.addView(imageData);
            }
        }
    }

    /**
     * Handles the shift key. Modes 5 and 7 go to their shifted modes 6 and 8. With the shift
     * option, mode 6 toggles the shift lock: the first shift from 5 is one-shot because
     * handleKeyInput reverts it, a second press sets flipped and stays in 6, and a third clears it
     * and returns to 5. Without the option, 6 and 8 return to 5 and 7, and other modes are
     * ignored.
     */
    private void toggleShift() {
        switch (keypadDialog.mode) {
            case 5:
                showKeypadType(6);
                break;
            case 6:
                // flipped is mirrored into data.shiftEnabled each time it changes.
                if (data.useShiftOption) {
                    if (flipped == false) {
                        flipped = true;
                        data.shiftEnabled = flipped;
                        showKeypadType(6);
                    } else {
                        flipped = false;
                        data.shiftEnabled = flipped;
                        showKeypadType(5);
                    }
                } else {
                    showKeypadType(5);
                }
                break;
            case 7:
                showKeypadType(8);
                break;
            // Mode 8 never changes flipped; unlocked it rebuilds mode 8 and locked it returns to
            // 7.
            case 8:
                if (data.useShiftOption) {
                    if (flipped == false) {
                        showKeypadType(8);
                    } else {
                        showKeypadType(7);
                    }
                } else {
                    showKeypadType(7);
                }
                break;
        }
    }

    /**
     * With no input, it shows the hint in gray and hides the complete button; with input, it
     * clears the hint and shows the button. updateButtonClickable runs only while inputLength is
     * below maxLength.
     */
    private void updateHint() {
        // 아무 값도 없을때 hint 출력
        if (data.inputLength == 0) {
            // The edit text serves only as a hint surface; typed characters go to inputLayout.
            if (editText != null) {
                editText.setHint(data.hint);
                editText.setVisibility(View.VISIBLE);
                editText.setHintTextColor(Color.GRAY);
            }
            if (completeButton != null && buttonsEnabled) {
                completeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (editText != null) {
                editText.setHint("");
            }
            if (completeButton != null && buttonsEnabled) {
                completeButton.setVisibility(View.VISIBLE);
            }
        }

        // maxlength 미만일 때만 버튼 클릭 가능 여부 갱신
        boolean buttonEnabled = data.maxLength > data.inputLength;
        // At the limit the clickable state is left as it was.
        if (!buttonEnabled) {
            return;
        } else {
            updateButtonClickable();
        }

    }

    /**
     * Public reset: removes every input view, drops the stored ciphertext, the count and the
     * filler text, then refreshes the hint. The secure key is kept.
     */
    public void clearAllData() {
        if (inputLayout != null && inputLayout.getChildCount() > 0) {
            inputLayout.removeAllViews();
        }

        // Ciphertext, count and filler text are reset together so their lengths stay in step.
        data.cipherData = null;
        data.inputLength = 0;
        data.inputText = "";

        // hint 처리
        updateHint();
    }

    /**
     * Returning true without calling super stops the dialog's child views from adding their text
     * to accessibility events.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Skipping the population of accessible items in the view.
        return true;
    }

    /**
     * Public finish used by the host: it refreshes the hint, marks the dismissal as user-driven
     * and dismisses. A true argument then goes through finishWithError, which sends result data
     * via done; false goes through finishDialog, which calls cancel and clears the input.
     */
    public void finishTransKey(boolean cancel) {
        updateHint();
        dismissedByUser = true;
        this.dismiss();

        if (cancel) {
            finishWithError(null);
        } else {
            finishDialog(null);
        }
    }

    /**
     * PBKDF2 with HmacSHA1, an empty salt, 1024 iterations and an output length argument of 16,
     * applied to caller key material in readIntent.
     */
    public byte[] generateKey(byte[] key) throws GeneralSecurityException {
        return PBKDF.pbkdf2("HmacSHA1", key, new byte[]{}, 1024, 16);
    }

    /**
     * Counts encrypted blocks, which matches the number of characters typed.
     */
    public int getInputLength() {
        return data.inputLength;
    }

    /**
     * Returns the cipher's current key; init must have created the cipher first.
     */
    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    /**
     * Must be called before showKeypad: it creates the config and the cipher that nearly every
     * other method reads.
     */
    public void init(Intent paramIntent) {
        this.readIntent(paramIntent);
        // When capture prevention is on, context must be an Activity, because its window is
        // flagged as well as this dialog's.
        if (this.preventCapture) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Reports whether the dialog window is showing, while isShown checks the keypad view itself.
     */
    public boolean isShowKeypad() {
        return this.isShowing();
    }

    /**
     * Returns false until a keypad has been built in showKeypadView.
     */
    public boolean isShown() {
        if (keypadDialog != null) {
            return keypadDialog.isShown();
        }
        return false;
    }

    /**
     * After the superclass handling it removes the cursor, marks the dismissal as user-driven and
     * dismisses, then finishDialog sends cancel and clears the input.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (data.showCursor) {
            removeSeparator(inputLayout);
        }

        dismissedByUser = true;
        this.dismiss();
        finishDialog(null);
    }

    /**
     * Only the complete button is handled, and only when actionListener is set. The button clears
     * all input, puts the cursor back, refreshes the hint and tells the extended listener with
     * code 2 and the new length of 0.
     */
    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            if (completeButton != null && v.getId() == completeButton.getId()) {
                if (toast != null) {
                    toast.cancel();
                }
                handler.removeCallbacks(hideRunnable);

                // clearAllData empties the row, so the cursor has to be added again here.
                clearAllData();
                this.resumeCursor();

                // hint 처리
                updateHint();
                // Both input overloads are called, the second with the length, which is 0 after
                // the clear.
                if (actionListenerEx != null) {
                    actionListenerEx.input(2);
                    actionListenerEx.input(2, data.inputLength);
                }
            }
        }
    }

    /**
     * Picks the layout from keypadType, so showKeypad must set the type before show(). It binds
     * views, resets input, ensures a key, then sets up the navigation buttons from the enabled
     * flags stored by the setters, swaps their images by language and finally calls
     * dialogListener.onViewCreated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId;
        // Type 4 uses one layout and every other type a second one.
        if (keypadType == 4) {
            layoutId = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
        } else {
            layoutId = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
        }

        this.setContentView(layoutId);

        int backgroundId = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
        View v = findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
        v.setBackgroundResource(backgroundId);

        // findViews must run before updateInputView, which reads editText and inputLayout.
        findViews();

        // Resets the input and loads the sound before the key check below.
        this.updateInputView();

        // 보안키 생성
        byte[] secureKey = this.cipher.getSecureKey();
        // Ensures encryption has a key even when readIntent set none.
        if (secureKey == null || secureKey.length == 0) {
            cipher.generateSecureKey();
        }

        View naviView = null;
        // Initial enabled state and visibility come from the stored flags, so
        // setCancelNaviBtnEnable and setCompleteNaviBtnEnable affect visibility only if called
        // before onCreate.
        cancelNaviButton = findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
        if (cancelNaviButton != null) {
            cancelNaviButton.setEnabled(cancelNaviEnabled);
            if (!cancelNaviEnabled) {
                cancelNaviButton.setVisibility(View.INVISIBLE);
            } else {
                cancelNaviButton.setVisibility(View.VISIBLE);
            }
            cancelNaviButton.setOnClickListener(clickListener);
        }

        completeNaviButton = findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
        if (completeNaviButton != null) {
            completeNaviButton.setEnabled(completeNaviEnabled);
            if (!completeNaviEnabled) {
                completeNaviButton.setVisibility(View.INVISIBLE);
            } else {
                completeNaviButton.setVisibility(View.VISIBLE);
            }
            completeNaviButton.setOnClickListener(naviClickListener);
        }

        // complete, cancel navi 버튼이 모두 비활성화 되면, 화면에서 안보이게 하기
        if (!completeNaviEnabled && !cancelNaviEnabled) {
            // The navigation bar is hidden entirely when neither navigation button is enabled.
            naviView = (RelativeLayout) findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
            if (naviView != null) {
                naviView.setVisibility(View.GONE);
            }
        }

        // 언어 설정에 따라 네비 버튼 이미지를 재설정해 보여준다.
        switch (data.language) {
            // Languages 1 to 14 each swap in their own navigation images; 0 and unknown values
            // keep the layout's images.
            case 1:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 2:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 3:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 4:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 5:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 6:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 7:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 8:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 9:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 10:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 11:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 12:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 13:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            case 14:
                if (completeNaviButton != null) {
                    int completeBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    completeNaviButton.setBackgroundResource(completeBtnRes);
                }
                if (cancelNaviButton != null) {
                    int cancelBtnRes = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
                    cancelNaviButton.setBackgroundResource(cancelBtnRes);
                }
                break;
            default:
                break;
        }

        // The view passed to onViewCreated is looked up by a resource name resolved at runtime.
        int id = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());

        // Called last, so the listener sees fully set-up views.
        if (this.dialogListener != null) {
            this.dialogListener.onViewCreated(this, findViewById(id));
        }
    }

    /**
     * Popup drawing is only logged.
     */
    @Override
    public void onDrawPopup(KeyButton button) {
        TransKeyLog.debug(logTag, TransKeyHttpConnection.decode(""));
    }

    /**
     * Dispatches keypad presses by key code: -8 delete, -6 shift, -5 complete, -10 cancel, -1 mode
     * change, -2 symbols, -3 back to letters, -4 space (dropped when disabled) and everything else
     * as a character key. Complete, cancel and disabled space return early; the rest end with
     * sound, vibration and a hint refresh.
     */
    @Override
    public void onKey(KeyButton button) {
        TransKeyLog.debug(tagName, RecycleUtils.decode(""));
        int keyCode = button.keyCode;
        // After a delete the extended listener gets code 1 and the new length.
        if (keyCode == -8) {
            deleteLast();
            if (actionListenerEx != null) {
                actionListenerEx.input(1);
                actionListenerEx.input(1, data.inputLength);
            }
        } else if (keyCode == -6) {
            // Shift handling is covered in toggleShift.
            toggleShift();
        } else if (keyCode == -5) {
            // 제한입력수 확인
            if (data.minLength > 0) {
                // With minLength 4 and only 3 keys typed, completion shows the alert and the
                // dialog stays open.
                if (data.inputLength < data.minLength) {
                    // 제한입력수 만큼 입력이 되지 않았을경우 팝업 노출.
                    showEmptyAlert();
                    return;
                }
            }

            if (data.showCursor) {
                removeSeparator(inputLayout);
            }

            // Completion dismisses first, then finishWithError sends the result through done; the
            // sound plays after that and no vibration or hint refresh follows.
            dismissedByUser = true;
            this.dismiss();
            finishWithError(null);

            // The sound plays after dismissal and result delivery.
            playSound(button);
            return;
        } else if (keyCode == -10) {
            // Cancel removes the cursor, dismisses and sends cancel through finishDialog, which
            // clears the input because dismissedByUser is set; no sound plays.
            if (data.showCursor) {
                removeSeparator(inputLayout);
            }

            dismissedByUser = true;
            this.dismiss();
            finishDialog(null);

            return;
        } else if (keyCode == -1) {
            // change mode
            if (data.sequentialKey == false) {
                // Without sequential keys the current mode is rebuilt in place. With them, 5 or 6
                // switch to 7 and 7 or 8 switch to 5.
                showKeypadType(keypadDialog.mode);
            } else {
                if (keypadDialog.mode == 5
                        || keypadDialog.mode == 6) {
                    showKeypadType(7);
                } else if (keypadDialog.mode == 7
                        || keypadDialog.mode == 8) {
                    showKeypadType(5);
                }
            }
        } else if (keyCode == -2) {
            //심볼
            if (data.disableSymbol) {
                // With symbols disabled an alert appears, using the custom message when it is
                // non-empty and a default text otherwise.
                String close = TransKeyHttpConnection.decode("");
                switch (data.language) {
                    case 0: {
                        close = TransKeyHttpConnection.decode("");
                    }
                    break;
                    case 2: {
                        close = RecycleUtils.decode("");
                    }
                    break;
                    default:
                        break;
                }

                String empty_msg = RecycleUtils.decode("");
                String message = empty_msg;
                if (data.disableSymbolMessage == null || data.disableSymbolMessage.length() <= 0) {
                    message = empty_msg;
                } else {
                    message = data.disableSymbolMessage;
                }

                new TransKeyAlertDialog(context).setTitle(alertTitle)
                        .setMessage(message)
                        .setPositiveButton(close, (dialog, which) -> dismissAlert(dialog, which)).show();
            } else {
                // The mode being left is saved so that -3 can return to it; pressing symbols in
                // mode 9 does nothing.
                if (keypadDialog.mode != 9) {
                    data.savedMode = keypadDialog.mode;
                    showKeypadType(9);
                }
            }

        } else if (keyCode == -3) {
            //알파벳
            if (data.savedMode == 0) {
                // A savedMode of 0 means no mode was saved, and mode 5 is used.
                data.savedMode = 5;
            }

            showKeypadType(data.savedMode);
        } else if (data.disableSpace && keyCode == -4) {
            // A disabled space returns before sound, vibration and hint refresh.
            return;
        } else {
            // 정상 입력갯수 처리.
            if (this.handleKeyInput(button)) {
                // After an accepted key the extended listener gets code 0 and the new length.
                if (actionListenerEx != null) {
                    actionListenerEx.input(0);
                    actionListenerEx.input(0, data.inputLength);
                }
            }
        }

        // Reached by every branch except complete, cancel, the minimum-length alert and a disabled
        // space.
        playSound(button);
        vibrateIfNeeded();
        updateHint();
    }

    /**
     * Runs on every show: input is always cleared, so each display starts empty, then the keypad
     * is built and the container is sized to it. Hint and cursor are refreshed, and the input is
     * cleared again if the keypad reports itself invalid.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (keypadDialog != null) {
            keypadDialog.setVisibility(View.VISIBLE);
        }

        // Clearing happens before the keypad is built, so ciphertext from an earlier display is
        // dropped.
        clearAllData();

        // Builds the keypad with the type and width set by showKeypad.
        showKeypadView(keypadType, keypadPixelWidth);

        // The container gets the keypad's full width plus a dimension resource on each side; a
        // width of 900 with a 12 px dimension gives 924 px.
        int keypadTotalWidth = (int) keypadDialog.getTotalWidth();
        if (keypadTotalWidth > 0) {
            int identifier = resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName());
            float dimension = resources.getDimension(identifier);
            findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()))
                    .setLayoutParams(new FrameLayout.LayoutParams(keypadTotalWidth + (int) dimension * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // If the keypad reports no width yet, the container uses keypadPixelWidth.
            findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()))
                    .setLayoutParams(new FrameLayout.LayoutParams(keypadPixelWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The title view shows the label from the Intent, which readIntent turns into an empty
        // string when none is given.
        TextView titleView = (TextView) findViewById(resources.getIdentifier(TransKeyHttpConnection.decode(""), RecycleUtils.decode(""), context.getPackageName()));
        if (titleView != null) {
            titleView.setText(data.label);
        }

        // clearAllData removed every child, so the cursor pair has to be added again.
        this.resumeCursor();
        updateHint();
        // An invalid keypad leaves the session with no input.
        if (!keypadDialog.isKeypadValid()) {
            this.clearAllData();
        }
    }

    /**
     * Adds nothing to the superclass; the input survives stop and is cleared on the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes one cursor pair, for the host to call while input is paused.
     */
    public void pauseCursor() {
        if (data.showCursor) {
            removeSeparator(inputLayout);
        }
    }

    /**
     * Adds a cursor pair without checking for one already there, so two calls in a row add two
     * pairs, and each removeSeparator call takes out one pair.
     */
    public void resumeCursor() {
        if (data.showCursor) {
            addSeparator(inputLayout, context);
        }
    }

    /**
     * Stores the flag for onCreate; before onCreate the button is null, so only the flag is kept.
     */
    public void setCancelNaviBtnEnable(boolean isEnable) {
        cancelNaviEnabled = isEnable;
        if (cancelNaviButton != null) {
            cancelNaviButton.setEnabled(isEnable);
        }
    }

    /**
     * Same pattern as setCancelNaviBtnEnable for the complete navigation button.
     */
    public void setCompleteNaviBtnEnable(boolean isEnable) {
        completeNaviEnabled = isEnable;
        if (completeNaviButton != null) {
            completeNaviButton.setEnabled(isEnable);
        }
    }

    /**
     * Applies the setting at once and keeps it for the next rebuild in showKeypadView.
     */
    public void setReArrangeKeapad(boolean reArrange) {
        this.reArrange = reArrange;
        // 재정렬 기능 설정
        KeypadLayout.arrange(context, reArrange);
    }

    /**
     * Replaces the cipher key, which init must have created. Blocks already in cipherData stay
     * encrypted under the previous key, while putResultData uses the current one.
     */
    public void setSecureKey(byte[] secureKey) {
        cipher.setSecureKey(secureKey);
    }

    /**
     * The listener is called at the end of onCreate with the dialog and a root view.
     */
    public void setTransKeyDialogListener(TransKeyDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Required before showKeypad, since the failure paths call cancel on it without a null check;
     * finishing paths skip it when it is null.
     */
    public void setTransKeyListener(ITransKeyActionListener ITransKeyActionListener) {
        this.actionListener = ITransKeyActionListener;
    }

    /**
     * Stored only; no method shown calls it.
     */
    public void setTransKeyListenerCallback(ITransKeyCallbackListener ITransKeyCallbackListener) {
        this.callbackListener = ITransKeyCallbackListener;
    }

    /**
     * Receives input notifications with codes 0 (key added), 1 (deleted) and 2 (cleared), each
     * followed by the length.
     */
    public void setTransKeyListenerEx(ITransKeyActionListenerEx ITransKeyActionListenerEx) {
        this.actionListenerEx = ITransKeyActionListenerEx;
    }

    /**
     * Decodes a hex string two characters per byte, so "0aFF" becomes {0x0A, (byte) 0xFF}. The
     * length must be even, because an odd length makes the last charAt(i + 1) throw.
     */
    public byte[] toByteArray(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        // Each pair combines the high digit shifted left by 4 with the low digit.
        for (int i = 0; i < len; i += 2) {
            data[(i / 2)] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }
}
