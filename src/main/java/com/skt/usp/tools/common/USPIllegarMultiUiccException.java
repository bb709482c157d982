/*
 * A checked exception for failed multi-UICC checks. It identifies the failure either by a string
 * code or by an int sub-code.
 */
package com.skt.usp.tools.common;

public class USPIllegarMultiUiccException extends Exception {

  private static final long serialVersionUID = -5386690308937765255L;

  /**
   * It stays null unless the (code, message) constructor or setCode sets it.
   */
  String code = null;

  /**
   * The value -1 marks it as unset. Only the (int, String) constructor or setResultSubCode changes
   * it, so at most one of the two identifiers is filled at construction.
   */
  int resultSubCode = -1;

  public USPIllegarMultiUiccException() {
    super();
  }

  public USPIllegarMultiUiccException(String message) {
    super(message);
  }

  public USPIllegarMultiUiccException(String code, String message) {
    super(message);
    this.code = code;
  }

  public USPIllegarMultiUiccException(int resultSubCode, String message) {
    super(message);
    this.resultSubCode = resultSubCode;
  }

  public String getCode() {
    return code;
  }

  public int getResultSubCode() {
    return resultSubCode;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setResultSubCode(int resultSubCode) {
    this.resultSubCode = resultSubCode;
  }

}
