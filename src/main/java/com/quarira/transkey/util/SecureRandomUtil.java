/*
 * Wraps one static SecureRandom for random bytes, ints and booleans, reached through the instance
 * that UtilHolder creates on first access. The constructor picks the algorithm by a decoded name
 * and only logs a NoSuchAlgorithmException, so random stays null and later calls throw
 * NullPointerException.
 */
package com.quarira.transkey.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureRandomUtil {
	private static SecureRandom random = null;
	private final String className = getClass().getSimpleName();
	
	public static SecureRandomUtil getInstance() {
		return UtilHolder.instance;
	}

	SecureRandomUtil() {
		TransKeyLog.debug(className, Dlog.decode(""));
		try {
			random = SecureRandom.getInstance(decode(""));
		} catch (NoSuchAlgorithmException e) {
			TransKeyLog.debug(className, Dlog.decode("") + e.getMessage());
		}
	}
	
	public void fillRandomBytes(byte[] byteArray) {
		random.nextBytes(byteArray);
	}
	
	/**
	 * Returns 0 to value-1; a value of zero or less makes nextInt throw IllegalArgumentException.
	 */
	public int nextRandomInt(int value) {
		return random.nextInt(value);
	}
	
	public boolean nextRandomBoolean() {
		return random.nextBoolean();
	}

    // Decodes a string by XOR-ing characters from the end with two alternating keys.
    public static String decode(Object el) {
        char[] elChar = ((String) el).toCharArray();

        int len = elChar.length;
        char[] mChar = new char[len];

        // Same pairing as Dlog.decode, with 0x60 for the last, third-last and so on, and 0x28 for
        // the rest.
        for (int i = len - 1; i >= 0; i -= 2) {
            mChar[i] = (char) (elChar[i] ^ 0x60);

            int j = i - 1;
            if (j < 0)
                break;

            mChar[j] = (char) (elChar[j] ^ 0x28);
        }

        return new String(mChar);
    }


}
