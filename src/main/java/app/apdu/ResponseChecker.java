/*
 * Interprets smart-card response APDUs by their trailing two status bytes. checkResponseCode
 * returns quietly on the success status and otherwise throws an ApduException carrying the bytes
 * in hex plus the describeStatusBytes text. checkVerifyPinResponse turns the status into a
 * remaining-try count. describeErrorCode is a separate table for negative library codes, read by
 * ApduException.getMessage; all methods are static and keep no state.
 */
package app.apdu;

import app.util.CardResponseUtil;
import app.security.CardException;

public abstract class ResponseChecker {

	/**
	 * Only the last two bytes are examined, so any data before them is ignored, and a response of
	 * exactly two bytes is accepted.
	 */
	static void checkResponseCode(byte[] response) throws ApduException {

		if (response.length < 2) {
			throw new ApduException("checkResponseCode error : input length must be more than 2");
		}

		byte[] code = new byte[2];
		System.arraycopy(response, response.length - 2, code, 0, 2);

		if (!CardResponseUtil.bytesEqual(code, ApduConstants.successStatus)) {
			String retreivedHexString = "";
			try {
				// If hex conversion throws, the message is built with an empty hex part, so the
				// ApduException is thrown either way.
				retreivedHexString = CardResponseUtil.toHexString(code);
			} catch (CardException ex) {}
			throw new ApduException("code [" + retreivedHexString + " : " + describeStatusBytes(code) + "]");
		}
	}

	/**
	 * to check the response message of VerifyPin
	 * @param response
	 * @return 10 on success, otherwise the remaining pin try count (0 when blocked).
	 */
	static int checkVerifyPinResponse(byte[] response) throws ApduException {

		if (response.length < 2) {
			throw new ApduException("checkVerifyPinResponse error : input length must be more than 2");
		}

		byte[] code = new byte[2];
		System.arraycopy(response, response.length - 2, code, 0, 2);

		if (CardResponseUtil.bytesEqual(code, ApduConstants.successStatus)) {
			// Success returns 10, above the largest count the range below can give (9), so callers
			// can tell the two apart.
			return 10;
		}

		byte[] extended = new byte[4];
		// The status bytes fill the low half of a zeroed four-byte array, and the resulting int is
		// compared against whole status words such as 0x63C3.
		System.arraycopy(code, 0, extended, 2, 2);
		int _code = CardResponseUtil.toInt(extended);

		if (_code == 0x6984) {
			return 0;
		} else if (_code >= 0x63C0 && _code < 0x63CA) {
			return _code - 0x63C0;
		} else {
			String retreivedHexString = "";
			try {
				retreivedHexString = CardResponseUtil.toHexString(code);
			} catch (CardException ex) {}
			throw new ApduException("code [" + retreivedHexString + "]");
		}
	}

	/**
	 * Never returns null: unmatched words get the final catch-all text, and some words map to an
	 * empty string. An array shorter than two bytes makes arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	public static String describeStatusBytes(byte[] statusWord) {

		byte[] b = new byte[4];
		System.arraycopy(statusWord, 0, b, 2, 2);
		int intValue = CardResponseUtil.toInt(b);

		// for ISO7816-4 Response Bytes
		if (intValue == 0x6281) {
			return "";
		} else if (intValue == 0x6282) {
			return "Le 바이트 도달전에 수신한 EOF";
		} else if (intValue == 0x6284) {
			return "ISO 포맷이 아닙니다.";
		} else if (intValue == 0x63C0) {
			return "PIN 검증 실패. block 되었습니다.";
		} else if (intValue > 0x63C0 && intValue < 0x63CA) {
			return "PIN 검증 실패. 앞으로 " + (intValue - 0x63C0) + "";
		} else if (intValue == 0x6581) {
			return "Memory Failure(Updating 실패)";
		} else if (intValue == 0x6700) {
			return "";
		} else if (intValue == 0x6981) {
			return "파일 구조와 호환되지 않는 명령어.";
		} else if (intValue == 0x6982) {
			return "security status 불충족.";
		} else if (intValue == 0x6984) {
			return "PIN이 block 되었습니다.";
		} else if (intValue == 0x6985) {
			return "사용 조건을 만족하지 못함.";
		} else if (intValue == 0x6986) {
			return "허가되지 않은 명령어.";
		} else if (intValue == 0x6988) {
			return "";
		} else if (intValue == 0x6A81) {
			return "지원되지 않는 기능.";
		} else if (intValue == 0x6A82) {
			return "파일이 존재하지 않습니다.";
		} else if (intValue == 0x6A83) {
			return "발견되지 않는 레코드.";
		} else if (intValue == 0x6A86) {
			return "";
		} else if (intValue == 0x6A87) {
			return "";
		} else if (intValue > 0x6C00 && intValue < 0x6D00) {
			return "길이 오류. 정확한 길이는 " + (intValue - 0x6C00) + "";
		} else if (intValue == 0x6D00) {
			return "지원되지 않는 INS";
		} else if (intValue == 0x6E00) {
			return "지원되지 않는 CLA";
		} else if (intValue == 0x6F00) {
			return "정확한 오류 원인 없음";
		} else {
			return "정의되지 않은 에러코드입니다.";
		}

	}

	/**
	 * Maps a library error code to its message; null for unknown codes.
	 */
	static String describeErrorCode(int code) {
		// Stays null when no case matches, letting ApduException.getMessage use its own message.
		String message = null;

		switch (code) {
			case -302:
				message = "New PIN length must be 8";
				break;
			case -301:
				message = "PIN length must be 8";
				break;
			// In codes -311 to -319 the stated count equals -(code + 310), e.g. -313 says 3.
			case -319:
				message = "PIN is wrong - remain pin try count is 9";
				break;
			case -318:
				message = "PIN is wrong - remain pin try count is 8";
				break;
			case -317:
				message = "PIN is wrong - remain pin try count is 7";
				break;
			case -316:
				message = "PIN is wrong - remain pin try count is 6";
				break;
			case -315:
				message = "PIN is wrong - remain pin try count is 5";
				break;
			case -314:
				message = "PIN is wrong - remain pin try count is 4";
				break;
			case -313:
				message = "PIN is wrong - remain pin try count is 3";
				break;
			case -312:
				message = "PIN is wrong - remain pin try count is 2";
				break;
			case -311:
				message = "PIN is wrong - remain pin try count is 1";
				break;
			case -310:
				message = "PIN is Blocked";
				break;
			case -111:
				message = "Initialize Fail : mismatch SKT";
				break;
			case -112:
				message = "SKT Library instance is null";
				break;
			case -113:
				message = "SKT Library instance is not connected state";
				break;
			case -114:
				message = "Invalid SKT applet version";
				break;
			case -121:
				message = "Initialize Fail : mismatch KT";
				break;
			case -122:
				message = "KT Library instance is null";
				break;
			case -123:
				// An empty string is not null, so ApduException.getMessage returns it instead of
				// falling back.
				message = ""; // none
				break;
			case -124:
				message = "Invalid KT AID key";
				break;
			case -131:
				message = "Initialize Fail : mismatch LGU";
				break;
			case -101:
				message = "Library is not Initialized";
				break;
			case -903:
				message = "Not supported method to apply specific telecommunication company";
				break;
		}

		return message;
	}

}
