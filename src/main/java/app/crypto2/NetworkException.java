/*
 * A ResultException subtype used for socket failures, carrying only a message.
 */
package app.crypto2;

public final class NetworkException extends ResultException {
    public NetworkException(String str) {
    	super(str);
    }
}
