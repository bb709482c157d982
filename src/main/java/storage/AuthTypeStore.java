package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the encrypted PIN and the remaining-try counters.
 */
public class AuthTypeStore {

	private static final String PIN = "pin";
	private static final int DEFAULT_COUNT = 10;

	private final SharedPreferences prefs;

	public AuthTypeStore(Context context) {
		prefs = context.getSharedPreferences("auth_type_store", Context.MODE_PRIVATE);
	}

	/** Returns the stored (encrypted) PIN; no bytes when none is stored. */
	public byte[] readPin() {
		return prefs.getString(PIN, "").getBytes(StandardCharsets.ISO_8859_1);
	}

	public boolean savePin(byte[] pin) {
		return prefs.edit().putString(PIN, new String(pin, StandardCharsets.ISO_8859_1)).commit();
	}

	public boolean clearPin() {
		return prefs.edit().remove(PIN).commit();
	}

	/** Removes the PIN and every counter. */
	public boolean clear() {
		return prefs.edit().clear().commit();
	}

	/** Remaining tries under the given name; 10 when never set. */
	public int getCount(String name) {
		return prefs.getInt("count_" + name, DEFAULT_COUNT);
	}

	public boolean setCount(String name, int count) {
		return prefs.edit().putInt("count_" + name, count).commit();
	}
}
