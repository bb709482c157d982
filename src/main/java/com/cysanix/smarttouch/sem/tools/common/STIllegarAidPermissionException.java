package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when a component check fails (AidPermission). Unchecked: callers catch it around code that
 * does not declare it.
 */
public class STIllegarAidPermissionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public STIllegarAidPermissionException() {
		super();
	}

	public STIllegarAidPermissionException(String message) {
		super(message);
	}
}
