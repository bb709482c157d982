/*
 * Converts between byte arrays and hexadecimal text. The three string wrappers call formatHex with
 * different case and spacing flags. fromHexString passes the string's bytes, in the platform
 * default charset, to hexBytesToBytes.
 */
package app.crypto2;

public abstract class HexCodec {
	public static String toLowerHex(byte[] data) {
		return formatHex(data, 0, 0);
	}
	
	public static String toUpperHex(byte[] data) {
		return formatHex(data, 1, 0);
	}
	
	public static byte[] fromHexString(String hexString) {
		return hexBytesToBytes(hexString.getBytes());
	}
	
	/**
	 * Returns null for an odd number of characters. Each character is mapped by subtracting 'W'
	 * (87) from lower-case letters, '7' (55) from upper-case letters and '0' from anything else,
	 * so 'a' gives 10, 'F' gives 15 and "c3" gives 0xC3. Characters are not validated, so non-hex
	 * input yields some byte value rather than an error.
	 */
	public static byte[] hexBytesToBytes(byte[] hexBytes) {
		int byteLength = hexBytes.length;
		if (byteLength % 2 == 1) {
			return null;
		}

		byte[] output = new byte[byteLength / 2];
		for (int i = 0; i < byteLength; i += 2) {
			int vhi = hexBytes[i] >= 'a' ? hexBytes[i] - 'W' : (hexBytes[i] >= 'A' ? hexBytes[i] - '7' : hexBytes[i] - '0');
			vhi <<= 4;
			int vlo = hexBytes[i + 1] >= 'a' ? hexBytes[i + 1] - 'W' : (hexBytes[i + 1] >= 'A' ? hexBytes[i + 1] - '7' : hexBytes[i + 1] - '0');
			output[i / 2] = (byte) (vhi + vlo);
		}
		
		return output;
	}
	
	public static String toSpacedHex(byte[] data) {
		return formatHex(data, 0, 1);
	}
	
	// uppercase: 0 for lower-case digits, otherwise upper-case; spaced: 1 inserts a separator between bytes
	public static String formatHex(byte[] data, int uppercase, int spaced) {
		int byteLength = data.length;
		int lineBreaks = byteLength / 16;
		StringBuffer content = new StringBuffer(256);

		for (int j = 0; j <= lineBreaks; ++j) {
			StringBuffer buf = new StringBuffer(83);
			int k = j * 16;
			int count = Math.min(16, byteLength - k);
			
			for (int i = 0; i < count; ++i) {
				char hi = FileUtil.forDigit((data[k + i] >> 4) & 0x0F, 16);
				char lo = FileUtil.forDigit(data[k + i] & 0x0F, 16);

				if (uppercase == 0) {
					buf.append(Character.toLowerCase(hi));
					buf.append(Character.toLowerCase(lo));
				} else {
					buf.append(Character.toUpperCase(hi));
					buf.append(Character.toUpperCase(lo));
				}
				
				if (spaced == 1) {
					// The separator follows every byte except the last byte of the whole array, so
					// three bytes give digits, separator, digits, separator, digits.
					if (j != lineBreaks || i != count - 1) {
						buf.append(ParsedRecord.decodeString(""));
					}
				}
			}
			
			content.append(buf.toString());
		}
		
		return content.toString();
	}
}
