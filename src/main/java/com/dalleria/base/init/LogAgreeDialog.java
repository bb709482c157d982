/*
 * Shows the log-collection notice as an activity, stores the agree or disagree choice through
 * AppConfig.logAgreeDb and AppConfig.logAgreed, and returns RESULT_OK with "result" set to
 * "LogAgree". onCreate derives launchMode from the "type" extra: "loading" gives 0; no intent or
 * no extras gives 1. In mode 0 the exit and OK layouts are hidden and every exit attempt asks for
 * confirmation before closing the task. In mode 1 an exit attempt simply finishes the screen.
 */
package com.dalleria.base.init;

import app.AppConfig;

import app.crash.NoticeDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LogAgreeDialog extends Activity implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private Button agreeButton;
    private Button disagreeButton;

    private TextView labelOne;
    private TextView labelTwo;
    private TextView labelThree;
    private TextView labelFour;

    private NoticeDialog dialog = null;


    //Fonts
    private Typeface regularTypeface = null;
    private Typeface boldTypeface = null;

    /**
     * Value 0 is kept when extras exist but "type" is missing or unrecognised, because only the
     * no-intent or no-extras branch assigns 1.
     */
    int     launchMode = 0;

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    //앱 종료
    private void exitApp(View v) {
        dialog.dismiss();
        moveTaskToBack(true);
        finishAndRemoveTask();
    }

    private void closeDialog(View v) {
        dialog.dismiss();
    }

    /**
     * Same steps as exitApp, used for the quit prompt raised by the exit controls instead of by
     * back.
     */
    private void exitAppFromDialog(View v) {
        dialog.dismiss();
        moveTaskToBack(true);
        finishAndRemoveTask();
    }

    //폰트 불러오기
    private void loadTypefaces() {
        regularTypeface = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
        boldTypeface = Typeface.createFromAsset(this.getAssets(), "Roboto-Bold.ttf");
    }

    //동의 처리, 결과 코드 반환
    public int applyAgreement(int apply) {
        int resCode = 0;

        int oldAgree = AppConfig.logAgreeDb.getAgree();

        // Any matching value other than 1 leaves logAgreed false, so an existing 0 stays a
        // refusal.
        if (oldAgree == apply)
        {
            if (apply == 1) {
                AppConfig.logAgreed = true;
            } else
                AppConfig.logAgreed = false;

            resCode = 2;
        }
        else {
            long updRes;
            // A stored value of -1 is treated as "no row yet", so the choice is inserted rather
            // than updated; for example, stored 0 and apply 1 goes to updateAgree(1), and a result
            // of 1 sets logAgreed true and returns 1.
            if (oldAgree == -1)
                updRes = AppConfig.logAgreeDb.insertAgree(apply);
            else
                updRes = AppConfig.logAgreeDb.updateAgree(apply);


            if (updRes == 1) {
                if(apply == 1)
                    AppConfig.logAgreed = true;
                else
                    AppConfig.logAgreed = false;

                resCode = 1;
            } else {
                resCode = 0;
                AppConfig.logAgreed = false;
            }

        }

        return resCode;
    }

    //라벨과 버튼에 굵은 폰트 적용
    void applyBoldTypeface() {
        titleView.setTypeface(boldTypeface);
        messageView.setTypeface(boldTypeface);
        labelOne.setTypeface(boldTypeface);
        labelTwo.setTypeface(boldTypeface);
        labelThree.setTypeface(boldTypeface);
        labelFour.setTypeface(boldTypeface);
        disagreeButton.setTypeface(boldTypeface);
        agreeButton.setTypeface(boldTypeface);
    }

    void applyTypeface(ViewGroup viewGroup) {

        for (int i=0; i<viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TextView) {
                TextView textView = (TextView)child;
                textView.setTypeface(regularTypeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup)child);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Mode 0 asks for confirmation before ending the task; mode 1 just returns to the caller
        // without setting a result.
        if (launchMode == 0) {
            dialog = new NoticeDialog(this, 2);
            dialog.setMessage(getString(R.string.QUIT_MSG));
            dialog.setLeftListener(v -> dismissDialog(v));
            dialog.setRightListener(v -> exitApp(v));

            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // All four exit controls share one path; in mode 0 the exit and OK layouts are hidden, so
        // only exitShell and exitButton can trigger it there.
        switch (view.getId()) {
            //앱종료일 경우
            case R.id.finalAgreeExitShell:
            case R.id.finalAgreeExitButton:
            case R.id.finalAgreeExitLayout:
            case R.id.finalAgreeOkLayout:
                if (launchMode == 0) {
                    dialog = new NoticeDialog(this, 2);
                    dialog.setMessage(getString(R.string.QUIT_MSG));
                    dialog.setLeftListener(v -> closeDialog(v));
                    dialog.setRightListener(v -> exitAppFromDialog(v));

                    dialog.show();
                } else {
                    finish();
                }
                break;
            //동의버튼
            case R.id.finalAgreeOkButton:
                // The return code is ignored, and both agree and disagree send the same RESULT_OK
                // extra, so the choice itself reaches the rest of the app only through logAgreeDb
                // and logAgreed.
                applyAgreement(1);

                Intent intent = new Intent();
                intent.putExtra("result", "LogAgree");
                setResult(RESULT_OK, intent);

                finish();
                break;
            //동의하지않음 버튼
            case R.id.finalAgreeNoButton:
                applyAgreement(0);

                Intent intent2 = new Intent();
                intent2.putExtra("result", "LogAgree");
                setResult(RESULT_OK, intent2);

                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_agree_layout);

        Intent intent = this.getIntent();

        if(intent != null && intent.getExtras() != null) {
            String type = intent.getExtras().getString("type");

            if (type != null) {
                if(type.equals("loading"))
                    launchMode = 0;
                else if(type.equals("setting"))
                    launchMode = 1;
            }
        } else {
            launchMode = 1;
        }

        titleView = findViewById(R.id.titleLabel);
        messageView = findViewById(R.id.queryAgreeMessageLabel);
        Button exitShell = findViewById(R.id.finalAgreeExitShell);
        Button exitButton = findViewById(R.id.finalAgreeExitButton);
        LinearLayout exitLayout = findViewById(R.id.finalAgreeExitLayout);
        LinearLayout okLayout = findViewById(R.id.finalAgreeOkLayout);

        exitShell.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        okLayout.setOnClickListener(this);

        // exitShell is shown and exitButton kept invisible, so exitButton still takes up its
        // layout space.
        exitShell.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.INVISIBLE);


        // With the side layouts gone, the message's end margin is cleared so the text can use the
        // freed width.
        if(launchMode == 0) {
            exitLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams)messageView.getLayoutParams();
            relativeLayout.setMarginEnd(0);
            messageView.setLayoutParams(relativeLayout);
        }

        agreeButton = findViewById(R.id.finalAgreeOkButton);
        disagreeButton = findViewById(R.id.finalAgreeNoButton);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

        labelOne = findViewById(R.id.finalAgreeLabelOne);
        labelTwo = findViewById(R.id.finalAgreeLabelTwo);
        labelThree = findViewById(R.id.finalAgreeLabelThree);
        labelFour = findViewById(R.id.finalAgreeLabelFour);

        titleView.setVisibility(View.GONE);
        messageView.setText(getString(R.string.isms_notice));
        messageView.setVisibility(View.VISIBLE);

        //폰트
        loadTypefaces();
        // Regular goes to the whole tree first and the bold faces override it; the reverse order
        // would leave everything regular.
        applyTypeface((ViewGroup)this.findViewById(android.R.id.content));
        applyBoldTypeface();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //터치 이벤트 제어
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reported as outside the window return false, and every other touch event is
        // consumed.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }else{
            return true;
        }
    }
}
