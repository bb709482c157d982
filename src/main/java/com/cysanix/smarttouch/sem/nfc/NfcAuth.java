package com.cysanix.smarttouch.sem.nfc;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;

/**
 * NFC authentication component (results are reported as NFC_AUTH_AUTH_NFC_YN).
 */
public class NfcAuth extends AbstractSEM {

	public static final String COMPONENT_ID = "NFC_AUTH";

	private NfcAuth(Context context, String compId) {
		super(context, compId);
	}
}
