package crypto.rsa;

import app.security.CardException;
import app.security.X509Cert;

/**
 * X.509 certificate read by the tree's parser (app.security.X509Cert); encoded holds the subject
 * public key, an RSAPublicKey DER SEQUENCE.
 */
public class EncodedObject {
  public byte[] encoded;

  public EncodedObject(final byte[] encodedCert) throws DecodingException {
    try {
      encoded = new X509Cert(encodedCert).publicKeyInfo;
    } catch (CardException e) {
      throw new DecodingException(e.getMessage());
    }
  }
}
