package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when a component check fails (CompPermission).
 */
public class STIllegarCompPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public STIllegarCompPermissionException() {
		super();
	}

	public STIllegarCompPermissionException(String message) {
		super(message);
	}
}
