package app.security;

/**
 * 사용자 인증서에 암호화된 형태로 저장된 PKCS#8 정보를 복호화 및 디코딩을 위한 클래스
 */
public class PrivateKeyDecoder extends EncryptedKeyDecoder {
	static final String fileSeparator = System.getProperty("file.separator");
	PrivateKeyInfo keyInfo = null;

	/**
	 * 버퍼에서 PKCS-8 개인키(EncryptedPrivateKeyInfo)를 복호화한다.
	 * @param keyBuf PKCS-8 개인키 DER 형식의 버퍼
	 * @param password 키패드 입력에의해 결정된 password 바이트 배열
	 * @return 복호화된 개인키 바이트 배열
	 * @throws CardException 복호화 또는 파싱 중 에러 발생시
	 */
	public byte[] decryptPrivateKey(byte[] keyBuf, byte[] password) throws CardException {
		PrivateKeyInfo kinfo = decryptKeyInfo(keyBuf, password);
		if (kinfo == null) {
			return null;
		} else {
			keyInfo = kinfo;
			return kinfo.getContent();
		}
	}

	/**
	 * 복호화된 PrivateKeyInfo를 읽는다.
	 * @return 복호화된 PrivateKeyInfo 객체
	 * @throws CardException privateKeyInfo객체가 가지고 있는 pkcs-8형태의 개인키 정보가 없을시 발생하는 에러
	 */
	public PrivateKeyInfo getKeyInfo() throws CardException {
		if (keyInfo == null) {
			throw new CardException("KSPrivateKeyInfo is null");
		} else {
			return keyInfo;
		}
	}

	/** 복호화된 개인키 정보를 모두 지운다. */
	public void clearKeyInfo() {
		if (keyInfo != null) {
			keyInfo.wipe();
			keyInfo = null;
		}
	}
}
