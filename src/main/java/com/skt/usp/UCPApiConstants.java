/*
 * Holds fixed values: minimum OS and SEIO agent versions, the agent's package and service class
 * names, request names, a timeout, result codes kept as strings, and a default subscription id.
 */
package com.skt.usp;

import android.os.Build;

/**
 * Container for UcpApi constant values
 */
public class UCPApiConstants {

    public static final Boolean REAL_SERVER_DEBUG_YN = false;

    public static final int UCP_API_MIN_OS_VERSION_CODE = Build.VERSION_CODES.Q; //Build.VERSION_CODES.Q = 29
    public static final int MULTI_UICC_MIN_OS_VERSION_CODE = Build.VERSION_CODES.Q;
    public static final int UCP_API_MIN_SEIOAGENT_VERSION_CODE = 14;
    /**
     * Multi-UICC needs agent version 18, which is above the general minimum of 14.
     */
    public static final int MULTI_UICC_MIN_SEIOAGENT_VERSION_CODE = 18;
    public static final String SEIOAGENT_PKG_NM = "com.cysanix.seio";
    public static final String UCPSERVICE_CLASS_NM = "com.cysanix.seio.UCPService";
    public static final String REQ_EFREFRESH_URL = "reqColdBootByEFRefresh";
    public static final String ARAM_URL = "setAccessRuleAram";

    public static final int ARAM_TIME_OUT = 120;

    /**
     * Result codes are strings, so compare them with equals, not ==.
     */
    public static final String ERR_ACCESS_RULE_ALREADY_SET = "949";
    public static final String ERR_CARD_DEVICES_RES_FAIL = "8";

    /**
     * This value differs from the platform's -1 invalid subscription id.
     */
    public static final int DEFAULT_SUB_ID = -9998;

    // 만료일 : 2022. 11. 31
    public static final int[] EXPIRED_DATE = {2022, 11, 31};

    // SKT Carrier ID 정보
    public static final int[] SKT_CARRIER_ID = {1891};

    //subscription 모니터링 하는 조건
    public static final int CHECK_ACTIVE_SUB_NUM = 2;


}
