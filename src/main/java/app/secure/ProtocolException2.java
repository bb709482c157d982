/*
 * Checked exception that carries only a message string.
 */
package app.secure;

/**
 * Malformed relay packet.
 */
public class ProtocolException2 extends Exception {
    public ProtocolException2(String message) {
        super(message);
    }
}
