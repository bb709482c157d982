package com.cysanix.smarttouch.sem.tools.common;

/**
 * <pre>
 *  에러코드 관련 값 지원
 * </pre>
 *
 */
public class AuthResultCode {
	
	//  ------ CarrierApi  --------
	
    /** 에러 코드 - CarrierApi NFC 미지원 단말 */
    public final static String ERR_CARRIER_API_UNSUPPORTED_NFC_CODE					= "1100";
    /** 에러 코드 - CarrierApi NFC 미지원 단말 */
    public final static String ERR_CARRIER_API_UNSUPPORTED_NFC						= "CarrierApi NFC 미지원 단말";
    
	/** 에러 코드 - CarrierApi가 미지원 하는 OSVersion */
	public final static String ERR_CARRIER_API_UNSUPPORTED_OS_CODE = "1101";
	/** 에러 코드 - CarrierApi가 미지원 하는 OSVersion */
	public final static String ERR_CARRIER_API_UNSUPPORTED_OS      = "CarrierApi 미지원 OS";
	
	/** 에러 코드 - 미지원 seagent vesion*/
	public final static String ERR_CARRIER_API_UNSUPPORTED_SEIOAGENT_VERSION_CODE	= "1102";
	/** 에러 코드 - 미지원 seagent vesion*/
	public final static String ERR_CARRIER_API_UNSUPPORTED_SEIOAGENT_VERSION		= "CarrierApi 미지원 SEIOAgent 버전";
	
	
	/** 에러 코드 - CarrierApi가 미지원 하는 카드 */
	public final static String ERR_NOT_SUPPORTED_CARRIER_API_CARD_CODE = "994";
	/** 에러 코드 - CarrierApi가 미지원 하는 카드 */
	public final static String ERR_NOT_SUPPORTED_CARRIER_API_CARD      = "Carrier Api 미지원 카드";
	
	/** 에러 코드 - 사용자의 ICCID 없음 */
	public final static String ERR_USER_NO_ICCID_INFO_CODE = "707";
	/** 에러 코드 - 사용자의 ICCID 없음 */
	public final static String ERR_USER_NO_ICCID_INFO      = "ICCID 정보 없음";
	
	
	/** 에러 코드 - Multi uicc error, 1301 seagent version*/
    public final static String ERR_MULTI_UICC_UNSUPPORTED_SEIOAGENT_VERSION_CODE	= "1301";
    /** 에러 코드 - Multi uicc error, 1301 seagent version*/
    public final static String ERR_MULTI_UICC_UNSUPPORTED_SEIOAGENT_VERSION		= "Multi UICC 미지원 SEIOAgent 버전";
    
    /** 에러 코드 - Multi uicc error, 1300 smartcard service version*/
    public final static String ERR_MULTI_UICC_UNSUPPORTED_SMARTCARDSVC_VERSION_CODE	= "1300";
    /** 에러 코드 - Multi uicc error, 1300 smartcard service version*/
    public final static String ERR_MULTI_UICC_UNSUPPORTED_SMARTCARDSVC_VERSION		= "Multi UICC 미지원 SmartcardService 버전";
    
    /** 에러 코드 - Multi uicc error, 1302 활성화 되지 않은 uicc*/
    public final static String ERR_NOT_ACTIVE_UICC_CODE		    					= "1302";
    /** 에러 코드 - Multi uicc error, 1302 활성화 되지 않은 uicc*/
    public final static String ERR_NOT_ACTIVE_UICC	        						= "활성화 되지 않은 UICC";
    
    /** 에러 코드 - Multi uicc error, 1303 SKT 혹은 제휴된 MVNO UICC가 아님*/
    public final static String ERR_NOT_SKT_OR_MVNO_UICC_CODE						= "1303";
    /** 에러 코드 - Multi uicc error, 1303 SKT 혹은 제휴된 MVNO UICC가 아님*/
    public final static String ERR_NOT_SKT_OR_MVNO_UICC				        		= "SKT 혹은 제휴된 MVNO UICC가 아님";
    
    /** 에러 코드 - Multi uicc error, 1304 SKT 혹은 제휴된 MVNO UICC가 존재하지 않음*/
    public final static String ERR_NOT_SKT_OR_MVNO_NOT_EXIST_CODE					= "1304";
    /** 에러 코드 - Multi uicc error, 1304 SKT 혹은 제휴된 MVNO UICC가 존재하지 않음*/
    public final static String ERR_NOT_SKT_OR_MVNO_NOT_EXIST				        = "SKT 혹은 제휴된 MVNO UICC가 존재하지 않음";
    
    /** 에러 코드 - Multi uicc error, 1305 필요한 권한이 승인 되지 않음*/
    public final static String ERR_NOT_PERMISSION_GRANTED_CODE						= "1305";
    /** 에러 코드 - Multi uicc error, 1305 필요한 권한이 승인 되지 않음*/
    public final static String ERR_NOT_PERMISSION_GRANTED				        	= "필요 권한이 승인 되지 않음";
    
    /** 에러 코드 - Multi uicc error, 1306 Multi UICC 미지원 OS */
    public final static String ERR_MULTI_UICC_UNSUPPORTED_OS_CODE					= "1306";
    /** 에러 코드 - Multi uicc error, 1306 Multi UICC 미지원 OS */
    public final static String ERR_MULTI_UICC_UNSUPPORTED_OS				            = "Multi UICC 미지원 OS";
    
    
    /** 에러 코드 - Multi uicc error, 983 SKT 가입자 혹은 제휴된 MVNO 가입자가 아님*/
    public final static String ERR_NOT_SKT_OR_MVNO_USER_CODE				        = "983";
    /** 에러 코드 - Multi uicc error, 983 SKT 가입자 혹은 제휴된 MVNO 가입자가 아님*/
    public final static String ERR_NOT_SKT_OR_MVNO_USER				                = "SKT 가입자 혹은 제휴된 MVNO 가입자가 아님";
}
