package app.security;

import app.crypto2.HmacSha1;

/**
 * 패스워드 기반의 암호화 및 복호화(PBE)를 수행하는 클래스
 */
public class PbeCipher {
	/** 암호화에 사용될 초기화 벡터 */
	public byte[] iv;
	/** 암호화 알고리즘의 아이디 */
	public int algorithmId;

	/**
	 * 기본 알고리즘 아이디(15)로 초기화하는 생성자
	 */
	public PbeCipher() {
		algorithmId = 15;
	}

	/**
	 * iv 바이트 배열과 알고리즘 아이디 4로 초기화하는 생성자
	 * @param iv iv 바이트 배열
	 */
	public PbeCipher(byte[] iv) {
		algorithmId = 4;
		this.iv = new byte[iv.length];
		System.arraycopy(iv, 0, this.iv, 0, this.iv.length);
	}

	/**
	 * PBES1 알고리즘의 salt(랜덤 값)와 iterations(해시 반복 횟수)를 이용하여 키를 생성한다.
	 * @param password 패스워드 바이트 배열
	 * @param salt salt(랜덤 값)를 의미하는 바이트 배열
	 * @param iterations 해시 반복 횟수
	 * @param itemLength1 키의 크기 
	 * @return 생성된 키의 바이트 배열
	 * @throws CardException 모든 에러 발생시
	 */
	public byte[] deriveKey(byte[] password, byte[] salt, int iterations,
			int itemLength1) throws CardException {
		byte[	] key = null, buffer;
		if (itemLength1 > 20 && algorithmId == 4) {
			throw new CardException ("derived key too long");
		} else if (itemLength1 > 20 && algorithmId == 15) {
			throw new CardException ("derived key too long");
		} else if (algorithmId != 4 && algorithmId != 15) {
			throw new CardException ("not supported algorithm");
		}
		// concat(password, salt)
		int totalLength = password.length + salt.length;
		buffer = new byte[totalLength];
		System.arraycopy(password, 0, buffer, 0, password.length);
		System.arraycopy(salt, 0, buffer, password.length, salt.length);

		// apply hash
		Sha1Digest sha = new Sha1Digest();
		key = sha.digest(buffer);

		// clear buffer
		for (int idx = 0; idx < totalLength; ++idx) buffer[idx] = 0x00;

		// for i in (0, iterations -1):
		for (int idx = 1; idx < iterations; ++idx)
			key = sha.digest(key);  // keep cycling the previous hash result

		byte[] derived = new byte[itemLength1];
		System.arraycopy(key, 0, derived, 0, itemLength1);

		
		if (algorithmId == 4) {
			// 고정된 iv 사용
			iv = new byte[16];
			System.arraycopy("0123456789012345".getBytes(), 0, iv, 0, 16);
		} else if (algorithmId == 15) {
		// calculate iv
		// key의 16번째 byte부터 4byte를 해시하여 앞 16byte를 iv로 지정
		byte[] bBuf = new byte[4];
		System.arraycopy(key, 16, bBuf, 0, 4);

		iv = new byte[16];
		byte[] bB = sha.digest(bBuf);
		System.arraycopy(bB, 0, iv, 0, 16);
		} else {
			// 미지원 알고리즘
			throw new CardException("Not supported AlgorithmId");
		}

		return derived;
	}

	/**
	 * PBDKF2(Password Based Key Derivation Function 2)방식을 이용하여 키보드 입력시 지정한 패스워드를 이용하여 키를 파생한다.
	 * @param password 패스워드 바이트 배열
	 * @param salt salt(랜덤 값)를 의미하는 바이트 배열
	 * @param c 해시 반복 횟수
	 * @param dkLen 키의 길이 값
	 * @return 키보드 입력정보에 의해 파생된 키 바이트 배열
	 */
	public byte[] PBKDF2(byte[] password, byte[] salt, int c, int dkLen) {
		byte[] dk = new byte[dkLen];
		byte[] tmp = new byte[4];
		byte[] u = new byte[20];
		int count = 1;
		int index = 0;
		int dkl = dkLen;

		while (dkl > 0) {
			// hmac_sha1(sk, concat(salt, tmp))
			tmp[0] = (byte)(count >>> 24);
			tmp[1] = (byte)(count >>> 16);
			tmp[2] = (byte)(count >>> 8);
			tmp[3] = (byte) count;
			HmacSha1 hmac = new HmacSha1(password);
			hmac.update(salt);
			hmac.update(tmp);
			byte[] hash = hmac.doFinal();

			System.arraycopy(hash, 0, u, 0, 20);

			for (int i = 2; i <= c; i++) {
				hmac = new HmacSha1(password);
				hmac.update(hash);
				hash = hmac.doFinal();
				for (int j = 0; j < 20; j++) u[j] ^= hash[j];
			}

			if (dkl < 20) {
				System.arraycopy(u, 0, dk, index, dkl);
				index += dkl;
				dkl = 0;
			} else {
				System.arraycopy(u, 0, dk, index, 20);
				index += 20;
				dkl -= 20;
			}
			count++;
		}
		return dk;
	}

	/**
	 * PBES1방식을 이용해서 EncryptedData 문서를 복호화 한다.
	 * @param encryptedContent 암호화된 문서정보를 포함한 바이트 배열
	 * @param password 키패드에 입력할 password 바이트배열 정보
	 * @param salt salt(랜덤 값)를 의미하는 바이트 배열
	 * @param iterations 해시 반복 횟수
	 * @return 복호화된 문서의 바이트 배열
	 * @throws CardException 모든 에러 발생시
	 */
	public byte[] decryptAesPadded(byte[] encryptedContent,
			byte[] password, byte[] salt, int iterations)
			throws CardException {
		byte[] buffer;
		byte[] aesKey = deriveKey(password, salt, iterations, 16);
		buffer = new AesCipher().decrypt(encryptedContent, iv, aesKey);

		int padLen = buffer[buffer.length - 1] & 0xff; // unsigned
		if (buffer[0] != 0x30) {
			return null;
		}
		for (int idx = 0; idx < padLen; ++idx) {
			if (buffer[buffer.length - 1 - idx] != (byte) padLen) {
				return null;
			}
		}

		byte[] plain = new byte[buffer.length - padLen];
		System.arraycopy(buffer, 0, plain, 0, plain.length);

		return plain;
	}

	/**
	 * PBES2 알고리즘을 이용하여 문서를 복호화 한다.
	 * @param encryptedContent 암호화된 문서정보를 포함한 바이트 배열
	 * @param password 키패드에 입력할 password 바이트배열 정보
	 * @param salt salt(랜덤 값)를 의미하는 바이트 배열
	 * @param iterations 해시 반복 횟수
	 * @return 복호화된 문서의 바이트 배열
	 * @throws CardException 모든 에러 발생시
	 */
	public byte[] decryptPbes(byte[] encryptedContent,
			byte[] password, byte[] salt, int iterations) throws CardException {
		byte[] buffer;
		byte[] cipher = iv;

		if (algorithmId == 4 
				|| algorithmId == 15) {
			byte[] aesKey = PBKDF2(password, salt, iterations, 16);
			buffer = new AesCipher().decrypt(encryptedContent, cipher, aesKey);
		} else if (algorithmId == 3) {
			// 24바이트 키 사용
			byte[] desKey = PBKDF2(password, salt, iterations, 24);
			buffer = new DesEdeCbcDecryptor().decrypt(encryptedContent, cipher, desKey);
		} else throw new CardException("Pbes2Decrypt error : not supported Algorithm");

		int padLen = buffer[buffer.length - 1] & 0xff; // unsigned
		if (buffer[0] != 0x30) return null;

		for (int idx = 0; idx < padLen; ++idx) {
			if (buffer[buffer.length - 1 - idx] != (byte) padLen) return null;
		}

		byte[] plain = new byte[buffer.length - padLen];
		System.arraycopy(buffer, 0, plain, 0, plain.length);

		return plain;
	}

	/**
	 * 암호화 알고리즘의 아이디 값을 설정한다.
	 * @param algorithmId 암호화 알고리즘 아이디 값
	 */
	public void setAlgorithmId(int algorithmId) {
		this.algorithmId = algorithmId;
	}
}
