/*
 * Shows the details of the certificate at the list position passed in the Intent and asks the user
 * to confirm its deletion. When the user confirms the cancel dialog, the code takes one of two
 * paths. It runs a biometric prompt if authType is 1, the stored PIN is set and is not defaultPin,
 * and failCount is below 5. A successful prompt decrypts the stored PIN and deletes the
 * certificate directly. Every other case hands off to DeleteCertMain with the same position for
 * password entry. The dialog handlers and the biometric callback share failCount, confirmDialog
 * and position.
 */
package com.dalleria.base.feature;

import app.AppConfig;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import cert.CertList;
import cert.CertListFactory;
import app.crypto2.CertificateInfo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dalleria.base.MainActivity;
import com.dalleria.common.PActivity;
import com.dalleria.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executor;

public class DeleteCertInit extends PActivity {

    /**
     * Created in onCreate from AppConfig.certType. The displayed certificate is made its current
     * one before any view is built.
     */
    private CertList certManager;
    private CertificateInfo certInfo = null;
    private Typeface regularFont = null;
    private Typeface boldFont = null;
    private BiometricPrompt biometricPrompt = null;
    private BiometricPrompt.PromptInfo promptInfo = null;
    public NoticeDialog confirmDialog = null;
    /**
     * Counts rejected biometric matches. An authentication error or a failed deletion sets it to
     * 5, and after that onCancelDialogYesClicked skips biometrics.
     */
    public int failCount = 0;
    /**
     * Index into certManager's list. It is passed unchanged to deleteCert and to DeleteCertMain.
     */
    public int position = 0;

    /**
     * Back always starts MainActivity and finishes this screen instead of returning to the
     * previous one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_cert_init);

        AppConfig.refreshFlag = false;
        Intent intent = getIntent();
        // Becomes -1 when the extra is absent, and that value goes to getCert as it is.
        position = intent.getIntExtra("position", -1); //기본값
        certManager = CertListFactory.create(AppConfig.certType, getApplicationContext());
        CertificateInfo curCert = certManager.getCert(position);
        certManager.setCurrent(curCert);
        // certInfo must be set before initViews and showCertInfo, because showCertInfo reads it.
        certInfo = curCert;
        initViews();
        showCertInfo();
    }

    private void initViews() {
        loadFonts();
        // Sets the regular font on every TextView in the content tree. The bold fonts set later in
        // this method override it for the title and warnings, so this call must come first.
        applyFontToTextViews((ViewGroup) this.findViewById(android.R.id.content));

        TextView textTitle = findViewById(R.id.tvPTitle);
        textTitle.setText(R.string.txt_question_detail);
        textTitle.setTypeface(boldFont);

        Button btn_back = findViewById(R.id.btnPBack);
        btn_back.setOnClickListener(this::onBackButtonClicked);
        Button cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this::onCancelButtonClicked);

        ImageView ivCMType = findViewById(R.id.ivCMType);
        ivCMType.setImageBitmap(certManager.getIcon());

        // The prompt is built only in mode 1, so biometricPrompt stays null otherwise.
        // onCancelDialogYesClicked checks the same authType == 1 before calling
        // startBiometricAuth.
        if (AppConfig.authType == 1) {
            Executor executor = ContextCompat.getMainExecutor(this);
            // Device credentials are disallowed and a negative button is shown, so a user cancel
            // arrives in onAuthenticationError as ERROR_NEGATIVE_BUTTON.
            promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(this.getString(R.string.txt_biometric)).setSubtitle(this.getString(R.string.txt_biometric_desc)).setNegativeButtonText("취소").setConfirmationRequired(false).setDeviceCredentialAllowed(false).build();
            biometricPrompt = new BiometricPrompt(DeleteCertInit.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode,
                                                  CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Setting the count to 5 turns biometrics off for later confirmations on this
                    // screen. The dialog then moves on to password deletion.
                    failCount = 5;
                    confirmDialog = new NoticeDialog(DeleteCertInit.this, 1);

                    // The negative button shows the disable message and every other code shows the
                    // generic failure message. Both lead to DeleteCertMain.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        confirmDialog.setMessageRes(R.string.txt_biometrics_disable);
                    } else {
                        confirmDialog.setMessageRes(R.string.txt_biometrics_fail);
                    }

                    confirmDialog.setRightListener(v -> {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(DeleteCertInit.this.getApplication(), DeleteCertMain.class);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        finish();
                    });
                    confirmDialog.show();

                    biometricPrompt.cancelAuthentication();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    DebugLog.logCert("onAuthenticationFailed!!");
                    // A rejected match only raises the counter and the prompt stays open. The
                    // limit of 5 is checked only when the cancel dialog is confirmed again.
                    failCount++;
                }

                @Override
                public void onAuthenticationSucceeded(
                        BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    // Closes any dialog left over from an earlier round.
                    if (confirmDialog != null) confirmDialog.dismiss();

                    byte[] storedPin = AppConfig.authTypeStore.readPin();
                    boolean deleted = false;

                    try {
                        // The stored PIN bytes become a String and are decrypted through
                        // keyStoreHandler, and the result is the password for deleteCert. A null
                        // result, a false return or any exception all leave deleted false and lead
                        // to the failure dialog.
                        byte[] resPass = AppConfig.keyStoreHandler.decryptBytes(new String(storedPin));
                        if (resPass != null) {
                            deleted = certManager.deleteCert(position, resPass);
                        }
                    } catch (Exception e) {
                        DebugLog.logCert(e.getMessage());
                    }

                    if (deleted) {
                        // Reload the shared list from the store so AppConfig.cachedCerts matches it
                        // after the removal.
                        AppConfig.cachedCerts = certManager.loadCerts();
                        Intent intent = new Intent(DeleteCertInit.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        DebugLog.logDebug("인증서 삭제 안댐...");
                        // This branch works the same way as onAuthenticationError: biometrics are
                        // turned off through failCount, and the dialog leads to DeleteCertMain.
                        failCount = 5;
                        confirmDialog = new NoticeDialog(DeleteCertInit.this, 1);
                        confirmDialog.setMessageRes(R.string.txt_biometrics_fail);
                        confirmDialog.setRightListener(v -> {
                            confirmDialog.dismiss();
                            Intent intent = new Intent(DeleteCertInit.this.getApplication(), DeleteCertMain.class);
                            intent.putExtra("position", position);
                            startActivity(intent);
                            finish();
                        });
                        confirmDialog.show();
                    }
                }
            });
        }

        TextView warnTextTitle = findViewById(R.id.warningTextTitle);
        warnTextTitle.setTypeface(boldFont);

        TextView warnText = findViewById(R.id.warningText);
        warnText.setTypeface(boldFont);
    }

    private void showCertInfo() {
        TextView textIssuer = findViewById(R.id.textIssuer);
        textIssuer.setText(certInfo.getIssuer());
        // One specific issuer value is replaced with a fixed display label. Any other issuer is
        // shown as returned.
        if (certInfo.getIssuer().equals("yessign")) textIssuer.setText("금융결제원");
        TextView txtCertName = findViewById(R.id.txtCertName);
        txtCertName.setText(certInfo.getFieldOne().replaceAll(" ", ""));

        try {
            // Both dates come in a long year-month-day-hour-minute-second pattern and are shown as
            // year.month.day, with the time dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
            SimpleDateFormat fm = new SimpleDateFormat("yyyy.MM.dd");
            // The start date comes from getSecondaryInfo and the end date from getAuthority. If
            // the start date fails to parse, the end date labels are left unset too.
            Date date = sdf.parse(certInfo.getSecondaryInfo());
            String start_date = fm.format(date);
            TextView startDate = findViewById(R.id.startDate);
            startDate.setText(start_date);

            Date endData = sdf.parse(certInfo.getAuthority());
            String end_date = fm.format(endData);

            TextView endDate = findViewById(R.id.endDate);
            endDate.setText(end_date);
            TextView unitEndDate = findViewById(R.id.unitEndDate);
            unitEndDate.setText(end_date);
        } catch (ParseException e) {
            DebugLog.logDebug("[CertDel] parseException " + e.getMessage());
        }

        TextView textPolicyShortName = findViewById(R.id.certType);
        // The type label is the short name and the title joined by one space.
        textPolicyShortName.setText(certManager.getShortName() + " " + certManager.getTitle());
    }

    private void showCancelDialog() {
        // Dialog type 2 has two buttons. Left only dismisses, and right goes on to authentication.
        confirmDialog = new NoticeDialog(this, 2);
        confirmDialog.setMessage(getString(R.string.str_RemoveYourOwnPw));
        confirmDialog.setLeftListener(this::onCancelDialogNoClicked);
        confirmDialog.setRightListener(this::onCancelDialogYesClicked);
        confirmDialog.show();
    }

    private void startBiometricAuth() {
        // Needs biometricPrompt to be non-null, which holds only when authType is 1.
        biometricPrompt.authenticate(promptInfo);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void onCancelButtonClicked(View view) {
        showCancelDialog();
    }

    private void onCancelDialogNoClicked(View view) {
        confirmDialog.dismiss();
    }

    private void onCancelDialogYesClicked(View view) {
        confirmDialog.dismiss();
        byte[] pin = AppConfig.authTypeStore.readPin();
        // 기본 비밀번호 사용 중에는 지문 사용 불가
        byte[] defaultPin = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
        // Biometrics are tried only in mode 1, when the stored PIN is present and differs from
        // defaultPin, and while failCount is under 5. Every other case goes to password entry.
        if (AppConfig.authType == 1 && (pin != null && pin.length > 0 && !Arrays.equals(pin, defaultPin)) && failCount < 5) {
            startBiometricAuth();
        } else {
            // The same position is forwarded so DeleteCertMain resolves the same certificate.
            // finish removes this screen from the stack.
            Intent intent = new Intent(this.getApplication(), DeleteCertMain.class);
            intent.putExtra("position", position);
            startActivity(intent);
            finish();
        }
    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * Depth-first walk over the children. Buttons and EditTexts extend TextView, so they also get
     * the regular font and are not searched further.
     */
    void applyFontToTextViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(regularFont);
            } else if (child instanceof ViewGroup) {
                applyFontToTextViews((ViewGroup) child);
            }
        }
    }
}
