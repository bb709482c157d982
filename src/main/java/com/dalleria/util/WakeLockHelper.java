/*
 * Releases one shared static wake lock at most once; clearing the field makes any later call do
 * nothing.
 */
package com.dalleria.util;

import android.os.PowerManager;
import android.util.Log;

abstract class WakeLockHelper {
	private static PowerManager.WakeLock wakeLock;

	static void releaseWakeLock() {
		Log.e("PushWakeLock", "Releasing cpu wake lock");
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
