/*
 * Counts how many runtime permissions from the active list the app still lacks. checkPermissions
 * first swaps the shared static activePermissions for the list that matches the platform level. It
 * then calls countMissingPermissions, which picks a context by AppConfig.telType and checks each
 * permission in that list.
 */
package app.crash;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.AppConfig;
import app.broadcast.LocalBroadcaster;

import applet.AppletContextProvider;

import com.priralio.mobiletoken.USIMApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    private static PermissionChecker instance = new PermissionChecker();

    // for broadcast receiver
    public static BroadcastReceiver receiver;
    public static LocalBroadcaster broadcaster;

    public static String[] activePermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    static final String[] allPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS
    };

    static final String[] reducedPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS
    };

    public static boolean checkPermissions(Context activity, int compatID){
        // On API 30 to 32 the list adds READ_PHONE_NUMBERS to the four defaults, and on 33 and
        // above it drops WRITE_EXTERNAL_STORAGE; on 29 and below it is left as it is. The swap is
        // stored in the static field, so later calls see it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activePermissions = reducedPermissions;
            } else {
                activePermissions = allPermissions;
            }
        }

        return (countMissingPermissions() <= 0);
    }

    /**
     * The context comes from AppConfig.telType: 1 uses the application context, and 3 and any
     * other value use the applet provider.
     */
    public static int countMissingPermissions(){
        Context activity;
        if(AppConfig.telType==3)
            activity = AppletContextProvider.getContext();
        else if(AppConfig.telType == 1)
            activity = USIMApplication.getAppContext();
        else
            activity = AppletContextProvider.getContext();

        // With no context nothing can be checked and 0 is returned, which checkPermissions reads
        // as everything granted.
        if(activity == null) {
            DebugLog.logCert("Loading_Activity Can't get App Context. What happened??");
            return 0;
        }

        List<String> permissionsNeeded = new ArrayList<>();

        for(String p : activePermissions){
            int result = ContextCompat.checkSelfPermission(activity, p);

            if(result != PackageManager.PERMISSION_GRANTED){
                permissionsNeeded.add(p);
            }
        }

        // The result is the number of denied permissions: with only CAMERA denied it is 1, and
        // checkPermissions then returns false.
        return permissionsNeeded.toArray(new String[permissionsNeeded.size()]).length;
    }
}
