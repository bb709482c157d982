package app.core;

/**
 * The bits read do not form a valid symbol.
 */
public final class InvalidFormatException extends Exception {

    private InvalidFormatException() {
        super("Invalid symbol format");
    }

    public static InvalidFormatException getInstance() {
        return new InvalidFormatException();
    }
}
