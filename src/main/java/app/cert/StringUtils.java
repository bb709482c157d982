/*
 * Returns value trimmed, or defaultValue when trimming throws, as it does for a null value.
 */
package app.cert;

public abstract class StringUtils {

    public static String trimOrDefault(String value, String defaultValue) {
        try {
            return value.trim();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
