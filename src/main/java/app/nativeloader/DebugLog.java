package app.nativeloader;

import android.util.Log;

import com.solrelia.smartmedic.core.Config;

public abstract class DebugLog {
    public static void log(String tag, String msg) {
        if (tag == null) {
            tag = "DeviceGuard";
        }
        if (Config.debugLogging) {
            Log.d(tag, msg);
        }
    }
}
