/*
 * Looks up facts about installed apps for the rest of the notify package: whether this app may
 * post notifications, a label for a package name, and a short name cut out of a longer string. It
 * also holds static flags and a shared lock that other classes read and set; nothing in this class
 * synchronizes access to them. getAppLabel reads ToastNotifier.verbose to decide whether to log.
 */
package app.notify;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.locks.ReentrantLock;

public abstract class AppInfoUtils {

    // -- フィールド変数 --
    private static String tag = "";

    public static ReentrantLock lock = new ReentrantLock();

    public static boolean notificationsChecked = false;
    public static boolean notificationsEnabled = false;
    public static boolean debugMode = false;
    public static boolean checkingNotifications = false;
    public static boolean loggingEnabled = false;
    private static boolean paused = false;
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * NotificationManagerCompat reports whether the user has turned notifications off for this
     * app; the Context is needed only to reach that system service.
     */
    public static boolean areNotificationsEnabled(Context context) {
        // AndroidX の NotificationManagerCompat を使う
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        return areNotificationsEnabled;
    }

    /**
     * Returns the input unchanged when it is empty or when no marker matches. The first two
     * branches cut the text from a marker up to the next closing marker and drop the first 8 or 5
     * characters of that cut. The third branch splits the text and keeps the third piece only when
     * there are at least four pieces.
     */
    public static String extractName(String name) {
        if (name.equals("")) {
            return name;
        }

        if (name.contains(AppTextDecoder.decode(""))) {
            String tmpStr = name.substring(name.indexOf(AppTextDecoder.decode("")));
            return tmpStr.substring(8, tmpStr.indexOf(AppTextDecoder.decode("")));
        }
        if (name.contains(AppTextDecoder.decode(""))) {
            String netStartTmpStr = name.substring(name.indexOf(AppTextDecoder.decode("")));
            return netStartTmpStr.substring(5, netStartTmpStr.indexOf(AppTextDecoder.decode("")));
        }
        if (name.contains(AppTextDecoder.decode(""))) {
            String[] netSeparated = name.split(AppTextDecoder.decode(""));
            if (netSeparated.length > 3) {
                name = netSeparated[2];
            }
        }
        return name;
    }

    /**
     * Returns "" for a null or empty name. Returns a decorated label when the system reports a
     * non-empty one, and the package name itself when the label is empty. Returns null when the
     * package is not installed or has no application info.
     */
    public static String getAppLabel(Context context, final String packageName) {
        if (packageName == null || packageName.equals("")) {
            return "";
        }

        PackageManager packageManager = context.getPackageManager();

        // -- タイトル項目を初期化：ここに取得できたアプリ名を格納 --
        String titelText = "";
        // -- アプリ名の取得を試みる --
        try{
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                PackageItemInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    titelText = applicationInfo.loadLabel(packageManager).toString();
                    if (ToastNotifier.verbose) {
                        Log.d(tag, AppTextDecoder.decode("") + titelText);
                    }
                    if(!TextUtils.isEmpty(titelText)){
                        titelText = AppTextDecoder.decode("") + titelText + AppTextDecoder.decode("");
                        return titelText;
                    }
                    return packageName;
                }
            }
        }catch (final PackageManager.NameNotFoundException e){
            if (ToastNotifier.verbose) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
