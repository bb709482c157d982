package com.cysanix.smarttouch.sem.tools;

import android.os.Build;

import com.skt.usp.UCPApiConstants;

/**
 * Multi-UICC state of the library: the subscription the SEIO agent serves (DEFAULT_SUB_ID while
 * none is known) and whether this device / agent can serve another than the default one.
 */
public class LibraryFeatures {

	private static int semSubscriptionId = UCPApiConstants.DEFAULT_SUB_ID;

	private static int seioAgentVersionCode = -1;

	public static synchronized boolean isMultiUiccAvailableYn() {
		return Build.VERSION.SDK_INT >= UCPApiConstants.MULTI_UICC_MIN_OS_VERSION_CODE
				&& seioAgentVersionCode >= UCPApiConstants.MULTI_UICC_MIN_SEIOAGENT_VERSION_CODE;
	}

	public static synchronized int getSemSubscriptionId() {
		return semSubscriptionId;
	}

	public static synchronized void setSemSubscriptionId(int subId) {
		semSubscriptionId = subId;
	}

	public static synchronized void setSeioAgentVersionCode(int versionCode) {
		seioAgentVersionCode = versionCode;
	}
}
