/*
 * A checked exception that always exposes an error code and an error message. When a constructor
 * gets no value or a null one, the defaults "unknown" and the Korean message stay in place.
 */
package com.skt.usp.tools.common;

public class USPProcException extends Exception {

  private static final long serialVersionUID = 5168371464280083468L;

  private String errorMsg = "알 수 없는 오류";

  private String errorCode = "unknown";

  public USPProcException() {
    super();
  }

  /**
   * The same string serves as both the exception message and the error code. Unlike the other
   * constructors, a null argument here does replace the "unknown" default with null.
   */
  public USPProcException(String errorCode) {
    super(errorCode);
    this.errorCode = errorCode;
  }

  public USPProcException(String message, String errorCode) {
    super(message);

    // A null errorCode leaves the "unknown" default in place, so getErrorCode returns "unknown"
    // instead of null.
    if (null != errorCode) {
      this.errorCode = errorCode;
    }
  }

  public USPProcException(String message, String errorCode, String errorMsg) {
    super(message);

    if (null != errorCode) {
      this.errorCode = errorCode;
    }

    if (null != errorMsg) {
      this.errorMsg = errorMsg;
    }
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

}
