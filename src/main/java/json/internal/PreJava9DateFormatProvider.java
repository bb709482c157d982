/*
 * Builds a US-locale SimpleDateFormat from a date style and a time style. It joins two fixed
 * patterns with a space, so the output does not depend on the JVM's own locale data.
 */
package json.internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The US date-time formats as Java 8 wrote them, before the locale data changed in Java 9.
 */
public final class PreJava9DateFormatProvider {

    private PreJava9DateFormatProvider() {
    }

    public static DateFormat getUSDateTimeFormat(int dateStyle, int timeStyle) {
        // Example: MEDIUM and SHORT give "MMM d, yyyy h:mm a".
        return new SimpleDateFormat(datePattern(dateStyle) + " " + timePattern(timeStyle), Locale.US);
    }

    private static String datePattern(int style) {
        switch (style) {
            case DateFormat.FULL: return "EEEE, MMMM d, yyyy";
            case DateFormat.LONG: return "MMMM d, yyyy";
            case DateFormat.MEDIUM: return "MMM d, yyyy";
            case DateFormat.SHORT: return "M/d/yy";
            // Only the four DateFormat style constants are accepted; any other int throws before a
            // format is built.
            default: throw new IllegalArgumentException("Unknown DateFormat style: " + style);
        }
    }

    private static String timePattern(int style) {
        switch (style) {
            case DateFormat.FULL:
            // FULL and LONG share one pattern, and only it adds the zone name z.
            case DateFormat.LONG: return "h:mm:ss a z";
            case DateFormat.MEDIUM: return "h:mm:ss a";
            case DateFormat.SHORT: return "h:mm a";
            default: throw new IllegalArgumentException("Unknown DateFormat style: " + style);
        }
    }
}
