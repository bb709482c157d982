/*
 * Runs a popover keypad that takes sensitive input without ever keeping it as plain text.
 * readIntent copies Intent extras into a PopOverState and builds a TransKeyCipher, so init must
 * run before any other method. showKeypad then builds a KeypadViewDialog inside a QuickAction
 * popover, and every key press comes back through onKey. Each character becomes a 16-byte block
 * that is encrypted and appended to state.data, plus one random printable character in
 * state.dummyData and one mask or image view in keyContainer. On done or cancel, putResultExtras
 * turns the blocks into hex, HMAC-prefixed, padded and key-wrapped extras and passes them to the
 * action listener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.crypto.RsaCipher;
import com.quarira.transkey.sha.HmacDispatcher;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.EnvironmentChecker;
import com.quarira.transkey.util.SecureRandomUtil;
import com.quarira.transkey.util.TransKeyLog;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyPopOver implements IKeypadActionListener, View.OnClickListener {
	private static final String TAG = "TransKeyCtrl";
	private static final String emptyText = "";
	/**
	 * Drawable resource name, resolved with getIdentifier, for the image that stands in for a
	 * hidden character in the input strip.
	 */
	static String passwordDrawable = "transkey_input_password";
	/**
	 * Drawable name prefixes used by addDigitImages when it rebuilds key images from decrypted
	 * blocks: index 0 for lowercase letters, 1 for uppercase, 2 for digits and key codes 10 to 20,
	 * 3 for other symbols.
	 */
	static String keyPrefixes[] = {
			SecureRandomUtil.decode(""),
			SecureRandomUtil.decode(""),
			SecureRandomUtil.decode(""),
			SecureRandomUtil.decode(""),
			SecureRandomUtil.decode("")
	};
	/**
	 * Static, so every instance shares it; readIntent overwrites it with the mTK_use_dummy_string
	 * extra, which may be null.
	 */
	protected static String dummyString = emptyText;
	private final String emptyLabel;
	/**
	 * When readIntent leaves this non-null and non-empty, putResultExtras also adds an
	 * RSA-encrypted copy of the HMAC-prefixed cipher text.
	 */
	private String rsaPublicKey = emptyText;
	private Context context;
	private Resources resources;
	private float density;
    private QuickAction popover;
    /**
     * Created on the constructing thread; hideTimerTask is posted here after each typed character
     * and removed before delete, clear, cancel and finish.
     */
    private Handler handler = new Handler();
    private EditText editText;
    private Runnable hideTimerTask = new HideTimerTask(this);
    /**
     * Keypad type last passed to showKeypad; changeOrientation reuses it because it takes no type
     * of its own.
     */
    private int keypadType;
    /**
     * Only values 1 to 5 are forwarded to the popover as an animation style.
     */
    private int animStyle;
    private LinearLayout keyContainer;
    private float baseTextSize;
    private HorizontalScrollView scrollView;
    private TransKeyCipher cipher;
    /**
     * Stays null until readIntent runs, and nearly every method reads it, so init must come first.
     */
    private PopOverState state = null;
    private KeypadViewDialog keypadView;
    /**
     * Passed unchanged to KeypadViewDialog for modes 5 to 9; nothing in this class changes it from
     * 0.
     */
    private int flags = 0;
    /**
     * Shift latch used only with state.use_shift_option: while false, handleInput switches a
     * shifted keypad back after a single character.
     */
    private boolean shifted = false;
    private Toast toast = null;
    
    private SoundPool soundPool;
    private int soundId;
    
    
	ITransKeyActionListener actionListener;
	ITransKeyActionListenerEx actionListenerEx;
	ITransKeyCallbackListener callbackListener;
	private ImageButton clearButton = null;
	private boolean useClearButton = true;
	//화면 캡쳐 방지
    private boolean preventCapture = false;
	/**
	 * Delay in seconds before hideTimerTask runs; posted as hideTimerDelay * 1000 ms, so the
	 * default of 2 is 2000 ms.
	 */
	private int hideTimerDelay = 2;
	
	
	/**
	 * Applied to KeypadLayout before each keypad build, so switching layouts respects the last
	 * value given to setReArrangeKeapad.
	 */
	private boolean reArrange = true;
	/**
	 * Set to true just before the popover is dismissed on done or cancel. cancelWithError clears
	 * the input only when it is true, and showKeypad and changeOrientation reset it to false.
	 */
	boolean finishing = false;

	/**
	 * Upper bounds in dp for the automatically chosen keypad width: 700 for full layouts and 200
	 * for the compact number layout (type 4).
	 */
	private final int defaultKeypadSize = 700;
	private final int compactKeypadSize = 200;
	
	/**
	 * Pixel width of the keypad currently shown; switchKeypad reuses it so layouts rebuilt by
	 * shift or symbol keys keep the same width.
	 */
	private int keypadOffset = 0;
	//InputType 후킹 대응 : 같은 키를 다른 값으로 암호화
	private boolean sameKeyEncrypt = true;
	//입력중인 값 표시 숨김
	private boolean hideInputLabel = false;
	private byte[] keySeed = null;
	//alert title
	private String alertTitle = "";
	
	/**
	 * Caches resources and scaledDensity, which readIntent and addMaskText use for dp-to-pixel
	 * margins. It also creates the popover and registers its dismiss listener. No view or state
	 * exists yet, so init must be called before showKeypad.
	 */
	public TransKeyPopOver(Context context) {
		this.emptyLabel = "";
		this.context = context;
		this.resources = this.context.getResources();
		this.density = this.context.getResources().getDisplayMetrics().scaledDensity;
        
        this.popover = new QuickAction(context);
        popover.setOnDismissListener(new DismissListener(this));	        
	}
	
	/**
	 * Uses views supplied by the caller. readIntent has to run before the FLAG_SECURE check
	 * because preventCapture is read from the Intent there; the context must be an Activity for
	 * the window flag.
	 */
	public void init(Intent intent, EditText editText, HorizontalScrollView scrollView, LinearLayout keyContainer, ImageButton clearButton) {
		this.editText = editText;
		this.keyContainer = keyContainer;
		this.scrollView = scrollView;
		this.clearButton = clearButton;
		
		readIntent(intent);
		
		if (preventCapture)
			((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);		
	}
	
	/**
	 * Same as the other init, but it finds each view by id in the hosting Activity, so the context
	 * must be that Activity and the ids must exist in its layout.
	 */
	public void init(Intent intent, int editTextId, int scrollViewId, int layoutId, int clearButtonId, int setPadding_Id) {
		editText = (EditText) ((Activity) this.context).findViewById(editTextId);
		this.keyContainer = (LinearLayout) ((Activity) this.context).findViewById(layoutId);
		this.scrollView = (HorizontalScrollView) ((Activity) this.context).findViewById(scrollViewId);
		this.clearButton = (ImageButton) ((Activity) this.context).findViewById(clearButtonId);
		
		readIntent(intent);
		
		if (preventCapture)
			((Activity)this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);		
	}
	
	
	/**
	 * Copies every supported extra into a new PopOverState, clamping bad values to defaults, then
	 * resets the input and the views. It needs editText and keyContainer to be set already,
	 * because clearAllData and getTextSize touch them.
	 */
	private void readIntent(Intent intent) {
		// State is seeded from all extras first; the explicit assignments below then override the
		// fields they name.
		state = new PopOverState(intent.getExtras());
		
		// Crypt type 0 always generates a fresh key. Type 1 uses the key in the mTK_secureKey
		// extra and generates one only if that extra is absent. Any other value is treated as 0.
		int u_cryptType = intent.getIntExtra("mTK_cryptType", 0);
		if (u_cryptType != 0 && u_cryptType != 1) {
			u_cryptType = 0;
		}
		
		String u_cryptAlgorithm             = intent.getStringExtra("mTK_cryptAlgorithm");
		if (u_cryptAlgorithm == null) {
			u_cryptAlgorithm = TransKeyActivity.DEFAULT_CIPHER_ALGORITHM;
		}
		
		this.cipher = new TransKeyCipher(u_cryptAlgorithm);
		
		if (u_cryptType == 0) {
			this.cipher.generateSecureKey();
		} else if (u_cryptType == 1) {
			if (keySeed != null) {
				byte[] tempSecureKey = null;
				
				try {
					tempSecureKey = generateKey(keySeed);
				} catch (Exception e) {
					TransKeyLog.debug(SecureRandomUtil.decode(""), e.getStackTrace().toString());
				}
				
				if (tempSecureKey != null) {
					this.cipher.setSecureKey(tempSecureKey);					
				} else {
					byte[] u_secureKey = intent.getByteArrayExtra("mTK_secureKey");
					this.cipher.setSecureKey(u_secureKey);
				}
			} else {
				byte[] u_secureKey = intent.getByteArrayExtra("mTK_secureKey");

				if (u_secureKey != null) {
					this.cipher.setSecureKey(u_secureKey);
				} else {
					this.cipher.generateSecureKey();
				}
			}
		}

        // Defaults: keypad type 5, input type 0, at most 16 characters, no minimum.
        int u_keypadType                    = intent.getIntExtra("mTK_keypadType", 5);
        int u_inputType                     = intent.getIntExtra("mTK_inputType", 0);
        int u_maxLength                     = intent.getIntExtra("mTK_maxLength", 16);
        int u_minLength                     = intent.getIntExtra("mTK_minLength", 0);        
        String u_label                      = intent.getStringExtra("mTK_label");
        boolean u_disableSymbol             = intent.getBooleanExtra("mTK_disableSymbol", false);
        String u_disableSymbolMessage   	= intent.getStringExtra("mTK_disableSymbolMessage");
        boolean u_disableSpace              = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean u_sequencialkey             = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean u_showCursor                = intent.getBooleanExtra("mTK_showCursor", false);
        
        // A maximum of 0 or less falls back to 16 and a negative minimum to 0. The minimum is not
        // compared with the maximum, so min > max is possible.
        if (u_maxLength <= 0) {
        	u_maxLength = 16;
        }
        
        if (u_minLength < 0) {
        	u_minLength = 0;
        }
        
        // Only input types 0 to 4 are accepted. Type 1 shows text masks; the others show key or
        // password images (see handleInput).
        if (u_inputType != 0
            && u_inputType != 1
            && u_inputType != 2
            && u_inputType != 3
            && u_inputType != 4) {
            u_inputType = 0;
        }
        
        if (u_label == null) {
        	u_label = emptyText;
        }
        
        int u_dummyMode                     = intent.getIntExtra("", 0);
        // Only 0 and 1 are kept; with 1, putResultExtras also adds a device hash and its
        // HMAC-prefixed form.
        if (u_dummyMode != 0 && u_dummyMode != 1) {
            u_dummyMode                     = 0;
        }
        
        String u_hint 						= intent.getStringExtra("mTK_setHint");
        int u_hintTextSize					= intent.getIntExtra("mTK_setHintTextSize", 0);

        String u_maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
		String u_minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        
		// Fallback hint text used when the caller gives no mTK_setHint extra.
		if(u_hint == null){
			u_hint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
		}        
		
		int u_keypadMargin 			= intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int u_keypadTopMargin 		= intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int u_keypadHTopMargin 		= intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
		
		//Dp -> Pixel
		u_keypadMargin				= (int) (u_keypadMargin * density);
		u_keypadTopMargin			= (int) (u_keypadTopMargin * density);
		u_keypadHTopMargin			= (int) (u_keypadHTopMargin * density);
		
		// Percent by which input images and mask text shrink. With 40, images are drawn at 60% of
		// their intrinsic size; values outside 30 to 100 become 30, not the default of 40.
		int edit_char_reduce_rate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		if (edit_char_reduce_rate < 30 || edit_char_reduce_rate > 100)
			edit_char_reduce_rate = 30;
		
		boolean resButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
	
		int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		boolean useTalkBack                 = intent.getBooleanExtra("mTK_UseTalkBack", false);
		
		boolean supportSpeakPassword		= intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		
		boolean showUpperCaseOnly			= intent.getBooleanExtra("mTK_UseShiftOption", false);
		int u_language						= intent.getIntExtra("mTK_Language", 0);
		useClearButton						= intent.getBooleanExtra("mTK_Use_ClearButton", true);
		//입력중인 값 표시 숨김
		hideInputLabel			= intent.getBooleanExtra("mTK_popover_inputLabel_hide", false);
		//화면캡쳐방지
		preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		//Keypad Hide delay
		hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);		
		//same key encrypt
		sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
		//alertdialog title
		alertTitle = intent.getStringExtra("mTK_alertdialog_title");
		// Both may become null when the extra is missing; putResultExtras checks rsaPublicKey for
		// null before using it.
		dummyString = intent.getStringExtra("mTK_use_dummy_string");
		rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
        
        state.type = u_keypadType;
        state.inputType = u_inputType;
        state.label = u_label;
        state.lastListType = u_keypadType;
        state.maxLength = u_maxLength;
        state.minLength = u_minLength;
        state.dummyMode = u_dummyMode;
        state.disableSymbol = u_disableSymbol;
        state.disableSpace = u_disableSpace;
        state.sequencialkey = u_sequencialkey;
        state.hint = u_hint;
        state.hint_text_size = u_hintTextSize;
        state.maxLengthMessage = u_maxLengthMessage;
        state.minLengthMessage = u_minLengthMessage;
		state.layoutMargin 				= u_keypadMargin;
		state.layoutTopMargin 			= u_keypadTopMargin;
		state.layoutHighestTopMargin 	= u_keypadHTopMargin;
		state.editCharReduceRate		= edit_char_reduce_rate;
		state.showCursor				= u_showCursor;
		state.disableMessage 			= u_disableSymbolMessage;
		state.play_res_buttonsound		= resButtonSound;
		state.button_event_listener_tpye= buttonEventListenerType;
		state.use_talkback				= useTalkBack;
		state.support_speak_password	= supportSpeakPassword;
		state.use_shift_option			= showUpperCaseOnly;
		state.alertTitle				= alertTitle;
		state.language					= u_language;
		state.use_clearbutton			= useClearButton;
        
        // Empties the input and any views before the text size is read, so the strip starts blank
        // for each new Intent.
        clearAllData();
        
        // Captured before the hint size is applied, so mask text keeps scaling from the EditText's
        // original size rather than the hint size.
        baseTextSize = editText.getTextSize();
        
        if (state.hint_text_size > 0) {
        	editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, state.hint_text_size);
        }
        
        if (state.dummyData.length() > 0) {
        	if (state.inputType != 0 
        			&& state.inputType != 2
        			&& state.inputType != 3
        			&& state.inputType != 4) {
        		addMaskTexts();
        	} else {
        		addDigitImages();
        	}
        }
        
        if (this.clearButton != null && useClearButton)
        	clearButton.setOnClickListener(this);
        
        // Without a clear button, the button is hidden and the scroll view gets 8 dp of margin on
        // each side in place of the room the button took.
        if (!useClearButton) {
        	if (this.clearButton != null) 
        		this.clearButton.setVisibility(View.GONE);
        	
        	ViewGroup.MarginLayoutParams clearButtonParams = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
        	//8 -> Pixel
        	int imgMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.context.getResources().getDisplayMetrics());
        	
        	clearButtonParams.setMargins(imgMargin, 0, imgMargin, 0);
        }
        
		// Null on the first init; on a later init, the old keypad is hidden until showKeypad
		// builds a new one.
		if (keypadView != null)
			keypadView.setVisibility(View.INVISIBLE);
		
		// The sound is loaded only when button sound is enabled; playKeySound checks the same flag
		// and a non-zero soundId.
		if (this.state.play_res_buttonsound)
			initSound(this.context);
	}

	/**
	 * The SoundPool allows up to 5 streams at once. If the resource name does not resolve,
	 * getIdentifier returns 0, soundId stays 0 and no sound is ever played.
	 */
	private void initSound(Context context) {
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int soundID = context.getResources().getIdentifier(SecureRandomUtil.decode(""), 
				SecureRandomUtil.decode(""), context.getPackageName());
		
		if (soundID != 0) {
			soundId = soundPool.load(context, soundID, 1);			
		}
	}
	
	/**
	 * Hint and clear-button visibility follow inputLength: at 0 the hint shows and the clear
	 * button is hidden; at 1 or more the hint is blanked and the button shown. The handler
	 * button's clickability is refreshed only while input is below the maximum.
	 */
	private void updateHint() {
		// 입력값이 0일때만 힌트를 보여준다.
		if (this.state.inputLength == 0) {
			// EditText가 NULL이 아닌 경우에만 hint세팅을 해준다.
			if (this.editText != null) {
				this.editText.setHint(state.hint);
				this.editText.setVisibility(View.VISIBLE);
				this.editText.setHintTextColor(Color.GRAY);
			}
			// 입력값이 0일때는 Clear ImageButton을 Hide한다.
			if (this.clearButton != null && this.useClearButton)
				this.clearButton.setVisibility(View.INVISIBLE);
		} else {
			// EditText가 NULL이 아닌 경우에만 hint세팅을 해준다.
			if (this.editText != null) {
				this.editText.setHint(emptyText);
			}
			// 입력값이 존재하는 경우 ClearButotn을 반드시 보여준다.
			if (this.clearButton != null && this.useClearButton)
				this.clearButton.setVisibility(View.VISIBLE);
		}
		
		// 최대 입력 길이에 도달하지 않은 경우 핸들 버튼의 Clickable 상태를 갱신한다.
		if (state.maxLength > state.inputLength) {
			updateClickable();
		}
	}

	
	/**
	 * The special handler key is clickable in compact mode 4, or while inputLength is not yet
	 * maxLength. With maxLength 6 and 6 characters typed on a full layout, it becomes unclickable.
	 */
	private void updateClickable() {
		// 특수키패드이거나 더 입력할 수 있는 상태면 핸들 버튼을 누를 수 있게 한다.
		if (keypadView != null && state != null) {
			if (keypadView.mode == 4 
				|| state.maxLength != state.inputLength) {
				View view = keypadView.findSpecialKey();	// Get handler button view
				if (view != null) view.setClickable(true);
			} else {
				View view = keypadView.findSpecialKey(); // Get handler button view
				if (view != null) view.setClickable(false);
			}
		}
	}
	
	/**
	 * Verifies the runtime environment before anything is shown. A negative result reports a
	 * cancel through actionListener, which must already be set, and shows a toast with the code.
	 * Otherwise it makes sure a key exists, optionally clears the input, sizes and builds the
	 * keypad, and shows the popover under anchor.
	 */
	public void showKeypad(int keypadType, int keypadSize, View anchor, int yOffset, int animStyle, boolean clearData) {
		int return_value;
		
		EnvironmentChecker envChecker = new EnvironmentChecker(this.context.getApplicationContext(), this.state.cviewByteConverterCode);
		return_value = envChecker.verify();
		
		if (return_value < 0) {
			Intent result = new Intent();
            result.putExtra("mTK_errorMessage", SecureRandomUtil.decode("") + return_value);
            actionListener.cancel(result);
            Toast.makeText(this.context, SecureRandomUtil.decode("") + return_value, 1).show();
 		} else {    		
			// A key can be missing when crypt type 1 had no usable key or when setSecureKey was
			// given an empty array; one is generated here so encryption always has a key.
			byte[] seckey = this.cipher.getSecureKey();
			if (seckey == null || seckey.length == 0) {
				this.cipher.generateSecureKey();
			}
			
			if (keypadView != null)
				keypadView.setVisibility(View.VISIBLE);
			
			if (clearData) {
				clearAllData();
			}
			
			this.keypadType = keypadType;
			this.animStyle = animStyle;
			
			Display notilessDisplay = null;
			WindowManager notilessWm = (WindowManager) this.context.getSystemService(SecureRandomUtil.decode(""));
			notilessDisplay = notilessWm.getDefaultDisplay();
			
			int maxKeypadSize = (keypadType == 4) ? compactKeypadSize : defaultKeypadSize;
			
			// A size of 0 means automatic: 90% of the screen width in dp, capped at 700 dp (200 dp
			// for type 4), then converted back to pixels. A 360 dp wide screen gives 324 dp, which
			// stays under the cap; a 1000 dp wide screen gives 900 dp, cut to 700.
			if (keypadSize == 0) {
				int max = notilessDisplay.getWidth();
				float dpOffset = (int)(Utils.convertPixelsToDp(max, context) * 0.90f);
				float keyboardBaseWidth = (dpOffset > maxKeypadSize) ? maxKeypadSize : dpOffset;
				int offsetPixel = (int)Utils.convertDpToPixel(keyboardBaseWidth, context);
				
				keypadSize = offsetPixel;
			} 
			
			// Remembered so that switchKeypad can rebuild other layouts at the same width.
			this.keypadOffset = keypadSize;
			
	    	createKeypad(keypadType, keypadSize);
	    	
	    	// The cursor spacer is sized with keypadView.getKeypadRatio, so it can only be added
	    	// after createKeypad has built the new keypad.
	    	resumeCursor();
			
			updateHint();
		
	    	if (animStyle >= 1 && animStyle <= 5) {
	    		popover.setAnimStyle(animStyle);
	    	}
	            	
	    	// If the keypad reports itself invalid, the input is cleared and the popover is never
	    	// shown; finishing keeps its previous value.
	    	if (!keypadView.isKeypadValid()) {
	    		clearAllData();
	    		return;
	    	}
	
	    	int handler_button_id = this.resources.getIdentifier(SecureRandomUtil.decode(""), SecureRandomUtil.decode(""), this.context.getPackageName());
	    	//Handler button text를 label로 설정
	    	TextView dummyButton = (TextView)this.popover.getRootView().findViewById(handler_button_id);
	    	
	    	// With hideInputLabel, the label is still set but the handler button is hidden; if the
	    	// button id does not resolve, the label is skipped.
	    	if(hideInputLabel){
				if(dummyButton != null){
					dummyButton.setText(state.label);
					//외부에서 전달한 라벨을 숨김
					dummyButton.setVisibility(View.GONE);
				}
	    	} else {
    			if(dummyButton != null)
    				dummyButton.setText(state.label);	    		
	    	}

	    	this.popover.show(anchor, yOffset, keypadSize);
	    	
	    	finishing = false;
	    	return;
		}
	}
	
	/**
	 * Reports a cancel: removes the cursor spacer, stops the hide timer and sends
	 * actionListener.cancel an Intent carrying the full result extras. mTK_error and
	 * mTK_errorMessage are added only for a non-empty message. Input is wiped only when finishing
	 * is set, which onKey and finishTransKey do before calling here.
	 */
	final void cancelWithError(String errorMessage) {
		if (state.showCursor) {
			removeSpacer(keyContainer);
		}
		
		handler.removeCallbacks(hideTimerTask);
		if (actionListener != null) {
			Intent intent = new Intent();
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);
			}			
			putResultExtras(intent);
			actionListener.cancel(intent);
		}
		
		if (this.clearButton != null && this.useClearButton)
			clearButton.setVisibility(View.INVISIBLE);
		
		if (finishing) {
			clearAllData();
		}
	}
	
	/**
	 * Shown when done is pressed before minLength characters. The button label depends on
	 * state.language (0, 2 or any other). A non-empty minLengthMessage replaces the default
	 * message, and a non-empty alertTitle moves the message into the body under that title.
	 */
	private void showErrorAlert() {
		
		String yesStr = SecureRandomUtil.decode("");
		
		switch(state.language) {
			case 0:
				yesStr = SecureRandomUtil.decode("");
				break;
			case 2:
				yesStr = SecureRandomUtil.decode("");
				break;
		}

		String errorMessage = state.minLength + SecureRandomUtil.decode("");
		
		if (state.minLengthMessage != null && state.minLengthMessage.length() > 0) {
			errorMessage = state.minLengthMessage;
		}
		
		if(alertTitle != null && alertTitle.length() > 0){
			new TransKeyAlertDialog(context)
				.setTitle(alertTitle)
				.setMessage(errorMessage)
				.setPositiveButton(yesStr, (di, i)-> dismissTitledAlert(di, i))
				.show();		
		} else{
			new TransKeyAlertDialog(context)
				.setTitle(errorMessage)
				.setPositiveButton(yesStr, (di, i)-> dismissAlert(di, i))
				.show();			
		}
	}
	
	/**
	 * Reports completion through actionListener.done. It is also reused with an exception message
	 * when encryption or trimming fails. addCursorImage runs first so a key image still shown in
	 * plain form is swapped for the password image, and the input is not cleared here.
	 */
	private void finishWithError(String errorMessage) {
		if (state.showCursor) {
			removeSpacer(keyContainer);
		}
		
		addCursorImage();
		
		handler.removeCallbacks(hideTimerTask);
		
		if (this.clearButton != null && this.useClearButton) 
			clearButton.setVisibility(View.INVISIBLE);
		
		if (actionListener != null) {
			Intent intent = new Intent();
			if (errorMessage != null && errorMessage.length() > 0) {
				intent.putExtra("mTK_error", 0);
				intent.putExtra("mTK_errorMessage", errorMessage);				
			}
			
			putResultExtras(intent);
			actionListener.done(intent);
		}		
	}
	
	/**
	 * Builds the result extras from state.data, which holds 16 encrypted bytes per character. A
	 * non-empty dummyData is what marks that input exists; with no input, only blank values and
	 * the key are sent.
	 */
	private void putResultExtras(Intent intent) {
		if (state.dummyData.length() > 0) {
			// Hex of every block, 32 hex characters per character typed; three characters give 96.
			String converted = TransKeyCipher.asHexString(state.data);
			
			intent.putExtra("mTK_cipherData", converted);

			byte[] secureKey = this.cipher.getSecureKey();

			// The HMAC is taken over the lowercase hex with the secure key, and its hex is put in
			// front of the cipher hex to form mTK_cipherDataEx.
			byte digest[] = HmacDispatcher.computeHmac(converted.toLowerCase(), secureKey, 16);
			String hashedBlockConvert = TransKeyCipher.asHexString(digest);

			String strHashData_ = hashedBlockConvert + converted;

			intent.putExtra("mTK_cipherDataEx", strHashData_);
			if (rsaPublicKey != null && !(rsaPublicKey.equals(""))) {
				intent.putExtra("mTK_rsa_data_format", RsaCipher.encryptWithPublicKey(rsaPublicKey, strHashData_, secureKey));
			}

			String newDataStr = converted;

			// Adds encrypted filler blocks up to maxLength so the padded form always has maxLength
			// blocks. With maxLength 16 and 4 characters typed, 12 filler blocks are added; at 0
			// or a full maxLength, none are. Each filler starts with two 0x00 bytes, while a real
			// block starts with mode + 1 or 0x06, so the first byte never matches.
			if (state.inputLength > 0 && state.inputLength < state.maxLength) {
				for (int i = 0; i < state.maxLength - state.inputLength; i++) {
					byte[] nullData = new byte[16];
					nullData[0] = 0x00;
					nullData[1] = 0x00;
					// paddingFlag comes from the PopOverState built from the extras; it selects
					// random or all-zero bytes for the remaining 14 bytes of each filler.
					if (state.paddingFlag) {
						SecureRandomUtil secureRandom = SecureRandomUtil
								.getInstance();
						byte[] randomArr = new byte[14];
						secureRandom.fillRandomBytes(randomArr);

						System.arraycopy(randomArr, 0, nullData, 2, 14);
					} else {
						byte[] zeroArr = new byte[14];
						System.arraycopy(zeroArr, 0, nullData, 2, 14);
					}

					byte[] encryptedDummyData = cipher.encryptData(nullData,16);

					String encodedDummyData = Utils.byteArrayToHex(encryptedDummyData);
					newDataStr = new StringBuilder().insert(0, newDataStr).append(encodedDummyData).toString();
				}
			}

			// The padded form is signed the same way as mTK_cipherDataEx: the HMAC hex over the
			// lowercase padded hex, placed in front of it.
			String hashData = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(
					newDataStr.toLowerCase(), secureKey, 16));

			String strHashDataPadding_ = hashData + newDataStr;

			intent.putExtra("mTK_cipherDataExPadding", strHashDataPadding_);

			intent.putExtra("mTK_dummyData", state.dummyData);
			intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
			intent.putExtra("mTK_dataLength", state.inputLength);

			//복호화 key +복호화 data
			String wrappedData = new StringBuilder().insert(0, SecureRandomUtil.decode("")).append(TransKeyCipher.asHexString(this.cipher.getSecureKey())).append(TransKeyCipher.asHexString(state.data)).toString();
			
			intent.putExtra("mTK_secureData", wrappedData);
			intent.putExtra("mTK_secureDataWithTimestamp", new StringBuilder().insert(0, this.cipher.getEncHexTimestamp()).append(wrappedData).toString());
			
			// Only dummy mode 1 adds the device hash, both bare and with its HMAC hex in front,
			// keyed with the same secure key.
			if (state.dummyMode == 1) {
				String hProvider = getDeviceHash();
				
				String digest2 = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(hProvider.toLowerCase(), secureKey, 16));
				String hProviderWithHmac = new StringBuilder().insert(0, digest2).append(hProvider).toString();
				
				intent.putExtra("", hProvider);
				intent.putExtra("", hProviderWithHmac);
			}
		} else {
			intent.putExtra("mTK_cipherData", emptyText);
			intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
			intent.putExtra("mTK_dummyData", emptyText);
			intent.putExtra("mTK_dataLength", 0);
			intent.putExtra("mTK_secureData", emptyText);
			intent.putExtra("mTK_secureDataWithTimestamp", emptyText);
			intent.putExtra("mTK_cipherDataEx", emptyText);			
			
			if (state.dummyMode == 1) {
				byte[] seckey = this.cipher.getSecureKey();
				String hProvider = getDeviceHash();
				
				String digest2 = TransKeyCipher.asHexString(HmacDispatcher.computeHmac(hProvider.toLowerCase(), seckey, 16));
				String hProviderWithHmac = new StringBuilder().insert(0, digest2).append(hProvider).toString();
				
				intent.putExtra("", hProvider);
				intent.putExtra("", hProviderWithHmac);
			}
		}
		
	}
	
	/**
	 * Replaces the popover content with a new KeypadViewDialog for keypadType. Type 4 uses the
	 * compact constructor, which takes no flags, symbol setting or shift state; types 5 to 9 share
	 * the full one. Any other type builds nothing, so the previous keypadView is added back.
	 */
	private void createKeypad(int keypadType, int keypadSize) {
    	KeypadLayout.setReArrange(this.context, this.reArrange);
		
		if (keypadView != null) {
			keypadView.setVisibility(View.INVISIBLE);
		}

		if (keypadType == 4) {
			keypadView = new KeypadViewDialog(this.context, 4, 2,
				state.inputLength, state.sequencialkey, keypadSize, state.play_res_buttonsound, state.button_event_listener_tpye,
 				state.layoutTopMargin, state.layoutHighestTopMargin, state.use_talkback, state.support_speak_password, state.language);
	
			keypadView.setKeypadActionListener(this);
			// The key buffer is stored only for types 4 and 5; the other layouts leave
			// keypadValues[0] as it was.
			state.keypadValues[0] = keypadView.keyBuffer;

		} else {
			if (keypadType == 5) {
				keypadView = new KeypadViewDialog(context, 5, 5,
					state.inputLength, state.sequencialkey, flags, state.layoutTopMargin, state.layoutHighestTopMargin, state.disableSymbol, keypadSize, state.play_res_buttonsound, state.button_event_listener_tpye, state.use_talkback, state.support_speak_password, shifted, state.language, state.buildType);

				keypadView.setKeypadActionListener(this);
				state.keypadValues[0] = keypadView.keyBuffer;
			} else if (keypadType == 6) {
				keypadView = new KeypadViewDialog(context, 6, 5,
					state.inputLength, state.sequencialkey, flags, state.layoutTopMargin, state.layoutHighestTopMargin, state.disableSymbol, keypadSize, state.play_res_buttonsound, state.button_event_listener_tpye, state.use_talkback, state.support_speak_password, shifted, state.language, state.buildType);
				
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 7) {
				keypadView = new KeypadViewDialog(context, 7, 5,
					state.inputLength, state.sequencialkey, flags, state.layoutTopMargin, state.layoutHighestTopMargin, state.disableSymbol, keypadSize, state.play_res_buttonsound, state.button_event_listener_tpye, state.use_talkback, state.support_speak_password, shifted, state.language, state.buildType);
				
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 8) {
				keypadView = new KeypadViewDialog(context, 8, 5,
					state.inputLength, state.sequencialkey, flags, state.layoutTopMargin, state.layoutHighestTopMargin, state.disableSymbol, keypadSize, state.play_res_buttonsound, state.button_event_listener_tpye, state.use_talkback, state.support_speak_password, shifted, state.language, state.buildType);
				
				keypadView.setKeypadActionListener(this);
			} else if (keypadType == 9) {
				keypadView = new KeypadViewDialog(context, 9, 5,
					state.inputLength, state.sequencialkey, flags, state.layoutTopMargin, state.layoutHighestTopMargin, state.disableSymbol, keypadSize, state.play_res_buttonsound, state.button_event_listener_tpye, state.use_talkback, state.support_speak_password, shifted, state.language, state.buildType);
				
				keypadView.setKeypadActionListener(this);
			}
			
			keypadView.setVisibility(View.VISIBLE);
			// lastListType tracks the last full layout; compact mode 4 never updates it.
			state.lastListType = keypadView.mode;
		}
		
		popover.removeAllActionItem();
		popover.addActionItem(keypadView);
    }
	
	private void vibrateIfNeeded() {
		if (state.useVibrate) 
			Utils.vibrate(this.context, state.vibrateDuration, state.vibrateAmplitude);
	}
	
	/**
	 * Adds a 2 px CursorPaddingView and then an invisible image sized like a hidden character, so
	 * the strip keeps room after the last character. removeSpacer removes the pair. With a 40x40
	 * drawable, a rate of 40 and a ratio of 1.0, the image is 24x24; if the EditText is only 20 px
	 * high, it is scaled by 15/24 to 15x15, which is 75% of the height.
	 */
	private void addSpacer(LinearLayout rootLayout, Context context) {
		CursorPaddingView view = new CursorPaddingView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(view);
		
		int imageDrawableId = context.getResources().getIdentifier(passwordDrawable, SecureRandomUtil.decode(""), context.getPackageName());
		
		Drawable bgDrawable = context.getResources().getDrawable(imageDrawableId);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(bgDrawable);
		
		if (state.editCharReduceRate > 0) {
			int width = bgDrawable.getIntrinsicWidth();
			int height = bgDrawable.getIntrinsicHeight();
			
			int calWidth = (int) (((width * ((float) (100 - state.editCharReduceRate)) / 100)) * keypadView.getKeypadRatio());
			int calHeight = (int) (((height * ((float) (100 - state.editCharReduceRate)) / 100)) * keypadView.getKeypadRatio());
			
			float editHeight = editText.getHeight(); 
			
			if (calHeight > editHeight) {
				float scalingPercent = (float)(editHeight * 0.75 / calHeight);
				
				calWidth = (int)(calWidth * scalingPercent);
				calHeight = (int)(calHeight * scalingPercent);
			}
			
			imageView.setLayoutParams(new LinearLayout.LayoutParams(calWidth, calHeight));
		}
		
		imageView.setVisibility(View.INVISIBLE);
		rootLayout.addView(imageView);
	}
	
	/**
	 * Removes the first CursorPaddingView and the view right after it, which is the invisible
	 * image addSpacer added. getChildAt returns null past the end, so a spacer in last place is
	 * removed alone. The return value tells callers whether a spacer existed and should be put
	 * back.
	 */
	private boolean removeSpacer(LinearLayout layout) {
		int childCount = layout.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			View child = layout.getChildAt(i);
			View nextChild = layout.getChildAt(i + 1);
			
			if (child instanceof CursorPaddingView) {
				layout.removeView(child);
				
				if (nextChild != null) { 
					layout.removeView(nextChild);
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	
	
	/**
	 * Only for input types 2 and 4. If the strip has more children than plainCharCount, the last
	 * child is replaced by a password image scaled the same way as in addSpacer. The spacer is
	 * taken out first so it is not mistaken for the last character, and it is put back only if it
	 * was there.
	 */
	final void addCursorImage() {
		if(state.inputType == 2 
				|| state.inputType == 4){
			boolean spacerExist = false;
			
			if (state.showCursor) {
				spacerExist = removeSpacer(keyContainer);
			}
			
			int childCount = 0;
			
			if (keyContainer != null) {
				childCount = keyContainer.getChildCount();
			}
			
			if (childCount > state.plainCharCount) {
				if (keyContainer != null) {
					keyContainer.removeViewAt(childCount - 1);
				}
				
				int imageDrawableId = context.getResources().getIdentifier(passwordDrawable, SecureRandomUtil.decode(""), context.getPackageName());
				
				Drawable bgDrawable = context.getResources().getDrawable(imageDrawableId);
				
				CursorImageView imageView = new CursorImageView(this, context);
				
				if (state.editCharReduceRate > 0) {
					int width = bgDrawable.getIntrinsicWidth();
					int height = bgDrawable.getIntrinsicHeight();
					
					int calWidth = (int) (((width * ((float) (100 - state.editCharReduceRate)) / 100)) * keypadView.getKeypadRatio());
					int calHeight = (int) (((height * ((float) (100 - state.editCharReduceRate)) / 100)) * keypadView.getKeypadRatio());
					
					float editHeight = editText.getHeight();
					
					if (calHeight > editHeight) {
						float scalingPercent = (float)(editHeight * 0.75 / calHeight);
						
						calWidth = (int)(calWidth * scalingPercent);
						calHeight = (int)(calHeight * scalingPercent);
					}
					
					imageView.setLayoutParams(new LinearLayout.LayoutParams(calWidth, calHeight));
				}
	
				imageView.setImageDrawable(bgDrawable);
				
				// childCount was read before the removal, so index childCount - 1 is the new end
				// of the strip.
				if (state.inputType == 4) {
					if (childCount >= 1) {
						keyContainer.addView(imageView, childCount - 1);
					}
				} else {
					keyContainer.addView(imageView);
				}
				
				// 커서 레이아웃이 있으면 삽입한다.
				if (state.showCursor && spacerExist)
					addSpacer(keyContainer, context);
			}
		}
	}
	
	/**
	 * Paired with resumeCursor; both do nothing unless state.showCursor is set.
	 */
	public void pauseCursor() {
		if (state.showCursor)
			removeSpacer(keyContainer);
	}

	public void resumeCursor() {
		if (state.showCursor)
			addSpacer(keyContainer, context);
	}

	/**
	 * Shift key: mode 5 goes to 6, and 7 goes to 8. From 6, without the shift option it returns to
	 * 5; with it, it toggles the shifted latch and goes to 6 when latched or 5 when released. From
	 * 8 with the shift option, it stays on 8 while latched and returns to 7 otherwise. Other modes
	 * ignore the key.
	 */
	private void toggleShift() {
		switch (keypadView.mode) {
			case 5:
				switchKeypad(6);
				break;
			case 6:
				if (state.use_shift_option) {
					if (shifted == false) {
						shifted = true;
						state.shiftState = true;
						switchKeypad(6);
					} else {
						shifted = false;
						state.shiftState = false;
						switchKeypad(5);									
					}
				} else {
					switchKeypad(5);					
				}
				break;
			case 7:
				switchKeypad(8);				
				break;
			case 8:
				if (state.use_shift_option) {
					if (shifted == false) {
						switchKeypad(8);
					} else {
						switchKeypad(7);													
					}
				} else {
					switchKeypad(7);													
				}
				break;
		}
	}

	/**
	 * Rebuilds at the stored keypadOffset so the width does not change between layouts.
	 */
	private void switchKeypad(int keypadType) {
		createKeypad(keypadType, keypadOffset);
	}
	


	/**
	 * Removes the last character view, with the spacer taken out and put back so it is not what
	 * gets deleted, then trims the encrypted data. Both input-type branches treat the views the
	 * same way. On an empty strip, the cursor spacer is still re-added.
	 */
	private void deleteLast() {
		if (state.inputType != 0 
			&& state.inputType != 2 
			&& state.inputType != 3 
			&& state.inputType != 4 ) {
			handler.removeCallbacks(hideTimerTask);
			
			// 커서 레이아웃이 있으면 빼낸다.
			if (state.showCursor)
				removeSpacer(keyContainer);

			int childCount = keyContainer.getChildCount();
			if (childCount > 0) {
				keyContainer.removeViewAt(childCount - 1);
				
				// 커서 레이아웃이 있으면 삽입한다.
				if (state.showCursor)
					addSpacer(keyContainer, context);

				scrollToEnd();
			} else {
				// 안전장치: 뷰의 크기가 0일때도 커서는 무조건 보여준다.
				if (childCount == 0) {
					if (state.showCursor)
						addSpacer(keyContainer, context);
				}
			}
		} else {
			handler.removeCallbacks(hideTimerTask);
			
			// 커서 레이아웃이 있으면 빼낸다.
			if (state.showCursor)
				removeSpacer(keyContainer);

			int childCount = keyContainer.getChildCount();
			if (childCount > 0) {
				keyContainer.removeViewAt(childCount - 1);
				
				// 커서 레이아웃이 있으면 삽입한다.
				if (state.showCursor)
					addSpacer(keyContainer, context);

				scrollToEnd();
			} else {
				// 안전장치: 뷰의 크기가 0일때도 커서는 무조건 보여준다.
				if (childCount == 0) {
					if (state.showCursor)
						addSpacer(keyContainer, context);
				}
			}
		}
		
		// Drops the last 16-byte block: with inputLength 3, 48 bytes become 32 and inputLength
		// becomes 2; at 1, data becomes null. One dummy character is dropped so dummyData stays as
		// long as inputLength.
		if (state.dummyData.length() > 0) {
			try {
				if (state.inputLength > 1) {
					byte[] newData = new byte[(state.inputLength - 1) * 16];
					
					System.arraycopy(state.data, 0, newData, 0, (state.inputLength - 1) * 16);
					state.data = newData;
					state.inputLength --;
				} else {
					state.data = null;
					state.inputLength = 0;
				}
			} catch (Exception e) {
				finishWithError(e.getMessage());
				TransKeyLog.debug(SecureRandomUtil.decode(""), e.getStackTrace().toString());
				return;
			}
			
			state.dummyData = state.dummyData.substring(0, state.dummyData.length() - 1);
		}
	}
	
	/**
	 * nextInt(93) returns 0 to 92, and adding 0x21 gives a printable ASCII character from '!'
	 * (0x21) to '}' (0x7D). If the algorithm is unavailable, it returns '\0'.
	 */
	private char randomChar(int type) {
		int value_limit;
		
		try {
			SecureRandom random = SecureRandom.getInstance(SecureRandomUtil.decode(""));
			value_limit = random.nextInt(93);
		} catch (NoSuchAlgorithmException e){
			TransKeyLog.debug(SecureRandomUtil.decode(""), e.getStackTrace().toString());
			return '\0';
		}
		
		return (char) (value_limit + 0x21);
	}
	
	//수정하면 안됌..
	private void addDigitImages() {
		int childIndex = 0;
		
		byte[] oneElement = new byte[16];
		int imageDrawableId;	
		Drawable bgDrawable;
		
		if (state.inputLength > 0) {
			while (childIndex < state.inputLength) {
				int width, height;
				
				// inputType 2, 3은 마지막 입력값만 키 이미지로, 나머지는 비밀번호 이미지로 보여준다.
				if ((state.inputType != 2 && state.inputType != 3) || childIndex == state.inputLength - 1) {
					System.arraycopy(state.data, childIndex * 16, oneElement, 0, 16);
					
					byte[] decryptedData = cipher.decryptData(oneElement,16);
					
					int keypadType = (decryptedData[0]) - 1;
					byte keyByte = decryptedData[1];
					int keypadCode = keyByte - 1;
					
					int keycode;
					String	drawableName;
					
					switch(keypadType)
					{
						case 4: keycode = TransKeyActivity.numberKeys[keypadCode]; break;
						case 5: keycode = TransKeyActivity.qwertyKeys[keypadCode]; break;
						case 6: keycode = TransKeyActivity.qwertyShiftKeys[keypadCode]; break;
						case 7: keycode = TransKeyActivity.altQwertyKeys[keypadCode]; break;
						case 8: keycode = TransKeyActivity.altQwertyShiftKeys[keypadCode]; break;
						case 9: keycode = TransKeyActivity.symbolKeys[keypadCode]; break;
						default: keycode = 0; break;
					}
					
					// The key-table entry is turned into a character, which picks the drawable
					// prefix. A lowercase 'c' (99) becomes index 2 with prefix 0, and an uppercase
					// 'C' (67) becomes index 2 with prefix 1; digits use the key code itself.
					int nTableIndex = (char) TransKeyCipher.DEC_WORD(keycode);
					char character = (char)nTableIndex;
					if( Character.isLowerCase(character) ){
						int keyIndex = nTableIndex - 97;
						drawableName = keyPrefixes[0] + keyIndex;
					} else if( Character.isUpperCase(character) ){
						int keyIndex = nTableIndex - 65;
						drawableName = keyPrefixes[1] + keyIndex;
					} else if( Character.isDigit(character) ) {
						drawableName = keyPrefixes[2] + keypadCode;
					} else if( Character.isSpace(character)){
						drawableName = SecureRandomUtil.decode("");
					}  else {
						if (keypadCode >= 10 && keypadCode < 21) {
							drawableName = keyPrefixes[2] + keypadCode;
						} else {
							// For symbol codes from 21 up, the index becomes keyByte - 12, which
							// is keypadCode - 11; code 25 therefore maps to image 14.
							if (keypadCode >= 21) {
								keypadCode = keyByte - 12;
							}
							
							drawableName = keyPrefixes[3] + keypadCode;
						}	
					}
					
					imageDrawableId = context.getResources().getIdentifier(drawableName, SecureRandomUtil.decode(""), context.getPackageName());
					bgDrawable = context.getResources().getDrawable(imageDrawableId);
				} else {
					imageDrawableId = context.getResources().getIdentifier(passwordDrawable, SecureRandomUtil.decode(""), context.getPackageName());
					
					bgDrawable = context.getResources().getDrawable(imageDrawableId);
				}
				
				DigitImageView imageView = new DigitImageView(this, context);
				
				//image 축소
				if (state.editCharReduceRate > 0) {
					width = bgDrawable.getIntrinsicWidth();
					height = bgDrawable.getIntrinsicHeight();
					
					int calWidth = (int) ((width * ((float) (100 - state.editCharReduceRate)) / 100) * keypadView.getKeypadRatio());
					int calHeight = (int) ((height * ((float) (100 - state.editCharReduceRate)) / 100) * keypadView.getKeypadRatio());

					imageView.setLayoutParams(new LinearLayout.LayoutParams(calWidth, calHeight));
				}

				imageView.setImageDrawable(bgDrawable);
				
				childIndex += 1;				
				keyContainer.addView(imageView);
			}
		}
    }

	/**
	 * Appends one blank mask text view, with the spacer taken out and added back after it. Text
	 * size is baseTextSize reduced by editCharReduceRate and multiplied by the keypad scale.
	 * Unless hideImmediately is set, the hide timer is restarted, except for input type 4.
	 */
	private void addMaskText(KeyButton key) {
		if (state.showCursor)
			removeSpacer(keyContainer);
		
		MaskTextView textView = new MaskTextView(this, context);
		textView.setText(emptyText);
		textView.setTextColor(Color.BLACK);
		
		if (state.editCharReduceRate > 0) {
			textView.setTextSize((baseTextSize * (100 - state.editCharReduceRate) / 100) * keypadView.getScale());
		} else {
			textView.setTextSize(baseTextSize);
		}

		LinearLayout.LayoutParams mParams = null;
		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.rightMargin = (int) (2 * density);
		mParams.leftMargin = (int) (2 * density);
		mParams.gravity = Gravity.CENTER;

		textView.setLayoutParams(mParams);

		keyContainer.addView(textView);
		
		if (state.showCursor)
			addSpacer(keyContainer, context);

		if (!state.hideImmediately) {
			handler.removeCallbacks(hideTimerTask);
			if (state.inputType != 4) {
				handler.postDelayed(hideTimerTask, hideTimerDelay * 1000);
			}
		}
	}
	
	//수정하면 안됌..
	private void addMaskTexts() {
		if (state.dummyData.length() > 0) {
			int length = state.dummyData.length();
			
			for (int i = 0; i < length; i++) {
				MaskCharView textView = new MaskCharView(this, context);
				textView.setText(emptyText);
				textView.setTextColor(Color.BLACK);
				
				if (state.editCharReduceRate > 0) {
					textView.setTextSize((baseTextSize * (100 - state.editCharReduceRate) / 100) * keypadView.getScale());
				} else {
					textView.setTextSize(baseTextSize);
				}
				
				LinearLayout.LayoutParams mParams = null;
				mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mParams.rightMargin = (int) (2 * density);
				mParams.leftMargin = (int) (2 * density);
				mParams.gravity = Gravity.CENTER;

				textView.setLayoutParams(mParams);

				keyContainer.addView(textView);
			}
			
			if (state.showCursor)
				addSpacer(keyContainer, context);
		}
	}
	
	/**
	 * Key codes of 0 or more, and -4 (space), are characters. At maxLength, the key is rejected
	 * and maxLengthMessage, if non-empty, is shown in a reused toast raised by a tenth of the
	 * keypad height. Otherwise a 16-byte block is encrypted and appended, a dummy character is
	 * added and a mask or key image is shown. Other negative codes skip all of this but still get
	 * the shift reset below and return true.
	 */
	private boolean handleInput(KeyButton key) {
		if (key.keyCode >= 0 || key.keyCode == -4) {
			if (state.maxLength <= state.inputLength) {
				
				if(state.maxLengthMessage == null) {
					return false;
				} else if(state.maxLengthMessage.length() == 0 ) {	
					return false;
				} else {
					if(this.toast != null)
						this.toast.setText(state.maxLengthMessage);
				 	else
				 		this.toast = Toast.makeText(context, state.maxLengthMessage, Toast.LENGTH_LONG);

					int yFromCenter = 0 - keypadView.layoutCalculator.totalHeight / 10;
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yFromCenter);
					toast.show();
					
					return false;
				}
			}
			
			int userDataLength = 14;
			
			byte[] userData = new byte[userDataLength + 2];
			// Block layout: byte 0 is mode + 1 and byte 1 is key code + 1. With sameKeyEncrypt,
			// the other 14 bytes are random so the same key encrypts differently each time;
			// otherwise they stay zero.
			userData[0] = (byte) (keypadView.mode + 1);
			userData[1] = (byte) (key.keyCode + 1);
			
			//InputType 후킹을 방지하기 위해 인증값(Keypad Type + Key Code)를 제외하곤 모두 Random값으로넣어줌.
			if(this.sameKeyEncrypt){
				SecureRandomUtil secureRandom = SecureRandomUtil.getInstance();
				byte[] ranArr = new byte[userDataLength];
				secureRandom.fillRandomBytes(ranArr);
				System.arraycopy(ranArr, 0, userData, 2, userDataLength);
			}
			
			// Space is always stored as byte 0 = 0x06 and byte 1 = 0x25, whatever the current
			// layout.
			if(key.keyCode == -4){
				userData[0] = 0x06;
				userData[1] = 0x25;				
			}
			
			try {
				byte[] encryptedData = cipher.encryptData(userData,16);
				// Grows the buffer by one block: with 2 characters typed, the 32 stored bytes are
				// copied into a new 48-byte array and the new block fills bytes 32 to 47.
				if (state.inputLength > 0) {
					byte[] ch = new byte[(state.inputLength + 1) * 16];
					
					System.arraycopy(state.data, 0, ch, 0, state.data.length);					
					System.arraycopy(encryptedData, 0, ch, state.data.length, encryptedData.length);
					
					state.data = ch;
				} else {
					state.data = encryptedData;
				}
	
				state.inputLength += 1;
			} catch (Exception e) {
				finishWithError(e.getMessage());
				TransKeyLog.debug(SecureRandomUtil.decode(""), e.getStackTrace().toString());
				return false;
			}
	
			prepareSound(key);
			
			//랜덤문자 생성
			char dummy = randomChar(key.keyCode);
			state.dummyData += dummy;
				
			// Input type 1 shows text masks; types 0, 2, 3 and 4 show key images that the hide
			// timer or addCursorImage later turns into password images.
			if (state.inputType != 0 && state.inputType != 2 && state.inputType != 3 && state.inputType != 4) {
				addMaskText(key);
			} else {
				addKeyImage(key);
			}
		}
		
		// shift 옵션 사용 중이고 shift 상태가 아니면 입력 후 키패드를 전환한다.
		if (state.use_shift_option && shifted == false) {
			if (keypadView.mode == 6) {
				switchKeypad(5);
			} else if (keypadView.mode == 8){
				switchKeypad(7);
			}
		}
		
		return true;
	}
	
	private void prepareSound(KeyButton key) {
		boolean playSound = state.play_res_buttonsound;
	}
	
	/**
	 * Plays only when the ringer is in normal mode, button sound is enabled and the sound resource
	 * loaded to a non-zero id.
	 */
	private void playKeySound(KeyButton key) {
		AudioManager mAudioManager = (AudioManager) this.context.getSystemService(SecureRandomUtil.decode(""));         
		
		if( mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ){
			if (state.play_res_buttonsound) {
				if (soundId != 0)
					soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		}		
	}
	
	/**
	 * addCursorImage runs first so the previous plain character is masked before the new one
	 * appears. The new image is the drawable named by ITranskeyCommon.keyLabel for the mode and
	 * key. Input type 3 switches to the password image once plainCharCount characters are shown.
	 * With hideImmediately, the new image is masked at once; otherwise the hide timer is
	 * restarted, except for type 4.
	 */
	private void addKeyImage(KeyButton key) {
		int width = 0;
		int height = 0;
		
		addCursorImage();
		
		int keyCode = key.keyCode;
		String buttonName = ITranskeyCommon.keyLabel(keypadView.mode, keyCode);
		
		int imageDrawableId = context.getResources().getIdentifier(buttonName, SecureRandomUtil.decode(""), context.getPackageName());
		Drawable bgDrawable = context.getResources().getDrawable(imageDrawableId);
		
		// setting password image
		if (state.inputType == 3) {
			if (keyContainer != null && keyContainer.getChildCount() >= state.plainCharCount) {
				imageDrawableId = context.getResources().getIdentifier(passwordDrawable, SecureRandomUtil.decode(""), context.getPackageName());
				bgDrawable = context.getResources().getDrawable(imageDrawableId);
			}
		}
		
		if (state.showCursor) {
			removeSpacer(keyContainer);
		}
		
		KeyImageView textView = new KeyImageView(this, context);
		
		if (state.editCharReduceRate > 0) {
			width = bgDrawable.getIntrinsicWidth();
			height = bgDrawable.getIntrinsicHeight();
			
			int calWidth = (int) (((width * ((float) (100 - state.editCharReduceRate)) / 100)) * keypadView.getKeypadRatio());
			int calHeight = (int) (((height * ((float) (100 - state.editCharReduceRate)) / 100)) * keypadView.getKeypadRatio());
			
			float editHeight = editText.getHeight();
			
			if (calHeight > editHeight) {
				float scalingPercent = (float)(editHeight * 0.75 / calHeight);
				
				calWidth = (int)(calWidth * scalingPercent);
				calHeight = (int)(calHeight * scalingPercent);
			}
			
			textView.setLayoutParams(new LinearLayout.LayoutParams(calWidth, calHeight));
		}
		
		textView.setImageDrawable(bgDrawable);
		
		keyContainer.addView(textView);
		
		if (state.hideImmediately)
			addCursorImage();
		else {
			handler.removeCallbacks(hideTimerTask);

			if (state.inputType != 4) {
				handler.postDelayed(hideTimerTask, hideTimerDelay * 1000);
			}
		}
		
		if (state.showCursor)
			addSpacer(keyContainer, context);
	}
	
	final void scrollToEnd() {
		scrollView.fullScroll(View.FOCUS_RIGHT);
	}
	
	
	/**
	 * Dispatches on key code: -8 deletes, -6 is shift, -5 is done, -10 is cancel, -1 switches
	 * layout, -2 opens symbols, -3 returns from symbols, and any other code goes to handleInput.
	 * Done and cancel return early, so they skip vibration and updateHint.
	 */
	@Override
	public void onKey(KeyButton key) {
		int keyCode = key.keyCode;
		
		if (keyCode == -8) {
			deleteLast();
			
			if (actionListenerEx != null) {
				actionListenerEx.input(1);
				actionListenerEx.input(1, state.inputLength);
			}
		} else if (keyCode == -6) {
			toggleShift();
		} else if (keyCode == -5) {
			// A done press with fewer than minLength characters shows the alert and leaves the
			// popover open. Otherwise finishing is set before the dismiss so the later clean-up
			// sees it, and the result is reported through done.
			if (state.minLength > 0
				&& state.inputLength < state.minLength) {
				showErrorAlert();
				return;
			} else {
				if (state.showCursor) {
					removeSpacer(keyContainer);
				}
				
				finishing = true;
				popover.dismiss();
				finishWithError(null);
				
				playKeySound(key);
				return;
			}		
		} else if (keyCode == -10) {
			if (state.showCursor) {
				removeSpacer(keyContainer);
			}
			
			finishing = true;
			popover.dismiss();
			cancelWithError(null);
			return;
		} else if (keyCode == -1) {
			if(state.sequencialkey == false)
				switchKeypad(keypadView.mode);
			else{
				switch(keypadView.mode){
					case 5: case 6: switchKeypad(7); break;
					case 7: case 8: switchKeypad(5); break;
				}
			}
		} else if (keyCode == -2) {
			if (state.disableSymbol == false) {
				// The current mode is remembered so that -3 can return to it; a second press while
				// on symbols does nothing.
				if (keypadView.mode != 9) {
					state.lastKeypadType = keypadView.mode;
					switchKeypad(9);
				}
			} else {
				String yesStr = SecureRandomUtil.decode("");					
				
				switch(state.language) {
					case 0:
						yesStr = SecureRandomUtil.decode("");
						break;
					case 2:
						yesStr = SecureRandomUtil.decode("");
						break;
				}
				
				String errorMessage = SecureRandomUtil.decode("");

				if (state.disableMessage != null && state.disableMessage.length() > 0) {
					errorMessage = state.disableMessage;
				}
				
				if(alertTitle != null && alertTitle.length() > 0){
					new TransKeyAlertDialog(context)
					.setTitle(alertTitle)
					.setMessage(errorMessage)
					.setPositiveButton(yesStr, (di, i)->dismissDialog(di, i))
					.show();		
				} else{
					new TransKeyAlertDialog(context)
					.setTitle(errorMessage)
					.setPositiveButton(yesStr, (di, i)->dismissAlertOk(di, i))
					.show();						
				}
			}
		} else if (keyCode == -3) {
			// If no layout was remembered, -3 falls back to layout 5.
			if (state.lastKeypadType == 0)
				state.lastKeypadType = 5;
			switchKeypad(state.lastKeypadType);
		} else {
			if (state.disableSpace) {
				if (keyCode == -4)
					return;
			}			
			
			if (handleInput(key)) {
				if (actionListenerEx != null) {
					actionListenerEx.input(0);
					actionListenerEx.input(0, state.inputLength);
				}
			}
		}
		
		playKeySound(key);
		vibrateIfNeeded();
		updateHint();
	}
	
	/**
	 * Only writes a debug log line; no popup is drawn here.
	 */
	@Override
	public void onDrawPopup(KeyButton key) {
		TransKeyLog.debug(TAG, SecureRandomUtil.decode(""));
	}
	
	private static void dismissAlert(DialogInterface di, int i){
		di.dismiss();
	}
	
	private static void dismissTitledAlert(DialogInterface di, int i){
		di.dismiss();
	}
	
	private static void dismissDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
	
	private static void dismissAlertOk(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	/**
	 * Acts only when an action listener is set and the click came from the clear button. It closes
	 * any toast, stops the hide timer, wipes the input and restores the cursor and hint. Extended
	 * listeners are told with input code 2.
	 */
	@Override
	public void onClick(View view) {
		if (actionListener != null && clearButton != null) {
			if (view.getId() == clearButton.getId()) {
				if (toast != null) 
					toast.cancel();
				
				handler.removeCallbacks(hideTimerTask);
				
				clearAllData();
				resumeCursor();
				updateHint();
				
				if (actionListenerEx != null) {
					actionListenerEx.input(2);
					actionListenerEx.input(2, state.inputLength);
				}
			}
		}
	}
	
	/**
	 * Needs keyContainer to be set. It removes every child view, including the cursor spacer, and
	 * resets the data, length and dummy string to empty. The hide timer is not removed here.
	 */
	public void clearAllData() {
		if (keyContainer.getChildCount() > 0) {
			keyContainer.removeAllViews();
		}
		
		state.data = null;
		state.inputLength = 0;
		state.dummyData = emptyText;
		
		updateHint();
	}	
	
	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.actionListener = listener;
	}
	
	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
		this.actionListenerEx = listener;
	}
	
	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
		this.callbackListener = listener;
	}
	
	/**
	 * Delegates to the cipher, which readIntent creates, so it works only after init.
	 */
	public void setSecureKey(byte[] secureKey) {
		this.cipher.setSecureKey(secureKey);
	}
	
	public byte[] getSecureKey() {
		return this.cipher.getSecureKey();
	}
	
	public int getInputLength() {
		return state.inputLength;
	}	
	
	/**
	 * Rebuilds and shows the keypad after a rotation, like showKeypad but without the environment
	 * check or clearing, and with the type from the last showKeypad. A size of 0 is worked out the
	 * same 90%-capped way. Here keypadOffset is stored after createKeypad, which gets the size as
	 * an argument. The label is always written to the handler button, so that button has to
	 * resolve.
	 */
	public void changeOrientation(View anchor_view, int yOffset, int keypadSize) {
		WindowManager wm = (WindowManager) this.context.getSystemService(SecureRandomUtil.decode(""));
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		TransKeyLog.debug(SecureRandomUtil.decode(""), SecureRandomUtil.decode("") + width + SecureRandomUtil.decode("") + height);
		
		byte[] secKey = this.cipher.getSecureKey();
		
		if (secKey == null || secKey.length == 0) {
			this.cipher.generateSecureKey();
		}
		
		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}
		
		Display notilessDisplay = null;
		WindowManager notilessWm = (WindowManager) this.context.getSystemService(SecureRandomUtil.decode(""));
		notilessDisplay = notilessWm.getDefaultDisplay();
		
		int maxKeypadSize = (keypadType == 4) ? compactKeypadSize : defaultKeypadSize;
		
		if (keypadSize == 0) {
			int max = notilessDisplay.getWidth();
			float dpOffset = (int)(Utils.convertPixelsToDp(max, context) * 0.90f);
			float keyboardBaseWidth = (dpOffset > maxKeypadSize) ? maxKeypadSize : dpOffset;
			int offsetPixel = (int)Utils.convertDpToPixel(keyboardBaseWidth, context);
			
			keypadSize = offsetPixel;
		}
		
    	createKeypad(keypadType, keypadSize);
    	this.keypadOffset = keypadSize;
    	
    	resumeCursor();
		
		updateHint();
    	
    	if (animStyle >= 1 && animStyle <= 5) {
    		popover.setAnimStyle(animStyle);
    	}
            	
    	if (!keypadView.isKeypadValid()) {
    		clearAllData();
    		return;
    	}
    	
    	int handler_button_id = resources.getIdentifier(SecureRandomUtil.decode(""), SecureRandomUtil.decode(""), this.context.getPackageName());
    	//Handler button text를 label로 설정
    	TextView dummyButton = (TextView)this.popover.getRootView().findViewById(handler_button_id);
    	dummyButton.setText(state.label);

    	this.popover.show(anchor_view, yOffset, keypadSize);
    	
    	finishing = false;
	}
	
	/**
	 * Lets the host end input from code. The hint is refreshed, finishing is set before the
	 * popover is dismissed, and then done or cancel is reported with full result extras.
	 */
	public void finishTransKey(boolean isDone) {
		updateHint();
		
		finishing = true;
		this.popover.dismiss();
			
		if (isDone) {
			finishWithError(null);
		} else {
			cancelWithError(null);
		}
	}
	
	/**
	 * Stores the flag for later keypad builds and also passes it to KeypadLayout right away.
	 */
	public void setReArrangeKeapad(boolean enable) {
		this.reArrange = enable;
		KeypadLayout.setReArrange(this.context, enable);
	}
	
	/**
	 * Reports whether the keypad view itself is showing; isShowKeypad instead asks the popover
	 * window.
	 */
	public boolean isShown() {
		if( keypadView != null )
			return keypadView.isShown();
		
		return false;
	}
	
	public boolean isShowKeypad() {
		return this.popover.isShowing();
	}
	
	/**
	 * Derives a key with PBKDF2 using HmacSHA1, an empty salt and 1024 iterations, asking for a
	 * length of 16; exceptions from the derivation reach the caller.
	 */
	public byte[] generateKey(byte[] seed) throws GeneralSecurityException
	{
		byte[] salt = new byte[]{};

		String type = "HmacSHA1";
		
		byte[] key = PBKDF.pbkdf2(type, seed, salt, 1024, 16);
		
		return key;
	}

	private String getDeviceHash() {
		return ITranskeyCommon.getDeviceHash(this.context);
	}
	
	/**
	 * Reads hex two digits at a time: "0aFF" gives {0x0A, (byte) 0xFF}. An odd length throws
	 * StringIndexOutOfBoundsException on the last digit, and a non-hex digit is read as -1.
	 */
	public byte[] toByteArray(String s) {
		int len = s.length();
		
		byte[] data = new byte[len/2];
		
		for (int i = 0; i < len; i+=2) {
			data[i/2] = (byte) ((Character.digit(s.charAt(i),16) << 4)
					+ Character.digit(s.charAt(i+1),16));
		}
		return data;
	}	
}
