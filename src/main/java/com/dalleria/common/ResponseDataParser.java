/*
 * Turns server response maps into result maps, one per communication code: 1001, 1003, 1004, 3001
 * and 9001. Callers pass a code string and the raw map to process, which dispatches by code to a
 * setter. The setter copies selected non-empty values, as strings, into a fresh map for that code,
 * and getData later returns that map. Promotion and vaccine values go into static AppConfig fields
 * instead, so they are shared application-wide and outlive any parser instance. Every stored value
 * is the toString of the raw entry.
 */
package com.dalleria.common;

import app.AppConfig;
import app.crash.DebugLog;

import java.util.HashMap;
import java.util.Map;

//통신 구분 코드(1001, 1003, 1004, 3001, 9001)별 응답 데이터 parser class
public class ResponseDataParser {

	/**
	 * Each per-code map holds the result of the latest response for its code and stays null until
	 * that code is processed. A new response replaces the map rather than merging into it, so
	 * fields from an earlier response are lost.
	 */
	private Map data9001;
	private Map data1003;
	private Map data1004;
	private Map data3001;
	/**
	 * The raw map from the last process call, kept even when it is null or its code is unknown.
	 */
	Map lastData = null;
	private Map data1001;

	/**
	 * Unlike the other setters, this one tolerates null data and leaves an empty map. retmsg is
	 * copied only when retcode is present and non-empty.
	 */
	private void set1001Data(Map data) {
		DebugLog.logDebug("[Data] Set_Data_1001 : ");
		data1001 = new HashMap();
		if (data != null && data.get("retcode") != null && !data.get("retcode").toString().isEmpty()) {
			DebugLog.logDebug("[Data] TYPE_COMMON_DATA_RETCODE : " + data.get("retcode").toString());
			data1001.put("retcode",data.get("retcode").toString());
			if (data.get("retmsg") != null && !data.get("retmsg").toString().isEmpty()) {
				DebugLog.logDebug("[Data] TYPE_COMMON_DATA_RETMSG : " + data.get("retmsg").toString());
				data1001.put("retmsg", data.get("retmsg").toString());
			}
		}
		DebugLog.logDebug("[Data] Set_Data_1001 Data : " + data1001.toString());
	}

	private void set1003Data(Map data) {

		data1003 = new HashMap();
		DebugLog.logDebug("[Data] Set_Data_1003------------------------");
		// Every field after retcode is read only when retmsg is also non-empty, so a response with
		// retcode but an empty retmsg stores just retcode.
		if (data.get("retcode") != null && !data.get("retcode").toString().isEmpty()) {
			data1003.put("retcode",data.get("retcode").toString());
			if (data.get("retmsg")!=null && !data.get("retmsg").toString().isEmpty()) {
				// retmsg is kept only for return code "021". For any other code the message is
				// dropped, but the remaining fields are still copied.
				if(data.get("retcode").toString().equals("021")) {
					data1003.put("retmsg", data.get("retmsg").toString());
				}
				if (data.get("usim_type")!=null && !data.get("usim_type").toString().isEmpty()) {
					data1003.put("usim_type",data.get("usim_type").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1003_DATA_USIM_TYPE : NULL");
				}
				if (data.get("service_tp")!=null && !data.get("service_tp").toString().isEmpty()) {
					data1003.put("service_tp",data.get("service_tp").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1003_DATA_SERVICE_TYPE : NULL");
				}
				if (data.get("sessionYn")!=null && !data.get("sessionYn").toString().isEmpty()) {
					data1003.put("sessionYn",data.get("sessionYn").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1003_DATA_SESSION_YN : NULL");
				}
				if (data.get("svc_auth")!=null && !data.get("svc_auth").toString().isEmpty()) {
					data1003.put("svc_auth",data.get("svc_auth").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1003_DATA_SVC_AUTH : NULL");
				}
				if (data.get("agreement_yn")!=null && !data.get("agreement_yn").toString().isEmpty()) {
					data1003.put("agreement_yn",data.get("agreement_yn").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1003_DATA_AGREEMENT_YN : NULL");
				}
				// Promotion values are written to static AppConfig fields, not to data1003. An
				// absent or empty value leaves the previous AppConfig value in place.
				if (data.get("promo_yn")!=null && !data.get("promo_yn").toString().isEmpty()) {
					AppConfig.promoYn = data.get("promo_yn").toString();
				}
				if (data.get("promo_seq")!=null && !data.get("promo_seq").toString().isEmpty()) {
					AppConfig.promoSeq = data.get("promo_seq").toString();
				}
				if (data.get("promo_url")!=null && !data.get("promo_url").toString().isEmpty()) {
					AppConfig.promoUrl = data.get("promo_url").toString();
				}
				if (data.get("promo_access_url")!=null && !data.get("promo_access_url").toString().isEmpty()) {
					AppConfig.promoAccessUrl = data.get("promo_access_url").toString();
				}
			}
		}

		DebugLog.logDebug("--------------------------------------------");
	}

	private void set1004Data(Map data) {
		data1004 = new HashMap();
		DebugLog.logDebug("[Data] Set_Data_1004------------------------");
		if(data.get("retcode") != null && !data.get("retcode").toString().isEmpty() ){
			data1004.put("retcode",data.get("retcode").toString());
			// This uses the same nesting as 1003: the fourteen optional fields are read only when
			// retcode and retmsg are both non-empty. Here retmsg is stored for every retcode.
			if (data.get("retmsg")!=null && !data.get("retmsg").toString().isEmpty()) {
				data1004.put("retmsg", data.get("retmsg").toString());
				if (data.get("usim_type")!=null && !data.get("usim_type").toString().isEmpty()) {
					data1004.put("usim_type",data.get("usim_type").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_USIM_TYPE : NULL");
				}
				if (data.get("service_tp")!=null && !data.get("service_tp").toString().isEmpty()) {
					data1004.put("service_tp",data.get("service_tp").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_SERVICE_TYPE : NULL");
				}
				if (data.get("sessionYn")!=null && !data.get("sessionYn").toString().isEmpty()) {
					data1004.put("sessionYn",data.get("sessionYn").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_SESSION_YN : NULL");
				}
				if (data.get("svc_auth")!=null && !data.get("svc_auth").toString().isEmpty()) {
					data1004.put("svc_auth",data.get("svc_auth").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_SVC_AUTH : NULL");
				}
				if (data.get("agreement_yn")!=null && !data.get("agreement_yn").toString().isEmpty()) {
					data1004.put("agreement_yn",data.get("agreement_yn").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_AGREEMENT_YN : NULL");
				}
				if (data.get("relay")!=null && !data.get("relay").toString().isEmpty()) {
					data1004.put("relay",data.get("relay").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_RELAY_SERVER_URL : NULL");
				}
				if (data.get("trankey")!=null && !data.get("trankey").toString().isEmpty()) {
					data1004.put("trankey",data.get("trankey").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_TRANSKEY : NULL");
				}
				if (data.get("sitePolicySet")!=null && !data.get("sitePolicySet").toString().isEmpty()) {
					data1004.put("sitePolicySet",data.get("sitePolicySet").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_SITEPOLICYSET : NULL");
				}
				if (data.get("usim_serial")!=null && !data.get("usim_serial").toString().isEmpty()) {
					data1004.put("usim_serial",data.get("usim_serial").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_USIM_SERIAL : NULL");
				}
				if (data.get("key_val")!=null && !data.get("key_val").toString().isEmpty()) {
					data1004.put("key_val",data.get("key_val").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_KEY_VALUE : NULL");
				}
				if (data.get("deli")!=null && !data.get("deli").toString().isEmpty()) {
					data1004.put("deli",data.get("deli").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_DELIMETER : NULL");
				}
				if (data.get("reserved1")!=null && !data.get("reserved1").toString().isEmpty()) {
					data1004.put("reserved1",data.get("reserved1").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_RESERVED_01 : NULL");
				}
				if (data.get("reserved2")!=null && !data.get("reserved2").toString().isEmpty()) {
					data1004.put("reserved2",data.get("reserved2").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_RESERVED_02 : NULL");
				}
				if (data.get("reserved3")!=null && !data.get("reserved3").toString().isEmpty()) {
					data1004.put("reserved3",data.get("reserved3").toString());
				}else{
					DebugLog.logDebug("[Data] TYPE_1004_DATA_RESERVED_03 : NULL");
				}
			}
		}
		DebugLog.logDebug("--------------------------------------------");
	}

	private void set3001Data(Map data) {
		data3001 = new HashMap();
		DebugLog.logDebug("[Data] Set_Data_3001------------------------");
		// Both retcode and retmsg must be non-empty, yet neither is stored in data3001; the map
		// holds only applet_conn_type and nfcYn when present.
		if(data.get("retcode") != null && !data.get("retcode").toString().isEmpty() &&
				data.get("retmsg") != null && !data.get("retmsg").toString().isEmpty()){

			if(data.get("applet_conn_type") != null && !data.get("applet_conn_type").toString().isEmpty()){
				DebugLog.logDebug("CONNECT_TYPE : " + data.get("applet_conn_type").toString());
				data3001.put("applet_conn_type", data.get("applet_conn_type").toString());
			}

			if(data.get("nfcYn") != null && !data.get("nfcYn").toString().isEmpty()){
				DebugLog.logDebug("SEQUENCE : " + data.get("nfcYn").toString());
				data3001.put("nfcYn", data.get("nfcYn").toString());
			}

			//첫 글자는 백신 Operator, 두 번째 글자는 백신 ID
			if(data.get("vaccine") != null && !data.get("vaccine").toString().isEmpty()) {
				// The vaccine value needs at least two characters, because a one-character value
				// makes substring(1,2) throw StringIndexOutOfBoundsException. Example: "AB" sets
				// operator "A" and ID "B"; any characters after the second are ignored.
				String vac = data.get("vaccine").toString().substring(0,1);
				String vacId = data.get("vaccine").toString().substring(1,2);
				AppConfig.vaccineOperator = vac;
				AppConfig.vaccineId = vacId;
				DebugLog.logDebug("Vaccine_Operator : " + AppConfig.vaccineOperator);
				DebugLog.logDebug("Vaccine_ID : " + AppConfig.vaccineId);
			}
		}
		DebugLog.logDebug("--------------------------------------------");

	}

	private void set9001Data(Map data) {
		data9001 = new HashMap();
		// This uses the same nesting as 1004 but logs nothing. The optional fields are copied only
		// when retcode and retmsg are both non-empty.
		if (data.get("retcode")!=null && !data.get("retcode").toString().isEmpty()){
			data9001.put("retcode",data.get("retcode").toString());
			if (data.get("retmsg")!=null && !data.get("retmsg").toString().isEmpty()){
				data9001.put("retmsg",data.get("retmsg").toString());
				if (data.get("noti_contents")!=null && !data.get("noti_contents").toString().isEmpty()){
					data9001.put("noti_contents",data.get("noti_contents").toString());
				}
				if (data.get("noti_seq")!=null && !data.get("noti_seq").toString().isEmpty()){
					data9001.put("noti_seq",data.get("noti_seq").toString());
				}
				if (data.get("notiYn")!=null && !data.get("notiYn").toString().isEmpty()){
					data9001.put("notiYn",data.get("notiYn").toString());
				}
				if (data.get("service_tp")!=null && !data.get("service_tp").toString().isEmpty()){
					data9001.put("service_tp",data.get("service_tp").toString());
				}
				if (data.get("final_version")!=null && !data.get("final_version").toString().isEmpty()){
					data9001.put("final_version",data.get("final_version").toString());
				}
				if (data.get("applet_final_version")!=null && !data.get("applet_final_version").toString().isEmpty()){
					data9001.put("applet_final_version",data.get("applet_final_version").toString());
				}
				if (data.get("applet_update")!=null && !data.get("applet_update").toString().isEmpty()){
					data9001.put("applet_update",data.get("applet_update").toString());
				}
				if (data.get("app_url")!=null && !data.get("app_url").toString().isEmpty()){
					data9001.put("app_url",data.get("app_url").toString());
				}
				if (data.get("debug_flag")!=null && !data.get("debug_flag").toString().isEmpty()){
					data9001.put("debug_flag",data.get("debug_flag").toString());
				}
				if (data.get("app_permit_list")!=null && !data.get("app_permit_list").toString().isEmpty()){
					data9001.put("app_permit_list",data.get("app_permit_list").toString());
				}
				if (data.get("changeOS")!=null && !data.get("changeOS").toString().isEmpty()){
					data9001.put("changeOS",data.get("changeOS").toString());
				}

			}
		}
	}

	private void setData(String type, Map data) {
		DebugLog.logDebug("[Data] Type :: " + type);
		// type must be a decimal integer string; a non-numeric or null type throws
		// NumberFormatException out of process. A numeric code not listed is ignored and leaves
		// every stored map untouched.
		switch (Integer.parseInt(type)) {
		case 1003:
			set1003Data(data);
			break;
		case 1004:
			set1004Data(data);
			break;
		case 3001:
			set3001Data(data);
			break;
		case 9001:
			set9001Data(data);
			break;
		case 1001:
			set1001Data(data);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the stored map itself, not a copy, so callers share parser state. Unknown
	 * codes yield a new empty map. A known code never processed yields null.
	 */
	public Map getData(int type) {
		DebugLog.logDebug("[Data] Get_Data type :: " + type);
		Map data = new HashMap();
		switch (type) {
		case 1003:
			data = data1003;
			break;
		case 1004:
			data = data1004;
			break;
		case 3001:
			data = data3001;
			break;
		case 9001:
			data = data9001;
			break;
		case 1001:
			data = data1001;
			break;
		default:
			break;
		}

		return data;
	}

	/**
	 * lastData is set before the null check, so a null response clears lastData but leaves every
	 * per-code map as it was. Example: process("1004", map) stores a fresh data1004, and a later
	 * getData(1004) returns that same map.
	 */
	public void process(String type, Map data) {
		this.lastData = data;
		if (data != null)
			setData(type, data);
	}

}
