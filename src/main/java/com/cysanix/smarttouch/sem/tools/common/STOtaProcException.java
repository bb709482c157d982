package com.cysanix.smarttouch.sem.tools.common;

import com.skt.usp.tools.common.USPProcException;

/**
 * Failure of a Ota server interaction; carries the server's error code.
 */
public class STOtaProcException extends USPProcException {

	private static final long serialVersionUID = 1L;

	public STOtaProcException(String errorCode) {
		super(errorCode);
	}

	public STOtaProcException(String message, String errorCode) {
		super(message, errorCode);
	}

	public STOtaProcException(String message, String errorCode, String errorMsg) {
		super(message, errorCode, errorMsg);
	}
}
