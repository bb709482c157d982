package app.crypto2;

import org.spongycastle.crypto.engines.ARIAEngine;

/**
 * The 128-bit block cipher of key files of algorithm 20: ARIA in CBC mode without padding
 * (callers unpad), done by Spongy Castle's ARIAEngine.
 */
public final class SettingsFlags {
	private final int keyBits;

	public SettingsFlags(int keyBits) {
		this.keyBits = keyBits;
	}

	public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws ResultException {
		if (key == null || key.length * 8 != keyBits) {
			throw new ResultException(-1501);
		}
		return BlockCipher.run(new ARIAEngine(), false, data, iv, key);
	}
}
