package app.crypto2;

import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * SEED in CBC mode without padding (callers pad and unpad); Spongy Castle's SEEDEngine does the
 * block work.
 */
public final class BlockCipher {
	public byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws ResultException {
		return run(new SEEDEngine(), true, data, iv, key);
	}

	public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws ResultException {
		return run(new SEEDEngine(), false, data, iv, key);
	}

	// CBC over whole blocks of the given engine
	static byte[] run(org.spongycastle.crypto.BlockCipher engine, boolean encrypt, byte[] data, byte[] iv, byte[] key) throws ResultException {
		CBCBlockCipher cbc = new CBCBlockCipher(engine);
		int size = cbc.getBlockSize();
		if (data == null || key == null || iv == null || data.length % size != 0) {
			throw new ResultException(-1501);
		}
		try {
			cbc.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv, 0, size));
			byte[] out = new byte[data.length];
			for (int i = 0; i < data.length; i += size) {
				cbc.processBlock(data, i, out, i);
			}
			return out;
		} catch (RuntimeException e) {
			throw new ResultException(-1501);
		}
	}
}
