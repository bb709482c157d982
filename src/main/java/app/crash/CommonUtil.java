/*
 * Small helpers bound to a Context: whitespace checks on strings, a version comparison that pads
 * each dot-separated segment so plain string ordering follows numeric order, two current-time
 * formatters, and a request to uninstall a package. Only uninstallPackage uses the stored Context;
 * the string and version helpers never touch it, and the date helpers only read the system clock
 * (getCurrentDate also logs through DebugLog).
 */
package app.crash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class CommonUtil {
    public Context context;

    public CommonUtil (Context con) {
        context = con;
    }

    /**
     * Returns true for null, for the empty string, and for strings made only of spaces and '\n';
     * any other character, including a tab or '\r', makes it false.
     */
    public static boolean isBlank(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i ++) {
                if (' ' != value.charAt(i) && '\n' != value.charAt(i)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Stricter than isBlank: only the plain space counts, so "\n" returns false, while null and ""
     * still return true.
     */
    public static boolean isSpaceOnly(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i ++) {
                if (' ' != value.charAt(i)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Both versions are padded to fixed-width segments, so a string comparison gives numeric
     * order: "1.9" becomes "   1   9" and "1.10" becomes "   1  10", and at the seventh character
     * ' ' sorts before '1', so 1.9 is lower. A version with fewer segments that is otherwise equal
     * is a prefix and counts as lower, e.g. "1.0" against "1.0.0".
     */
    public boolean isVersionLower(String version1, String version2) {
        int res = padDottedVersion(version1).compareTo(padDottedVersion(version2));

        String ret;
        if (res < 0) {
            ret = "<";
        } else if (res > 0) {
            ret = ">";
        } else {
            ret = "==";
        }

        if (ret.equals("<")) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the local date as year/month/day with two-digit month and day, separated by slashes.
     */
    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1; // Note: zero based!
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String date = String.format("%d/%02d/%02d", year, month, day);
        DebugLog.logDebug("getCurrentDateSlash ::" + " " + date);

        return date;
    }

    /**
     * Builds a 14-digit local timestamp from zero-padded fields, e.g. hour 9 becomes "09"; any
     * format other than "YYYYMMDDHHNNSS" (case-insensitive) returns null, and a null format
     * throws.
     */
    public String formatNow(String a_sFormat) {
        String s = "";

        Calendar calendar = new GregorianCalendar();
        String year = "" + calendar.get(Calendar.YEAR);
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        if (Integer.parseInt(month) < 10)
            month = "0" + month;
        String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        if(Integer.parseInt(day) < 10)
            day = "0" + day;
        String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
        if(Integer.parseInt(hour) < 10)
            hour = "0" + hour;
        String minute = "" + calendar.get(Calendar.MINUTE);
        if(Integer.parseInt(minute) < 10)
            minute = "0" + minute;
        String second = "" + calendar.get(Calendar.SECOND);
        if(Integer.parseInt(second) < 10)
            second = "0" + second;

        if (a_sFormat.equalsIgnoreCase("YYYYMMDDHHNNSS")) {
            s += year + month + day + hour + minute + second;
        } else {
            s = null;
        }

        return s;
    }

    public String padDottedVersion(String version) {
        return padSegments(version, ".", 4);
    }

    /**
     * Pattern.LITERAL makes "." split on a real dot rather than any character. Each segment is
     * right-aligned to maxLength with leading spaces; a longer segment is kept whole, and trailing
     * empty segments are dropped by split.
     */
    public String padSegments(String dottedVersion, String delim, int maxLength) {
        StringBuilder result = new StringBuilder();
        String[] segments = Pattern.compile(delim, Pattern.LITERAL).split(dottedVersion);
        for (String s : segments) {
            result.append(String.format("%" + maxLength + "s", s));
        }

        return result.toString();
    }

    /**
     * Fires ACTION_DELETE with a "package:" URI, which asks the system to show its uninstall
     * prompt for that package.
     */
    public void uninstallPackage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE)
                .setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }


}
