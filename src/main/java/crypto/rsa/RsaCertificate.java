/*
 * Passes the encoded bytes to EncodedObject and parses a new RsaPublicKey from the inherited
 * encoded field on each getPublicKey call.
 */
package crypto.rsa;

public class RsaCertificate extends EncodedObject {
  public String label;

  public RsaCertificate(final byte[] encodedCert) throws DecodingException {
    super(encodedCert);

    label = "";
  }

  public RsaPublicKey getPublicKey() throws DecodingException {
    RsaPublicKey rsaPublicKey;
    rsaPublicKey = new RsaPublicKey(encoded);

    return rsaPublicKey;
  }
}
