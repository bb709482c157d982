package app.base64;

import java.io.ByteArrayOutputStream;

public abstract class Base64Encoder {

	private static final StreamEncoder encoder = new StreamBase64Encoder();

	/**
	 * Base64 인코딩을 수행
	 */
	public static byte[] encode(byte[] input) {

		return encodeRange(input, 0, input.length);
	}

	/**
	 * Base64 인코딩을 수행
	 */
	public static byte[] encodeRange(byte[] input, int start, int length) {

		// 예상되는 길이에 의한 아웃풋 스트림 초기화 사이즈 결정
		final int expectedSize = ((length + 2) / 3) * 4;
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(expectedSize);

		try {
			encoder.encode(input, start, length, baos);
		} catch (Exception e) {
			throw new Base64Exception("exception encoding base64 string: " + e.getMessage(), e);
		}

		// 인코딩된 바이트 배열 리턴
		return baos.toByteArray();
	}

}
