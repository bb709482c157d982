/*
 * Builds HMAC-SHA1 by hand on top of Sha1. It first shapes the key into one 64-byte block, then
 * XORs that block into an inner and an outer pad. The result is SHA1(outerPad || SHA1(innerPad ||
 * message)), where the message bytes come from the default charset.
 */
package com.quarira.transkey.sha;

public class HmacSha1Builder
{
  /**
   * Returns a new array holding first followed by second.
   */
  private static byte[] concat(byte[] first, byte[] second)
  {
    byte[] result = new byte[first.length + second.length];
    for (int i = 0; i < first.length; i++)
      result[i] = first[i];
    for (int j = 0; j < second.length; j++)
    {
      int k = first.length + j;
      byte b = second[j];
      result[k] = b;
    }
    return result;
  }

  public static byte[] hmacSha1(String message, byte[] key, int keyLength)
  {
    byte[] innerPad = new byte[64];
    byte[] outerPad = new byte[64];
    byte[] paddedKey = new byte[64];
    Sha1 sha1 = new Sha1();
    // keyLength, not key.length, picks the branch and bounds the copy. When it is 64 or less, key
    // must hold at least keyLength bytes. A longer key is hashed down to 20 bytes.
    if (keyLength > 64)
    {
      byte[] hashedKey = sha1.digest(key);
      for (int k = 0; k < hashedKey.length; k++)
        paddedKey[k] = hashedKey[k];
    }
    else {
        for (int i = 0; i < keyLength; i++)
            paddedKey[i] = key[i];
    }
    // After hashing, keyLength is over 64, so this loop is skipped. Bytes 20 to 63 are still zero
    // from allocation.
    while (keyLength < 64) {
      paddedKey[keyLength] = 0;
      keyLength++;
    }
    // Fills both pads for j from 0 to 63, then computes the MAC once j reaches 64.
    for (int j = 0; ; j++) {
      if (j >= 64) {
        byte[] outerInput = concat(outerPad, sha1.digest(concat(innerPad, message.getBytes())));
        byte[] mac = sha1.digest(outerInput);
        return mac;
      }
      innerPad[j] = (byte)(0x36 ^ paddedKey[j]);
      outerPad[j] = (byte)(0x5C ^ paddedKey[j]);
    }
  }
}
