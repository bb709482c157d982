/*
 * Converts between hex text and byte arrays: hexToBytes parses two characters per byte, bytesToHex
 * and bytesToHexRange write two uppercase digits per byte, and byteToHex wraps one byte for
 * bytesToHex.
 */
package app.util2;

public abstract class HexCodec {
  
  public static byte[] hexToBytes(String hexStr) {
    if (hexStr == null)
      return null;

    // Uppercasing lets lowercase input pass the A to F checks. The array holds length/2 bytes, so
    // a trailing odd character is ignored.
    hexStr = hexStr.toUpperCase();
    byte[] bytes = new byte[hexStr.length() / 2];
    int nBytes = bytes.length;
    for (int i = 0; i < nBytes; i++) {
      int nib1 = 0, nib2 = 0;

      // Characters outside 0-9 and A-F are not rejected but leave the nibble at 0, so G1 parses as
      // 0x01.
      if (hexStr.charAt(2 * i) >= '0' && hexStr.charAt(2 * i) <= '9') {
        nib1 = hexStr.charAt(2 * i) - '0';
      } else if (hexStr.charAt(2 * i) >= 'A' && hexStr.charAt(2 * i) <= 'F') {
        nib1 = hexStr.charAt(2 * i) - 'A' + 10;
      }

      if (hexStr.charAt(2 * i + 1) >= '0' && hexStr.charAt(2 * i + 1) <= '9') {
        nib2 = hexStr.charAt(2 * i + 1) - '0';
      } else if (hexStr.charAt(2 * i + 1) >= 'A' && hexStr.charAt(2 * i + 1) <= 'F') {
        nib2 = hexStr.charAt(2 * i + 1) - 'A' + 10;
      }

      //두개의 문자를 한개의 byte로
      bytes[i] = (byte) (16 * nib1 + nib2);
    }
    return bytes;
  }

  public static String byteToHex(byte b) {
    byte[] bytes = {b};
    return bytesToHex(bytes);
  }

  public static String bytesToHex(byte[] buf) {
    if (buf == null)
      return null;

    int nBufLen = buf.length;
    StringBuffer retStr = new StringBuffer();
    for (int i = 0; i < nBufLen; i++) {
      // The & 0xf after the shift drops sign extension, so byte -1 gives nibbles 15 and 15 and
      // appends FF. Values 0 to 9 go through append(int), which writes the decimal digit, and 10
      // to 15 become A to F.
      if (((buf[i] >> 4) & 0xf) <= 9)
        retStr.append((buf[i] >> 4) & 0xf);
      else
        retStr.append((char) (((buf[i] >> 4) & 0xf) + 'A' - 10));

      if ((buf[i] & 0xf) <= 9)
        retStr.append((buf[i]) & 0xf);
      else
        retStr.append((char) (((buf[i]) & 0xf) + 'A' - 10));
    }

    return retStr.toString();
  }

  public static String bytesToHexRange(byte[] buf, int startPos, int len) {
    // len of 0 or less returns null rather than an empty string; startPos and len are not checked
    // against buf, so reading past its end throws ArrayIndexOutOfBoundsException.
    if (len <= 0)
      return null;

    if (buf == null)
      return null;

    int nBufLen = startPos + len;
    StringBuffer retStr = new StringBuffer();
    for (int i = startPos; i < nBufLen; i++) {
      if (((buf[i] >> 4) & 0xf) <= 9)
        retStr.append((buf[i] >> 4) & 0xf);
      else
        retStr.append((char) (((buf[i] >> 4) & 0xf) + 'A' - 10));

      if ((buf[i] & 0xf) <= 9)
        retStr.append((buf[i]) & 0xf);
      else
        retStr.append((char) (((buf[i]) & 0xf) + 'A' - 10));
    }

    return retStr.toString();
  }
}
