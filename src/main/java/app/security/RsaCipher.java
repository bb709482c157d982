package app.security;

import app.crypto2.ModArith;

/**
 * RSA암호화 및 복호화를 수행하는 클래스
 */
public class RsaCipher {
	/**
	 * 10진수 형태의 배열의 값을 바이트배열로 변환한다.
	 * @param value 10진수 배열의 값
	 * @param length 바이트배열의 길이
	 * @return 변환된 바이트배열
	 */
	public static byte[] toBytes(int[] value, int length) {
		byte [] buffer = new byte[length];
		for (int idx = 0; idx < length; ++idx) 
		buffer[length - idx - 1] = (byte)(value[idx >>> 2] >>> ((idx & 0x03) << 3) & 0xff);
		return buffer;
	}

	/**
	 * 바이트 배열을 10진수 배열로 변환한다.
	 * @param buffer 바이트 배열
	 * @return 변환된 10진수 배열
	 */
	public static int[] toInts(byte[] buffer) {
		int [] value = new int [(buffer.length + 3) >>> 2];
		for (int idx = 0; idx < buffer.length; ++idx) 
		value[idx >>> 2] ^= (buffer[buffer.length - idx - 1] & 0xff) << ((idx & 0x03) << 3);
		return value;
	}

	/**
	 * 바이트 배열을 지정된 길이만큼 줄인 후 10진수 배열로 변환한다.
	 * @param buffer 바이트 배열
	 * @param size 줄일 길이
	 * @return 변환된 10진수 배열
	 */
	public static int[] toIntsTrimmed(byte[] buffer, int size) {
		int[] value = new int[(buffer.length - size + 3) / 4];
		for(int idx = 0; idx < buffer.length - size; ++idx)
		value[idx >>> 2] ^= (buffer[buffer.length - idx - 1] & 0xff) << ((idx & 0x03) << 3);
		return value;
	}

	/**
	 * RSA문서의 패딩을 제거한다.
	 * @param src 패딩이 적용된 문서
	 * @return 패딩이 제거된 문서
	 * @throws CardException 에러 발생시
	 */
	public byte[] removePkcs1Padding(byte[] src) throws CardException {
		// sanity check on EB data length
		if (src.length < 10) throw new CardException("decoding error");
		int	dataBegin = 1;
		if (src[0] == 0x02) dataBegin = 1;
		else if (src[1] == 0x00) dataBegin = 2;
		else throw new CardException("decoding error : 1st byte is not 02 but " + src[0]);
		int i = 0;
		// search for 0x00
		for (; i < (src.length - 2); ++i, ++dataBegin) 
		if (src[dataBegin] == 0x00) {
				++dataBegin;	// skip this 00
				break;
			}
		// sanity check
		if (i == (src.length - 2)) throw new CardException("there is no 00 octet to separate PS");
		if (dataBegin < 8) throw new CardException("the length of PS is less than 8 octets");
		byte [] result = new byte [src.length - dataBegin];
		System.arraycopy(src, dataBegin, result, 0, src.length - dataBegin);
		return result;
	}

	/**
	 * SHA-256 또는 SHA-1 알고리즘을 사용하여 문서의 서명용 Digest 내용 값을 생성한다.
	 * @param data 문서
	 * @param emLen EM의 길이
	 * @return 서명용 Digest 내용 값
	 * @throws CardException 모든 에러 발생시
	 */
	public byte[] encodeSignatureDigest(byte[] data, int emLen) throws CardException {
		// digest for Signature
		byte[] digest;
		if (CmsSignedDataBuilder.isStandardMode()) {
			// 표준 모드: SHA-256 digest (32바이트)
			digest = new byte[32];
			Sha256Digest sha256Obj = new Sha256Digest();
			sha256Obj.update(data, 0, data.length);
			sha256Obj.doFinalInto(digest, 0);
		} else {
			// SHA-1 digest (20바이트)
			digest = new byte[20];
			Sha1Digest sha1Obj = new Sha1Digest();
			sha1Obj.update(data, 0, data.length);
			sha1Obj.doFinalInto(digest, 0);
		}

		// DigestInfo 생성
		byte[] buf = null;
		if (CmsSignedDataBuilder.isStandardMode()) {
			// SHA-256 DigestInfo
			byte[] digestInfoPrefix = AlgorithmIds.digestInfoSha256A;
			buf = new byte[digestInfoPrefix.length + digest.length + 4];
			System.arraycopy(digestInfoPrefix, 0, buf, 2, digestInfoPrefix.length);
			buf[2 + digestInfoPrefix.length] = 0x04;
			buf[2 + digestInfoPrefix.length + 1] = 0x20; // 32 (0x20) = SHA-256 digest 길이
			System.arraycopy(digest, 0, buf, 2 + digestInfoPrefix.length + 2, digest.length);
		} else {
			// SHA-1 DigestInfo
			byte[] digestInfoPrefix = AlgorithmIds.digestInfoSha1A;
			buf = new byte[digestInfoPrefix.length + digest.length + 4];
			System.arraycopy(digestInfoPrefix, 0, buf, 2, digestInfoPrefix.length);
			buf[2 + digestInfoPrefix.length] = 0x04;
			buf[2 + digestInfoPrefix.length + 1] = 0x14; // 20 (0x14) = SHA-1 digest 길이
			System.arraycopy(digest, 0, buf, 2 + digestInfoPrefix.length + 2, digest.length);
		}
		buf[0] = 0x30;
		// 길이 헤더는 buf[1]에 들어가므로, 전체 DigestInfo 길이에서 필드 헤더(2바이트)를 빼야 함.
		buf[1] = (byte) (buf.length - 2);

		// Check intended message length
		if (emLen < (buf.length + 10)) throw new CardException("intended encoded message length too short : " + emLen);

		// EM = 0x01 || PS || 0x00 || DigestInfo

		// Generate PS
		int	PSLen = emLen - buf.length - 2;
		byte[] PS = new byte[PSLen];
		for (int idx = 0; idx < PSLen; ++idx) PS[idx] = (byte)0xff;

		// Concatenate PS, DigestInfo, construct T and EM
		byte [] EM = new byte[emLen];
		int off = 0;
		// EB = | 01 | PS | 00 | T |
		EM[off++] = 0x01;
		System.arraycopy(PS, 0, EM, off, PS.length);
		off += PS.length;
		EM[off++] = 0x00;
		System.arraycopy(buf, 0, EM, off, buf.length);

		return EM;
	}

	/**
	 * SHA-256 또는 SHA-1 알고리즘을 사용하여 문서를 디지털서명하기 위한 DigestInfo을 생성한다.
	 * @param data 문서
	 * @param emLen EM의 길이
	 * @return 서명용 DigestInfo
	 * @throws CardException 카드연산 중 에러 발생시
	 */
	public byte[] encodeDigestInfo(byte[] data, int emLen) throws CardException {
		// digest for Signature
		byte[] digest;
		if (CmsSignedDataBuilder.isStandardMode()) {
			// 표준 모드일 경우 SHA-256 사용
			Sha256Digest sha256Obj = new Sha256Digest();
			digest = sha256Obj.digest(data);
		} else {
			// 그 외의 경우 SHA-1 사용
			Sha1Digest sha1Obj = new Sha1Digest();
			digest = sha1Obj.digest(data);
		}

		// DigestInfo 생성
		byte[] buf = null;
		if (CmsSignedDataBuilder.isStandardMode()) {
			// SHA-256 DigestInfo Prefix 사용
			byte[] digestInfoPrefix = AlgorithmIds.digestInfoSha256B;
			buf = new byte[digestInfoPrefix.length + digest.length + 4];
			System.arraycopy(digestInfoPrefix, 0, buf, 2, digestInfoPrefix.length);
			buf[2 + digestInfoPrefix.length] = 0x04;
			buf[2 + digestInfoPrefix.length + 1] = 0x20; // SHA-256 길이(32)
			System.arraycopy(digest, 0, buf, 2 + digestInfoPrefix.length + 2, digest.length);
		} else {
			// SHA-1 DigestInfo Prefix 사용
			byte[] digestInfoPrefix = AlgorithmIds.digestInfoSha1B;
			buf = new byte[digestInfoPrefix.length + digest.length + 4];
			System.arraycopy(digestInfoPrefix, 0, buf, 2, digestInfoPrefix.length);
			buf[2 + digestInfoPrefix.length] = 0x04;
			buf[2 + digestInfoPrefix.length + 1] = 0x14; // SHA-1 길이(20)
			System.arraycopy(digest, 0, buf, 2 + digestInfoPrefix.length + 2, digest.length);
		}
		buf[0] = 0x30;
		buf[1] = (byte)(buf.length - 2);

		// Check intended message length
		if (emLen < (buf.length + 10)) throw new CardException
			("intended encoded message length too short : " + emLen);

		// EM = 0x01 || PS || 0x00 || DigestInfo

		// Generate PS
		int	PSLen = emLen - buf.length - 2;
		byte[] PS = new byte[PSLen];
		for (int idx = 0; idx < PSLen; ++idx) PS[idx] = (byte)0xff;

		// Concatenate PS, DigestInfo, construct T and EM
		byte [] EM = new byte[emLen];
		int off = 0;
		// EB = | 01 | PS | 00 | T |
		EM[off++] = 0x01;
		System.arraycopy(PS, 0, EM, off, PS.length);
		off += PS.length;
		EM[off++] = 0x00;
		System.arraycopy(buf, 0, EM, off, buf.length);

		return EM;
	}

	/**
	 * RSA키를 사용하여 ingeter배열 값을 RSA알고리즘을 이용해 ingeger배열 값으로 변환한다.
	 * @param key RSA 비밀키
	 * @param c 변환할 ingeger배열
	 * @return RSA알고리즘을 이용해 변환된 ingeger배열
	 * @throws CardException 모든 에러 발생시
	 */
	public int[] privateOperation(RsaPrivateKey key, int[] c) throws CardException {
		ModArith mp = new ModArith();
		if (c.length > key.modulusLength) 
		throw new CardException("ciphertext representative out of range : c.length = " + c.length);

		// m = c^d mod n
		int[] m = null;
		if (!(key.dPLength != 0 && key.dQLength != 0 && key.qInvLength != 0)) {
			m = mp.modPow(c, c.length, key.privateExponent, key.privateExponentLength, key.modulus, key.modulusLength);
		} else {
			// m1 = cipher^dP mod p
			int[] cTemp = new int[c.length];
			System.arraycopy(c, 0, cTemp, 0, c.length);
			int[] cModP = mp.mod(cTemp, cTemp.length, key.primeP, key.primePLength);
			int[] m1 = mp.modPow(cModP, cModP.length, key.dP, key.dPLength, key.primeP, key.primePLength);

			// m2 = cipher^dQ mod q
			System.arraycopy(c, 0, cTemp, 0, c.length);
			int[] cModQ = mp.mod(cTemp, cTemp.length, key.primeQ, key.primeQLength);
			int[] m2 = mp.modPow(cModQ, cModQ.length, key.dQ, key.dQLength, key.primeQ, key.primeQLength);

			// h = (m1 - m2)qInv mod p
			int[] hBase = null;
			int hBaseLen = 0;
			int cmp = mp.compare(m1, m1.length, m2, m2.length);
			if (cmp < 0) { // (m1 - m2) < 0, adjust m1 to be positive
				hBaseLen = mp.add(m1, m1.length, key.primeP, key.primePLength);
				hBase = mp.sum;
				// (m1 - m2)의 결과가 양수가 될 때까지 primeP를 더해준다.
				while (mp.compare(mp.sum, hBaseLen, m2, m2.length) < 0) { // if result is negative, add primeP again
					hBaseLen = mp.add(mp.sum, hBaseLen, key.primeP, key.primePLength);
					hBase = mp.sum;
				}
				// 뺄셈 결과는 workBuffer에 저장된다.
				hBaseLen = mp.subtract(hBase, hBaseLen, m2, m2.length);
				hBase = mp.difference;
			} else {
				hBaseLen = mp.subtract(m1, m1.length, m2, m2.length); hBase = mp.difference;
			}
			int[] h = mp.multiply(hBase, hBaseLen, key.qInv, key.qInvLength);
			int[] hModP = mp.mod(h, h.length, key.primeP, key.primePLength);

			// m = m2 + qh mod ...
			h = mp.multiply(hModP, hModP.length, key.primeQ, key.primeQLength);
			int len = mp.add(m2, m2.length, h, h.length);
			m = new int[len];
			System.arraycopy(mp.sum, 0, m, 0, len);
		}
		return m;
	}

	/**
	 * RSA키를 사용하여 RSA알고리즘을 이용해 데이터를 암호화/복호화한다.
	 * @param key RSA 비밀키
	 * @param buffer 암호화 또는 복호화할 바이트배열
	 * @return 암호화/복호화된 바이트배열
	 * @throws CardException 카드연산 중 에러 발생시
	 */
	public byte[] decryptBytes(RsaPrivateKey key, byte[] buffer) 
	throws CardException {
		int blockSize = ModArith.bitLength(key.modulus, key.modulusLength);
		if (blockSize != buffer.length)
			throw new CardException("decryption error");

		int[] M = privateOperation(key, toInts(buffer));
		byte[] Mbytes = toBytes(M, blockSize - 1);
		return removePkcs1Padding(Mbytes);
	}
}
