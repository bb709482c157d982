/*
 * Reads and writes one int under the key "status" in a private preferences file. setStatus and
 * clear use commit, so each write finishes before returning and reports whether it was saved.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the biometric registration status: -1 = never set, 1 = registered.
 */
public class AuthStateStore {

	private static final String KEY = "status";

	private final SharedPreferences prefs;

	public AuthStateStore(Context context) {
		prefs = context.getSharedPreferences("auth_state_store", Context.MODE_PRIVATE);
	}

	public int getStatus() {
		// -1 is returned before any setStatus and again after clear.
		return prefs.getInt(KEY, -1);
	}

	public boolean setStatus(int status) {
		return prefs.edit().putInt(KEY, status).commit();
	}

	public boolean clear() {
		return prefs.edit().clear().commit();
	}
}
