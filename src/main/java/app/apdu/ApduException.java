/*
 * Pairs a message with an integer code; getMessage returns the text
 * ResponseChecker.describeErrorCode gives for a known code, and the constructor's message only
 * when that lookup yields null, as it does for code 0.
 */
package app.apdu;

public class ApduException extends java.lang.Exception
        implements java.io.Serializable {

    private int statusCode;
    private String customMessage = null;

    public ApduException(String message) {
        super(message);
        statusCode = 0;
    }

    public ApduException(int code) {
        statusCode = code;
    }

    public ApduException(String message, int code) {
        super(message);
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {

        if (customMessage != null) {
            return customMessage;
        }

        String message = ResponseChecker.describeErrorCode(statusCode);
        return (message != null) ? message : super.getMessage();
    }

}
