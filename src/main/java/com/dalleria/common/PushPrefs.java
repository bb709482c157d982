/*
 * Process-wide singleton giving read access to push registration values kept in the private
 * SharedPreferences file PREFS_PRIVATE.
 */
package com.dalleria.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

public class PushPrefs extends Hashtable {

	static PushPrefs instance = null;
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;

	public final String expirationTimeKey = "gcm_on_server_expiration_time";
	private final String pushIdKey = "push_id";
	private final String agentVersionKey = "reg_gcm_agent_version";

	private PushPrefs() {
	}

	public static PushPrefs getInstance(Context context) {
		// The context is used only on the first call; later calls return the same instance, and
		// the static prefs stay bound to that first file.
		if (instance == null) {
			instance = new PushPrefs();

			prefs = context.getSharedPreferences(
					"PREFS_PRIVATE", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
		}
		return instance;
	}

	public long getExpirationTime() {
		// -1 means no expiration time is stored; the push id and agent version default to an empty
		// string.
		return prefs.getLong(expirationTimeKey, -1);
	}

	public String getPushId() {
		return prefs.getString(pushIdKey, "");
	}
	
	public String getAgentVersion() {
		return prefs.getString(agentVersionKey, "");
	}

}
