package crypto.rsa;

import app.security.CardException;

/**
 * Error of the DER reading and RSA verification code. It is a CardException, so the app.security
 * classes that read DER through DerReader pass it on unchanged.
 */
public class DecodingException extends CardException {
  public DecodingException(final String message) {
    super(message);
  }
}
