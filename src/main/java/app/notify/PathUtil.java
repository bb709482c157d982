/*
 * Asks ActivityManager for the running processes and reports whether any of them belongs to a
 * given package and runs at foreground importance.
 */
package app.notify;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public abstract class PathUtil {

    // true when a process of the package runs in the foreground
    public static boolean checkPackage(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // With no process list, the package counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process matches when its name equals the package or its package list contains it,
            // so a separately named process of the package still counts.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && (packageName.equals(process.processName)
                    || (process.pkgList != null && java.util.Arrays.asList(process.pkgList).contains(packageName)))) {
                return true;
            }
        }
        return false;
    }
}
