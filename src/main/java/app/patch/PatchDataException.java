/*
 * Exception that stores an integer error code in a private field, given with or without a message.
 */
package app.patch;

public final class PatchDataException extends Exception {
    private int errorCode;
    public PatchDataException(int error, String message)
    {
        super(message);
        this.errorCode = error;
    }


    public PatchDataException(int error)
    {
        super(); //Pass nothing for message and cause
        this.errorCode =error;
    }
}
