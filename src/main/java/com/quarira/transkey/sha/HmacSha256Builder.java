/*
 * Holds two static helpers. unmaskString rebuilds a string by XORing it with a key made from its
 * caller's method and class names. hmacSha256 computes HMAC-SHA256 through the standard
 * javax.crypto Mac API.
 */
package com.quarira.transkey.sha;

import com.quarira.transkey.util.TransKeyLog;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256Builder
{
  private static final String LOG_TAG = "SSCrypto_HMACSHA256";

  // Decodes a string masked with the calling method's name and class name.
  public static String unmaskString(Object value)
  {
    // Stack frame 1 is the caller of unmaskString. Its method name followed by its class name
    // forms the key, so moving or renaming the call site changes the output.
    String key = new StringBuffer(new LinkageError().getStackTrace()[1].getMethodName()).append(new LinkageError().getStackTrace()[1].getClassName()).toString();
    int i = -1 + key.length();
    String masked = (String)value;
    int j = masked.length();
    char[] chars = new char[j];
    int k = j - 1;
    int l = i;
    // Walks from the end in pairs. The last character of each pair is XORed with 'X' and the key
    // character, the one before it with '#' and the same key character. For length 5, the pairs
    // are (4,3) and (2,1), and then index 0 is handled alone.
    while (true)
    {
      if (k < 0)
        return new String(chars);
      int i1 = k - 1;
      char c = masked.charAt(k);
      chars[k] = ((char)('X' ^ c ^ key.charAt(l)));
      if (i1 >= 0)
      {
        char previous = masked.charAt(i1);
        chars[i1] = ((char)('#' ^ previous ^ key.charAt(l)));
        // The key index steps back once per full pair and wraps to the key's last character after
        // reaching 0.
        l--;
        if (l < 0)
          l = i;
      }
      k = i1 - 1;
    }
  }

  /**
   * Any exception is logged and turned into a null return, including the IllegalArgumentException
   * SecretKeySpec throws for an empty key. Callers must handle null.
   */
  public static byte[] hmacSha256(String message, byte[] key)
  {
    try
    {
      Mac mac = Mac.getInstance("HmacSHA256");
      SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
      mac.init(keySpec);
      byte[] data = message.getBytes();
      return mac.doFinal(data);
    }
    catch (Exception e)
    {
      TransKeyLog.debug("SSCrypto_HMACSHA256", e.getMessage());
      return null;
    }
  }
}
