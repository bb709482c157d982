package com.cysanix.smarttouch.sem.telco;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.skt.usp.UCPApiConstants;

import util.SettingsFlags;

/**
 * Checks around the SEIO agent and the server choice.
 */
public class SEUtility {

	/**
	 * @return true when the SEIO agent is installed in a version the library can use
	 */
	public static boolean isInstalledSeioAgent(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(UCPApiConstants.SEIOAGENT_PKG_NM, 0);
			LibraryFeatures.setSeioAgentVersionCode(info.versionCode);

			return info.versionCode >= UCPApiConstants.UCP_API_MIN_SEIOAGENT_VERSION_CODE;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Chooses the real (true) or the test (false) USP / OTA servers.
	 */
	public static void setServerType(Context context, boolean real) {
		SettingsFlags.setServerType(context, real);
	}
}
