package com.cysanix.smarttouch.sem.tools.common;

import com.skt.usp.tools.common.USPProcException;

/**
 * Failure of a Usp server interaction; carries the server's error code.
 */
public class STUspProcException extends USPProcException {

	private static final long serialVersionUID = 1L;

	public STUspProcException(String errorCode) {
		super(errorCode);
	}

	public STUspProcException(String message, String errorCode) {
		super(message, errorCode);
	}

	public STUspProcException(String message, String errorCode, String errorMsg) {
		super(message, errorCode, errorMsg);
	}
}
