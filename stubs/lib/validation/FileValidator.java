/*
 * Stand-in for the vendor's licence-file validator (validation.FileValidator), which is not
 * available. Without the vendor's key no licence can be verified, so, as a licence checker
 * stand-in, it refuses every licence: validate gives a negative error code and isValid false.
 * The -308 code (expired) stays with the real validator.
 */
package validation;

import android.content.Context;

public final class FileValidator {
    static final int ERROR_UNVERIFIABLE = -1;

    private static FileValidator instance;

    public static synchronized FileValidator getInstance(Context context) {
        if (instance == null) {
            instance = new FileValidator();
        }
        return instance;
    }

    public int validate(String fileText) {
        return ERROR_UNVERIFIABLE;
    }

    public boolean isValid() {
        return false;
    }
}
