/*
 * Stores and reads boolean flags in the private preferences file "smartmedic_pref", with a
 * first-update flag built on the two generic accessors.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsHelper {
	public static void setPrefBoolean(Context paramContext, String paramString, boolean paramBoolean) {
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("smartmedic_pref", Context.MODE_PRIVATE).edit();
	    localEditor.putBoolean(paramString, paramBoolean);
	    // apply updates the in-memory preferences at once and writes to disk in the background, so
	    // a following getPrefBoolean already sees the new value.
	    localEditor.apply();
	}
	    
	public static void setFirstUpdate(Context paramContext, boolean paramBoolean) {
		setPrefBoolean(paramContext, "IS_FIRST_UPDATE", paramBoolean);
	}
	    
	public static boolean isFirstUpdate(Context paramContext) {
		// The default is true, so a fresh install reports a first update until
		// setFirstUpdate(context, false) is stored.
		return getPrefBoolean(paramContext, "IS_FIRST_UPDATE", true);
	}
	    
	public static boolean getPrefBoolean(Context paramContext, String paramString, boolean paramBoolean) {
		SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("smartmedic_pref", Context.MODE_PRIVATE);
	    try {
	    	// getBoolean throws ClassCastException when the key holds a non-boolean value; the
	    	// catch then returns the caller's default.
	    	return localSharedPreferences.getBoolean(paramString, paramBoolean);
	    } catch (Exception e) {}
	    return paramBoolean;
	}
}
