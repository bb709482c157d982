/*
 * Runs a biometric confirmation screen whose behaviour depends on a mode read from the launching
 * intent's "type" extra: "reg_setting" gives 2, "input_auth" gives 1, and anything else gives 0.
 * onCreate builds the views, the BiometricPrompt and its PromptInfo, then posts startAuthFlow half
 * a second later. Mode 1 goes straight to the system prompt, while modes 0 and 2 first ask for
 * confirmation in a two-button NoticeDialog. The prompt callbacks and dialog listeners all share
 * the single dialog field, so each listener dismisses whichever dialog was stored last. Success in
 * modes 0 and 2 resets the app-wide key store and sets AppConfig.authType to 1.
 */
package com.dalleria.base.feature;

import app.AppConfig;
import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dalleria.base.InitializeAppletActivity;
import com.dalleria.base.MainActivity;
import com.dalleria.base.settings.KeyWalletMain;
import com.dalleria.base.settings.SettingAuth;
import com.dalleria.base.settings.SettingMain;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;

import java.util.concurrent.Executor;

public class BioAuthManager extends PActivity {

	private Typeface typefaceRegular = null;
	private Typeface typefaceBold = null;

	private BiometricPrompt biometricPrompt;
	private BiometricPrompt.PromptInfo promptInfo;

	public NoticeDialog dialog = null;

	/**
	 * Set only in onCreate. It picks the prompt flow, the success dialog and the back-button
	 * target, and stays 0 when the intent has no extras or no "type" string.
	 */
	int authMode = 0;

	/**
	 * Also receives the delayed startAuthFlow post. A message with what 3 opens MainActivity and
	 * finishes. A message with what 9000 shows a one-button error dialog with arg1 and arg2
	 * appended in parentheses. Other codes are only logged.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			DebugLog.logCert("BioAuth Handler :: " + msg.what);

			switch (msg.what) {
			//인증서 메인
			case 3:
				Intent _i = new Intent(getApplication(), MainActivity.class);
				startActivity(_i);
				finish();
				break;

			case 9000:
				dialog = new NoticeDialog(BioAuthManager.this, 1);
				dialog.setMessage("아래와 같은 오류로 더이상 진행이 불가능 합니다.\n(" + msg.arg1 + "/" + msg.arg2 + ")");
				dialog.setContentHeight(150);
				dialog.setRightListener(v -> dismissDialog(v));
				dialog.show();
				break;
			}

		};

		private void dismissDialog(View v) {
            dialog.dismiss();
        }

	};


	
	
	/**
	 * initialization 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_cert_app_auth);

		initViews();

		//MODE 구분 설정
		Intent _oi = getIntent();
		// Both checks are needed because getExtras can return null even for a non-null intent. In
		// that case authMode keeps its initial 0.
		if (_oi != null && _oi.getExtras() != null) {
		
			String _nType = _oi.getExtras().getString("type");
			
			if (_nType != null) {
				switch (_nType) {
					case "reg_setting":     authMode = 2;   break;
					case "input_auth":      authMode = 1;   break;

					default:                authMode = 0;   break;
				}
			}
		}

		DebugLog.logCert("Register Biometric nType of :: " + authMode);

		// The callbacks run on the main executor, so the dialogs they create are built on the UI
		// thread.
		Executor executor = ContextCompat.getMainExecutor(this);
		biometricPrompt = new BiometricPrompt(BioAuthManager.this, executor, new BiometricPrompt.AuthenticationCallback() {

            // Used after an authentication error. It returns to MainActivity without touching the
            // key store or authType.
            private void goToMain(View v) {
                dialog.dismiss();
                startActivity(new Intent(BioAuthManager.this, MainActivity.class));
                finish();
            }

            // After a success in mode 0 this returns to MainActivity, and in mode 2 it goes to
            // SettingAuth. The key store is reset and authType becomes 1 before the next screen
            // starts.
            private void goToMainOrSettings(View v) {
                dialog.dismiss();
                clearAuthSettings();
                AppConfig.authType = 1;
                Intent _intent = authMode == 0 ? new Intent(BioAuthManager.this, MainActivity.class)
                        : new Intent(BioAuthManager.this, SettingAuth.class);
                startActivity(_intent);
                finish();
            }

            private void goToKeyWallet(View v) {
                dialog.dismiss();
                startActivity(new Intent(BioAuthManager.this, KeyWalletMain.class));
                finish();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                String authFailMsg = getString(R.string.authfail_message1);
                // The user pressing the prompt's negative button gets its own reason; every other
                // error code keeps the generic one.
                if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON){
                    authFailMsg = getString(R.string.authfail_messaget2);
                }
                // The chosen reason is passed as the only argument to the authfail_message format
                // string.
                authFailMsg = String.format(getString(R.string.authfail_message), authFailMsg);
                dialog = new NoticeDialog(BioAuthManager.this, 1);
                dialog.setMessage(authFailMsg);
                dialog.setRightListener(v -> goToMain(v));
                dialog.show();
                // Cancels through the static accessor so the prompt is closed while the failure
                // dialog is shown. The dialog's button leads to MainActivity.
                getBiometricPrompt(BioAuthManager.this).cancelAuthentication();
            }

            // A rejected biometric sample is only passed to the superclass. The prompt stays open
            // for a retry and no dialog appears.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

			@Override
			public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);

				dialog = new NoticeDialog(BioAuthManager.this, 1);

				// Modes 0 and 2 share one path here. The navigation target is chosen later in
				// goToMainOrSettings from the same authMode.
				switch (authMode) {
				case 0: //인증서인증머신
				case 2: //인증서설정
					dialog.setTitle(R.string.auth);
					dialog.setMessageRes(R.string.authsuccess_message);
					dialog.setRightListener(v -> goToMainOrSettings(v));
					break;

					
				case 1: //키월렛인증
					dialog.setTitle(R.string.auth);
					dialog.setMessageRes(R.string.authsuccess_message_k);
					dialog.setRightListener(v -> goToKeyWallet(v));
					break;
				}

				dialog.show();
			}

		});

		// Device credentials are disallowed and a negative button text is set, which is what
		// produces the ERROR_NEGATIVE_BUTTON case handled in onAuthenticationError. Confirmation
		// is not required, so a passive biometric succeeds without an extra tap.
		promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(getString(R.string.auth)).setSubtitle(getString(R.string.authdesc)).setNegativeButtonText("취소").setConfirmationRequired(false).setDeviceCredentialAllowed(false).build();

		// show after 500ms = 0.5s
		handler.postDelayed(() -> startAuthFlow(), 500);

	}

	/**
	 * Static accessor used by the anonymous callback to reach the prompt of the given activity.
	 */
	static BiometricPrompt getBiometricPrompt(BioAuthManager manager) {
		return manager.biometricPrompt;
	}

	/**
	 * Any non-OK result is ignored. An OK result shows the mode-specific success dialog on the UI
	 * thread.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		runOnUiThread(() -> showAuthDialog());
	}

	@Override
	public void onBackPressed() {
		// Mode 1 returns to SettingAuth and mode 0 asks before exiting. Every other mode,
		// including 2, returns to SettingMain. The superclass back behaviour is not invoked.
		switch (authMode) {
			case 1:
				startActivity(new Intent(this, SettingAuth.class));
				this.finish();
			break;
			case  0 :
				dialog = new NoticeDialog(this,2);
				dialog.setMessageRes(R.string.exitMessage);
				dialog.setLeftListener(v->onDismissClick(v));
				dialog.setRightListener(v->onExitConfirmClick(v));
				dialog.show();
				break;
			default:
				startActivity(new Intent(this, SettingMain.class));
				this.finish();
			break;
		}
	}

	/**
	 * Hides the two secondary buttons and layouts. The auth button starts the system prompt
	 * directly, bypassing the confirmation dialog.
	 */
	private void initViews() {
		Button _auth = findViewById(R.id.auth_btn);
		TextView _title_main = findViewById(R.id.main_title);
		Button _b1 = findViewById(R.id.btn_1);
		Button _b2 = findViewById(R.id.btn_2);
		LinearLayout _l0 = findViewById(R.id.layout_0);
		LinearLayout _l1 = findViewById(R.id.layout_1);

		_b1.setVisibility(View.INVISIBLE);
		_b2.setVisibility(View.INVISIBLE);
		_l0.setVisibility(View.INVISIBLE);
		_l1.setVisibility(View.INVISIBLE);

		_auth.setOnClickListener(v -> onAuthButtonClick(v));

		_title_main.setText(getString(R.string.auth_message1));

		loadTypefaces();
			
		// Typefaces must be loaded before this pass, since it applies typefaceRegular. The title
		// is set to bold afterwards so the recursive pass does not override it.
		applyTypefaceRecursively((ViewGroup) this.findViewById(android.R.id.content));;
		_title_main.setTypeface(typefaceBold);
			
	}

	private void onDismissClick(View v) {
		dialog.dismiss();
	}

	/**
	 * dialog clicked event
	 */
	private void onExitConfirmClick(View v) {
		dialog.dismiss();
		// Resets and closes currentActivity when one is recorded; any other type throws here.
		InitializeAppletActivity _activity = (InitializeAppletActivity)InitializeAppletActivity.currentActivity;
		if (_activity != null) {
			_activity.initApplet();
			_activity.finish();
		}
		// This activity finishes even when no applet activity is recorded.
		finish();
	}

	private void onConfirmAuthClick(View v) {
		dialog.dismiss();
		authenticate();
	}

	/**
	 * Depth-first walk over the view tree. Each TextView, Buttons included as a subclass, gets the
	 * regular face, and any other ViewGroup is recursed into.
	 */
	void applyTypefaceRecursively(ViewGroup vg) {
		int _children = vg.getChildCount();
		for (int i = 0; i < _children; i++) {
			View _view = vg.getChildAt(i);
			if (_view instanceof TextView) {
				((TextView) _view).setTypeface(typefaceRegular);
			} else if (_view instanceof ViewGroup) {
				applyTypefaceRecursively((ViewGroup) _view);
			}
		}
	}

	private void showAuthDialog() {
		dialog = new NoticeDialog(this,1);
		
		switch (authMode) {
	
			case 0 :
				dialog.setTitle(R.string.auth);
				dialog.setMessageRes(R.string.authsuccess_message_k);
				dialog.setRightListener(v->onMainConfirmClick(v));
				break;
			
			case 1 :
				dialog.setTitle(R.string.auth);
				dialog.setMessageRes(R.string.authsuccess_message_k);
				dialog.setRightListener(v->onKeyWalletConfirmClick(v));
				break;
	
			default:
			break;
		}
		
		dialog.show();
	}

	private void onAuthButtonClick(View view) {
		authenticate();
	}

	/**
	 *
	 * main button clicked event
	 */
	private void onMainConfirmClick(View view) {
		dialog.dismiss();
		
		// Performs the same reset as goToMainOrSettings: the key store is cleared and authType set
		// to 1 before MainActivity starts.
		clearAuthSettings();
		AppConfig.authType = 1;
		
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	private void onKeyWalletConfirmClick(View view) {
		dialog.dismiss();
		startActivity(new Intent(this, KeyWalletMain.class));
		finish();
	}
	  
	/**
	 * Replaces the confirmation dialog with a failure notice that reuses the negative-button
	 * reason text. Declining here therefore reads the same as cancelling the system prompt, and
	 * the notice's button returns to MainActivity.
	 */
	private void onDeclineAuthClick(View view) {
		dialog.dismiss();
		dialog = new NoticeDialog(this, 1);
		dialog.setTitle(R.string.auth);
		String authMessage = this.getString(R.string.authfail_messaget2);
		authMessage = String.format(getString(R.string.authfail_message), authMessage);
		dialog.setMessage(authMessage);
		dialog.setRightListener(v->onCancelButton(v));
		dialog.show();
	}

	private void onCancelButton(View v) {
		dialog.dismiss();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void startAuthFlow() {

		// The default label sits above cases 0 and 2, so any unknown mode also gets the two-button
		// confirmation dialog. Only mode 1 skips it.
		switch (authMode) {
			case 1 : authenticate(); break;

			default:
			case 0 :
			case 2 :
				dialog = new NoticeDialog(this, 2);
				dialog.setMessage(getString(R.string.confirm_message));
				dialog.setLeftListener(v -> onDeclineAuthClick(v));
				dialog.setRightListener(v -> onConfirmAuthClick(v));
				dialog.show();
			break;
		}

	}

	/**
	 * Both fonts are read from the app assets each time the activity is created.
	 */
	private void loadTypefaces() {
		typefaceRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		typefaceBold = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

	public void clearAuthSettings() {
		// clear runs only when getStatus is zero or more. The status is then set to 1 regardless,
		// so a negative status is overwritten without clearing.
		if (AppConfig.keyStore.getStatus() >= 0) {
			AppConfig.keyStore.clear();
		}
		AppConfig.keyStore.setStatus(1);
	}

	/**
	 * Only shows the system prompt. Results arrive later in the callback set up in onCreate.
	 */
	public void authenticate() {
		biometricPrompt.authenticate(promptInfo);
	}
	
}
