package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server settings of the SEM library: which server set (real or test) is used and the USP / OTA
 * server addresses of each set, kept in the app's preferences. prepare() loads them; where the
 * preferences hold none, the settings sem.usp.url / sem.ota.url name them (runs point them at
 * this machine).
 */
public class SettingsFlags {

	private static final String PREFS_NAME = "sem_settings";

	private static final String KEY_REAL_SERVER = "real_server";

	public static final String USP_URL_PROPERTY = "sem.usp.url";

	public static final String OTA_URL_PROPERTY = "sem.ota.url";

	private static boolean realServer = false;

	private static String uspUrl = null;

	private static String otaUrl = null;

	public static synchronized void prepare(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String prefix = (realServer = prefs.getBoolean(KEY_REAL_SERVER, false)) ? "real_" : "test_";

		uspUrl = prefs.getString(prefix + "usp_url", System.getProperty(USP_URL_PROPERTY));
		otaUrl = prefs.getString(prefix + "ota_url", System.getProperty(OTA_URL_PROPERTY));
	}

	public static synchronized void setServerType(Context context, boolean real) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_REAL_SERVER, real).apply();
		realServer = real;
	}

	public static synchronized String getUspUrl() {
		return uspUrl;
	}

	public static synchronized String getOtaUrl() {
		return otaUrl;
	}
}
