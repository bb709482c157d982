package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when a component check fails (State).
 */
public class STIllegarStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public STIllegarStateException() {
		super();
	}

	public STIllegarStateException(String message) {
		super(message);
	}
}
