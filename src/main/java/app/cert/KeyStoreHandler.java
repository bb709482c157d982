/*
 * A 32-byte AES key is generated on the first construction and read back by each later one from
 * the "key_store_handler" preferences, so every instance shares one key. encryptString and
 * decryptBytes agree on a 12-byte IV prefix, so changing IV_LENGTH makes text already stored
 * unreadable.
 */
package app.cert;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the stored PIN with AES-GCM. The key is made once and kept in the
 * app's private preferences. Cipher text is Base64 of IV followed by the sealed data.
 */
public class KeyStoreHandler {

	private static final int IV_LENGTH = 12;

	private final SecretKeySpec key;

	public KeyStoreHandler(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("key_store_handler", Context.MODE_PRIVATE);
		String stored = prefs.getString("key", null);
		byte[] raw;
		if (stored == null) {
			raw = new byte[32];
			new SecureRandom().nextBytes(raw);
			// commit() writes synchronously, so the key is saved before anything is encrypted with
			// it; a lost key means a new one next time and old cipher text no longer decrypts.
			prefs.edit().putString("key", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
		} else {
			raw = Base64.decode(stored, Base64.NO_WRAP);
		}
		key = new SecretKeySpec(raw, "AES");
	}

	public String encryptString(Context context, String plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV each call, since GCM must not reuse an IV under one key; the same
			// text encrypts differently each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			// doFinal appends the 128-bit tag, so a 6-byte PIN gives 12 + 6 + 16 = 34 bytes before
			// Base64.
			byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] decryptBytes(String encrypted) {
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// A wrong key or altered input fails the tag check and comes out as
			// IllegalStateException.
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
			return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decryptString(String encrypted) {
		return new String(decryptBytes(encrypted), StandardCharsets.UTF_8);
	}
}
