package com.skt.usp;

/**
 * Container for UcpApi constant values
 */
public class UCPConstants {

    /** None. It should not come. **/
    public static final int EVENT_STATE_NONE                                =   0;
    /** This state is set if the ''getPermission()'' method is called before saving permission information. **/
    public static final int EVENT_STATE_GET_PERMISSION_ERROR                = -10;
    /** This state is set if the module you are trying to call is not a component uninstalled, not granted SEIO or SKT S-Cloud Permission. **/
    public static final int EVENT_STATE_COMPONENT_PERMISSION_ERROR          = -20;
    /** This state is set when calling ''bindService()'' during SEIO Agent installation. **/
    public static final int EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR           = -30;
    /** This state is set if S-Cloud Service Id is not registered in SEIO Agent. **/
    public static final int EVENT_STATE_INVAILD_STID_ERROR                  = -2;

    /** 'On' status. The device is 'connected' with cloud-server, and permission and installation is complete. **/
    public static final int EVENT_STATE_CONNECTED                           = 50;
    /** This status is set when reboot is required after App installation. **/
    public static final int EVENT_STATE_NEED_REBOOT                         = 80;

    /** Carrier privileges not granted error **/
    public static final int EVENT_STATE_HAS_NOT_CARRIER_PRIVILEGES          = -81;

    /** Unsupported OS version error **/
    public static final int EVENT_STATE_UNSUPPORTED_OS_VERSION              = -82;

    /** Unsupported device error **/
    public static final int EVENT_STATE_UNSUPPORTED_DEVICE                  = -83;

    /** 접근규칙 생성 실패 **/
    public static final int EVENT_STATE_SET_ACCESS_RULE_FAIL_ERROR          = -84;

    /** Unsupported SEIO Agent version error **/
    public static final int EVENT_STATE_UNSUPPORTED_SEIOAGENT_VERSION      = -85;

    /** 접근규칙 결과코드 실패 **/
    public static final int EVENT_STATE_SET_ACCESS_RULE_RES_FAIL_ERROR      = -86;

    /**
     * Error states here are negative, while the connected and reboot states are positive. This
     * continues the -81 to -86 run; a state is told apart only by its int value, so a new code
     * must not reuse an existing one.
     */
    public static final int EVENT_STATE_UNSUPPORTED_MULTI_UICC = -87;

    /**
     * Follows -87 in the same run. -99 is held by EVENT_STATE_UNKNOWN_ERROR, so further codes must
     * avoid it.
     */
    public static final int EVENT_STATE_CHANGE_SUBSCRITOON_ID = -88;

    /** Unknown State. It should not come. **/
    public static final int EVENT_STATE_UNKNOWN_ERROR                       = -99;
}
