package crypto.pkcs7;

import com.dalleria.crypto.KSNative;
import app.exception.CryptoException;

public abstract class BriefSigner {

	/**
	 * Signs data through the native BriefSign call.
	 * 
	 * @param privateKey the opened private key passed to the native library
	 * @param data       data to sign
	 * @param mode       mode flag passed through to the native library
	 * @return the signature bytes
	 * @throws CryptoException
	 *             if data is null or the native call returns an error code
	 */
	public static byte[] briefSign(byte[] privateKey, byte[] data, int mode) throws CryptoException {
		if (data == null)
			throw new CryptoException(-8002);

		// output buffer for the native call
		byte[] out = new byte[4096];
		int ret = KSNative.getInstance().BriefSign(out,
				data,
				data.length,
				privateKey,
				privateKey.length,
				mode
		);
		// a negative result is an error code, otherwise the signature length
		if (ret < 0) {
			throw new CryptoException(ret);
		}
		byte[] signature = new byte[ret];
		System.arraycopy(out, 0, signature, 0, ret);
		return signature;
	}
	
	public static byte[] briefSignWithHash(byte[] privateKey, byte[] data, int mode) throws CryptoException {
		if (data == null)
			throw new CryptoException(-8002);

		// output buffer for the native call
		byte[] out = new byte[4096];
		int ret = KSNative.getInstance().BriefSign_withHash(out,
				data,
				data.length,
				privateKey,
				privateKey.length,
				mode
		);
		// a negative result is an error code, otherwise the signature length
		if (ret < 0) {
			throw new CryptoException(ret);
		}
		byte[] signature = new byte[ret];
		System.arraycopy(out, 0, signature, 0, ret);
		return signature;
	}
}
