/*
 * Tells whether the running Java specification version is 9 or later.
 */
package json.internal;

public final class JavaVersion {

    private JavaVersion() {
    }

    /**
     * Reads the major version from java.specification.version ("1.8" is 8, "17" is 17).
     */
    public static boolean isJava9OrLater() {
        // String.valueOf turns a missing property into "null", which then fails to parse.
        String[] parts = String.valueOf(System.getProperty("java.specification.version")).split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            if (major == 1 && parts.length > 1) {
                major = Integer.parseInt(parts[1]);
            }
            return major >= 9;
        } catch (NumberFormatException e) {
            // A missing or non-numeric version counts as earlier than 9.
            return false;
        }
    }
}
