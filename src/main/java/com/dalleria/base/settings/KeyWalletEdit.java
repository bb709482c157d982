/*
 * An add-or-edit form for a key wallet entry. If the launching intent carries extras, the form
 * switches to edit mode and is prefilled from them; otherwise it adds a new entry. Save checks the
 * fields in a fixed order, asks for confirmation, then calls keyManager.insert or update. A
 * negative result or an exception is routed through handler, which shows a failure notice and
 * keeps the user on the form. After a successful save the screen reopens either the wallet list or
 * the KeyWalletDelete details screen, and loadUserKeyList turns the "``"-separated rows from
 * selectAll into maps for AppConfig.keyList.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.cert.StringUtils;
import app.crash.CommonUtil;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import storage.KeyManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.common.PActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyWalletEdit extends PActivity implements View.OnClickListener {
	
	private String id;
	/**
	 * Values as they arrived in the intent. They prefill the fields, and the back button forwards
	 * them unchanged to the details screen.
	 */
	private String originalTitle;
	private String originalKeyContent;
	private String originalKeyDesc;
	private String date;

	private NoticeDialog dialog = null;
	/**
	 * Decided once in onCreate. It selects insert or update in saveKey and the destination of back
	 * and save.
	 */
	private int mode = 0; // 0 - Insert, 1 - Edit

	private EditText titleEdit;
	private EditText passwordEdit;
	private EditText contentEdit;
	private Button saveButton;

	private Typeface regularTypeface = null;
	private Typeface boldTypeface = null;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_edit);		

        // Intent 에 담겨있는 데이터 가져오기
    	Intent intent = getIntent();
    	// The presence of any extras at all selects edit mode; the individual values may still be
    	// null.
    	if(intent != null && getIntent().getExtras() != null) {
    		Bundle bundle = intent.getExtras();  
			// With no "_id" extra the fallback is null, and that is the id update receives in edit
			// mode.
			id = StringUtils.trimOrDefault(bundle.getString("_id"), null);
    		originalTitle = bundle.getString("title");
    		originalKeyContent = bundle.getString("keyContent");
    		originalKeyDesc = bundle.getString("keyDesc");
    		date = bundle.getString("date");

    		mode = 1; // 1 - Edit
    	}else{
    		mode = 0; // 0 - Insert
		}
    	
    	initViews();
	}
	
	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		titleView.setText("키월렛");
		
		Button backBtn = (Button) findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		Button homeBtn = (Button) findViewById(R.id.bt_home);
		homeBtn.setOnClickListener(this);
		// Home is hidden but keeps its listener. INVISIBLE still takes up layout space, unlike
		// GONE.
		homeBtn.setVisibility(View.INVISIBLE);
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		backLayout.setVisibility(View.VISIBLE);
		
		LinearLayout homeLayout = (LinearLayout) findViewById(R.id.layout_home);
		homeLayout.setOnClickListener(this);
		homeLayout.setVisibility(View.INVISIBLE);

		// Save
		saveButton = (Button) findViewById(R.id.btn_key_save);
		saveButton.setOnClickListener(this);

		// 헤더
		TextView headerView = (TextView) findViewById(R.id.key_edit_text_title);
		
		TextView titleView1 = (TextView)findViewById(R.id.key_edit_text_title1);
		
		TextView passwordView1 = (TextView)findViewById(R.id.key_edit_text_password1);
		TextView contentView1 = (TextView)findViewById(R.id.key_edit_text_content1);
		
		titleEdit = (EditText) findViewById(R.id.key_edit_title);
		
		passwordEdit = (EditText) findViewById(R.id.key_edit_text_password);
		
		contentEdit = (EditText) findViewById(R.id.key_edit_text_content);
		
		LinearLayout editLayout = (LinearLayout) findViewById(R.id.key_edit_button_layout);
		editLayout.setOnClickListener(this);

		ScrollView editScrollView = (ScrollView) findViewById(R.id.key_edit_scroll);
		// All three scrolling switches are turned off on the form's ScrollView.
		editScrollView.setEnabled(false);
		editScrollView.setNestedScrollingEnabled(false);
		editScrollView.setSmoothScrollingEnabled(false);

		// Add get extra Key Wallet Data
		if (originalTitle != null && originalKeyContent != null  ) {
			if (!originalTitle.isEmpty() && !originalKeyContent.isEmpty()) {
				headerView.setText("키월렛 수정");
			}
		}

		// TextView.setText treats null as empty text, so insert mode starts with blank fields.
		titleEdit.setText(originalTitle);
		passwordEdit.setText(originalKeyContent);
		contentEdit.setText(originalKeyDesc);

		loadTypefaces();
		applyTypefaceRecursive((ViewGroup) findViewById(android.R.id.content));

		titleView.setTypeface(boldTypeface);
		headerView.setTypeface(boldTypeface);
		saveButton.setTypeface(boldTypeface);

		titleView1.setTypeface(boldTypeface);
		passwordView1.setTypeface(boldTypeface);
		contentView1.setTypeface(boldTypeface);


	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Guards the v.getId() call below.
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.bt_back:
		case R.id.layout_back:
			DebugLog.logCert("bt_back");
			// Insert mode returns to the list. Edit mode rebuilds the details screen from the
			// original values, so unsaved edits are dropped.
			if (mode == 0 ) {
				intent = new Intent(this, KeyWalletMain.class);
				startActivity(intent);
				finish();
			} else {
				intent = new Intent(this, KeyWalletDelete.class);
				intent.putExtra("_id", id);
				intent.putExtra("title", originalTitle);
				intent.putExtra("keyContent", originalKeyContent);
				intent.putExtra("keyDesc", originalKeyDesc);
				intent.putExtra("date", date);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.bt_home:
		case R.id.layout_home:
			DebugLog.logCert("bt_home");
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_key_save:
			DebugLog.logCert("btn_key_save");
			// Only the first failing check is reported, in this order: blank title, blank key
			// content, title over 50, key content over 200, description over 200. For example, a
			// 51-character title with an empty key content reports the missing key content, not
			// the length.
			if (isInvalidInput(titleEdit.getText().toString())) {
				dialog = new NoticeDialog(this, 1);
				dialog.setMessage("제목을 입력해 주세요");
				dialog.setRightListener(v1 -> dismissTitleError(v1));
				dialog.show();
			} else if (isInvalidInput(passwordEdit.getText().toString())) {
				dialog = new NoticeDialog(this, 1);
				dialog.setMessage("비밀번호를 입력해 주세요");
				dialog.setRightListener(v1 -> dismissPasswordError(v1));
				dialog.show();
			} else if (titleEdit.getText().toString().length() > 50) {
				dialog = new NoticeDialog(this, 1);
				dialog.setMessage("제목은 50자까지 입력할 수 있습니다.");
				dialog.setRightListener(v1 -> dismissTitleLengthError(v1));
				dialog.show();
			} else if (passwordEdit.getText().toString().length() > 200) {
				dialog = new NoticeDialog(this, 1);
				dialog.setMessage("비밀번호는 200자까지 입력할 수 있습니다.");
				dialog.setRightListener(v1 -> dismissPasswordLengthError(v1));
				dialog.show();
			} else if (contentEdit.getText().toString().length() > 200) {
				dialog = new NoticeDialog(this, 1);
				dialog.setMessage("내용은 200자까지 입력할 수 있습니다.");
				dialog.setRightListener(v1 -> dismissContentLengthError(v1));
				dialog.show();
			} else {
				// Reached only when every check passes; the right button commits through saveKey.
				dialog = new NoticeDialog(this, 2);
				dialog.setMessage("        내용을 저장하시겠습니까?        ");
				dialog.setLeftListener(v1 -> dismissSaveConfirm(v1));
				dialog.setRightListener(v1 -> saveKey(v1));
				dialog.show();
			}
			break;
		case R.id.key_edit_button_layout:
			DebugLog.logCert("key_edit_layout_bg :: " + saveButton.getVisibility());
				// Any view's window token identifies the window, so passwordEdit's token hides the
				// keyboard whichever field had focus; focus is then cleared from all three.
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				titleEdit.clearFocus();
				passwordEdit.clearFocus();
				contentEdit.clearFocus();
			break;
		default:
			break;
		}
	}

	private void dismissTitleError(View v) {
		dialog.dismiss();
	}

	private void dismissPasswordError(View v) {
		dialog.dismiss();
	}

	private void dismissTitleLengthError(View v) {
		dialog.dismiss();
	}
	
	private void dismissPasswordLengthError(View v) {
		dialog.dismiss();
	}

	private void dismissContentLengthError(View v) {
		dialog.dismiss();
	}
	
	private void dismissSaveConfirm(View v) {
		dialog.dismiss();
	}
	
	/**
	 * Reads the fields when the user confirms, not when validation ran, and stamps them with
	 * CommonUtil's current date. The count is only tested for being negative.
	 */
	private void saveKey(View v) {
		dialog.dismiss();
		long count = 0;

		CommonUtil util = new CommonUtil(this);
		// This local shadows the date field, so a successful save forwards the new date while back
		// navigation still uses the one from the intent.
		String date = util.getCurrentDate();
		String title = titleEdit.getText().toString();
		String keyContent = passwordEdit.getText().toString();
		String keyDesc = contentEdit.getText().toString();
		
		try {
			if (mode == 0) {
				count = AppConfig.keyManager.insert(title, keyContent, keyDesc, date);
				DebugLog.logCert("Menu_Edit_Key insert result :: " + count);

				if (count < 0) {
					// A negative count is reported through handler, and the return keeps the user
					// on the form with their input intact.
					Message msg = new Message();
					msg.what = 9000;
					msg.arg1 = -925;
					handler.sendMessage(msg);
					return;
				} else {
					// After an insert the shared list is rebuilt at once from the store.
					AppConfig.keyList = loadUserKeyList();
					DebugLog.logCert("dbHelper insert Result :: " + count);
				}
			} else {
				count = AppConfig.keyManager.update(id, title, keyContent, keyDesc, date);
				DebugLog.logCert("Menu_Edit_Key update result :: " + count);

				if (count < 0) {
					Message msg = new Message();
					msg.what = 9000;
					msg.arg1 = -925;
					handler.sendMessage(msg);
					return;
				} else {
					// After an update the shared list is cleared instead of rebuilt.
					AppConfig.keyList = null;
					DebugLog.logCert("dbHelper updateCustom Result :: " + count);
				}
			}
		} catch (Exception e) {
			// An exception is reported like a negative count, leaving the user on this screen.
			DebugLog.logCert("dbHelper insert Exception :: " + e.getMessage());
			Message msg = new Message();
			msg.what = 9000;
			msg.arg1 = -925;
			handler.sendMessage(msg);
			return;
		}
		
		DebugLog.logCert("Menu_Edit_Key Edit Complete");

		Intent intent = null;
		// Insert returns to the list; edit reopens the details screen with the text just saved.
		if (mode == 0) {
			intent = new Intent(this, KeyWalletMain.class);
		} else {
			intent = new Intent(this, KeyWalletDelete.class);
			intent.putExtra("_id", id);
			intent.putExtra("title", titleEdit.getText().toString());
			intent.putExtra("keyContent", passwordEdit.getText().toString());
			intent.putExtra("keyDesc", contentEdit.getText().toString());
			intent.putExtra("date", date);
		}
		startActivity(intent);
		finish();
		
	}

	private void loadTypefaces() {
		regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
	}

	void applyTypefaceRecursive(ViewGroup root) {
		for(int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if(child instanceof TextView) {
				TextView textView = (TextView) child;
				textView.setTypeface(regularTypeface);
			}else if(child instanceof ViewGroup){
				applyTypefaceRecursive((ViewGroup)child);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = null;
		if (mode == 0 ) {
			intent = new Intent(this, KeyWalletMain.class);
			startActivity(intent);
			finish();
		} else {
			intent = new Intent(this, KeyWalletDelete.class);
			intent.putExtra("_id", id);
			// Unlike the back button, the Back key forwards the current field text, saved or not.
			intent.putExtra("title", titleEdit.getText().toString());
			intent.putExtra("keyContent", passwordEdit.getText().toString());
			intent.putExtra("keyDesc", contentEdit.getText().toString());
			intent.putExtra("date", date);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it; this field
	 * initializer runs while the activity is being constructed. Only what 9000 with arg1 -925
	 * shows a notice, and what 0 is only logged.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DebugLog.logCert("Handler 0");
				break;

			case 9000: // 저장 실패 시 알림
				DebugLog.logCert("Handler 9000");
				if (msg.arg1 == -925) {
					// Replaces the dialog field, so the confirmation dialog already dismissed in
					// saveKey is no longer referenced.
					dialog = new NoticeDialog(KeyWalletEdit.this, 1);
					dialog.setMessage("키 정보 저장에 실패했습니다.");
					dialog.setRightListener(v -> dialog.dismiss());
					dialog.show();
				}
				break;
			}
		}
	};

	public boolean isInvalidInput(String str) {
		// Rejects empty text and anything CommonUtil.isBlank flags. The null check is not needed
		// for getText().toString() results.
		return str.isEmpty() || CommonUtil.isBlank(str);
	}

	/**
	 * Returns an empty list when keyManager or the select result is null, and whatever has been
	 * parsed so far if an exception is thrown.
	 */
	public ArrayList loadUserKeyList(){
		DebugLog.logCert("Menu_Edit_Key getUserKeyListInUsim");

		String _id = "";
		String _title = "";
		String _date = "";
		String _keyContent = "";
		String _keyDesc = "";
		
		ArrayList<Map<String, String>> infoList = new ArrayList<>();
		
		// A fresh map is made after each add, so every record gets its own map instead of all
		// entries sharing one.
		Map<String, String> infoItem = new HashMap<>();

		try {
			KeyManager keyManager = AppConfig.keyManager;
			if (keyManager != null) {

				String[] dbSelect = keyManager.selectAll();

				if(dbSelect != null) {

						int i = 0;
						String strRec = "";
						String strFieldVal = "";
						int idx = 0;
						
						// SELECT 결과를 레코드 단위로 처리
						for( i=0;  i<=dbSelect.length-1; i++ )
						{
							strRec = dbSelect[i];
							_id = ""; _title = ""; _keyContent = ""; _keyDesc = ""; _date = "";

							// DB Select 결과를 필드별로 LOOP
							idx = strRec.indexOf("``");
							int fldCount = 0;
							
							// Splits one row on "``". For example, "a``b``c``d``e" gives id a,
							// title b, key content c, description d and date e. A row with extra
							// separators keeps going through the last branch, so its last two
							// pieces become description and date.
							while( idx >= 0 )
							{
								strFieldVal = strRec.substring( 0, idx);
								
								
								if( fldCount == 0 ){
									_id = strFieldVal;
									strRec = strRec.substring( idx+2);
								} else if( fldCount == 1 ){
									_title = strFieldVal;
									strRec = strRec.substring( idx+2);
								} else if( fldCount == 2 ){
									_keyContent= strFieldVal;
									strRec = strRec.substring( idx+2);
								} else {
									_keyDesc = strFieldVal;
									// The date is everything after the fourth separator; the loop
									// only stops once no separator remains.
									_date = strRec.substring( idx+2);
									strRec = strRec.substring( idx+2);
								}
								
								idx = strRec.indexOf("``");
								fldCount++;
							}
							// A row with fewer than four separators leaves the later fields as "".
							// For example, "a``b``c``d" gives key content c and no description or
							// date, since the last piece is never read.
							infoItem.put("_id", _id);
							infoItem.put("title", _title);
							infoItem.put("date", _date);
							infoItem.put("keyContent", _keyContent);
							infoItem.put("keyDesc", _keyDesc);
							
							infoList.add(infoItem);
							infoItem = new HashMap<String, String>();
						}
				} else {
					DebugLog.logCert("Menu_Edit_Key getUserKeyListInUsim wrong DB Select");
				}
			}
		}catch(Exception e){
			DebugLog.logCert("Menu_Edit_Key getUserKeyListInUsim exception :: " + e.getMessage());
		}
		
		return infoList;
	}
}
