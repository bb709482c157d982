/*
 * A details screen for one key wallet entry. It shows the title, key content and description
 * passed in the launching intent, and copies the key content or the description to the clipboard
 * on tap. It deletes the entry by id after a confirmation dialog, or hands the displayed values to
 * KeyWalletEdit. Each route out of the screen (back, delete, edit) starts the next activity and
 * then calls finish(). The id read in onCreate is the state that the delete and edit paths share.
 */
package com.dalleria.base.settings;

import app.AppConfig;
import app.cert.StringUtils;
import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.common.PActivity;

public class KeyWalletDelete extends PActivity implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Record id taken from the "_id" extra, or "-1" when no extras arrive. It is the key passed to
	 * keyManager.delete and forwarded to the edit screen.
	 */
	private String id;
	private TextView titleView2;
	private TextView keyContentView;
	private TextView keyDescView;
	
	/**
	 * Kept as a field so that the listener methods dismissDialog and deleteKey can close the
	 * confirmation dialog that onClick opened.
	 */
	private NoticeDialog dialog = null;
	private Typeface regularTypeface = null;
	private Typeface boldTypeface = null;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.logCert("Menu_Delete_Key onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_delete);
		initViews();
		
		// Intent 에 담겨있는 데이터 가져오기
		Intent intent = getIntent();

		// Set before the extras are read, so a launch with no intent or no extras still leaves a
		// non-null id for delete and edit.
		id = "-1";
		
		if(intent != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();  
			// trimOrDefault is given the current "-1" as its fallback, so that value survives
			// unless the "_id" extra yields something else.
			id = StringUtils.trimOrDefault(bundle.getString("_id"), id);
			String title = bundle.getString("title");
			String keyContent = bundle.getString("keyContent");
			String keyDesc = bundle.getString("keyDesc");

			// TextView 데이터 삽입
				titleView2.setText(title);
				keyContentView.setText(keyContent);
				keyDescView.setText(keyDesc);
		} 
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		titleView.setText("키월렛");
		
		Button backBtn = (Button) findViewById(R.id.bt_back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		backLayout.setVisibility(View.VISIBLE);

		// 헤더
		TextView headerView = (TextView) findViewById(R.id.key_delete_text_title);
		
		/* 제목 */
		TextView titleView1 = (TextView) findViewById(R.id.key_delete_text_title1);
		
		titleView2 = (TextView) findViewById(R.id.key_delete_text_title2);
		
		/* 비밀번호 */
		TextView passwordView1 = (TextView) findViewById(R.id.key_delete_text_password1);
		
		keyContentView = (TextView) findViewById(R.id.key_delete_text_password);
		// Copies on ACTION_UP only, so a single tap copies once rather than on every move event.
		// Returning false leaves the touch unconsumed, so the view's own click and long-click
		// handling still runs.
		keyContentView.setOnTouchListener((v, e)->{
			if(e.getAction() == MotionEvent.ACTION_UP) {
				DebugLog.logCert("키 비밀번호 OnTouch");
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData ClipData = null;
				
				// The text is read at lift time, so whatever the view shows at that moment is what
				// gets copied.
				ClipData = android.content.ClipData.newPlainText("label", keyContentView.getText().toString());
				
				clipboardManager.setPrimaryClip(ClipData);
				// copy complete
				Toast.makeText(getApplicationContext(), "비밀번호가 복사되었습니다.", Toast.LENGTH_LONG).show();
			}
			return false;
		});
		
		/* 내용 */
		TextView contentView1 = (TextView) findViewById(R.id.key_delete_text_content1);
		keyDescView = (TextView) findViewById(R.id.key_delete_text_content);
		keyDescView.setOnTouchListener((v, e)->{
			if(e.getAction() == MotionEvent.ACTION_UP) {
				DebugLog.logCert("키 내용 OnTouch");
				ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData ClipData = null;
				
				ClipData = android.content.ClipData.newPlainText("label", keyDescView.getText().toString());
				
				clipboardManager.setPrimaryClip(ClipData);
				// copy complete
				Toast.makeText(getApplicationContext(), "내용이 복사되었습니다.", Toast.LENGTH_LONG).show();
				
			}
			return false;
		});
		
		/* 하단 버튼 */
		Button deleteBtn = (Button) findViewById(R.id.btn_key_delete);
		deleteBtn.setOnClickListener(this);
		
		Button editBtn = (Button) findViewById(R.id.btn_key_edit);
		editBtn.setOnClickListener(this);
		
		/* 레이아웃 */
		LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.key_delete_title_layout2);
		deleteLayout.setOnClickListener(this);
		
		View deleteLayout2 = findViewById(R.id.key_delete_text_layout1);
		deleteLayout2.setOnClickListener(this);
		
		LinearLayout deleteLayout3 = (LinearLayout) findViewById(R.id.key_delete_text_layout2);
		deleteLayout3.setOnClickListener(this);

		loadTypefaces();
		// Sets the regular font on every TextView under the content root, Buttons included. This
		// must run before the bold calls below, or it would overwrite the bold on the headings and
		// buttons.
		applyTypefaceRecursive((ViewGroup) findViewById(android.R.id.content));

		titleView.setTypeface(boldTypeface);
		headerView.setTypeface(boldTypeface);
		deleteBtn.setTypeface(boldTypeface);
		editBtn.setTypeface(boldTypeface);

		titleView1.setTypeface(boldTypeface);
		passwordView1.setTypeface(boldTypeface);
		contentView1.setTypeface(boldTypeface);


	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.bt_back:
		case R.id.layout_back:
			intent = new Intent(this, KeyWalletMain.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_home:
		case R.id.layout_home:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_key_delete:
			// Asks before deleting. The left button only closes the dialog and the right button
			// runs deleteKey, so nothing is removed without the second tap.
			dialog = new NoticeDialog(this, 2);
			dialog.setMessage("        내용을 삭제하시겠습니까?        ");
			dialog.setLeftListener(v1 -> dismissDialog(v1));
			dialog.setRightListener(v2 -> deleteKey(v2));
			dialog.show();

			break;
		case R.id.btn_key_edit:
			Intent editIntent = new Intent(this, KeyWalletEdit.class);
			editIntent.putExtra("_id", id);
			// Forwards the text the views display rather than the raw extras. finish() afterwards
			// means the edit screen replaces this one instead of stacking on it.
			editIntent.putExtra("title", titleView2.getText().toString());
			editIntent.putExtra("keyContent", keyContentView.getText().toString());
			editIntent.putExtra("keyDesc", keyDescView.getText().toString());
			startActivity(editIntent);
			finish();
			break;
		case R.id.key_delete_title_layout2:
		case R.id.key_delete_text_layout1:
		case R.id.key_delete_text_layout2:
		case R.id.key_delete_button_layout:
			// Tapping any background section just drops focus from the three text views.
			titleView2.clearFocus();
			keyContentView.clearFocus();
			keyDescView.clearFocus();
			break;
		// Click path for the key content. It mirrors the touch listener, copying the same text
		// with the same toast.
		case R.id.key_delete_text_password:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData ClipData = null;
			
			ClipData = android.content.ClipData.newPlainText("label", keyContentView.getText().toString());
			
			clipboardManager.setPrimaryClip(ClipData);
			// copy complete
			Toast.makeText(getApplicationContext(), "비밀번호가 복사되었습니다.", Toast.LENGTH_LONG).show();
			
			break;
		case R.id.key_delete_text_content:
			ClipboardManager clipboardManager1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData ClipData1 = null;
			
			ClipData1 = android.content.ClipData.newPlainText("label", keyDescView.getText().toString());
			
			clipboardManager1.setPrimaryClip(ClipData1);
			// copy complete
			Toast.makeText(getApplicationContext(), "내용이 복사되었습니다.", Toast.LENGTH_LONG).show();
			break;
		}
	}

	private void dismissDialog(View v) {
		dialog.dismiss();
	}

	/**
	 * Closes the dialog first, then deletes by id. A return value of exactly 1 is logged as
	 * success; any other value, such as 0 for an id like "-1" that matches nothing, is logged as a
	 * failure.
	 */
	private void deleteKey(View v) {
		dialog.dismiss();
		long deleteRes = AppConfig.keyManager.delete(id);

		if( deleteRes == 1) {
			DebugLog.logCert("Menu_Delete_Key Delete Complete");
			// Drops the shared list held in AppConfig only when the delete reported success.
			AppConfig.keyList = null;
		}else {

			DebugLog.logCert("Menu_Delete_Key Delete Fail!!!");

		}
		
		// Returns to the wallet list whether or not the delete succeeded.
		Intent intent = new Intent(this, KeyWalletMain.class);
		startActivity(intent);
		finish();
	}
	

	@Override
	public void onBackPressed() {
		// Back opens KeyWalletMain explicitly and finishes, rather than relying on whatever the
		// back stack holds.
		Intent intent = new Intent(this, KeyWalletMain.class);
		startActivity(intent);
		finish();
	}
	

	@Override
	public boolean onLongClick(View v) {
		// Picks the text of the pressed view by id (null for other ids), then shows a one-item
		// "복사" menu. Returning false reports the long click as not consumed.
		DebugLog.logCert("onLongClick :: " + v.getId());
		String itemData;
		switch (v.getId()) {
		case R.id.key_delete_text_title2:
			itemData = titleView2.getText().toString();
			break;
		case R.id.key_delete_text_password:
			itemData = keyContentView.getText().toString();
			break;
		case R.id.key_delete_text_content:
			itemData = keyDescView.getText().toString();
			break;
		default:
			itemData = null;
			break;
		}
		final CharSequence[] items = { "복사" };
		AlertDialog.Builder mContext = new AlertDialog.Builder(this);
		mContext.setItems(items, (dialog, indexItem) -> copyKeyDescFromMenu( dialog, indexItem) );
		mContext.show();
		return false;
	}

	/**
	 * The chosen menu item copies the description view's text, shows the toast, then closes the
	 * menu.
	 */
	private void copyKeyDescFromMenu(DialogInterface dialog, int indexItem) {
		ClipboardManager clipboardManager1 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData ClipData1 = null;

		ClipData1 = android.content.ClipData.newPlainText("label", keyDescView.getText().toString());

		clipboardManager1.setPrimaryClip(ClipData1);
		// copy complete
		Toast.makeText(getApplicationContext(), "내용이 복사되었습니다.", Toast.LENGTH_LONG).show();
		
		dialog.dismiss();
	}

	private void loadTypefaces() {
		// Must run before applyTypefaceRecursive, which reads regularTypeface, and before the bold
		// setTypeface calls.
		regularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
	}

	/**
	 * Walks depth-first. TextView children get the regular face, ViewGroup children are descended
	 * into, and any other view is left unchanged.
	 */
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
}
