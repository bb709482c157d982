package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the certificate storage type: "0" = USIM applet, "1" = in-app storage.
 */
public class CertTypeStore {

	private static final String KEY = "cert_type";

	private final SharedPreferences prefs;

	public CertTypeStore(Context context) {
		prefs = context.getSharedPreferences("cert_type_store", Context.MODE_PRIVATE);
	}

	/** Returns the stored type, or null when none is stored. */
	public String load() {
		return prefs.getString(KEY, null);
	}

	public boolean saveValue(String value) {
		return prefs.edit().putString(KEY, value).commit();
	}

	public boolean updateValue(String value) {
		return prefs.edit().putString(KEY, value).commit();
	}
}
