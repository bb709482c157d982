/*
 * A variant of BaseKeyDerivation that uses HMAC-SHA1 for the MAC while keeping the inherited
 * 256-bit key sizes.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.RecycleUtils;

public class HmacSha1KeyDerivation extends BaseKeyDerivation {
	@Override
	public String getProvider() {
		return RecycleUtils.decode("");
	}

	@Override
	public KeyDerivation copy() {
		return new HmacSha1KeyDerivation();
	}

	@Override
	protected String getMacAlgorithm() {
		return "HmacSHA1";
	}
}
