/*
 * Loads its native library each time an instance is constructed; repeat loads of the same library
 * are ignored by the runtime.
 */
package com.dalleria.mobiletoken;

public class KT_MobileToken_Native  {

	public KT_MobileToken_Native()
	{
			try {
				System.loadLibrary("kt_mobiletoken_native");
			} catch (Exception e) {
			}
	}

}
