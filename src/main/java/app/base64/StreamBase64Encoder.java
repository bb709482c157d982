package app.base64;

import java.io.IOException;
import java.io.OutputStream;

public class StreamBase64Encoder implements StreamEncoder {

	/**
	 * 인코딩에 사용될 알파벳 테이블
	 */
	protected final byte[] alphabet = {};

	/**
	 * 인코딩시 붙이는 패딩 값
	 */
	protected byte padding = (byte) '=';

	/**
	 * 디코딩시 사용하는 테이블
	 */
	protected final byte[] decodeTable = new byte[128];

	/**
	 * 생성자로 디코딩 테이블 초기화
	 */
	public StreamBase64Encoder() {

		// 디코딩 테이블 최초 초기화
		initDecodeTable();
	}

	/*
	 * (non-Javadoc)
	 * @see app.base64.StreamEncoder#encode(byte[], int, int, java.io.OutputStream)
	 */
	@Override
	public int encode(byte[] input, int start, int length, OutputStream os) throws IOException {

		// 입력 배열의 현재 인덱스
		int i;

		// 3바이트 단위로 처리될 입력 길이
		int dataLen = (length / 3) * 3;

		// 인코딩 구간 루프
		for (i = start; i < start + dataLen; i += 3) {

			// 3바이트 입력 값
			final int b1 = (int) input[i] & 0xff;
			final int b2 = (int) input[i + 1] & 0xff;
			final int b3 = input[i + 2];

			// 6비트 단위로 인코딩 진행시작
			// 6비트로 표현된 테이블이지만, 아스키의 8비트로 쓰이는 것.
			os.write(alphabet[(b1 >>> 2) & 0x3F]);
			os.write(alphabet[((b1 << 4) | (b2 >>> 4)) & 0x3f]);
			os.write(alphabet[((b2 << 2) | (b3 & 0xFF) >>> 6) & 0x3F]);

			// 마지막 6비트
			os.write(alphabet[b3 & 0x3F]);
		}

		// 3바이트 단위로 나누고 남은 바이트가 있으면 0이 아닌 값
		final int encodedDataLen = (length % 3 == 0) ? 0 : ((length % 3) + 1);

		switch (length % 3) {

		// 남은 바이트 없음
		case 0:
			break;

		// 1바이트가 남은 경우
		case 1:

			final int b4 = ((int) input[i++]) & 0xFF;
			os.write(alphabet[(b4 >>> 2) & 0x3f]);
			os.write(alphabet[(b4 << 4) & 0x3f]);

			// 패딩 2개 붙임
			os.write(padding);
			os.write(padding);
			break;

		// 2바이트가 남은 경우
		case 2:

			final int b5 = ((int) input[i++]) & 0xFF;
			final int b6 = ((int) input[i]) & 0xFF;
			os.write(alphabet[(b5 >>> 2) & 0x3f]);
			os.write(alphabet[((b5 << 4) | (b6 >>> 4)) & 0x3f]);
			os.write(alphabet[(b6 << 2) & 0x3f]);

			// 패딩 1개 붙임
			os.write(padding);
			break;
		}

		// 쓰여진 바이트 수를 리턴함 ( 패딩 포함 )
		return (int) dataLen / 3 * 4 + (int) ((encodedDataLen == 0) ? 0 : 4);
	}


	/**
	 * 디코딩 테이블 초기화
	 */
	protected void initDecodeTable() {

		// 루프가 지정 인덱스에 도달할때 까지 돌며 알파벳에서 쓰이지 않는 키를 -1로 채움
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}

		// 테이블의 인덱스 개수 만큼 루프
		for (int i = 0; i < alphabet.length; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}
	}

}
