/*
 * Reads device facts through system services of the stored Context: the line number, the SIM
 * operator mapped to a short tag, roaming and active network type, the current user, and a rule
 * combining the phone number with the day of the month. The telephony methods narrow
 * TelephonyManager to the default subscription when its id is positive, otherwise they use the
 * default manager. getRoamingType relies on getNetworkType, and isInstallCondition relies on
 * getPhoneNumber, so a SecurityException from the number lookup is swallowed there and turns into
 * false.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class PhoneInfo {
    private Context context = null;

    public PhoneInfo (Context context) {
        this.context = context;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public String getPhoneSerial() {
        // Returns a new random UUID on every call, so two calls never give the same value; the
        // catch branch also produces a random UUID after logging.
        try {
            return UUID.randomUUID().toString();
        } catch (SecurityException e) {
            String tempPhoneSerial = UUID.randomUUID().toString();
            DebugLog.logDebug("getPhone_Serial Exception" + " :: " + e.getMessage());
            DebugLog.logDebug("getPhone_Serial randomUUID" + " :: " + tempPhoneSerial);
            return tempPhoneSerial;
        }
    }

    @SuppressLint("MissingPermission")
    public String getPhoneNumber() {
        TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ids that are not positive (no default subscription) keep the unnarrowed manager.
        int nSubID = SubscriptionManager.getDefaultSubscriptionId();
        if (nSubID > 0)
            phone = phone.createForSubscriptionId(nSubID);

        String PhoneNumber = null;

        try {
            PhoneNumber = phone.getLine1Number();
        } catch (SecurityException e) {
            DebugLog.logDebug("SamplePhone getPhoneNumber  ==== 2-1");
            // The original exception is logged and replaced by a new SecurityException with no
            // message, so the caller still sees the failure.
            throw new SecurityException();
        }

        // A null or empty number is logged and returned unchanged; for a number starting with '+',
        // every "+82" is replaced by "0", e.g. "+82101" becomes "0101", and other prefixes stay as
        // they are.
        if(PhoneNumber == null || PhoneNumber.isEmpty() ){
            DebugLog.logDebug("PhoneNumber is null");
        }else if(PhoneNumber.charAt(0) == '+'){
            PhoneNumber = PhoneNumber.replace("+82","0");
        }

        return PhoneNumber;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public String getCarrierName() {
        // Overwritten on each branch below, so callers get "absent", one of the mapped tags, or
        // "other".
        String cProvider = "UNKNOWN";
        TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int nSubID = SubscriptionManager.getDefaultSubscriptionId();
        if (nSubID > 0)
            phone = phone.createForSubscriptionId(nSubID);
        String simOperator = phone.getSimOperator();
        int simState = phone.getSimState();

        if(simState == TelephonyManager.SIM_STATE_ABSENT) {
            cProvider = "absent";
        } else {
            // Two operator codes share the same tag; an empty or unlisted code falls to "other".
            switch(simOperator) {
                case "45005":
                case "45002":
                    cProvider = "skt";
                    break;
                case "45008":
                    cProvider = "kt";
                    break;
                case "45006":
                    cProvider = "lgt";
                    break;
                default:
                    cProvider = "other";
                    break;
            }
        }

        return cProvider;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public int getRoamingType() {
        int roamingType = 0;
        TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int nSubID = SubscriptionManager.getDefaultSubscriptionId();
        if (nSubID > 0)
            phone = phone.createForSubscriptionId(nSubID);

        if(!phone.isNetworkRoaming()) {
            return roamingType;
        } else {
            roamingType = getNetworkType();
        }

        return roamingType;
    }

    public int getNetworkType() {
        try {
            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // checking for type mobile data connectivity
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Wi-Fi is checked first, so a device with both Wi-Fi and mobile data reports 1; a
            // connection still being set up already counts.
            if (mWifi.getState() == NetworkInfo.State.CONNECTED
                    || mWifi.getState() == NetworkInfo.State.CONNECTING) {
                return 1;
            }
            else if(mMobile.getState() == NetworkInfo.State.CONNECTED ||
                    mMobile.getState() == NetworkInfo.State.CONNECTING){
                return 2;
            }
            else {
                return 0;
            }
        }
        catch (NullPointerException e) {
            // getNetworkInfo returns null when the device has no network of that type, and the
            // resulting exception maps to 0.
            return 0;
        }
    }

    // True when the last digit of the phone number equals the day of the month modulo 10
    public boolean isInstallCondition() {
        boolean result = false;
        try {
            String PhoneNumber = getPhoneNumber();
            // substring takes the last character; a null or empty number, or a non-digit tail,
            // throws and is caught below, leaving false.
            String tail = PhoneNumber.substring(PhoneNumber.length() - 1);
            Date today = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            int iDay = cal.get(Calendar.DAY_OF_MONTH);
            // The day of the month is reduced to its last digit, so a number ending in 3 matches
            // on the 3rd, 13th and 23rd, and one ending in 0 matches on the 10th, 20th and 30th.
            int tail_cof = (iDay % 10);
            DebugLog.logDebug("checkAppletInstallCondition ::" + " [" + tail + " // " + tail_cof + "]");
            if (Integer.parseInt(tail) == tail_cof) {
                result = true;
            }
        } catch (Exception e) {
            DebugLog.logDebug("checkAppletInstallCondition Exception" + " :: " + e.getMessage());
        }

        return result;
    }

    @SuppressLint("newApi")
    public boolean isPrimaryUser() {
        boolean result = false;
        UserHandle myUserHandle = android.os.Process.myUserHandle();
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um != null && myUserHandle != null) {
            long userSerialNumber = um.getSerialNumberForUser(myUserHandle);
            result = userSerialNumber == 0;
        }
        return result;
    }
}
