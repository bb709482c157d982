/*
 * Completes certificate issuance from a deep link that carries encrypted issuance data. onCreate
 * reads encData, bd and hashData from the intent URI. initViews sets up three secure-keypad fields
 * and checks the license. The enter button captures the first PIN and runs processIssuance on a
 * new thread, which checks and decrypts the data, matches the typed reference number, requests
 * issuance from SecureServer and, on an empty result, saves the newest certificate again with its
 * private key. Progress and dialogs return to the main thread through uiHandler and runOnUiThread,
 * and each outcome dialog ends by starting another activity and calling finishAffinity.
 */
package com.dalleria.base.feature;

import app.AppConfig;
import app.cert.CryptoUtil;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.crypto2.CertificateInfo;
import app.crypto2.FileUtil;
import app.error.LicenseException;
import app.server.SecureServer;

import cert.CertList;
import cert.CertListFactory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleria.base.LoadingActivity;
import com.dalleria.base.MainActivity;
import com.dalleria.common.PActivity;
import com.dalleria.util.mtranskey.mTransKeyUtil;
import com.dalleria.base.R;
import com.quarira.transkey.TransKeyCtrl;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class IssueCertEnd extends PActivity implements View.OnClickListener{

    /**
     * One field per layout in ubiLinearLayoutId; the array index is also the view tag and the
     * keypad index passed to keyboardUtil.
     */
    EditText[] ubiTxtKey=new EditText[3];
    private final int[] ubiLinearLayoutId={R.id.ppssPwdPlain1,R.id.ppssPwdPlain2,R.id.ppssPwdPlain3};

    private String encData;
    private String decodedEncData;
    private String bd;
    private String hashData;
    /**
     * Filled from the first keypad PIN on the UI thread just before the issuance thread starts,
     * and read by that thread to check the reference number.
     */
    private String inputPassword;

    /**
     * messageDialog is reused for the retry, license and result messages, and each use replaces
     * its message and right listener; cancelDialog is rebuilt for every cancel prompt.
     */
    private NoticeDialog messageDialog;
    private NoticeDialog cancelDialog;

    /**
     * getFirstPin supplies the reference number; getSecondPin is passed both to requestIssuance
     * and to saveCert.
     */
    private mTransKeyUtil keyboardUtil;
    TransKeyCtrl[] keyboardCtrls;

    private CertList certStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issuecert_end);

        // Both dialogs must exist before initViews, because the license check inside it can write
        // to messageDialog and open it.
        cancelDialog = new NoticeDialog(this, 2) ;
        messageDialog = new NoticeDialog(this, 1) ;
        initViews();

        Uri uri = getIntent().getData();
        EditText refNumEdit = findViewById(R.id.ppssPwdPlainEditor);
        refNumEdit.setHint("참조 번호 4자리를 입력해주세요.");
        certStore  = CertListFactory.create(AppConfig.certType, IssueCertEnd.this);
        TextView resultPwdTitle = findViewById(2131296731);
        resultPwdTitle.setText("사용할 인증서 비밀번호");
        // Both branches fill the three fields through the same getQueryParameter calls, so
        // processIssuance sees the same shape of input either way.
        if(uri!=null){
            encData = uri.getQueryParameter("encData");
            bd = uri.getQueryParameter("bd");
            hashData = uri.getQueryParameter("hashData");
        }else{
            // 테스트로 하드코딩되어 있는 부분
          String deeplinkuri = "usimsmartauth://issuecert?encData=dS7F0b9F8yy1l0jS%2BsVpxF9zws%2FPXRdyqY6sATWRL%2FIg0n57McQ6%2BuoOTB49PgqV%2F%2BstIJ6iT8dp2VB%2BabU643AebEjz6e7lPk8hvEtNCwDPLcna0o%2BYrUuTtm5tQq87&bd=941022&hashData=e7abd6dbc473a0fc4cdf6f59e46288665b995148e698d7fc6cdd8eb6660df3b1&cnt=null&issueInfo=reissue";
          Uri uris = Uri.parse(deeplinkuri);
            encData = uris.getQueryParameter("encData");
            bd = uris.getQueryParameter("bd");
            hashData = uris.getQueryParameter("hashData");
        }

    }

    /**
     * This handler is created while the activity is constructed, so it handles messages on the
     * main thread. The enter click sends 0, which shows the overlay only if it is not already
     * loading and sets the waiting text; hideLoadingAndDismiss sends 1. Any other value is
     * ignored.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    if(!isLoading){
                        showProgress();
                    }
                    messageView.setText("처리중입니다. 잠시만 기다려 주세요.");
                    break;
                case 1:
                    hideProgress();
                    break;
            }
        }
    };


    /**
     * Wraps processIssuance so the enter click can run it on a new thread rather than on the main
     * thread.
     */
    private class IssuanceTask implements Runnable{
        @Override
        public void run() {
            processIssuance();
        }
    }

    private void processIssuance(){
        // The value was already decoded once by getQueryParameter. Decoding again turns any
        // literal '+' into a space, so the next line restores it; for example "ab+c" becomes "ab
        // c" and then "ab+c" again, which keeps the hash and the cipher input the same as the sent
        // text.
        decodedEncData = URLDecoder.decode(encData, StandardCharsets.UTF_8);
        decodedEncData = decodedEncData.replace(" ","+");
        String hashCheck = CryptoUtil.sha256Hex(decodedEncData);
        // If the SHA-256 hex of the restored data differs from hashData, nothing is decrypted and
        // the else branch reports invalid issuance data.
        if(hashData.equals(hashCheck)){
            String password = bd+AppConfig.BD_KEY_SUFFIX;
            byte[] keyData=password.getBytes(StandardCharsets.UTF_8);
            String encryptedData = CryptoUtil.decryptToString(decodedEncData.getBytes(StandardCharsets.UTF_8), "UTF-8",keyData,AppConfig.ENC_DATA_CIPHER_PARAM);
             // The plaintext must hold at least three '|'-separated fields: token 0 is the request
             // id, 1 the server certificate, and 2 the hashed reference number.
             String[] tokens = encryptedData.split("\\|");
             String referNum=tokens[2];
             String hashRefNum=CryptoUtil.sha256Hex("ccnfc"+inputPassword);
             // On a mismatch the server is never contacted, and the progress overlay stays up
             // until the retry dialog's button sends message 1.
             if(!hashRefNum.equals(referNum)){
                runOnUiThread(this::showRetryPrompt);
                return;
             }
            String requestId=tokens[0];
            String serverCert=tokens[1];
            String appData=CryptoUtil.getAppDataPath(IssueCertEnd.this);
            String result = SecureServer.getInstance()
                    .requestIssuance(AppConfig.ISSUE_SERVER_ADDR,AppConfig.ISSUE_SERVER_PORT,appData,requestId,serverCert,new String(keyboardUtil.getSecondPin()));
            hideProgress();
            // A null or empty reply is treated as success; any other text is shown to the user
            // unchanged as the result message.
            if (result==null || result.isEmpty()) {
                // The issued certificate is taken to be the last stored entry, so with five
                // certificates the index is 4.
                int lastIndex = certStore.loadCerts().size() - 1;
                // 마지막으로 발급된 인증서를 개인키와 함께 다시 저장
                CertificateInfo certificateInfo=certStore.getCert(lastIndex);
                try {
                    // The private key is read from the signPri.key file under the certificate's
                    // display name and saved again with the second PIN and the value decrypted
                    // from the stored PIN. Any exception shows the save-failure message and
                    // returns before the success text.
                    byte[] priKey= FileUtil.readFile(certificateInfo.getDisplayName()+"/signPri.key");
                    byte[] tempRek=keyboardUtil.getSecondPin();
                    byte[] bk =AppConfig.keyStoreHandler.decryptString(new String(AppConfig.authTypeStore.readPin())).getBytes();

                    certStore.saveCert(certificateInfo.getData(), priKey, tempRek,bk);
                }catch (Exception e){
                    DebugLog.logCert("RFException"+e.getMessage());
                    runOnUiThread(() -> showResultMessage("인증서 저장에 실패하였습니다.\n다시 시도해 주시기 바랍니다."));
                    return;
                }
                result = "인증서 발급에 성공하였습니다.\n메인화면으로 넘어갑니다.";
            }
            // Copied into an effectively final local because the lambda cannot capture result
            // after it was reassigned.
            String finalResult = result;
            runOnUiThread(() -> showResultMessage(finalResult));
        }else{
            hideProgress();
            runOnUiThread(() -> showResultMessage("발급 정보가 올바르지 않습니다.\n다시 시도해 주시기 바랍니다."));
        }
    }

    /**
     * Returns the verifyLicense result. On a LicenseException it puts the exception text into
     * messageDialog and returns false, and showLicenseError then overwrites that text.
     */
    private boolean checkLicense(){
        boolean isStart = false;
        try{
            isStart = SecureServer.verifyLicense(IssueCertEnd.this,"SpxXWeKQ4R9Ovoa0ORFIYg==");
        }catch(LicenseException e){
            messageDialog.setMessage(e.getMessage());
            DebugLog.logCert("Exception : "+e.getMessage());
        }
        return isStart;
    }

    private void initViews(){
        LinearLayout rfLayout =  findViewById(R.id.ubiMsgKey);
        LinearLayout ubiLayout =  findViewById(R.id.ubiKeyLayout2);
        ImageButton ubiLayoutClose=findViewById(R.id.keyPad_close);
        findViewById(R.id.at_issueCertEnd).setOnClickListener(this);
        findViewById(R.id.at_okBtn).setOnClickListener(this);
        for(int i=0;i< ubiTxtKey.length;i++){
            View tempLayout = findViewById(ubiLinearLayoutId[i]);
            ubiTxtKey[i]=tempLayout.findViewById(R.id.ppssPwdPlainEditor);
            // The tag lets onPinFieldClicked know which of the three keypads to open.
            ubiTxtKey[i].setTag(i);
            //UBI키보드 버튼 지정
            ubiTxtKey[i].setOnClickListener(__->onPinFieldClicked(ubiLayout,__));
        }

        //마무리 버튼
        Button apply = (Button) findViewById(R.id.enter);
        apply.setOnClickListener(this);
        TextView infoMsgView = (TextView) findViewById(R.id.infoMsg);
        // The two layouts collected here are handed to mTransKeyUtil along with the apply button
        // and the info text view.
        ArrayList<View> pView = new ArrayList<View>();
        pView.add(rfLayout);
        pView.add(ubiLayout);

        // Three controllers, one for each PIN field; initKeypad below fills slots 0 to 2 in the
        // same order as ubiTxtKey.
        this.keyboardCtrls = new TransKeyCtrl[3];

        this.keyboardUtil = new mTransKeyUtil(3,this.keyboardCtrls,IssueCertEnd.this,apply,infoMsgView,pView);
        //UBI 키보드 지정
        keyboardUtil.initKeypad(0, (FrameLayout)findViewById(R.id.cmnKeyLayout), 2, (ubiTxtKey[0]),
                (HorizontalScrollView)findViewById(ubiLinearLayoutId[0]).findViewById(R.id.ppssPwdGridHolder),
                (LinearLayout)findViewById(ubiLinearLayoutId[0]).findViewById(R.id.linearLayout3),
                (ImageButton)findViewById(ubiLinearLayoutId[0]).findViewById(R.id.keyPad_close),
                (RelativeLayout)findViewById(ubiLinearLayoutId[0]).findViewById(R.id.comp_pwd_banner), null,false);
        keyboardUtil.initKeypad(1, (FrameLayout)findViewById(R.id.cmnKeyLayout), 2, (ubiTxtKey[1]),
                (HorizontalScrollView)findViewById(ubiLinearLayoutId[1]).findViewById(R.id.ppssPwdGridHolder),
                (LinearLayout)findViewById(ubiLinearLayoutId[1]).findViewById(R.id.linearLayout3),
                (ImageButton)findViewById(ubiLinearLayoutId[1]).findViewById(R.id.keyPad_close),
                (RelativeLayout)findViewById(ubiLinearLayoutId[1]).findViewById(R.id.comp_pwd_banner), null,false);
        keyboardUtil.initKeypad(2, (FrameLayout)findViewById(R.id.cmnKeyLayout), 2, (ubiTxtKey[2]),
                (HorizontalScrollView)findViewById(ubiLinearLayoutId[2]).findViewById(R.id.ppssPwdGridHolder),
                (LinearLayout)findViewById(ubiLinearLayoutId[2]).findViewById(R.id.linearLayout3),
                (ImageButton)findViewById(ubiLinearLayoutId[2]).findViewById(R.id.keyPad_close),
                (RelativeLayout)findViewById(ubiLinearLayoutId[2]).findViewById(R.id.comp_pwd_banner), null,false);

        // The license is checked only after the keypads are built; on failure the dialog's button
        // calls finishAffinity.
        if(!checkLicense()){
            runOnUiThread(this::showLicenseError);
        }
    }

    /**
     * A null tag falls back to keypad 0. Tapping the second field while the third is visible
     * clears the third field and hides ubiLayout before the keypad for the tapped field opens.
     */
    private void onPinFieldClicked(LinearLayout ubiLayout, View view){
        Object tag = view.getTag();
        int idx = 0;
        if(tag!=null){
            idx = (int)tag;
        }
        if(idx==1 && ubiTxtKey[2].isShown()){
            ubiTxtKey[2].getText().clear();
            ubiLayout.setVisibility(View.GONE);
        }
        keyboardUtil.showKeypad2(idx);
    }

    /**
     * This prompt matches the one the two header buttons open: the right button returns to
     * MainActivity, and the left button only closes the prompt.
     */
    @Override
    public void onBackPressed(){
        cancelDialog = new NoticeDialog(this,2) ;
        cancelDialog.setMessage("공동인증서 발급을 취소하시겠습니까?\n취소하는 경우 앞서 진행한 본인인증 절차를 다시 진행해야합니다.");
        cancelDialog.setRightListener(__->exitToMainConfirmed(__));
        cancelDialog.setLeftListener(__->keepIssuingCancelled(__));
        cancelDialog.show();
    }



    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.at_issueCertEnd:
            case R.id.at_okBtn:
                cancelDialog = new NoticeDialog(this, 2);
                cancelDialog.setMessage("공동인증서 발급을 취소하시겠습니까?\n취소하는 경우 앞서 진행한 본인인증 절차를 다시 진행해야합니다.");
                cancelDialog.setRightListener(__ -> exitToMainConfirmed(__));
                cancelDialog.setLeftListener(__ -> keepIssuingCancelled(__));
                cancelDialog.show();
                break;
            case R.id.enter:
                // The progress message is posted first, and the first PIN is read on the UI thread
                // before the worker starts, so the worker reads a value that is already set.
                uiHandler.sendMessage(uiHandler.obtainMessage(0));

                inputPassword=new String(keyboardUtil.getFirstPin());
                Thread issueTask = new Thread(new IssuanceTask());
                issueTask.start();
                break;
        }
    }

    /**
     * MainActivity is started before finishAffinity closes this activity and those below it in the
     * task.
     */
    private void exitToMainConfirmed(View view) {
        cancelDialog.dismiss();
        startActivity(new Intent(IssueCertEnd.this,MainActivity.class));
        finishAffinity();
    }

    private void keepIssuingCancelled(View view) {
        cancelDialog.dismiss();
    }

    private void showRetryPrompt() {
        messageDialog.setMessage("참조 번호를 확인 후 다시 입력해주세요.");
        messageDialog.setRightListener(__->hideLoadingAndDismiss(__));
        messageDialog.show();
    }

    private void hideLoadingAndDismiss(View view) {
        uiHandler.sendMessage(uiHandler.obtainMessage(1));
        messageDialog.dismiss();
    }

    /**
     * The message is set after show, and the right button closes the task.
     */
    private void showLicenseError() {
        messageDialog.show();
        messageDialog.setMessage("등록되지 않은 라이센스입니다.");
        messageDialog.setRightListener(__->exitApp(__));
    }

    private void exitApp(View __) {
        finishAffinity();
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and it always goes to
     * LoadingActivity, for success and failure messages alike.
     */
    private void showResultMessage(String finalResult) {
        messageDialog.setMessage(finalResult);
        messageDialog.setRightListener(__->goToLoadingAndExit(__));
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    private void goToLoadingAndExit(View view) {
        startActivity(new Intent(IssueCertEnd.this, LoadingActivity.class));
        finishAffinity();
    }
}
