package app.security;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * 의사 난수를 생성하는 클래스
 */
public class PseudoRandomSource {

	/** 의사 난수 생성에 사용될 길이 */
	public int blockSize = 20 /* SHA-1 */;

	/** 의사 난수 생성에 사용될 카운터 */
	public short counter;

	/** 해시에 함께 입력되는 추가 데이터 */
	public byte[] additionalData = new byte[]{};

	/** 생성된 난수의 상태를 나타내는 바이트 배열 */
	public byte[] state = new byte[20] /* SHA-1 length */;
	
	/** true이면 난수 대신 '0' 문자로 채운 배열을 반환한다. */
	public static boolean useZeros = false;

	/** 해시 입력에 함께 사용되는 난수 발생기 */
	private static final SecureRandom secureRandom = new SecureRandom();

	/**
	 * 난수 생성의 카운터를 인자로 받아 초기화하는 생성자
	 * @param seed 카운터 초기값
	 */
	public PseudoRandomSource(short seed) {
		this.counter = seed;
	}

	/**
	 * 의사 난수를 생성한다.
	 * @param requiredBytes 생성할 바이트 수
	 * @return 난수의 바이트 배열
	 */
	public byte[] nextBytes(int requiredBytes) {
		if(useZeros) {
			byte[] deterministicResult = new byte[requiredBytes];
			for(int i=0; i<requiredBytes; i++) {
				deterministicResult[i] = '0';
			}
			return deterministicResult;
		}
		byte[] result = new byte[requiredBytes];
		int copiedLength = 0;
		while (requiredBytes - copiedLength > blockSize) {
			refillState();
			System.arraycopy(state, 0, result, copiedLength, blockSize);
			copiedLength += blockSize;
		}

		if (requiredBytes - copiedLength > 0) {
			refillState();
			System.arraycopy(state, 0, result, copiedLength, (requiredBytes - copiedLength));
		}

		// count 값 조정. counter는 bitLength 16
		if (counter < 65535) {
			counter++;
		} else {
			counter = 0;
		}
		return result;
	}

	/** state배열에 random한 값을 채운다. */
	void refillState() {
		byte[] b = new byte[10];
		Calendar c = Calendar.getInstance();
		// 카운터의 각 4비트를 분리
		b[0] = (byte)((counter >> 12) & 0xf);
		b[1] = (byte)((counter >> 8) & 0xf);
		b[2] = (byte)((counter >> 4) & 0xf);
		b[3] = (byte)(counter & 0xf);

		// 16진수 문자로 변환
		b[0] += (b[0] < 10) ? '0' : 0x37;
		b[1] += (b[1] < 10) ? '0' : 0x37;
		b[2] += (b[2] < 10) ? '0' : 0x37;
		b[3] += (b[3] < 10) ? '0' : 0x37;
		b[4] = (byte)c.get(Calendar.YEAR);
		b[5] = (byte)c.get(Calendar.MONTH);
		b[6] = (byte)c.get(Calendar.DAY_OF_MONTH);
		b[7] = (byte)c.get(Calendar.HOUR);
		b[8] = (byte)c.get(Calendar.MINUTE);
		b[9] = (byte)c.get(Calendar.SECOND);
		// sha-1 length = 160 bit 
		byte[] seed = new byte[state.length];
		secureRandom.nextBytes(seed);
		Sha1Digest sha1 = new Sha1Digest();
		sha1.update(seed, 0, seed.length);
		sha1.update(b, 0, b.length);
		sha1.update(additionalData, 0, additionalData.length);

		sha1.doFinalInto(state, 0);
		return;
	}
}
