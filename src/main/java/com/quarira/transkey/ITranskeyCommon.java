/*
 * Builds short key labels from a keypad type and key index, and derives a device hash from
 * telephony identifiers. keyLabel takes the key's code from the per-type table in TransKeyActivity
 * and decodes it to a character with TransKeyCipher.DEC_WORD. It then picks a prefix from
 * tempArray by character class and appends a number. getDeviceHash XORs the bytes of the SIM
 * serial and the device id into a 20-byte value and returns it as hex.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.sha.SSCrypto_SeedCBC;
import com.quarira.transkey.util.TransKeyHttpConnection;

public class ITranskeyCommon
{
  static String emptyString = "";
  static String[] tempArray = new String[5];
  
  /**
   * Label prefixes, filled once when the class loads.
   */
  static
  {
    tempArray[0] = RecycleUtils.decode("");
    tempArray[1] = TransKeyHttpConnection.decode("");
    tempArray[2] = RecycleUtils.decode("");
    tempArray[3] = TransKeyHttpConnection.decode("");
    tempArray[4] = RecycleUtils.decode("");
  }
  
  public static String keyLabel(int keypadType, int keyIndex)
  {
    // Index -4 has its own fixed label and skips the table lookup.
    if (keyIndex == -4) {
      return TransKeyHttpConnection.decode("");
    }
    int encodedKey;
    switch (keypadType)
    {
      case 4:
        encodedKey = TransKeyActivity.keyCodesType4[keyIndex];
        break;
      case 5:
        encodedKey = TransKeyActivity.keyCodesType5[keyIndex];
        break;
      case 6:
        encodedKey = TransKeyActivity.keyCodesType6[keyIndex];
        break;
      case 7:
        encodedKey = TransKeyActivity.keyCodesType7[keyIndex];
        break;
      case 8:
        encodedKey = TransKeyActivity.keyCodesType8[keyIndex];
        break;
      case 9:
        encodedKey = TransKeyActivity.keyCodesType9[keyIndex];
        break;
      default:
        // Unknown keypad types decode code 0.
        encodedKey = 0;
        break;
    }
    int keyChar = (char) TransKeyCipher.DEC_WORD(encodedKey);
    // Letters are labelled by alphabet position, so 'c' gives prefix 0 followed by 2, and 'C'
    // gives prefix 1 followed by 2.
    if (Character.isLowerCase((char) keyChar)) {
      keyChar -= 97;
      return tempArray[0] + keyChar;
    }
    if (Character.isUpperCase((char) keyChar)) {
      keyChar -= 65;
      return tempArray[1] + keyChar;
    }
    // Digits are numbered by key index, not by the digit's value.
    if (Character.isDigit((char) keyChar)) {
      return tempArray[2] + keyIndex;
    }
    if (Character.isSpace((char) keyChar)) {
      return RecycleUtils.decode("");
    }
    // Other keys at indices 10 to 20 share the digit prefix and keep their index.
    if (keyIndex >= 10 && keyIndex < 21) {
      return tempArray[2] + keyIndex;
    }
    // Indices from 21 up shift down by 11, so index 25 gives symbol number 14, while lower indices
    // stay as they are.
    int symbolIndex = keyIndex >= 21 ? keyIndex - 11 : keyIndex;
    return tempArray[3] + symbolIndex;
  }
  
  public static String getDeviceHash(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TransKeyHttpConnection.decode(""));
    String simSerialNumber = telephonyManager.getSimSerialNumber();
    String deviceId = telephonyManager.getDeviceId();
    // An empty string is returned when either identifier is missing.
    if (simSerialNumber == null) {
      return "";
    }
    if (deviceId == null) {
      return "";
    }
    byte[] result = new byte[20];
    // Each buffer holds at least 20 bytes and is zero beyond the copied text, so a short serial
    // XORs against zeros.
    byte[] simBytes = new byte[simSerialNumber.length() < 20 ? 20 : simSerialNumber.length()];
    byte[] deviceBytes = new byte[deviceId.length() < 20 ? 20 : deviceId.length()];
    System.arraycopy(simSerialNumber.getBytes(), 0, simBytes, 0, simSerialNumber.length());
    System.arraycopy(deviceId.getBytes(), 0, deviceBytes, 0, deviceId.length());
    // XOR the first 20 bytes of SIM serial and device id
    SSCrypto_SeedCBC.SEEDXor(result, simBytes, deviceBytes, 20);
    return TransKeyCipher.asHexString(result);
  }
}
