package crypto.pkcs7;

import com.dalleria.crypto.KSNative;
import app.exception.CryptoException;

public abstract class BriefSigner {

	/**
	 * Signs data through the native BriefSign call.
	 * 
	 * @param src   data to sign
	 * @param pkcs7 signing material passed to the native library
	 * @param brief mode flag passed through to the native library
	 * @return the signature bytes
	 * @throws CryptoException
	 *             if pkcs7 is null or the native call returns an error code
	 */
	public static byte[] briefSign(byte[] src, byte[] pkcs7, int brief) throws CryptoException {
		if (pkcs7 == null)
			throw new CryptoException(-8002);

		// output buffer for the native call
		byte[] signature = new byte[4096];
		int ret = KSNative.getInstance().BriefSign(signature,
				pkcs7,
				pkcs7.length,
				src,
				src.length,
				brief
		);
		// a negative result is an error code, otherwise the signature length
		if (ret < 0) {
			throw new CryptoException(ret);
		}
		byte[] sign = new byte[ret];
		System.arraycopy(signature, 0, sign, 0, ret);
		return sign;
	}
	
	public static byte[] briefSignWithHash(byte[] src, byte[] pkcs7, int brief) throws CryptoException {
		if (pkcs7 == null)
			throw new CryptoException(-8002);

		// output buffer for the native call
		byte[] signature = new byte[4096];
		int ret = KSNative.getInstance().BriefSign_withHash(signature,
				pkcs7,
				pkcs7.length,
				src,
				src.length,
				brief
		);
		// a negative result is an error code, otherwise the signature length
		if (ret < 0) {
			throw new CryptoException(ret);
		}
		byte[] sign = new byte[ret];
		System.arraycopy(signature, 0, sign, 0, ret);
		return sign;
	}
}
