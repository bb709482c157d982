/*
 * Defines the common contract for key derivers: each holds a cipher with its key and a MAC with
 * its key. init fills these from a password, loadKeys from raw bytes and setKeys from ready keys.
 */
package com.quarira.transkey.pbkdf;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyDerivation {
	protected Cipher cipher;
	protected SecretKeySpec cipherKey;
	protected Mac mac;
	protected SecretKeySpec macKey;

	/**
	 * Each shown subclass returns a new instance of its own class without the current keys.
	 */
	public abstract KeyDerivation copy();

	/**
	 * Gives the number of bytes that loadKeys requires.
	 */
	public abstract int getKeyLength();

	public abstract int getRounds();

	public abstract String getProvider();

	public abstract void init(String password, int rounds)
			throws UnsupportedEncodingException, GeneralSecurityException;

	public abstract boolean isAvailable();

	public abstract void loadKeys(byte[] keys) throws NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException;

	public abstract void setKeys(SecretKeySpec cipherKey, SecretKeySpec macKey)
			throws NoSuchAlgorithmException, NoSuchPaddingException;
}
