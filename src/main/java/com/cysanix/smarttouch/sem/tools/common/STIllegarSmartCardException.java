package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when a component check fails (SmartCard).
 */
public class STIllegarSmartCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public STIllegarSmartCardException() {
		super();
	}

	public STIllegarSmartCardException(String message) {
		super(message);
	}
}
