/*
 * Asks for the smart-authentication PIN before opening KeyWalletMain or continuing a PIN change.
 * Input comes from a secure keypad or, when AppConfig.authType is 1, from a biometric prompt.
 * onCreate reads the "type" extra into mode, then init_Resource builds the views, the optional
 * prompt and the keypad through mTransKeyUtil. Keypad data handed back through onActivityResult is
 * decrypted into decryptedKey and enables the next button, while biometric success decrypts the
 * stored PIN into decryptedKey instead. decryptedKey and alertDialog are shared by both paths and
 * are zeroed or dismissed in onDestroy.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dalleria.base.R;
import com.dalleria.base.feature.BioAuthManager;
import com.dalleria.common.PActivity;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * 키월렛에 접근하기 위한 스마트인증 비밀번호 입력 -> 변경할 때 사용
 */
public class SettingKeyWallet extends PActivity implements View.OnClickListener {

    /**
     * key_current_pinnum shows the keypad's dummy text once input decrypts; pin_show and the two
     * keypad layouts are the views tapped to start input.
     */
    private EditText					key_current_pinnum;
    EditText pin_show;
    ViewGroup layoutForVirtualPad;
    ViewGroup second_layout_pin;

    private Button						btn_next;

    // Transkey
    private mTransKeyUtil transKeyUtil;

    /**
     * Sized to one entry and handed to mTransKeyUtil, which is always addressed with index 0 in
     * this class.
     */
    public TransKeyCtrl[] transKeyControls;

    /**
     * Plain PIN bytes from whichever input path succeeded; null until a decryption yields a
     * result, and zero-filled in onDestroy.
     */
    public byte[] decryptedKey;

    // 지문 관련
    private BiometricPrompt biometricPrompt;
    /**
     * promptInfo and biometricPrompt stay null unless AppConfig.authType was 1 when init_Resource
     * ran.
     */
    private BiometricPrompt.PromptInfo promptInfo;

    /* View id */
    final int secKeypadViewId = R.id.sec_keypad;

    /**
     * Dialog
     */
    public NoticeDialog alertDialog = null;
    private Typeface regularFont = null;
    private Typeface boldFont = null;

    /**
     * 0 is the PIN-change flow (type extra "input_auth" or no extra at all); 1 is the
     * wallet-opening flow (any other non-null type).
     */
    int mode = 0;

    /**
     * Counts rejected biometric attempts; at 5 or more, PIN taps open the keypad instead of the
     * prompt. An authentication error sets it straight to 5.
     */
    public int failCount = 0;

    /**
     * Must run after setContentView and after onCreate has set mode, since mode picks the title
     * and whether the explanation is shown.
     */
    private void init_Resource()
    {
        TextView menuTitle = (TextView) findViewById(R.id.a_title_menu_text);

        Button menu_back = (Button) findViewById(R.id.a_left_button);
        menu_back.setOnClickListener(this);
        Button menu_ok = (Button) findViewById(R.id.a_right_button);
        menu_ok.setOnClickListener(this);

        LinearLayout logo = (LinearLayout)findViewById(R.id.img_back);
        logo.setOnClickListener(this);

        LinearLayout btn_back = (LinearLayout)findViewById(R.id.img_back_line);
        btn_back.setOnClickListener(this);

        btn_next = (Button)findViewById(R.id.a_next_button);
        btn_next.setOnClickListener(this);

        TextView txt_expl = (TextView) findViewById(R.id.msg3);

        /* 보안키패드 관련된 부분. */

        // pin(스마트인증 비밀번호)
        key_current_pinnum = findViewById(R.id.real_pin_num);
        // The second lookup replaces the first and searches only inside the secure keypad view, so
        // the id resolves within that included layout.
        key_current_pinnum = findViewById(secKeypadViewId).findViewById(R.id.real_pin_num);
        pin_show			= (EditText) findViewById(secKeypadViewId).findViewById(R.id.pin_num);
        pin_show.setOnClickListener(this);
        pin_show.setTag(0);
        layoutForVirtualPad = findViewById(secKeypadViewId).findViewById(com.quarira.transkey.R.id.transkey_bottom_layout);
        layoutForVirtualPad.setOnClickListener(this);
        layoutForVirtualPad.setTag(0);
        second_layout_pin = findViewById(secKeypadViewId).findViewById(com.quarira.transkey.R.id.transkey_pin_layout);
        second_layout_pin.setOnClickListener(this);
        second_layout_pin.setTag(0);

        TextView txt_pin_explan = (TextView)findViewById(R.id.txt_pin_explan);
        if(mode == 1) {
            txt_expl.setVisibility(View.VISIBLE);
            menuTitle.setText("키월렛");
        }
        else
            {
            txt_expl.setVisibility(View.GONE);
            menuTitle.setText("스마트인증 비밀번호 입력");
        }

        // Reset on each build so a new screen starts with the biometric prompt allowed again.
        failCount = 0;
        // The prompt and its callback exist only when AppConfig.authType is 1. startBiometricAuth
        // depends on that, and onClick calls it only under the same condition.
        if( AppConfig.authType == 1 ) {
            // The main executor runs the callbacks on the UI thread, where they show dialogs and
            // start activities.
            Executor executor = ContextCompat.getMainExecutor(this);

            // With device credentials disallowed the builder requires the negative button text;
            // confirmation is off so a passive biometric succeeds without an extra tap.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.biometric_setting_message))
                    .setSubtitle(getString(R.string.accept_auth_message))
                    .setNegativeButtonText("취소")
                    .setConfirmationRequired(false)
                    .setDeviceCredentialAllowed(false)
                    .build();

            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    DebugLog.logCert("Menu_Get_Auth onAuthenticationError!! :: " + errString);
                    // Setting 5 makes onClick skip startBiometricAuth from now on and open the
                    // keypad.
                    failCount = 5;
                    alertDialog = new NoticeDialog(SettingKeyWallet.this, 1);
                    // The negative button gets one message; every other code gets the change message.
                    if( errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON )
                        alertDialog.setMessage(getString(R.string.all_err_biometric));
                    else
                        alertDialog.setMessage(getString(R.string.all_err_biometric_change));
                    alertDialog.setRightListener((view)->{
                        alertDialog.dismiss();
                    });
                    alertDialog.show();
                    // Also cancels any prompt still on screen, so the error dialog is the only
                    // thing left showing.
                    biometricPrompt.cancelAuthentication();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    DebugLog.logCert("Biometric onAuthenticationFailed!!");
                    // Example: after five rejected fingerprints failCount is 5, and the next PIN
                    // tap opens the keypad.
                    failCount++;
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {

                    super.onAuthenticationSucceeded(result);
                    Toast.makeText(getApplicationContext(),
                            "인증이 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    if( alertDialog != null )
                        alertDialog.dismiss();
                    // The stored encrypted PIN is turned into a String and decrypted by the key
                    // store handler; only a non-null result opens KeyWalletMain, and any exception
                    // is logged and leaves the user on this screen.
                    byte[] encKey = AppConfig.authTypeStore.readPin();
                    try {
                        decryptedKey = AppConfig.keyStoreHandler.decryptBytes(new String(encKey));
                        if( decryptedKey != null ) {
                            Intent intent = new Intent(SettingKeyWallet.this, KeyWalletMain.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        DebugLog.logCert(e.getMessage());
                    }
                }
            });
        }
    
        // applyTypeface makes every TextView bold; the title is then set bold again and the PIN
        // explanation is switched back to regular.
        loadFonts();
        applyTypeface((ViewGroup) findViewById(android.R.id.content));
        menuTitle.setTypeface(boldFont);
        txt_pin_explan.setTypeface(regularFont);

        ImageButton button_view_pin = (ImageButton) findViewById(secKeypadViewId).findViewById(R.id.button_view_pin);


        TextView anquire = (TextView) findViewById(R.id.tx_ban);
        anquire.setTypeface(boldFont);

        transKeyControls = new TransKeyCtrl[1];
        // The keypad helper receives btn_next and txt_pin_explan; initKeypad then binds keypad
        // slot 0 to pin_show, the scroll layout, the PIN layout and the view-PIN button found
        // above.
        transKeyUtil = new mTransKeyUtil(0, transKeyControls, this, btn_next, txt_pin_explan, null);

        transKeyUtil.initKeypad(0,(FrameLayout) findViewById(R.id.layout_for_pad_num), 2, pin_show, (HorizontalScrollView) layoutForVirtualPad, (LinearLayout) second_layout_pin, button_view_pin, (RelativeLayout) findViewById(R.id.layout_for_pad), null, false);



    }
    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * Valid only after init_Resource ran with AppConfig.authType 1; otherwise biometricPrompt is
     * null and authenticate throws.
     */
    public void startBiometricAuth() {
        DebugLog.logCert("Menu_Get_Auth get_Biometric Start [" + AppConfig.authType + "]");

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * On cancel it only logs the keypad's error message, if any. Otherwise it reads the cipher
     * text, dummy text, secure key and length, decrypts with a SEED cipher into a buffer of
     * exactly that length, copies it into decryptedKey, shows the dummy text and enables btn_next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            if (data == null)
                return;

            String errorMsg = data.getStringExtra("mTK_errorMessage");
            DebugLog.logCert("Error " + (errorMsg == null ? "" : errorMsg));
            return;
        }

        String cipherData = data.getStringExtra("mTK_cipherData");
        String dummyData = data.getStringExtra("mTK_dummyData");
        byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
        int inputLength = data.getIntExtra("mTK_dataLength", 0);

        // Zero length means nothing was entered; returning leaves btn_next and decryptedKey as
        // they were.
        if (inputLength == 0)
            return;

        try {
            TransKeyCipher aCrypto = new TransKeyCipher("SEED");
            aCrypto.setSecureKey(secureKey);

            // Example: a six-digit entry gives inputLength 6, so plainData and decryptedKey are
            // both 6 bytes.
            byte[] plainData = new byte[inputLength];

            boolean ret = aCrypto.getDecryptCipherData(cipherData, plainData);
            if (ret != false) {
                this.decryptedKey = new byte[inputLength];
                System.arraycopy(plainData, 0, decryptedKey, 0, inputLength);
                key_current_pinnum.setText(dummyData);
                btn_next.setEnabled(true);
                // The temporary buffer is zeroed after the copy so the plain PIN bytes remain only
                // in decryptedKey.
                Arrays.fill(plainData, (byte) 0);
            }

        } catch (Exception e) {
            DebugLog.logCert("Exception : " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if ( v == null ) return;

        switch(v.getId()) {
            // All four input views route here. With authType 1 the keypad opens instead of the
            // prompt when the stored PIN equals the fixed eight-byte pattern or failCount has
            // reached 5; otherwise the biometric prompt starts. Any other authType opens the
            // keypad directly.
            case R.id.real_pin_num:
            case R.id.pin_num:
            case R.id.transkey_bottom_layout:
            case R.id.transkey_pin_layout:
                DebugLog.logCert("edit_current_pinnum onClick :: " + AppConfig.authType + " // " + failCount);
                if (AppConfig.authType == 1) {
                    byte[] encKey = AppConfig.authTypeStore.readPin();
                    if( encKey != null && Arrays.equals(encKey, new byte[]{0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30}) || failCount >= 5 ) {
                        transKeyUtil.showKeypad2(0);
                        break;
                    }
                    startBiometricAuth();
                }
                else
                    transKeyUtil.showKeypad2(0);
                break;
            case R.id.a_left_button:
            case R.id.img_back_line:
                // Wallet mode returns to the caller; PIN-change mode starts SettingAuth and
                // finishes this screen.
                if( mode == 1)
                    super.onBackPressed();
                else {
                    Intent intent = new Intent(SettingKeyWallet.this, SettingAuth.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.a_next_button:
                // verifyFirstPin gates both flows; when it returns false the tap does nothing
                // more.
                if (transKeyUtil.verifyFirstPin() == false)
                    break;

                if(mode == 1) {
                    Intent intent = new Intent(SettingKeyWallet.this, KeyWalletMain.class);
                    startActivity(intent);
                    finish();
                } else {
                    // In PIN-change mode the change is confirmed before moving to biometric
                    // registration with type "reg_setting".
                    transKeyUtil.confirmPinChange();
                    Intent intent = new Intent(SettingKeyWallet.this, BioAuthManager.class);
                    intent.putExtra("type", "reg_setting");
                    startActivity(intent);
                    finish();
                }
                break;
            }
    } // End of onClick


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logCert("Menu_Get_Auth onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_setting_key_wallet);

        Bundle bundle = getIntent().getExtras();

        String value = bundle == null ? null : bundle.getString("type");

        if( value != null ){
            if( value.equals("input_auth") ) {
                mode = 0;
            } else {
                mode = 1;
            }
        }

        // Runs only after mode is decided, because init_Resource reads mode.
        init_Resource();
    }


    /**
     * Zeroes the plain PIN bytes and dismisses a dialog still showing so it does not outlive the
     * activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (decryptedKey != null)
            Arrays.fill(decryptedKey, (byte)0);

        if( alertDialog != null && alertDialog.isShowing() ) {
            alertDialog.dismiss();
        }
    }

    /**
     * Same depth-first walk as in SettingEtc: each TextView gets boldFont and nested ViewGroups
     * are descended.
     */
    void applyTypeface(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(boldFont);
            } else if (childView instanceof ViewGroup) {
                applyTypeface((ViewGroup) childView);
            }
        }
    }

} // End of main
