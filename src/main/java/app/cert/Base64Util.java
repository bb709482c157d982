package app.cert;

import android.util.Base64;

/**
 * Base64 인코딩/디코딩 래퍼.
 * <p>Android 환경이므로 {@link android.util.Base64}를 사용한다.</p>
 */
public abstract class Base64Util {

    /**
     * Base64 디코딩.
     *
     * @param data 디코딩할 byte 배열
     * @return 디코딩된 byte 배열
     */
    public static byte[] decode(byte[] data) {
        // Malformed Base64 input makes android.util.Base64 throw IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Base64 인코딩.
     *
     * @param data 인코딩할 byte 배열
     * @return Base64 인코딩된 문자열 (줄바꿈 없음)
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
