/*
 * Each condition has a pair of string constants: a Korean message and a numeric code with the same
 * name plus _CODE. Callers pass both of a pair, for example into
 * USPIllegarMultiUiccException(code, message).
 */
package com.skt.usp.tools.common;

public class UCPAuthResultCode {
  /**
   * Codes 1300 to 1306 cover the multi-UICC checks. They are strings, so compare them with equals,
   * not as numbers.
   */
  public static final String ERR_MULTI_UICC_UNSUPPORTED_SMARTCARDSVC_VERSION = "Multi UICC 미지원 SmartcardService 버전";
  public static final String ERR_MULTI_UICC_UNSUPPORTED_SMARTCARDSVC_VERSION_CODE = "1300";

  public static final String ERR_MULTI_UICC_UNSUPPORTED_SEIOAGENT_VERSION = "Multi UICC 미지원 SEIOAgent 버전";
  public static final String ERR_MULTI_UICC_UNSUPPORTED_SEIOAGENT_VERSION_CODE = "1301";

  public static final String ERR_NOT_ACTIVE_UICC = "활성화 되지 않은 UICC";
  public static final String ERR_NOT_ACTIVE_UICC_CODE = "1302";

  public static final String ERR_NOT_SKT_OR_MVNO_UICC = "SKT 혹은 제휴된 MVNO UICC가 아님";
  public static final String ERR_NOT_SKT_OR_MVNO_UICC_CODE = "1303";

  public static final String ERR_NOT_SKT_OR_MVNO_NOT_EXIST = "SKT 혹은 제휴된 MVNO UICC가 존재하지 않음";
  public static final String ERR_NOT_SKT_OR_MVNO_NOT_EXIST_CODE = "1304";

  public static final String ERR_NOT_PERMISSION_GRANTED = "필요 권한이 승인 되지 않음";
  public static final String ERR_NOT_PERMISSION_GRANTED_CODE = "1305";

  public static final String ERR_MULTI_UICC_UNSUPPORTED_OS = "Multi UICC 미지원 OS";
  public static final String ERR_MULTI_UICC_UNSUPPORTED_OS_CODE = "1306";

  /**
   * The UCP Api conditions use the separate codes 1000 and 1001.
   */
  public static final String ERR_UCP_API_UNSUPPORTED_OS = "UCP Api 미지원 OS";
  public static final String ERR_UCP_API_UNSUPPORTED_OS_CODE = "1000";

  public static final String ERR_UCP_API_UNSUPPORTED_SEIOAGENT_VERSION = "UCP Api 미지원 SEIOAgent 버전";
  public static final String ERR_UCP_API_UNSUPPORTED_SEIOAGENT_VERSION_CODE = "1001";

  /**
   * These two codes, 983 and 994, fall outside both the 1000 and 1300 ranges.
   */
  public static final String ERR_NOT_SKT_OR_MVNO_USER = "SKT 가입자 혹은 제휴된 MVNO 가입자가 아님";
  public static final String ERR_NOT_SKT_OR_MVNO_USER_CODE = "983";

  public static final String ERR_NOT_SUPPORTED_CARRIER_API_CARD = "Carrier Api 미지원 카드";
  public static final String ERR_NOT_SUPPORTED_CARRIER_API_CARD_CODE = "994";

}
