/*
 * Computes an HMAC with SHA-1 when Global.HMAC_ALGORITHM is 0 and with SHA-256 for any other
 * value. Each method reads the flag on its own, so their answers match only while the flag stays
 * the same between calls.
 */
package com.quarira.transkey.sha;

import com.quarira.transkey.Global;

public class HmacDispatcher
{
  private static final String ALGORITHM_PREFIX = "SSCrypto_HMACSHA";
  private static final int BLOCK_SIZE = 64;
  private static final int SHA1_HEX_LENGTH = 40;
  private static final String SHA1_ALGORITHM = "HmacSHA1";
  private static final String SHA256_ALGORITHM = "HmacSHA256";

  /**
   * keyLength is used only on the SHA-1 path. The SHA-256 path takes the whole key array.
   */
  public static byte[] computeHmac(String message, byte[] key, int keyLength)
  {
    if (Global.HMAC_ALGORITHM == 0)
      return HmacSha1Builder.hmacSha1(message, key, keyLength);
    return HmacSha256Builder.hmacSha256(message, key);
  }

  /**
   * Returns the length in hex characters, which is twice the byte length: 40 for a 20-byte SHA-1
   * MAC and 64 for a 32-byte SHA-256 MAC.
   */
  public static int getDigestLength()
  {
    if (Global.HMAC_ALGORITHM == 0)
      return 40;
    return 64;
  }

  public static String getAlgorithmName()
  {
    if (Global.HMAC_ALGORITHM == 0)
      return "HmacSHA1";
    return "HmacSHA256";
  }
}
