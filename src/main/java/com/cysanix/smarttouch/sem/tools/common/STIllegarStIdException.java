package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when a component check fails (StId).
 */
public class STIllegarStIdException extends Exception {

	private static final long serialVersionUID = 1L;

	public STIllegarStIdException() {
		super();
	}

	public STIllegarStIdException(String message) {
		super(message);
	}
}
