/*
 * Reads the device's line number and SIM serial through TelephonyManager, switching to the
 * subscription from LibraryFeatures when multi-UICC support reports a subscription id above 0.
 * Both readers swallow every Exception, so a missing permission or service leaves them returning
 * null or whatever was read before the failure. isEmulator lets getSimSerialNumber return a fixed
 * value instead of querying the SIM on SDK models.
 */
package app.util2;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;

public abstract class PhoneInfo {
	
  public static String getLine1Number(final Context ctx) {
    String phoneNumber = null;
    try {
      TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
      phoneNumber = tm.getLine1Number();
      // If this per-subscription read throws, the default-line number read just before stays as
      // the result.
      if(LibraryFeatures.isMultiUiccAvailableYn() && LibraryFeatures.getSemSubscriptionId() > 0)
        phoneNumber = tm.createForSubscriptionId(LibraryFeatures.getSemSubscriptionId()).getLine1Number();
      // Only numbers starting with + are rewritten: +8210... becomes 010..., other country codes
      // keep their +, and replace changes every +82 in the string, not just the prefix.
      if (phoneNumber != null && phoneNumber.startsWith("+"))
        phoneNumber = phoneNumber.replace("+82", "0");
    } catch (Exception e) {
    }
    return phoneNumber;
  }

  public static String getSimSerialNumber(final Context ctx) {
    String simSerial = null;
    try {
      // 에뮬레이터에서는 고정된 시리얼 사용, 그 외에는 끝에 F를 붙임
      if (isEmulator()) {
        simSerial = "8982000000000000000F";
      } else {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        simSerial = tm.getSimSerialNumber();
        if (LibraryFeatures.isMultiUiccAvailableYn() && LibraryFeatures.getSemSubscriptionId() > 0)
          simSerial = tm.createForSubscriptionId(LibraryFeatures.getSemSubscriptionId()).getSimSerialNumber();
        // A null serial is returned as is rather than becoming nullF.
        if (simSerial != null)
          simSerial += "F";
      }
    } catch (Exception e) {
    }
    return simSerial;
  }

  public static boolean isEmulator() {
    // Matching is case-sensitive on these two spellings only, so a model containing Sdk is not
    // treated as an emulator.
    return Build.MODEL.contains("sdk") || Build.MODEL.contains("SDK");
  }
}
