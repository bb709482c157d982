package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

/**
 * RSA 알고리즘의 공개키
 */
public class RsaPublicKey {
	/** 키의 모듈러스 */
	public int [] modulus;

	/** 모듈러스의 배열 길이 */
	public int modulusLength;
	/** 키의 공개 지수 배열 길이 */
	public int publicExponentLength;
	/** 키의 공개 지수 */
	public int [] publicExponent;

	/** 마지막으로 설정된 배열의 길이 */
	int lastWordCount;
	/** 마지막으로 설정된 배열의 길이에 따른 바이트 길이 */
	int lastByteCount;

	/**
	 * 바이트 배열의 RSA 공개키로 초기화하는 생성자
	 * @param buf 바이트 배열의 RSA 공개키
	 * @throws CardException 모든 에러 발생시
	 */
	public RsaPublicKey(byte[] buf) throws CardException {
		parse(buf);
	}

	/**
	 * 바이트 배열의 RSA 공개키를 파서를 통해 RSA알고리즘의 권장형태의 공개키로 변환하여 배열로 초기화한다.
	 * @param buf 바이트 배열의 RSA 공개키
	 * @throws CardException 모든 에러 발생시
	 */
	public void parse(byte[] buf) throws CardException {
		/*	RSAPublicKey ::= SEQUENCE {
				modulus            INTEGER,  -- n
				publicExponent     INTEGER   -- e }
		 */

		// header
		DerReader parser = new DerReader();
		int offset = 0;
		if (buf == null) {
			throw new CardException("Input is null");
		}
		DerValue header = parser.readSequence(buf, offset);
		offset += header.consumed;
		if(header.length + offset != buf.length) {
			throw new CardException("Invalid input length");
		}
		// modulus integer array
		modulus = readIntArray(buf, offset);
		modulusLength = lastWordCount;

		// publicExponent integer array
		publicExponent = readIntArray(buf, offset + lastByteCount); 
		publicExponentLength = lastWordCount;
	}

	/**
	 * 부호가 없는 바이트로 구성된 배열을 파서의 도움으로 부호가 있는 바이트 배열로 형태를 변경하여 RSA알고리즘의 키의 모듈러스 또는 공개지수로 변환시킨다.
	 * @param buf 바이트의 배열
	 * @param offset 인코딩 scheme요소 위치
	 * @return RSA 알고리즘의 키의 모듈러스 또는 공개지수
	 * @throws CardException read시 발생하는 모든 에러
	 */
	public int[] readIntArray(byte[] buf, int offset) throws CardException {
		DerReader parser = new DerReader();
		DerValue tmp;
		byte[] buffer;
		int  start;
		int[] result;
		int zeroByteCount = 0, wordCount;

		// INTEGER
		tmp = parser.readInteger(buf, offset);
		buffer = tmp.content;
		start = offset + tmp.consumed;
		
		while (buffer[zeroByteCount] == 0x0) zeroByteCount++;
		wordCount = (tmp.length - zeroByteCount + 3) / 4;
		// RSA key length
		if (wordCount > 64) throw new CardException("RSA key too large : " + wordCount);

		lastWordCount = wordCount;
		lastByteCount = start - offset;

		result = RsaCipher.toIntsTrimmed(buffer, zeroByteCount);

		return result;
	}
}
