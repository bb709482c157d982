package app.error;

/**
 * Thrown when a licence key is not registered for the running package.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
