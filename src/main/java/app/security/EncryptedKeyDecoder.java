package app.security;

import crypto.rsa.DerReader;
import crypto.rsa.DerValue;

/**
 * 암호화된 키를 디코딩하는 추상 클래스
 */
public abstract class EncryptedKeyDecoder {
	/** 암호화에 사용될 salt(randoom value) */
	public byte[] salt;
	/** iterationd(해시 반복 횟수) */
	public int iterations;
	/** 암호화에 사용될 초기화 벡터 */
	public byte[] iv;
	/** MAC 알고리즘 아이디 */
	public int macAlgorithm;
	/** 암호화 알고리즘 아이디 */
	public int cipherAlgorithm;
	/** 암호화에 사용될 알고리즘 아이디 */
	public int encryptionAlgorithm;

	/** asn 인코딩 파서 */
	public DerReader parser;

	/**
	 * 내부 파서를 생성하고 기본 암호화 알고리즘 아이디를 15로 설정하고, iterations값도 초기화한다.
	 */
	public EncryptedKeyDecoder() {
		parser = new DerReader();
		encryptionAlgorithm = 15;
		iterations = 1024; 	// default
	}

	/**
	 * 암호화된 내용의 바이트배열을 복호화한다.
	 * @param buffer 암호화된 내용이 포함된 바이트배열 정보
	 * @param offset 바이트배열 버퍼에서 해당 컨텐트의 오프셋
	 * @param password 키패드에 입력할 password 바이트배열 정보
	 * @return 복호화된 내용의 바이트배열
	 * @throws CardException 모든 에러 발생시
	 */
	public byte[] decryptContent(byte[] buffer, int offset, byte[] password)
			throws CardException {

		byte[] plainText = null;
		byte[] encryptedContent = parser.readOctetString(buffer, offset).content;

		if (encryptionAlgorithm == 4 
				|| encryptionAlgorithm == 15) {
			// iv는 키 유도 시 함께 계산된다
			PbeCipher pbe = new PbeCipher();
			pbe.setAlgorithmId(encryptionAlgorithm);
			plainText = pbe.decryptAesPadded(encryptedContent, password, salt, iterations);
		} else if (encryptionAlgorithm == 13){
			// 파라미터에서 읽은 iv 사용
			PbeCipher pbe = new PbeCipher(iv);
			pbe.setAlgorithmId(cipherAlgorithm);
			plainText = pbe.decryptPbes(encryptedContent, password, salt, iterations);
		} else {
			throw new CardException("Not supported EncryptionAlgorithm");
		}

		return plainText;

	}

	/**
	 * 버퍼로부터 PKCS-8 개인키정보(EncryptedPrivateKeyInfo)를 DER 파싱을 수행하고, 파서를 이용하여 개인키를 복호화하는 기능을 한다.
	 * @param keyBuf 사용자 인증서 파일에서 읽어온 개인키정보가 포함된 바이트배열
	 * @param password 키패드에 입력할 password 바이트배열 정보
	 * @return PKCS-8 개인키정보를 복호화하고 파싱한 개인키정보객체
	 * @throws CardException 모든 에러 발생시
	 * 
	 */
	public PrivateKeyInfo decryptKeyInfo(byte[] keyBuf, byte[] password) throws CardException {
		// EncryptedPrivateKeyInfo wrapper
		DerValue header = parser.readSequence(keyBuf, 0);
		int offset = header.consumed;

		offset += parseEncryptionScheme(keyBuf, offset);

		byte[] plainText = decryptContent(keyBuf, offset, password);
		if (plainText == null) {
			return null;
		} else {
			return new PrivateKeyInfo(plainText); // new PrivateKeyInfo
		}
	}

	/**
	 * 바이트 배열의 길이와 함께 전달된 값의 수신, 아래와 같은 형태의 EncryptedData, PBES1 or PBES2 Encryption Scheme에 대한 필드를 파서를 이용해 파싱한다.
	 * <pre>
	 * PBES1 or PBES2
		EncryptedData ::= SEQUENCE {
			encryptionAlgorithm	// either PBES1 or PBES2
			encryptedData			// octet string
		}
	  </pre>
	 * @param buffer Encryption Scheme의 파싱 요소를 포함한 바이트 배열
	 * @param offset Encryption Scheme 인코딩 버퍼에서 해당 컨텐트의 오프셋
	 * @return Encryption Scheme 인코딩 버퍼의 실제 데이터 길이 값
	 * @throws CardException parser를 이용해 버퍼의 요소를 파싱 중 발생시키는 에러
	 */
	public int parseEncryptionScheme(byte[] buffer, int offset)
			throws CardException {
		// PKCS#5 Encrypted Data
		/*       EncryptedData ::= SEQUENCE {
			     		encryptionAlgorithm EncryptionAlgorithmIdentifier,
			    		encryptedData EncryptedData
	 			}
			    EncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
			    EncryptedData ::= OCTET STRING
		 */
		// EncryptionAlgorithm
		DerValue header = parser.readSequence(buffer, offset);
		int size = offset + header.consumed;
		DerValue oidElement = parser.readOid(buffer, size);
		byte[] oid = oidElement.content;
		size += oidElement.consumed;
		int param = 0;
		if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidA, 2, oid.length) == 0) {
			// PBES2 파라미터
			encryptionAlgorithm = 13;
			param = parseEncryptedData(buffer, size);
		} else if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidB, 2, oid.length) == 0) {
			encryptionAlgorithm = 4;
			param = parseSaltAndIterations(buffer, size);
		} else if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidC, 2, oid.length) == 0) {
			encryptionAlgorithm = 15;
			param = parseSaltAndIterations(buffer, size);
		} else if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidD, 2, oid.length) == 0) {
			encryptionAlgorithm = 13;
			param = parseSaltAndIterations(buffer, size);
		} else {
			throw new CardException("Not supported EncryptionAlgorithm");
		}
		return size + param - offset;
	}

	/**
	 * 바이트 배열의 길이와 함께 전달된 값의 수신, 아래와 같이 PBES2 Encryption Scheme에 대한 필드를 파서를 이용해 파싱한다.
	 * @param buffer Encryption Scheme의 파싱 요소를 포함한 바이트 배열
	 * @param offset Encryption Scheme 인코딩 버퍼에서 해당 컨텐트의 오프셋
	 * @return Encryption Scheme 인코딩 버퍼의 실제 데이터의 길이 값
	 * @throws CardException parser를 이용해 버퍼의 요소를 파싱 중 발생시키는 에러
	 */
	public int parseCipherParams(byte[] buffer, int offset)
			throws CardException {
		// CipherParams AlgorithmIdentifier
		DerValue header = parser.readSequence(buffer, offset);
		int size = offset + header.consumed;
		// EncryptionAlgorithm
		DerValue oidElement = parser.readOid(buffer, size);
		byte[] oid = oidElement.content;
		size += oidElement.consumed;
		if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidB, 2, oid.length) == 0) {
			cipherAlgorithm = 4;
		} else if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidC, 2, oid.length) == 0) {
			cipherAlgorithm = 15;
		} else if (parser.mismatchIndex(oid, 0, AlgorithmIds.encOidE, 2, oid.length) == 0) {
			cipherAlgorithm = 3;
		} else {
			throw new CardException("Not supported EncryptionAlgorithm");
		}
		// iv
		DerValue key = parser.readOctetString(buffer, size);
		iv = key.content;
		return size + key.consumed - offset;
	}

	/**
	 * 바이트 배열의 길이와 함께 전달된 값의 수신, 아래와 같이 PBES2 Encryption Scheme에 대한 필드를 파서를 이용해 파싱한다.
	 * @param buffer Encryption Scheme의 파싱 요소를 포함한 바이트 배열
	 * @param offset Encryption Scheme 인코딩 버퍼에서 해당 컨텐트의 오프셋
	 * @return Encryption Scheme 인코딩 버퍼의 실제 데이터 길이 값
	 * @throws CardException parser를 이용해 버퍼의 요소를 파싱 중 발생시키는 에러
	 */
	public int parsePrf(byte[] buffer, int offset) throws CardException {
		// 키 유도 함수 AlgorithmIdentifier
		DerValue header = parser.readSequence(buffer, offset);
		int size = offset + header.consumed;
		DerValue oidElement = parser.readOid(buffer, size);
		byte[] oid = oidElement.content;
		size += oidElement.consumed;

		if (parser.mismatchIndex(oid, 0, AlgorithmIds.prfOid, 2, oid.length) == 0)
			macAlgorithm = 12;
		else
			throw new CardException("");

		int param = parseSaltAndIterations(buffer, size);
		return size + param - offset;
	}

	/**
	 * 바이트 배열의 길이와 함께 전달된 값의 수신, 아래와 같은 형태의 EncryptedData, PBES2 Encryption Scheme에 대한 필드를 파서를 이용해 파싱한다.
	 * <pre>
	 * keyDerivationFunc와 encryptionScheme의 두 필드를 파싱한다. 
	       parameters  SEQUENCE {
	           keyDerivationFunc              AlgorithmIdentifier,
	           encryptionScheme               AlgorithmIdentifier
	       }
	  </pre>
	 * @param buffer Encryption Scheme의 파싱 요소를 포함한 바이트 배열
	 * @param offset Encryption Scheme 인코딩 버퍼에서 해당 컨텐트의 오프셋
	 * @return Encryption Scheme 인코딩 버퍼의 실제 데이터 길이 값
	 * @throws CardException parser를 이용해 버퍼의 요소를 파싱 중 발생시키는 에러
	 */
	public int parseEncryptedData(byte[] buffer, int offset)
			throws CardException {
		// parameters
		DerValue header = parser.readSequence(buffer, offset);
		int size = offset + header.consumed;

		// keyDerivationFunc
		int len1 = parsePrf(buffer, size);
		size += len1;
		// encryptionScheme
		int len2 = parseCipherParams(buffer, size);
		return size + len2 - offset;
	}

	/**
	 * 바이트 배열의 길이와 함께 전달된 값의 수신, 아래와 같은 형태의 랜덤값과 해시 반복 횟수 필드를 파서를 이용해 파싱한다.
	 * 
	 * <pre>
	 * PBKDF2-params::= SEQUENCE {
	       salt
	           CHOICE {
	               specified OCTET STRING,
	               otherSource ALGORITHM-IDENTIFIER   {{PBKDF2-SaltSources}}
	           },
	       iterationCount INTEGER (1..MAX),
	       keyLength INTEGER (1..MAX) OPTIONAL,
	       prf ALGORITHM-IDENTIFIER   {{PBKDF2-PRFs}}     DEFAULT algorithm hMAC-SHA1
	   }
	    </pre>
	 * @param buffer Encryption Scheme의 파싱 요소를 포함한 바이트 배열
	 * @param offset Encryption Scheme 인코딩 버퍼에서 해당 컨텐트의 오프셋
	 * @return Encryption Scheme 인코딩 버퍼의 실제 데이터 길이 값
	 * @throws CardException Parama인코딩의 요소를 읽는 중 발생시키는 에러
	 */
	public int parseSaltAndIterations(byte[] buffer, int offset)
			throws CardException {
		// salt and iteration count

		DerValue header = parser.readSequence(buffer, offset);
		int size = offset + header.consumed;

		DerValue add1 = parser.readOctetString(buffer, size);
		salt = add1.content;
		size += add1.consumed;
		// iterations
		DerValue add2 = parser.readInteger(buffer, size);
		iterations = add2.intValue;
		return size + add2.consumed - offset;
	}
}
