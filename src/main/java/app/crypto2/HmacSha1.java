/*
 * Computes HMAC-SHA1 with a 64-byte block. The constructor pads the key and feeds the inner pad
 * into a running Sha1Digest. update adds message bytes to that digest, and doFinal hashes the
 * outer pad followed by the inner result. Instances are single-use because doFinal zeroes the
 * stored key.
 */
package app.crypto2;

import app.security.Sha1Digest;

public final class HmacSha1 {
	private byte[] key;
	private int keyLength;
	private Sha1Digest innerDigest;

	/**
	 * The key is zero-padded to 64 bytes, and a secret longer than 64 bytes is cut to its first
	 * 64.
	 */
	public HmacSha1(byte[] secret) {
		key = new byte[64];
		keyLength = secret.length > 64 ? 64 : secret.length;
		System.arraycopy(secret, 0, key, 0, keyLength);

		byte[] innerPad = new byte[64];
		for (int i = 0; i < 64; ++i) {
			innerPad[i] = (byte)(0x36 ^ key[i]);
		}
		
		innerDigest = new Sha1Digest();
		innerDigest.update(innerPad, 0, innerPad.length);
	}
	
	public byte[] doFinal() {
		// 20 bytes is the SHA-1 output size.
		byte[] digest = new byte[20];
		
		innerDigest.doFinalInto(digest, 0);
		
		byte[] outerPad = new byte[64];
		for (int i = 0; i < 64; ++i) {
			outerPad[i] = (byte)(0x5C ^ key[i]);
		}
		
		Sha1Digest hasher = new Sha1Digest();
		hasher.update(outerPad, 0, outerPad.length);
		hasher.update(digest, 0, digest.length);
		
		byte[] result = new byte[20];
		hasher.doFinalInto(result, 0);
		
		// wipe the key once the MAC has been produced
		for (int i = 0; i < key.length; ++i) {
			key[i] = 0x00;
		}
		
		return result;
	}
	
	public void update(byte[] data) {
		innerDigest.update(data, 0, data.length);
	}
}
