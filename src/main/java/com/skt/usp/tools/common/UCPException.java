/*
 * A checked exception that can carry an APIResultCode along with the wrapped cause.
 */
package com.skt.usp.tools.common;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;

public class UCPException extends Exception {

  private static final long serialVersionUID = -3413090264012898527L;

  /**
   * This is set only by the (APIResultCode, Throwable) constructor. After any other constructor,
   * getApiResultCode returns null.
   */
  APIResultCode apiResultCode = null;

  public UCPException() {
    super();
  }

  public UCPException(APIResultCode apiResultCode, Throwable cause) {
    super(cause);
    this.apiResultCode = apiResultCode;
  }

  public UCPException(String message, Throwable cause) {
    super(message, cause);
  }

  public UCPException(String message) {
    super(message);
  }

  public APIResultCode getApiResultCode() {
    return apiResultCode;
  }
}
