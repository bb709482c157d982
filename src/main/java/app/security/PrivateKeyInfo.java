package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

/**
 * 사용자 인증서의 복호화된 PrivateKeyInfo 데이터(PKCS#8)를 디코딩하는 클래스
 */
public class PrivateKeyInfo {
	private int version;
	private byte[] header = null;
	private byte[] content = null;
	private byte[] digest = null;
	public DerReader parser;

	/**
	 * 바이트 배열로 사용자 인증서의 복호화된 PrivateKeyInfo 데이터를 디코딩하는 생성자
	 * @param buf 복호화된 PrivateKeyInfo 데이터 바이트 배열
	 * @throws CardException ASN디코딩의 key-value구조에 key를 못찾거나 구조가 다를경우 발생하는 에러
	 */
	public PrivateKeyInfo(byte[] buf) throws CardException {
		parser = new DerReader();
		parse(buf);
	}

	/**
	 * 바이트 배열로부터 예외처리를 수행하는 가운데 파서를 이용하여 복호화된 PrivateKeyInfo 데이터를 디코딩한다.
	 * @param buf 복호화된 PrivateKeyInfo 데이터 바이트 배열
	 * @throws CardException ASN디코딩의 key-value구조에 key를 못찾거나 구조가 다를경우 발생하는 에러
	 */
	public void parse(byte[] buf) throws CardException {
		// PrivateKeyInfo 래퍼
		DerValue element = parser.readSequence(buf, 0);
		int size = element.consumed;
		//버전정보
		element = parser.readInteger(buf, size);
		version = element.intValue;
		size += element.consumed;

		element = parser.readSequence(buf, size);
		int len1 = element.consumed + element.length;
		header = new byte[len1];
		System.arraycopy(buf, 0, header, 0, len1);
		size += len1;

		// 개인키 바이트 배열
		element = parser.readOctetString(buf, size);
		content = element.content;

		// 마지막 20바이트
		digest = new byte[20];
		System.arraycopy(buf, buf.length - 20, digest, 0, 20);
	}

	/** 보관 중인 키 데이터를 0으로 지우고 해제한다. */
	public void wipe() {
		if (header != null) {
			for (int i = 0; i < header.length; i++) {
				header[i] = '\0';
			}
			header = null;
		}
		if (content != null) {
			for (int i = 0; i < content.length; i++) {
				content[i] = '\0';
			}
			content = null;
		}
		if (digest != null) {
			for (int i = 0; i < digest.length; i++) {
				digest[i] = '\0';
			}
			digest = null;
		}
	}

	/**
	 * PrivateKeyInfo데이터의 내용을 반환하는 함수
	 * @return PrivateKeyInfo데이터의 내용
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * PrivateKeyInfo데이터의 마지막 20바이트를 반환하는 함수
	 * @return PrivateKeyInfo데이터의 마지막 20바이트
	 */
	public byte[] getDigest() {
		return digest;
	}
}
