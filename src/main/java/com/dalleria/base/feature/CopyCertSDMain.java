/*
 * Lists the certificates that CertLoader finds on the device and forwards the tapped one's display
 * name to CopyCertEnd with type "sd". An empty list shows a notice whose confirm button opens
 * MainActivity. A null list, left when loading throws, is only logged, and the list view stays
 * without an adapter. Back, the title controls and the info control either confirm before leaving
 * or go straight to MainActivity, and every dialog listener works through the shared dialog field.
 */
package com.dalleria.base.feature;

import app.cert.CertLoader;
import app.crash.DebugLog;
import app.crash.NoticeDialog;
import app.crypto2.CertificateInfo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleria.base.MainActivity;
import com.dalleria.base.R;
import com.dalleria.common.PActivity;
import com.dalleria.service.CertList_Adaptor;

import java.util.ArrayList;

public class CopyCertSDMain extends PActivity implements View.OnClickListener{
	
	private ListView certListView;

	private CertList_Adaptor certAdapter;

	/**
	 * Raw list of CertificateInfo; its indexes match adapter positions, which onCertItemClick
	 * relies on.
	 */
	private ArrayList certList;
	
	private NoticeDialog dialog = null;

	private Typeface regularTypeface = null;
	private Typeface boldTypeface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.logCert("CopyCertSDMain onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.copy_certi_sd_main);
	
		// Runs before loadCertList, which uses certListView set here.
		initViews();
		loadCertList();
	}
	
	private void initViews() {
		TextView tvTopTitle = this.findViewById(R.id.tvTopTitle);
		Button btnCancel = this.findViewById(R.id.btnTitleCancel);
		Button certListCancel = this.findViewById(R.id.ibtnTitleCancel);
		LinearLayout linTitleCancel = this.findViewById(R.id.linTitleCancel);
		LinearLayout ibtnInfo = this.findViewById(R.id.ibtnInfo);

		btnCancel.setOnClickListener(this);
		certListCancel.setOnClickListener(this);
		linTitleCancel.setOnClickListener(this);
		ibtnInfo.setOnClickListener(this);

		tvTopTitle.setText(R.string.cert_import_sd);

		certListView = this.findViewById(R.id.lvListCertSD);
		loadTypefaces();
		// The bold title must be set after this walk, which gives every TextView the regular face.
		applyTypefaceToViews((ViewGroup) findViewById(android.R.id.content));
		tvTopTitle.setTypeface(boldTypeface);
	}

	private void loadCertList() {
		try {
			certList = CertLoader.loadAllCertsWithFallback(this);
		} catch (Exception e) {
			// On failure, certList keeps its prior value, null on a first run, so the null branch
			// below only logs.
			DebugLog.logCert("CopyCertSDMain Show_Cert_List getUserCertificateList Exception : " + e.getMessage());
		}

		if (certList != null) {
			if (certList.isEmpty()) {

				dialog = new NoticeDialog(this, 1);
				dialog.setMessage("스마트폰에 저장된\n공동인증서가 없습니다.\nPC에서 공동인증서 가져오기\n메뉴를 이용바랍니다.");
				dialog.setRightListener(v -> dismissDialogAndOpenMain(v));
				dialog.show();
			} else {

				certAdapter = new CertList_Adaptor(this, R.id.lvListCertSD, certList, 0x0);
				certListView.setAdapter(certAdapter);
				certListView.setOnItemClickListener((parent, view, position, id) -> onCertItemClick(parent, view, position, id));
				// Single choice lets setSelectedPosition mark one row as chosen.
				certListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			}
		} else {
			DebugLog.logCert("리스트 밸류 Error");
		}

	}
	
	private void dismissDialogAndOpenMain(View v) {
		dialog.dismiss();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	private void onCertItemClick(AdapterView parent, View view, int position, long id) {

		this.certAdapter.setSelectedPosition(position);

		// Hands over only the display name under the key "certPathDir", not certificate bytes as
		// the number-based import does.
		if (position >= 0) {

			CertificateInfo cis = (CertificateInfo) certList.get(position);

			String certPathDir = cis.getDisplayName();

			Intent i = new Intent(this.getApplication(), CopyCertEnd.class);
			i.putExtra("certPathDir", certPathDir);
			i.putExtra("type", "sd");
			startActivity(i);
			finish();
		}
		
	}
	
	private void dismissBackDialog(View v) {
		dialog.dismiss();
	}
	
	private void dismissBackDialogAndFinish(View v) {
		dialog.dismiss();
		finish();
	}

	@Override
	public void onBackPressed() {
		DebugLog.logCert("CopyCertSDMain onBackPressed");

		// Same confirm as the title cancel in the number screen: the left button keeps the screen,
		// and the right one finishes it.
		dialog = new NoticeDialog(this, 2);
		dialog.setMessageRes(R.string.cert_import_dlg_msg_00);
		dialog.setLeftListener(v -> dismissBackDialog(v));
		dialog.setRightListener(v -> dismissBackDialogAndFinish(v));
		dialog.show();
	
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		// btnTitleCancel and linTitleCancel ask before stopping, while ibtnTitleCancel and
		// ibtnInfo open MainActivity without asking.
		switch (v.getId()) 
		{
			case R.id.btnTitleCancel:
			case R.id.linTitleCancel:
			{
				dialog = new NoticeDialog(this, 2);
				dialog.setMessage("공동인증서 가져오기를 중단하시겠습니까?");
				dialog.setLeftListener(vv -> dismissStopDialog(vv));
				dialog.setRightListener(vv -> dismissStopDialogAndOpenMain(vv));
				dialog.show();
			}
			break;

			case R.id.ibtnTitleCancel:
			case R.id.ibtnInfo:
			{
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void dismissStopDialog(View v) {
		dialog.dismiss();
	}

	private void dismissStopDialogAndOpenMain(View v) {
		dialog.dismiss();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void loadTypefaces() {
		regularTypeface = Typeface.createFromAsset(getAssets(),  "Roboto-Regular.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
	}

	/**
	 * Recurses through the view tree; TextView subclasses get the regular face, and their children
	 * are not visited.
	 */
	void applyTypefaceToViews(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);

			if (child instanceof TextView) {
				((TextView)child).setTypeface(regularTypeface);
			} else if (child instanceof ViewGroup) {
				applyTypefaceToViews((ViewGroup)child);
			}
		}
	}
}
