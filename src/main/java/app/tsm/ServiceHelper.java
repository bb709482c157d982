package app.tsm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging for the TSM client and the check of the TSM proxy app (com.priralio.tsmproxy).
 */
public abstract class ServiceHelper {

    /** Told the agent check result as JSON {"resultCode": int}. */
    public interface ResultListener {
        void onResult(JSONObject result);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * resultCode 1001 when the proxy app is installed and enabled, 1000 when it is missing,
     * 1002 when it is disabled.
     */
    public static void checkAgentVersion(Context context, ResultListener listener) {
        int resultCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.priralio.tsmproxy", 0);
            resultCode = info.applicationInfo != null && !info.applicationInfo.enabled ? 1002 : 1001;
        } catch (PackageManager.NameNotFoundException e) {
            resultCode = 1000;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
        } catch (JSONException e) {
            e("UsimLib", "checkAgentVersion", e);
        }
        listener.onResult(result);
    }
}
