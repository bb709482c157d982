/*
 * Finishes a certificate copy: it takes certificate and private-key bytes from the launching
 * Intent (directly for "qr"/"num", or loaded from a directory for "sd"), shows the owner and
 * validity status, and collects two PINs through two TransKeyCtrl keypads driven by mTransKeyUtil.
 * onCreate must call initViews before loadIntentData, because loadIntentData uses transKeyUtil,
 * which initViews creates. On confirm, or after biometric success, the pair is checked for
 * duplicates by certManager and stored with saveCert, and the outcome is shown in a NoticeDialog
 * whose button returns to MainActivity. Once copyDone is set, back presses and keypad taps are
 * ignored, and onDestroy zero-fills the certificate and key buffers.
 */
package com.dalleria.base.feature;

import app.AppConfig;
import app.cert.CertLoader;
import app.cert.StringUtils;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.crypto2.CertificateInfo;
import app.crypto2.FileUtil;
import app.crypto2.ResultException;
import cert.CertList;
import cert.CertListFactory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.common.PActivity;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.quarira.transkey.TransKeyCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public class CopyCertEnd extends PActivity implements View.OnClickListener {
	/**
	 * Shared by every dialog path: each new dialog replaces this reference, and the dismiss
	 * handlers close whichever dialog is current at that moment.
	 */
	public NoticeDialog messageDialog = null;
	private Bitmap warningBitmap = null;
	private byte[] certData = null;
	private byte[] keyData = null;
    private Button confirmButton;
    /**
     * Set only on biometric success from transKeyUtil.getPassword() and passed to saveCert in
     * place of the second PIN.
     */
    byte[] sessionKey;
    /**
     * Index 0 is the first PIN field and index 1 the second; initViews stores each index as the
     * view's tag so onClick can tell which keypad to open.
     */
    private EditText[] pinInputs = new EditText[2];
    public int retryCount = 0;
    private CertList certManager; // 인증서 중복 방지
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;
    /**
     * Time in milliseconds of the last accepted click, read and updated by isClickAllowed.
     */
    private long lastClickTime = 0;
    private LinearLayout keypadLayout;
    private TextView inputHintView;
    /**
     * Allocated with two slots in initViews and handed to mTransKeyUtil; onBackPressed null-checks
     * each entry before use.
     */
    public TransKeyCtrl[] transKeyCtrls;
    private mTransKeyUtil transKeyUtil;
    /**
     * Parallel to pinInputs: entry i is the container holding PIN field i.
     */
    private final int[] pinContainerIds = {R.id.layout_left_number_01, R.id.layout_left_number_02};
    private ImageView statusImage;
    private Bitmap expiredBitmap, normalBitmap;
    // 생체인증용
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * Incremented on each failed biometric match and forced to 5 on any biometric error; at 5 or
     * more, a tap on the second PIN field opens the keypad instead of the prompt.
     */
    public int biometricFailCount = 0;

    /**
     * The owner line takes the certificate text up to the first "(" and appends the owner name,
     * e.g. "ABC(x)" becomes "ABC (" + ownerName + ") 공동인증서". A "(" at position 0 keeps the whole
     * text. checkValidity below 0 selects cert_stat_0, 0 selects cert_stat_4, and above 0 selects
     * cert_stat_1.
     */
    private void showCertInfo() {
		CertificateInfo cert = null;
		try {
			cert = new CertificateInfo(certData, "");	/** 인증서 **/
			String ownerInfo = cert.getText();
			int idx = ownerInfo.indexOf("(");
			String owner = "";
			if (idx > 0) {
				owner = ownerInfo.substring(0, idx);
			} else {
				owner = ownerInfo;
			}
			owner += " (" + cert.getOwnerName() + ") 공동인증서";
			infoTexts[0].setText(owner);
			if(cert.getSerial() != null) {
				if (cert.checkValidity() < 0) {
					infoTexts[1].setText(String.format(getString(R.string.cert_stat_0), cert.getSerial()));
				} else if (cert.checkValidity() == 0) {
					infoTexts[1].setText(String.format(getString(R.string.cert_stat_4), cert.getSerial()));
				} else {
					infoTexts[1].setText(String.format(getString(R.string.cert_stat_1), cert.getSerial()));
				}

			}else {
				infoTexts[1].setText("만료일 ");
			}
		} catch (ResultException e) {
			DebugLog.logCert("MenuCopyCert KSCertificate Exception >> " + e.getMessage());
		}

		// Runs whenever the CertificateInfo was constructed, even if a later call in the try
		// threw; if construction itself threw, cert is null and the image is left unset.
		if (cert != null) {
			if (cert.checkValidity() < 0) {
				infoTexts[1].setTextColor(Color.RED);
				statusImage.setImageBitmap(expiredBitmap);
			} else if (cert.checkValidity() == 0) {
				infoTexts[1].setTextColor(Color.RED);
				statusImage.setImageBitmap(warningBitmap);
			} else {
				statusImage.setImageBitmap(normalBitmap);
			}
		}
	}

    /**
     * One-button dialog whose button leaves for MainActivity, so every copy outcome shown through
     * it ends this screen.
     */
    private void showMessageDialog(String message) {
        messageDialog = new NoticeDialog(this, 1);
        messageDialog.setMessage(message);
        messageDialog.setRightListener(this::returnToMainFromDialog);
        messageDialog.show();
    }

    private void returnToMainFromDialog(View v) {
        messageDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void dismissBackDialog(View v) {
        messageDialog.dismiss();
    }

    private void returnToMainFromBackDialog(View v) {
        messageDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Re-enables the confirm button after the 1500 ms delay posted in onClick.
     */
    private void enableConfirmButton() {
        confirmButton.setClickable(true);
    }

    private void dismissCancelDialog(View v) {
        messageDialog.dismiss();
    }

    private void returnToMainFromCancelDialog(View v) {
        messageDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void loadTypefaces() {
        regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * The raw "cert"/"key" extras are always passed to transKeyUtil first; the type switch then
     * overrides them. For a null or unknown type certData and keyData stay null, so onCreate skips
     * showCertInfo.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if(intent != null && (intent.getExtras() != null)) {
            Bundle bundle = intent.getExtras();
            String type = bundle.getString("type");
            transKeyUtil.setKey(bundle.getByteArray("cert"), bundle.getByteArray("key")); // Default
            if(type != null) {
                switch (type) {
                    case "sd":
                        try {
                            String browserCertPath = StringUtils.trimOrDefault(bundle.getString("certPathDir"), null);
                            CertificateInfo browse = CertLoader.loadCert(browserCertPath);
                            certData = browse.getData();
                            // The private key is read as signPri.key under the certificate's
                            // display name path; any exception in this branch is only logged and
                            // leaves the fields null.
                            keyData = FileUtil.readFile(browse.getDisplayName() + "/signPri.key");
                            transKeyUtil.setKey(certData, keyData);
                        } catch (Exception e) {
                            DebugLog.logDebug("[Copy] Exception : " + e.getMessage());
                        }
                        break;
                    case "qr":
                    case "num":
                        certData = bundle.getByteArray("cert");
                        keyData = bundle.getByteArray("key");
                        if(certData != null && certData.length > 0) DebugLog.logBytes("cert", certData);
                        transKeyUtil.setKey(certData, keyData);
                        break;
                }
            }
        }
    }

    private void initViews() {
        certManager = CertListFactory.create(AppConfig.certType,getApplicationContext());

        TextView title = findViewById(R.id.title_text);
        title.setText(getString(R.string.menu_cp_cert_title));
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnCancel.setVisibility(View.VISIBLE);
        Button btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnClose.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.tv_cancel)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.tv_close)).setOnClickListener(this);

        // Filled here and read by showCertInfo: slot 0 holds the name and slot 1 the validity
        // line.
        infoTexts = new TextView[2];
        infoTexts[0] = findViewById(R.id.txt_cert_02);  /** 인증서 이름 **/
        infoTexts[1] = findViewById(R.id.txt_cert_date);    /** 만료일 **/


        confirmButton = findViewById(R.id.btn_complete);
        confirmButton.setOnClickListener(this);

        // PIN 입력 영역
        for (int i = 0; i < pinInputs.length; i++) {
            pinInputs[i] = findViewById(pinContainerIds[i]).findViewById(R.id.edit_certiedite);
            pinInputs[i].setOnClickListener(this);
            pinInputs[i].setTag(i);
        }

        // 키패드 관련 초기화
        TextView statusText = findViewById(R.id.tv_keypad_status);
        keypadLayout = findViewById(R.id.layout_keypad);
        TextView role = findViewById(R.id.numeral_delete_left);
        TextView warn1 = findViewById(R.id.warn_text_one);
        TextView warn2 = findViewById(R.id.warn_text_two);

        // certType 1 selects the "_m" set of validity images; any other value uses the plain set.
        if(AppConfig.certType == 1) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_validity_normal_m);
            warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_validity_warning_m);
            expiredBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_validity_expired_m);
        } else {
            normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_validity_normal);
            warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_validity_warning);
            expiredBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_validity_expired);
	  }
        statusImage = findViewById(R.id.coll_cert_img); // 인증서 상태 이미지

        biometricFailCount = 0;

        // The prompt is built only for authType 1; startBiometricAuth is reached only from onClick
        // under the same condition, so biometricPrompt is never used while null.
        if (AppConfig.authType == 1) {
            Executor executor = ContextCompat.getMainExecutor(this);
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.biometric_title_en))
                    .setSubtitle(getString(R.string.biometric_msg_en))
                    .setNegativeButtonText(getString(R.string.global_cancel_en))
                    .setConfirmationRequired(false)
                    .setDeviceCredentialAllowed(false)
                    .build();

            biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Any error, including the user tapping cancel, disables further prompts for
                    // this screen by reaching the fail limit.
                    biometricFailCount =  5;

                    if(messageDialog != null && messageDialog.isShowing()) messageDialog.dismiss();

                    messageDialog = new NoticeDialog(CopyCertEnd.this, 1);
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                         messageDialog.setMessage(getString(R.string.biometric_cancel_body_en));
                    } else {
                        messageDialog.setMessage(getString(R.string.biometric_fail_body_en));
                    }
                    messageDialog.setRightListener(v -> dismissBackDialog(v));
                    messageDialog.show();

                    // Cancels the running authentication explicitly after the dialog is shown.
                    biometricPrompt.cancelAuthentication();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    biometricFailCount ++;
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    Toast.makeText(getApplicationContext(), getString(R.string.biometric_toast_body_en), Toast.LENGTH_SHORT).show();
                    if(messageDialog != null) messageDialog.dismiss();
                    try {
                        sessionKey = transKeyUtil.getPassword();

                        if(sessionKey != null) {
                            // Same duplicate check and save as the confirm button, but the secret
                            // comes from getPassword instead of the second keypad. A null
                            // sessionKey shows no dialog.
                            if(certManager.isUnique(certData)) {
                                if (certManager.saveCert(certData, keyData, transKeyUtil.getFirstPin(), sessionKey)) {
                                    showMessageDialog(getString(R.string.copy_cert_complete));
                                    copyDone = true;
                                    // messageDialog now refers to the dialog just created by
                                    // showMessageDialog, so only the success dialog becomes
                                    // non-cancelable.
                                    messageDialog.setCancelable(false); // 뒤로가기, 취소 막기
                                } else {
                                    showMessageDialog(getString(R.string.copy_cert_fail));
                                }
                            } else {
                                showMessageDialog("동일한 인증서가 존재 합니다.\n가져오기를 종료합니다.");
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug("[Copy] Decrypt Exception :: " + e.getMessage());
                        showMessageDialog(getString(R.string.copy_cert_fail));
                    }
                }
            });
        }



        // Fonts must be loaded before applyTypefaceRecursive, which reads regularTypeface.
        loadTypefaces();
        // Apply fonts (뷰 계층구조 순환)
        applyTypefaceRecursive((ViewGroup) findViewById(android.R.id.content));
        // The bold faces are applied after the recursive pass; Button extends TextView, so the
        // pass would otherwise overwrite them with the regular face.
        title.setTypeface(boldTypeface);
        infoTexts[0].setTypeface(boldTypeface);
        role.setTypeface(boldTypeface);
        warn1.setTypeface(boldTypeface);
        warn2.setTypeface(boldTypeface);
        confirmButton.setTypeface(boldTypeface);


        List<LinearLayout> keypadLayouts = new ArrayList<>();
        keypadLayouts.add(keypadLayout);

        // Two slots, matching the two initKeypad calls for indices 0 and 1 below.
        transKeyCtrls = new TransKeyCtrl[2];
        transKeyUtil = new mTransKeyUtil(1, transKeyCtrls, this, confirmButton, statusText, keypadLayouts);

        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.add(statusText);
        inputHintView = findViewById(R.id.tv_input_hint);
        textViews.add(inputHintView);
        transKeyUtil.setTextViews(textViews);

        // Both keypads share rlt_numberpad and keypad_mask, and each is bound to the edit, scroll,
        // text and example views inside its own container.
        transKeyUtil.initKeypad(0, findViewById(R.id.rlt_numberpad), 2,
                findViewById(R.id.layout_left_number_01).findViewById(R.id.edit_certiedite),
                findViewById(R.id.layout_left_number_01).findViewById(R.id.scrollView1),
                findViewById(R.id.layout_left_number_01).findViewById(R.id.layout_text),
                findViewById(R.id.layout_left_number_01).findViewById(R.id.img_num_example),
                findViewById(R.id.keypad_mask),
                null, false);

        transKeyUtil.initKeypad(1, findViewById(R.id.rlt_numberpad), 2,
                findViewById(R.id.layout_left_number_02).findViewById(R.id.edit_certiedite),
                findViewById(R.id.layout_left_number_02).findViewById(R.id.scrollView1),
                findViewById(R.id.layout_left_number_02).findViewById(R.id.layout_text),
                findViewById(R.id.layout_left_number_02).findViewById(R.id.img_num_example),
                findViewById(R.id.keypad_mask),
                null, false);
    }

    /**
     * Click Event 방지
     */
    public boolean isClickAllowed() {

        // 현재 시간을 밀리초 단위로 가져옵니다.
        long currentTime = System.currentTimeMillis();

        // 마지막 클릭 시간으로부터 0.5초가 지났는지 확인합니다.
        // 지났다면, 클릭을 허용하고 마지막 클릭 시간을 갱신합니다.
        if (currentTime > lastClickTime + 500) {
            // Example: with lastClickTime 1000, a tap at 1400 is rejected, while a tap at 1600 is
            // accepted and sets lastClickTime to about 1600. A rejected tap does not move the
            // window.
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            if(System.currentTimeMillis() <= lastClickTime + 500)
                // 아니라면, 클릭을 허용하지 않습니다.
                return false;
            return true;
        }

    }

    /**
     * 생체인증 요청
     */
    public void startBiometricAuth() {
        // Results arrive in the AuthenticationCallback built in initViews, on the main executor.
        biometricPrompt.authenticate(promptInfo);
    }

    private boolean copyDone = false;

    /**
     * Plain TextViews (and Buttons) get regularTypeface, EditTexts get a freshly created regular
     * face, and other ViewGroups are searched recursively. Non-group views that are not text views
     * are left alone.
     */
    void applyTypefaceRecursive(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && !(child instanceof EditText)) {
                ((TextView) child).setTypeface(regularTypeface);
            } else if (child instanceof EditText) {
                ((EditText) child).setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
            } else if (child instanceof ViewGroup) {
                applyTypefaceRecursive((ViewGroup) child);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.logCert("CopyCertEnd onBackPressed");
        // After a successful copy, back is ignored; only the completion dialog's button leaves.
        if(copyDone) {
            return;
        }
        // Finish transkey if it is shown
        for (TransKeyCtrl transKeyCtrl : transKeyCtrls) {
            // An open keypad is closed first and consumes the back press; the cancel dialog
            // appears only when no keypad is shown.
            if (transKeyCtrl != null && transKeyCtrl.isShown()) {
                transKeyCtrl.finishTransKey(true);
                return;
            }
        }
        messageDialog = new NoticeDialog(this, 2);
        messageDialog.setMessageRes(R.string.CopyCertEnd_askCancel);
        messageDialog.setLeftListener(this::dismissBackDialog);
        messageDialog.setRightListener(this::returnToMainFromBackDialog);
        messageDialog.show();
    }

	@Override
	public void onClick(View v) {
        int id = v.getId();
        // Every click, keypad taps included, goes through the 500 ms debounce before the switch.
        if(!isClickAllowed()) return;
		switch (id) {
            case R.id.btn_cancel:
            case R.id.tv_cancel:
                messageDialog = new NoticeDialog(this, 2);
                messageDialog.setMessageRes(R.string.CopyCertEnd_askCancel);
                messageDialog.setLeftListener(this::dismissCancelDialog);
                messageDialog.setRightListener(this::returnToMainFromCancelDialog);
                messageDialog.show();
                break;
            case R.id.btn_close:
            case R.id.tv_close:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;

            case R.id.btn_complete:
                // Disabled for 1500 ms so repeated taps cannot start a second save while this one
                // runs.
                confirmButton.setClickable(false);
                new Handler(Looper.getMainLooper()).postDelayed(this::enableConfirmButton, 1500);
                // The duplicate check runs before PIN verification; if verifyPin(2) fails, this
                // branch shows nothing itself.
                if (certManager.isUnique(certData)) {
                    if (transKeyUtil.verifyPin(2)) {
	                        try {
                                 if (certManager.saveCert(certData, keyData, transKeyUtil.getFirstPin(), transKeyUtil.getSecondPin())) {
                                     // On a successful save, any pending request held in AppConfig
                                     // is cleared.
                                     if (AppConfig.pendingRequest != null) {
                                         AppConfig.pendingRequest = null;
                                     }
                                     copyDone = true;
                                     showMessageDialog(getString(R.string.copy_cert_complete));
                                 } else {
                                     showMessageDialog(getString(R.string.copy_cert_fail));
                                 }
                             } catch (Exception e) {
                                 DebugLog.logDebug("[Copy] MTLException :: " + e.getMessage());
                                 showMessageDialog(getString(R.string.copy_cert_fail));
                             }
                    }
                } else {
                    String msg = "이미 해당 인증서가 USIM 스마트인증 앱에 존재합니다.\n다른 인증서를 선택해주세요.";
                    showMessageDialog(msg);
                }
                break;
            // 비밀번호 키패드 영역
            case R.id.edit_certiedite:
            case R.id.layout_text:
            case R.id.scrollView1:
                // Once the copy is done, keypad taps are ignored.
                if(copyDone) return;
                int index = 0;
                if (v.getTag() != null) index = (Integer) v.getTag();
                if (index == 0) {
                    // 첫번째 키패드가 On/Off된 경우, 두번째 키패드 초기화
                    transKeyUtil.showKeypad2(index);
                    // With index 0 this clears keypad 1, so the second PIN has to be entered again
                    // whenever the first keypad is toggled.
                    transKeyCtrls[(index + 1) % 2].clearAllData();
                    keypadLayout.setVisibility(View.GONE);
                    inputHintView.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                }else {
                    confirmButton.setEnabled(false);
                    // For the second field under authType 1, the keypad opens when the stored PIN
                    // equals eight '0' bytes or when biometricFailCount has reached 5; otherwise
                    // the biometric prompt is shown.
                    if (AppConfig.authType == 1) {
                        byte[] rand = AppConfig.authTypeStore.readPin();
                        if(rand != null && Arrays.equals(rand ,new byte[]{'0','0','0','0','0','0','0','0'})) {
                            // 생성된 Secure Key 없는 경우(생체인증 비활성화시 경우)
                            transKeyUtil.showKeypad2(index);

                        } else if(biometricFailCount >= 5) {
                            transKeyUtil.showKeypad2(index);
                        } else {
                            // 생체인증 API 호출
                            startBiometricAuth();
                        }
                    }else {
                        transKeyUtil.showKeypad2(index);
                    }
                }
                break;
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logCert("CopyCertEnd onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_cert_end);
        initViews();
        loadIntentData();
        // Without both buffers the screen stays up with empty certificate info, and a later
        // confirm passes the null data to certManager.
        if (certData == null || keyData == null) { return; }
        showCertInfo();
	}

    @Override
    protected void onDestroy() {
        DebugLog.logCert("CopyCertEnd onDestroy");
        super.onDestroy();
        if(messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        // Overwrites the certificate and key bytes so their contents do not stay in these arrays
        // after the activity ends.
        if(certData != null) Arrays.fill(certData, (byte) 0);
        if(keyData != null) Arrays.fill(keyData, (byte) 0);
    }

    /**
     * Assigned in initViews, which always runs before showCertInfo reads it.
     */
    private TextView[] infoTexts;
}
