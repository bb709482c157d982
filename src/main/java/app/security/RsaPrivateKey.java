package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

/**
 * RSA 알고리즘의 비밀키
 */
public class RsaPrivateKey {
	/** 키의 모듈러스 */
	public int [] modulus;
	/** 키의 공개 지수 */
	public int [] publicExponent;
	/** 키의 비밀 지수 */
	public int [] privateExponent;
	/** 키의 소수 p */
	public int [] primeP;
	/** 키의 소수 q */
	public int [] primeQ;
	/** 키의 CRT 지수 dP */
	public int [] dP;
	/** 키의 CRT 지수 dQ */
	public int [] dQ;
	/** CRT 계수 qInv */
	public int [] qInv;

	/** 모듈러스의 배열 길이 */
	public int modulusLength;
	/** 키의 공개 지수 배열 길이 */
	public int publicExponentLength;
	/** 키의 비밀 지수 길이 */
	public int privateExponentLength;
	/** 키의 소수 p 배열 길이 */
	public int primePLength;
	/** 키의 소수 q 배열 길이 */
	public int primeQLength;
	/** 키의 CRT 지수 dP 배열 길이 */
	public int dPLength;
	/** 키의 CRT 지수 dQ 배열 길이 */
	public int dQLength;
	/** CRT 계수 qInv 배열 길이 */
	public int qInvLength;


	/** 마지막으로 설정된 배열의 길이 */
	int lastWordCount;
	/** 마지막으로 설정된 배열의 길이에 따른 바이트 길이 */
	int lastByteCount;

	/**
	 * RSA 비밀키의 생성자
	 * 각 배열의 길이들을 초기화하고 키의 길이를 결정한다.
	 */
	public RsaPrivateKey() {
		modulus  		 = new int [65];
		publicExponent	 = new int[33];
		privateExponent	 = new int [65];
		primeP			 = new int[33];
		primeQ			 = new int[33];
		dP				 = new int[33];
		dQ				 = new int[33];
		qInv			 = new int[33];
	}

	/**
	 * 바이트 배열의 RSA 비밀키를 파서를 이용하여 초기화시키는 생성자
	 * @param buf 바이트 배열의 RSA 비밀키
	 * @throws CardException 모든 에러 발생시
	 */
	public RsaPrivateKey(byte[] buf) throws CardException {
		parse(buf);
	}

	/**
	 * 바이트 배열의 RSA 비밀키를 파서를 통해 RSA알고리즘의 권장형태의 키로 변환하여 배열로 초기화한다.
	 * @param buf 바이트 배열의 RSA 비밀키
	 * @throws CardException 모든 에러 발생시
	 */
	public void parse(byte[] buf) throws CardException {
		/*	RSAPrivateKey ::= SEQUENCE {
				version           Version,
				modulus           INTEGER,  -- n
				publicExponent    INTEGER,  -- e
				privateExponent   INTEGER,  -- d
				prime1            INTEGER,  -- p
				prime2            INTEGER,  -- q
				exponent1         INTEGER,  -- d mod (p-1)
				exponent2         INTEGER,  -- d mod (q-1)
				coefficient       INTEGER,  -- (inverse of q) mod p
				otherPrimeInfos   OtherPrimeInfos OPTIONAL
			}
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

		// version 
		offset += parser.readInteger(buf, offset).consumed;

		// modulus integer array
		modulus = readIntArray(buf, offset); 
		modulusLength = lastWordCount;
		offset += lastByteCount;
		// publicExponent integer array
		publicExponent = readIntArray(buf, offset);
		publicExponentLength = lastWordCount;
		offset += lastByteCount;
		// privateExponent integer array
		privateExponent = readIntArray(buf, offset); 
		privateExponentLength = lastWordCount;
		offset += lastByteCount;
		// primeP integer array
		primeP = readIntArray(buf, offset); 
		primePLength = lastWordCount;
		offset += lastByteCount;
		// primeQ integer array
		primeQ = readIntArray(buf, offset); 
		primeQLength = lastWordCount;
		offset += lastByteCount;
		// dP integer array
		dP = readIntArray(buf, offset); 
		dPLength = lastWordCount;
		offset += lastByteCount;
		// dQ integer array
		dQ = readIntArray(buf, offset); 
		dQLength = lastWordCount;
		offset += lastByteCount;
		// qInv integer array
		qInv = readIntArray(buf, offset); 
		qInvLength = lastWordCount;
	}

	/**
	 * 부호가 없는 바이트로 구성된 배열을 파서의 도움으로 부호가 있는 바이트 배열로 형태를 변경하여 RSA알고리즘의 키의 정수 배열로 변환시킨다.
	 * @param buf 바이트의 배열
	 * @param offset 인코딩 scheme요소 위치
	 * @return RSA 알고리즘의 키의 정수 배열
	 * @throws CardException read시 발생하는 모든 에러
	 */
	public int[] readIntArray(byte[] buf, int offset)
			throws CardException {
		DerReader parser = new DerReader();
		DerValue tmp;
		byte[] buffer;
		int[] result;
		int start;
		int zeroByteCount = 0, wordCount;

		// INTEGER
		tmp = parser.readInteger(buf, offset);
		buffer = tmp.content;
		start = offset + tmp.consumed;

		while (buffer[zeroByteCount] == 0x0) zeroByteCount++;
		wordCount = (tmp.length - zeroByteCount + 3) / 4;
		// RSA key length
		if (wordCount > 64)
			throw new CardException("RSA key too large : " + wordCount);

		lastWordCount = wordCount;
		lastByteCount = start - offset;

		result = RsaCipher.toIntsTrimmed(buffer, zeroByteCount);

		return result;
	}
}
