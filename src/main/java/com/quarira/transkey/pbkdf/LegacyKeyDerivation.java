/*
 * A variant of DefaultKeyDerivation that uses HMAC-SHA1 for the MAC, keeping the two separate
 * PBKDF2 runs.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.util.Dlog;

public class LegacyKeyDerivation extends DefaultKeyDerivation {
	@Override
	public String getProvider() {
		return Dlog.decode("");
	}

	@Override
	public KeyDerivation copy() {
		return new LegacyKeyDerivation();
	}

	@Override
	protected String getMacAlgorithm() {
		return "HmacSHA1";
	}
}
