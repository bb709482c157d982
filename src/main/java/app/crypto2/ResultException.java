/*
 * An exception carrying either a message text or a numeric code. getMessage returns the text when
 * it is non-empty. For a code-only instance it builds a message from FileUtil's error text for the
 * code, followed by the code number. unscramble is a static string helper that does not depend on
 * any instance.
 */
package app.crypto2;

import java.lang.reflect.Field;

public class ResultException extends Exception {
	public int code;
	/**
	 * Starts as "" so the int constructor leaves text empty rather than null, which sends
	 * getMessage to the code lookup.
	 */
	private String text = "";

	public ResultException(String message) {
		super(message);
		this.text = message;
	}

	public ResultException(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		// 如果有自定义文本，优先返回文本
		if (text != null) {
			// A message constructor given "" also falls through to the code lookup, with code 0. A
			// null message takes the super.getMessage() branch.
			if (text.length() > 0)
				return text;
		} else {
			return super.getMessage();
		}

		// 返回默认文本
		String sMsg = "";
		// Both branches fetch getErrorText(code). The default branch also scans this class's
		// declared fields for one whose name matches a decoded string and whose int value equals
		// code, and then uses the field name instead. Fields that cannot be read as an int throw
		// IllegalArgumentException, which is ignored.
		switch (code) {
		case -1001:
		case -1002:
		case -1501:
		case -1502:
		case -1503:
		case -1504:
		case -1505:
		case -1101:
		case -1102:
		case -1006:
		case -1007:
		case -1003:
		case -1004:
		case -1005:
		case -1201:
		case -2000:
		case -3001:
		case -3002:
		case -3003:
		case -3004:
		case -3005:
		case -3006:
		case -3007:
		case -3008:
			sMsg = FileUtil.getInstance().getErrorText(code);
			break;
		default:
			sMsg = FileUtil.getInstance().getErrorText(code);
			for (final Field field : ResultException.class.getDeclaredFields()) {
				if (field != null) {
					try {
						if (ErrorMessages.decodeString("").equals(field.getName())
								&& field.getInt(this) == code) {
							sMsg = field.getName();
							break;
						}
					} catch (final IllegalArgumentException e) {
					} catch (final IllegalAccessException e) {
					}
				}
			}
		}
		return sMsg + ParsedRecord.decodeString("") + String.valueOf(code) + ErrorMessages.decodeString("");
	}

	// Reverses the alternating XOR mask (0x1E / 0x28) from the end of the string
	public static String unscramble(String data) {
		int length = data.length();
		char[] buf = new char[length];

		// Pairs run backwards from the last character. For an odd length, index 0 gets the 0x1E
		// mask, and the i < 1 check stops before index -1 is touched.
		for (int i = length - 1; i >= 0; i -= 2) {
			buf[i] = (char)(data.charAt(i) ^ 0x1E);

			if (i < 1) {
				break;
			}

			buf[i - 1] = (char)(data.charAt(i - 1) ^ 0x28);
		}

		return new String(buf);
	}
}
