package com.dalleria.common;

import android.content.Context;

/**
 * Device check kept by AppletManager; it is only constructed.
 */
public class DeviceCheck {

	private final Context context;

	public DeviceCheck(Context context) {
		this.context = context;
	}
}
