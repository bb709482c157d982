/*
 * A checked exception for UCP Api checks. It carries an optional string code beside the message.
 */
package com.skt.usp.tools.common;

public class USPIllegarUcpApiException extends Exception {

  private static final long serialVersionUID = -5386690308937765255L;

  /**
   * This is null after the no-arg and message-only constructors, and setCode can replace it later.
   */
  String code = null;

  public USPIllegarUcpApiException() {
    super();
  }

  public USPIllegarUcpApiException(String message) {
    super(message);
  }

  public USPIllegarUcpApiException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

}
