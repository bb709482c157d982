/*
 * Shows the log-collection consent state and lets the user withdraw consent or upload collected
 * logs. init_Resource wires the views, creates the CrashReporter and sets the label from
 * AppConfig.logAgreed, and onResume refreshes it later. onClick drives the consent and upload taps
 * through one shared alertDialog field whose listeners chain into each other: withdrawal updates
 * both AppConfig and logAgreeDb, and upload passes a question dialog and a notice dialog before
 * onSendLogConfirmed. When consent is off, both taps open LogAgreeDialog instead.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.crash.CrashReporter;
import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.base.init.LogAgreeDialog;
import com.dalleria.common.PActivity;

import java.io.File;

/**
 * 기타 - 로그정보 보여주는 부분
 */

public class SettingLog extends PActivity implements View.OnClickListener {

    CrashReporter logCollector;
    ImageView sendButton;
	/**
	 * Holds whichever dialog was built last; the listener methods dismiss what this field holds at
	 * click time, so each new dialog must be assigned here before it is shown.
	 */
	private NoticeDialog		        alertDialog					= null;
	private TextView									agreeLabel;
	private Typeface                    boldFont                    = null;

    File logFile = null;
    File debugLogFile = null;

    private void init_Resource()
	{
       	TextView menuTitle = (TextView) findViewById(R.id.a_title_menu_text);
       	menuTitle.setText("로그정보");

       	Button menuBack = (Button)findViewById(R.id.a_left_button);
       	menuBack.setOnClickListener(this);
       	menuBack.setVisibility(View.VISIBLE);

		LinearLayout logo = (LinearLayout)findViewById(R.id.img_back);
		logo.setOnClickListener(this);

       	LinearLayout btn_back = (LinearLayout)findViewById(R.id.img_back_line);
       	btn_back.setOnClickListener(this);

        ImageView log_agree = (ImageView)findViewById(R.id.log_imgbox);
        log_agree.setOnClickListener(this);

        // Created on each build of the screen; onClick calls detectLogState and onSendLogConfirmed
        // calls uploadInBackground on this same instance.
        logCollector = new CrashReporter(this);

        ImageView upload_log = (ImageView)findViewById(R.id.upload_log);
        sendButton = upload_log;
        upload_log.setOnClickListener(this);
        TextView text_TCP = (TextView) findViewById(R.id.txt_log_agree);
        agreeLabel = text_TCP;

		if( !AppConfig.logAgreed ) { // 미동의일때
            text_TCP.setText("비동의");
        } else {
            text_TCP.setText("동의");
        }

	    loadFonts();
		applyBoldTypeface((ViewGroup) findViewById(android.R.id.content));
		menuTitle.setTypeface(boldFont);

	}

	/**
	 * Writes 0 to the agreement store and clears the flag, so AppConfig.logAgreed and the stored
	 * value agree, then updates the label to match.
	 */
	private void onDisagreeConfirm(View v) {
		alertDialog.dismiss();

        AppConfig.logAgreed = false;
        AppConfig.logAgreeDb.updateAgree(0);
        agreeLabel.setText("비동의");
	}

	private void onDialogCancel(View v) {
		alertDialog.dismiss();
	}

	/**
	 * The upload deletes each local log once it is sent. finishAffinity then clears this task's
	 * screens and leaves a new SettingMain.
	 */
	private void onSendLogConfirmed(View v) {

		// The upload is started before the dialog closes and before the screen switch below.
		logCollector.uploadInBackground();
		alertDialog.dismiss();

		startActivity(new Intent(SettingLog.this, SettingMain.class));
		finishAffinity();
	}

	/**
	 * Right button of the upload question: closes that dialog and reuses alertDialog for a
	 * one-button notice whose confirm calls onSendLogConfirmed.
	 */
	private void showSendConfirmDialog(View v) {
		alertDialog.dismiss();

		alertDialog = new NoticeDialog( this , 1);
		alertDialog.setMessage("개발자에게 로그를 전송하였습니다.");
		alertDialog.setRightListener(v1 -> onSendLogConfirmed(v1));
		alertDialog.show();
	}

	private void onNoLogDismiss(View v) {
		alertDialog.dismiss();
	}

	private void loadFonts() {
        Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
    }

    @Override
	public void onClick(View v) {
		if ( v == null ) {
			return ;
		}

		switch( v.getId()) {
            case R.id.a_left_button:
            case R.id.img_back_line:
                super.onBackPressed();
                break;
               
            case R.id.a_right_button:
            case R.id.img_back:
                startActivity(new Intent(SettingLog.this, MainActivity.class));
                finish();
                break;

            // A getAgree result of -1 is treated as no stored record: a 0 row is inserted and the
            // flag cleared, so the check below opens LogAgreeDialog.
            case R.id.log_imgbox:
            	
            	if (AppConfig.logAgreeDb.getAgree() == -1) {
					AppConfig.logAgreeDb.insertAgree(0);
            		AppConfig.logAgreed = false;
            	}
            	
            	if( AppConfig.logAgreed == false ) {
            		Intent intent = new Intent(SettingLog.this, LogAgreeDialog.class);
            		startActivity(intent);
            		break;
            	}
            	// Reached only when consent is on, so this tap asks for withdrawal and the
            	// dialog's button applies it through onDisagreeConfirm.
            	alertDialog = new NoticeDialog( this , 1);
            	alertDialog.setMessage("'로그정보 수집'이\n비동의 처리 되었습니다.");
            	alertDialog.setRightListener(this::onDisagreeConfirm);
            	alertDialog.show();
				break;
            case R.id.upload_log:
                if ( AppConfig.logAgreeDb.getAgree() == -1 ) {
                    AppConfig.logAgreeDb.insertAgree(0);
                    AppConfig.logAgreed = false;
                }

                if( AppConfig.logAgreed == false ) {
                    Intent intent = new Intent(SettingLog.this, LogAgreeDialog.class);
                    startActivity(intent);
                    break;
                }

                // A detectLogState result above 0 shows a two-button question whose right button
                // leads to showSendConfirmDialog; 0 or below shows a one-button notice that
                // nothing can be sent.
                if( logCollector.detectLogState() > 0 ) {
					alertDialog = new NoticeDialog( this , 2);
					alertDialog.setMessage("고객님의 로그 분석을 통해\n좀 더 나은 서비스를 제공할 수 있습니다.\n" +
							"개발자에게 로그정보를 전송하시겠습니까?");
					alertDialog.setLeftListener(this::onDialogCancel);
					alertDialog.setRightListener(this::showSendConfirmDialog);

                    alertDialog.show();
                } else {
					alertDialog = new NoticeDialog( this , 1);
					alertDialog.setMessage("개발자에게 전송할 로그파일이 존재하지 않습니다.");
					alertDialog.setRightListener(this::onNoLogDismiss);

					alertDialog.show();
					break;
                }
                break;
            default:
                break;
        }
	} // End of onClick
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_setting_log);

		DebugLog.logDebug("Menu_Setting_Log Config.Operator : " + AppConfig.telType);

		init_Resource();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// LogAgreeDialog may change AppConfig.logAgreed while this screen is behind it, so the label
		// is refreshed on every return.
		if (agreeLabel != null) {

			if (AppConfig.logAgreed == false) {
				agreeLabel.setText("비동의");
			} else {
				agreeLabel.setText("동의");
			}
		}
    }

	/**
	 * Same depth-first walk as the other settings screens; the child count is read once per
	 * container, and each TextView gets boldFont.
	 */
	void applyBoldTypeface(ViewGroup container) {
		for (int i = 0, count = container.getChildCount(); i < count; ++i) {
			View child = container.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(boldFont);
			} else if (child instanceof ViewGroup) {
				applyBoldTypeface((ViewGroup) child);
			}
		}
	}

    
} // End of main
