package com.dalleria.common;

import android.content.Context;

/**
 * Device check kept by AppletManager; it is only constructed.
 */
public class k_2 {

	private final Context context;

	public k_2(Context context) {
		this.context = context;
	}
}
