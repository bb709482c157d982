package com.cysanix.smarttouch.sem.tools.common;

/**
 * Thrown when a component check fails (PackageName). Unchecked: callers catch it around code that
 * does not declare it.
 */
public class STIllegarPackageNameException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public STIllegarPackageNameException() {
		super();
	}

	public STIllegarPackageNameException(String message) {
		super(message);
	}
}
