/*
 * Screen for deleting the certificate at the passed position after entering its password. It
 * resolves the certificate, shows its expiry date and type, and binds one secure keypad field,
 * slot 0, through mTransKeyUtil. Confirm verifies the entered PIN and passes it to deleteCert.
 * Success opens MainActivity and closes the task's activities, while failure shows a dismiss-only
 * dialog. The toolbar back button returns to DeleteCertInit, but system back goes to MainActivity.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.base.MainActivity;
import com.dalleria.common.PActivity;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.dalleria.base.R;
import com.quarira.transkey.TransKeyCtrl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeleteCertMain extends PActivity {

    private int position;
    private CertList certManager;
    private CertificateInfo certInfo;
    public NoticeDialog retryDialog = null;
    /**
     * Created in initViews around slot 0 of transKeyCtrls. The click handlers depend on both
     * existing.
     */
    private mTransKeyUtil transKeyUtil;
    private Button confirmButton;
    /**
     * One-element array, and index 0 is the slot used by initKeypad, showKeypad2 and
     * onConfirmClicked.
     */
    private TransKeyCtrl[] transKeyCtrls;/* TransKey 객체 */
    private Typeface regularFont = null;
    private Typeface boldFont = null;

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_cert_main);

        certManager = CertListFactory.create(AppConfig.certType, getApplicationContext());
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1); //기본값
        CertificateInfo curCert = certManager.getCert(position);
        certManager.setCurrent(curCert);
        certInfo = curCert;
        initViews();
        showCertDate();

    }

    private void initViews() {
        TextView textTitle = findViewById(R.id.tvPTitle);
        textTitle.setText("공동인증서 삭제");
        Button btn_back = findViewById(R.id.btnPBack);
        // This back button reopens DeleteCertInit with the same position, unlike system back,
        // which goes to MainActivity.
        btn_back.setOnClickListener(this::onRetryButtonClicked);

        // 일반 TextView
        TextView textViewTransKeyTopMsg = findViewById(R.id.mTK_tv_topmsg);
        TextView textViewTransKeyBottomMsg = findViewById(R.id.mTK_tv_bottommsg);

        EditText pwd = findViewById(R.id.tk_pwd2).findViewById(R.id.transkeypad_hide_editText);
        /* transkeypad_hide_editText 에서만 keypad 를 보여주기 위한 click listener */
        pwd.setOnClickListener(this::onPasswordFieldClicked);
        // Tagged 0, the same index used for the keypad and transKeyCtrls.
        pwd.setTag(0);

        confirmButton = findViewById(R.id.mTK_btn_confirm);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        ImageView ivCMType = this.findViewById(R.id.ivCMType);
        ivCMType.setImageBitmap(certManager.getIcon());

        loadFonts();
        // The regular font is applied across the whole tree first, so the bold fonts set next
        // override it for the title and keypad messages.
        applyFontToTextViews((ViewGroup) this.findViewById(android.R.id.content));

        textTitle.setTypeface(boldFont);
        textViewTransKeyTopMsg.setTypeface(boldFont);
        textViewTransKeyBottomMsg.setTypeface(boldFont);

        TextView status = (TextView) findViewById(R.id.CheckStatus);

        transKeyCtrls = new TransKeyCtrl[1];
        transKeyUtil = new mTransKeyUtil(0, transKeyCtrls, this, confirmButton, status, null);

        FrameLayout mainKeypadLayout = (FrameLayout) findViewById(R.id.mainKeypadLayout);
        View pwdLayout = findViewById(R.id.tk_pwd2);
        // Binds keypad slot 0 to the hidden edit text, scroll view, table and key-change button
        // inside tk_pwd2.
        transKeyUtil.initKeypad(0, mainKeypadLayout, 2, pwdLayout.findViewById(R.id.transkeypad_hide_editText),pwdLayout.findViewById(R.id.transkeypad_hide_scrollView),pwdLayout.findViewById(R.id.transkeypad_hide_mainTable), pwdLayout.findViewById(R.id.mTK_changekey_btn),findViewById(R.id.mTK_security_keypad_img_row),null,false);
    }

    private void showCertDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
            SimpleDateFormat fm = new SimpleDateFormat("yyyy.MM.dd");
            // Only the end date, from getAuthority, is shown here. The type label is set inside
            // the same try, so a parse failure leaves it empty as well.
            Date date = sdf.parse(certInfo.getAuthority());
            String end_date = fm.format(date);
            TextView unitEndDate = findViewById(R.id.unitEndDate);
            unitEndDate.setText(end_date);
            TextView textPolicyShortName = findViewById(R.id.certType);
            textPolicyShortName.setText(certManager.getShortName() + " " + certManager.getTitle());
        } catch (ParseException e) {
            DebugLog.logDebug("[CertDel] parseException " + e.getMessage());
        }
    }

    private void onRetryButtonClicked(View view) {
        Intent intent = new Intent(this, DeleteCertInit.class);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
    }

    private void onPasswordFieldClicked(View v) {
        // Confirm is turned off whenever the keypad is opened.
        if (confirmButton.isEnabled())
            confirmButton.setEnabled(false);
        /* 보안키패드가 나타나게 하기 위한 필수 코드 */
        transKeyUtil.showKeypad2(0);
    }

    private void onRetryDialogDismissClicked(View view) {
        retryDialog.dismiss();
    }

    private void onConfirmClicked(View v) {
        // If verifyFirstPin returns false, nothing more happens and confirm stays off.
        confirmButton.setEnabled(false);
        transKeyCtrls[0].clearAllData();
        if (transKeyUtil.verifyFirstPin()) {
            if (certManager.deleteCert(position, transKeyUtil.getFirstPin())) {
                startActivity(new Intent(this, MainActivity.class));
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity does not reach the delete screens.
                finishAffinity();
            } else {
                // On failure the user stays on this screen, and the dialog only dismisses itself.
                retryDialog = new NoticeDialog(this, 1);
                retryDialog.setMessage("인증서 삭제를 실패하였습니다.\n다시 시도해 주시기 바랍니다.");
                retryDialog.setRightListener(this::onRetryDialogDismissClicked);
                retryDialog.show();
            }
        }
    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    /**
     * Same recursive font walk as in DeleteCertInit. TextView subclasses get the regular font and
     * their contents are not searched.
     */
    private void applyFontToTextViews(ViewGroup viewGroup) {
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
