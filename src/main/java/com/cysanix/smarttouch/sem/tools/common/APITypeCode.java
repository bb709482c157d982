/*
 * Names each SEM API call for progress and result reports. Every constant carries the method name
 * that is reported with its results, read back through getMethodName.
 */
package com.cysanix.smarttouch.sem.tools.common;

/**
 * API type of a request; the method name is the one reported in results.
 */
public enum APITypeCode {

	/**
	 * Not a real call. The shared SEMDispatchData and SEMResultData holders carry this type until
	 * a request sets its own.
	 */
	NONE("none"),

	/**
	 * Constants that share a prefix belong together. The reported name is the string, not the
	 * constant name, so the two can differ: STD_CRD_REQUEST_ISSUE_MOBILE_CARD reports
	 * "requestIssueMCard".
	 */
	APPLET_INFO_GET_APPLET_CAP_VERSION("getAppletCapVersion"),
	APPLET_INFO_GET_APPLET_INFO("getAppletInfo"),
	APPLET_INFO_GET_APPLET_LIFE_CYCLE("getAppletLifeCycle"),
	APPLET_INFO_GET_APPLET_VERSION("getAppletVersion"),

	APPLET_PERSO_GET_FIRST_PERSO_STATUS("getFirstPersoStatus"),
	APPLET_PERSO_GET_INSTALLABLE_YN("getInstallableYn"),
	APPLET_PERSO_POST_SECOND_PERSO_RESULT("postSecondPersoResult"),
	APPLET_PERSO_REQUEST_DELETE_APPLET("requestDeleteApplet"),
	APPLET_PERSO_REQUEST_ISSUE_APPLET("requestIssueApplet"),

	MGR_APPLET_REQUEST_BLOCKING_APPLET("requestBlockingApplet"),
	MGR_APPLET_REQUEST_ENABLE_APPLET("requestEnableApplet"),
	MGR_APPLET_REQUEST_LOCK_APPLET("requestLockApplet"),
	/**
	 * The reported name keeps a capital L ("requestUnLockApplet") even though the constant spells
	 * UNLOCK, so anything that compares names must use the string.
	 */
	MGR_APPLET_REQUEST_UNLOCK_APPLET("requestUnLockApplet"),

	MGR_CERTI_USIM_GET_ICCID("getIccid"),
	MGR_CERTI_USIM_GET_IMSI("getImsi"),

	MGR_USIM_GET_USIM_INFO("getUsimInfo"),
	MGR_USIM_GET_APPLET_LIST_BY_ALL("getAppletListByAll"),

	NFC_AUTH_AUTH_NFC_YN("authNfcYn"),

	STD_CRD_GET_CREDIT_CARD_LIST("getCreditCardList"),
	STD_CRD_REQUEST_ISSUE_MOBILE_CARD("requestIssueMCard"),
	STD_CRD_REQUEST_SET_PPSE("requestSetPPSE"),

	STD_TRP_REQUEST_DELETE_POST_PAY("requestDeletePostPay"),
	STD_TRP_REQUEST_ENABLE_TRANSPORTATION("requestEnableTransportation"),
	STD_TRP_REQUEST_ISSUE_TRANSPORTATION("requestIssueTransportation"),
	STD_TRP_REQUEST_IS_TRANS_ISSUED("requestIsTransIssued"),
	STD_TRP_REQUEST_LOCK_CASHBEE("requestLockCashbee"),
	STD_TRP_REQUEST_LOCK_TMONEY("requestLockTmoney"),
	STD_TRP_REQUEST_LOCK_TRANSPORTATION("requestLockTransportation"),
	STD_TRP_REQUEST_SET_CONFIGDF("requestSetConfigDF"),
	STD_TRP_REQUEST_TRANSPORTATION_ENABLE("requestTransportationEnable"),
	STD_TRP_REQUEST_TRANSPORTATION_LIST("requestTransportationList"),

	TELCO_AUTH_AUTH_TELCO_USER("authTelcoUser");

	/**
	 * USPManager writes its server paths as literals, so renaming a method name here changes only
	 * what is reported, not which server api is called.
	 */
	private final String methodName;

	APITypeCode(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}
}
