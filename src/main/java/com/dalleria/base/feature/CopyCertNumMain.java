/*
 * Runs a two-step exchange with a certificate server over one SecureSession. First it fetches a
 * 12-digit number and shows it in three 4-character fields. When the user presses Next, it fetches
 * certificate and key bytes and hands them to CopyCertEnd. Both exchanges run on worker threads
 * and report back only by posting integer codes to the handler, which updates views or shows
 * dialogs. The second step depends on the first, because handleImportResult reuses the session
 * that fetchUserRandomNumber stored in certServerClient. The byte fields are written on the worker
 * thread and read by handler case 2.
 */
package com.dalleria.base.feature;

import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.secure.SecureSession;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.base.R;
import com.dalleria.common.PActivity;

import java.util.HashMap;
import java.util.Hashtable;

public class CopyCertNumMain extends PActivity implements View.OnClickListener {

	/**
	 * Assigned on the fetch thread and reused by the import thread for its second call; it stays
	 * null until the first exchange has constructed it.
	 */
	SecureSession certServerClient;
	/**
	 * Holds the dialog shown last; each listener dismisses through this field, so a newer dialog
	 * replaces the reference the older listeners use.
	 */
	private NoticeDialog dialog = null;

	private EditText firstNumberField, secondNumberField, thirdNumberField;

	/**
	 * Built during construction on the main thread, so messages from both worker threads are
	 * handled on that thread, where touching views is allowed. Codes: 1 is a number received, 2
	 * means bytes stored, 8 means the server has no certificate yet, and 3, -4111 and 9001 are
	 * errors.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.logDebug("CopyCertNumMain Handler :: " + msg.what);
			switch (msg.what) {
				case 1:

					try {
						HashMap map = (HashMap) msg.obj;
						if (map != null) {

							if (map.get("USER_RAND_NUMBER") == null) {
								handler.sendMessage(handler.obtainMessage(9001));
							} else {
								String userRandNum = map.get("USER_RAND_NUMBER").toString();
								// Splits the number into fixed 4-character groups, for example
								// "123456789012" becomes "1234", "5678" and "9012"; a shorter
								// string throws from substring and lands in the catch below.
								String num1 = userRandNum.substring(0, 4);
								String num2 = userRandNum.substring(4, 8);
								String num3 = userRandNum.substring(8, 12);
								DebugLog.logCert("Handler 1 num1 :: " + num1);
								DebugLog.logCert("Handler 1 num2 :: " + num2);
								DebugLog.logCert("Handler 1 num3 :: " + num3);

								firstNumberField.setText(num1);
								secondNumberField.setText(num2);
								thirdNumberField.setText(num3);

								// No case handles 10, so this message is only logged at the top of
								// handleMessage.
								handler.sendMessage(handler.obtainMessage(10));
							}
						} else {
							DebugLog.logDebug("Handler 1 map == null!!");
							handler.sendMessage(handler.obtainMessage(9001));
						}
					} catch (Exception e) {
						// Failures here, such as a bad cast or a short number, are only logged,
						// and no dialog appears.
						DebugLog.logCert(e.getMessage());
					}

					break;

				case 2:
					DebugLog.logCert("인증번호 인증서 저장 성공");

					// 가져오기 완료 페이지로 이동
					Intent i = new Intent(getApplication(), CopyCertEnd.class);
					// Set by handleImportResult just before it posts 2; the type extra "num" tells
					// CopyCertEnd which import path supplied the bytes.
					i.putExtra("cert", CopyCertNumMain.this.certBytes);
					i.putExtra("key", CopyCertNumMain.this.keyBytes);
					i.putExtra("type", "num");
					startActivity(i);

					finish();
					break;

				// Posted for server code PT115; it only guides the user and leaves the screen
				// open, so Next can be pressed again.
				case 8:
					dialog = new NoticeDialog(CopyCertNumMain.this, 1);
					dialog.setMessage("앱 인증번호 12자리를 PC 화면에 입력 후 '확인' 버튼을 선택해 주세요.");
					dialog.setRightListener(v -> dialog.dismiss());
					dialog.show();
					break;

				// 3 comes from PT118, -4111 from any other first-step code or an exception, and
				// 9001 from missing data in either step; all show one message and close the screen
				// on confirm.
				case 3:
				case -4111:
				case (9001):
					dialog = new NoticeDialog(CopyCertNumMain.this, 1);
					dialog.setMessageRes(R.string.error_dlg_msg_normal_600);
					dialog.setRightListener(v -> {
						dialog.dismiss();
						finish();
					});
					dialog.show();
					break;
			}

		}

	};

	/**
	 * Millisecond timestamp of the last accepted click, used by the 450 ms guard in onClick.
	 */
	private long lastClickTime;
	private Typeface boldTypeface;

	private Typeface regularTypeface;

	public void startFetchRandomNumber() {
		DebugLog.logCert("ImportStart");
		// Each call starts a new thread; the result returns only through the handler.
		new Thread(this::fetchUserRandomNumber).start();

	}

	public void startCertImport() {
		DebugLog.logCert("import2Start");
		// Each press of Next starts another thread and another second exchange on the same
		// session.
		new Thread(this::handleImportResult).start();
	}

	private byte[] certBytes = null;
	private byte[] keyBytes = null;

	private void fetchUserRandomNumber() {
		try {
			certServerClient = new SecureSession("203.0.113.10", Integer.parseInt("10500"));
			Hashtable result = certServerClient.connect();
			// A null CODE makes the equals call below throw; the catch reports that as -4111.
			String codeR1 = (String) result.get("CODE");
			String messageR1 = (String) result.get("MESSAGE");
			String userRandomNumber = (String) result.get("RANDOMNUMBER");

			DebugLog.logDebug("ImportStart [CodeR1] :: " + codeR1);
			DebugLog.logDebug("ImportStart [messageR1] :: " + messageR1);
			DebugLog.logDebug("ImportStart [userRandomNumber] :: " + userRandomNumber);

			// These keys are read back in handler case 1, and only USER_RAND_NUMBER is used there.
			HashMap map = new HashMap();
			map.put("CODE_R1", codeR1);
			map.put("MESSAGE_R1", messageR1);
			map.put("USER_RAND_NUMBER", userRandomNumber);

			if (codeR1.equals("SC200")) {
				handler.sendMessage(handler.obtainMessage(1, map));
			} else if (codeR1.equals("PT118")) {
				handler.sendMessage(handler.obtainMessage(3));
			} else {
				handler.sendMessage(handler.obtainMessage(-4111));
			}
		} catch (Exception e) {
			DebugLog.logCert("Exception : " + e.getMessage());
			handler.sendMessage(handler.obtainMessage(-4111));
		}
	}

	/**
	 * Recurses through the view tree and gives every TextView, including EditText and Button
	 * subclasses, the regular face; it must run after loadTypefaces, or the faces are still null.
	 */
	void applyTypefaceToViews(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);

			if (child instanceof TextView) {
				( (TextView)child).setTypeface(regularTypeface);
			} else if (child instanceof ViewGroup) {
				applyTypefaceToViews((ViewGroup)child);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is replaced by a two-button confirm: the left button only dismisses, and the right
		// one closes the screen.
		DebugLog.logCert("CopyCertNumMain onBackPressed");
		dialog = new NoticeDialog(this, 2);
		dialog.setMessageRes(R.string.cert_import_dlg_msg_00);
		dialog.setLeftListener(v -> dialog.dismiss());
		dialog.setRightListener(v -> {
			dialog.dismiss();
			finish();
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		DebugLog.logCert("CopyCertNumMain onClick");
		if (v == null)
			return;

		// double click protect
		long time = System.currentTimeMillis();
		// Example: clicks at 1000 and 1300 ms differ by 300 < 450, so the second is dropped and
		// lastClickTime stays 1000, so a click at 1460 passes.
		if (time - lastClickTime < 450L) {
			DebugLog.logCert("Click on the continuous protection.");
			return;
		}
		lastClickTime = time;

		switch (v.getId()) {
			case R.id.btnTitleCancel:
			case R.id.ibtnTitleCancel:
			case R.id.linTitleCancel:
			case R.id.ibtnInfo:
				dialog = new NoticeDialog(this, 2);
				dialog.setMessageRes(R.string.cert_import_dlg_msg_00);
				dialog.setLeftListener(vv -> dialog.dismiss());
				dialog.setRightListener(vv -> {
					dialog.dismiss();
					finish();
				});
				dialog.show();

				break;

			// Starts the second exchange; the number shown on screen is not read back from the
			// fields.
			case R.id.btnCopyCertNumNext:
				startCertImport();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.logCert("CopyCertNumMain onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.copy_certi_num_main);

		// Must precede the fetch so the three number fields are assigned before handler case 1
		// writes into them.
		initViews();
		startFetchRandomNumber();
	}

	private void initViews() {
		TextView tvTopTitle = this.findViewById(R.id.tvTopTitle);
		Button btnCancel = this.findViewById(R.id.btnTitleCancel);
		Button certListCancel = this.findViewById(R.id.ibtnTitleCancel);
		Button btnCopyCertNumNext = this.findViewById(R.id.btnCopyCertNumNext);
		LinearLayout linTitleCancel = this.findViewById(R.id.linTitleCancel);
		LinearLayout ibtnInfo = this.findViewById(R.id.ibtnInfo);

		TextView mainGuideMsg01 = this.findViewById(R.id.tv_copyCertNum_guideMsg_01);
		TextView mainGuideMsg02 = this.findViewById(R.id.tv_copyCertNum_guideMsg_02);

		firstNumberField = this.findViewById(R.id.et_CopyCertNum1);
		secondNumberField = this.findViewById(R.id.et_CopyCertNum2);
		thirdNumberField = this.findViewById(R.id.et_CopyCertNum3);

		btnCancel.setOnClickListener(this);
		certListCancel.setOnClickListener(this);
		linTitleCancel.setOnClickListener(this);
		ibtnInfo.setOnClickListener(this);
		btnCopyCertNumNext.setOnClickListener(this);

		tvTopTitle.setText("인증번호로 인증서 가져오기");

		loadTypefaces();
		// Regular is applied to every text view first, so the bold calls below must come after it
		// to override specific views.
		applyTypefaceToViews((ViewGroup) findViewById(android.R.id.content));

		tvTopTitle.setTypeface(boldTypeface);
		mainGuideMsg01.setTypeface(boldTypeface);
		mainGuideMsg02.setTypeface(boldTypeface);

		firstNumberField.setTypeface(boldTypeface);
		secondNumberField.setTypeface(boldTypeface);
		thirdNumberField.setTypeface(boldTypeface);

		btnCopyCertNumNext.setTypeface(boldTypeface);
	}

	private void loadTypefaces() {
		regularTypeface = Typeface.createFromAsset(getAssets(),  "Roboto-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
	}

	@Override
	protected void onDestroy() {
		DebugLog.logCert("CopyCertNumMain onDestroy");
		super.onDestroy();
	}

	private void handleImportResult() {
		Hashtable result;
		try {
			// Uses the session from the first step; a failed call posts the generic error and
			// stops.
			result = certServerClient.connectSecondary();
		} catch (Exception e) {
			DebugLog.logCert("Exception : " + e.getMessage());
			handler.sendMessage(handler.obtainMessage(9001));
			return;
		}
		String code = ((String) result.get("CODE"));
		String message = ((String) result.get("MESSAGE"));
		if (code == null) {
			handler.sendMessage(handler.obtainMessage(9001));
			return;
		}

		byte[] keyBytes2 = null;
		byte[] KmCertBytes = null;
		byte[] KmKeyBytes = null;

		// SC201 forwards CERT and KEY, and SC203 forwards KMCERT and KMKEY in their place; PT115
		// posts 8, and any other code posts nothing.
		switch (code) {
			case "PT115":
				DebugLog.logCert("CODE_FAIL_NULL_CERT(PT115)");
				handler.sendMessage(handler.obtainMessage(8));
				break;
			case "SC201":
				byte[] certBytes2 = ((byte[]) result.get("CERT"));
				keyBytes2 = ((byte[]) result.get("KEY"));
				KmCertBytes = ((byte[]) result.get("KMCERT"));
				KmKeyBytes = ((byte[]) result.get("KMKEY"));
				if (certBytes2 == null || keyBytes2 == null) {
					handler.sendMessage(handler.obtainMessage(9001));
					break;
				}
				// Copies are stored, so the arrays sent in the Intent are separate from those held
				// in the result table.
				byte[] certBytes3 = certBytes2.clone();
				byte[] keyBytes3 = keyBytes2.clone();

				this.certBytes = certBytes3;
				this.keyBytes = keyBytes3;

				DebugLog.logBytes("cert", certBytes2);
				DebugLog.logCert("key length :: " + keyBytes2.length);
				// In SC201, the KM pair is only logged and is not forwarded.
				if (KmCertBytes != null)
					DebugLog.logBytes("kmcert", KmCertBytes);
				if (KmKeyBytes != null)
					DebugLog.logCert("kmkey length :: " + KmKeyBytes.length);
				handler.sendMessage(handler.obtainMessage(2));
				break;
			case "SC203":
				certBytes2 = ((byte[]) result.get("CERT"));
				keyBytes2 = ((byte[]) result.get("KEY"));
				KmCertBytes = ((byte[]) result.get("KMCERT"));
				KmKeyBytes = ((byte[]) result.get("KMKEY"));

				// When the KM cert or KM key is missing, no message is sent and the screen stays as
				// it is.
				if ((KmCertBytes == null) || (KmKeyBytes == null)) {
					DebugLog.logCert("import cert fail");
				} else {
					DebugLog.logCert("import cert success");
					certBytes3 = KmCertBytes.clone();
					keyBytes3 = KmKeyBytes.clone();

					this.certBytes = certBytes3;
					this.keyBytes = keyBytes3;
					handler.sendMessage(handler.obtainMessage(2));
				}
				break;

			// Unknown codes post no message, so the screen stays waiting for another Next.
			default:
				break;
		}
	}
}
