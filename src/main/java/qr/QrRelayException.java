package qr;

/**
 * Failure of a QR relay session. The message is the relay's error code, e.g. "-3113"
 * (unsupported QR version) or "-3115" (bad QR input).
 */
public class QrRelayException extends Exception {
    public QrRelayException(String code) {
        super(code);
    }
}
