/*
 * Renders CertificateInfo items into list_row_new rows. The constructor decodes three status
 * icons, white or default variants depending on AppConfig.iconStyle. getView fills a name label
 * and a dated status line, then picks the text colour and icon from the sign of checkValidity().
 * The selected position is only stored and returned here; changing it triggers a redraw.
 */
package com.dalleria.service;

import app.AppConfig;
import app.crash.DebugLog;
import app.crypto2.CertificateInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalleria.mobiletoken.R;

import java.util.List;

public class CertList_Adaptor extends ArrayAdapter<CertificateInfo> {
	Context context;
	public static final int NOT_USE_CERT_TYPE = 0;
	public static final int USE_CERT_TYPE = 1;

	/**
	 * -1 means no row is selected until setSelectedPosition is called; getView does not read this
	 * value.
	 */
	private int selectedPos = -1;
	private Bitmap certOnMap = null;
	private Bitmap certUpdateMap = null;
	private Bitmap certOffMap = null;

	private Typeface typeface = null;
	private Typeface typeface_bold = null;

	public CertList_Adaptor(Context context, int resourceId, List<CertificateInfo> items, int nNotUseCertFlag) {
		super(context, resourceId, items);
		this.context = context;

		// Only iconStyle 1 selects the white icons; any other value uses the default set.
		if (AppConfig.iconStyle == 1) {
			certOnMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cert_yes_white); // 만료전
			certUpdateMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cert_update_white); // 만료예정
			certOffMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cert_no_white); // 만료
		} else {
			certOnMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cert_yes); // 만료전
			certUpdateMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cert_update); // 만료예정
			certOffMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cert_no); // 만료
		}
	}

	/**
	 * Reads both fonts from assets on every call. It must run before setGlobalFont, which applies
	 * typeface and would otherwise apply null.
	 */
	private void loadTypeFace() {
		typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		typeface_bold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * The row position itself is the id, so an id matches the same certificate only while the list
	 * order is unchanged.
	 */
	public long getItemId(int postion) {
		return (long) postion;
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// 해당 포지션의 데이터를 갖고온다.
		CertificateInfo cert = getItem(position);

		// Only freshly inflated rows get the font pass over all their text views; recycled rows
		// keep the fonts they already have.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_row_new, null);

			loadTypeFace();
			setGlobalFont((ViewGroup) convertView);
		}


		ImageView isCheckImage = (ImageView)convertView.findViewById(R.id.is_set_check_icon_IV);
		TextView certInfoTV = (TextView)convertView.findViewById(R.id.cert_info);
		TextView certExpTV = (TextView)convertView.findViewById(R.id.cert_date);

		// the issuer is read but not used for display
		if (cert.getIssuer() == null || !cert.getIssuer().equals("yessign")) {
			cert.getIssuer();
		}
			try {
				String strName = cert.getText();
				// Cuts the name at the first "(" only when it is past index 0. For example,
				// "Name(X)" becomes "Name", while "(X)" stays whole. The owner name is then
				// appended in parentheses.
				int pos = strName.indexOf("(");
				if (pos > 0) {
					strName = strName.substring(0, pos);
				}
				certInfoTV.setText(strName + " (" + cert.getOwnerName() + ") 공동인증서");
				// The status prefix follows checkValidity(): negative, zero or positive. A null
				// serial leaves the prefix alone.
				if (cert.getSerial() != null) {
					if (cert.checkValidity() < 0) {
						certExpTV.setText("만료됨 " + cert.getSerial());
					}
					else if (cert.checkValidity() == 0) {
						certExpTV.setText("만료예정 " + cert.getSerial());
					}
					else certExpTV.setText("만료일 " + cert.getSerial());
				}
				else {
					certExpTV.setText("만료일 ");
				}
			}
			catch (Exception e) {
				DebugLog.logDebug("ERR" + e.getMessage());
			}

			// Sits outside the try, so colour and icon are set even when the text step failed.
			// Negative gives red with the off icon, zero gives red with the update icon, and
			// positive gives pale blue with the on icon.
			if (cert.checkValidity() < 0) {
				certExpTV.setTextColor(Color.RED);
				isCheckImage.setImageBitmap(certOffMap);
			}
			else if (cert.checkValidity() == 0) {
				certExpTV.setTextColor(Color.RED);
				isCheckImage.setImageBitmap(certUpdateMap);
			}
			else {
				certExpTV.setTextColor(ContextCompat.getColor(getContext(), R.color.diapogPaleBlueColor));
				isCheckImage.setImageBitmap(certOnMap);
			}
			// Fonts are reloaded and applied to the two text views on every bind, including
			// recycled rows.
			loadTypeFace();
	        certInfoTV.setTypeface(typeface_bold);
	        certExpTV.setTypeface(typeface);

		return convertView;
	}

	/**
	 * Walks the tree depth first and gives every TextView at any depth, including TextView
	 * subclasses, the regular typeface.
	 */
	void setGlobalFont(ViewGroup viewTree) {
		int childs = viewTree.getChildCount();
		for (int i = 0; i < childs; i++) {
			View v = viewTree.getChildAt(i);
			if (v instanceof TextView) {
				TextView txt = (TextView) v;
				txt.setTypeface(typeface);
			}
			else if (v instanceof ViewGroup) setGlobalFont((ViewGroup) v);
		}
	}

	/**
	 * notifyDataSetChanged makes the list redraw its rows after the selection changes.
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		// Refresh
		notifyDataSetChanged();
	}
}
