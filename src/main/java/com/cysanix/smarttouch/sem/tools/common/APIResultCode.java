package com.cysanix.smarttouch.sem.tools.common;

/**
 * Result codes of the SEM API calls. SUCCESS is 0; every error is negative.
 * A worker may replace the message with the server's error code (setMessage).
 */
public enum APIResultCode {

	SUCCESS(0, "success"),
	ERROR_INVALID_PARAM(-1, "invalid parameter"),
	ERROR_INVALID_STID(-2, "invalid stId"),
	ERROR_INVALID_COMPONENT_STATE(-3, "invalid component state"),
	ERROR_INVALID_SMARTCARD(-4, "invalid smartcard"),
	ERROR_COMPONENT_PERMISSION_FAIL(-5, "component permission fail"),
	ERROR_AID_PERMISSION_FAIL(-6, "aid permission fail"),
	ERROR_INVALID_PACKAGE(-7, "invalid package"),
	ERROR_USP_INTERACTION_FAIL(-8, "usp interaction fail"),
	ERROR_OTA_INTERACTION_FAIL(-9, "ota interaction fail"),
	ERROR_UNKNOWN(-99, "unknown error");

	private final int code;

	private String message;

	APIResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
