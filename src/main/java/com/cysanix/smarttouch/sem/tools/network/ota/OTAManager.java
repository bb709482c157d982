/*
 * Runs OTA operations. Each public method builds a request body and hands it to process, which
 * posts it, plays the returned APDU script on the card and posts the outcome back; both posts go
 * through post. The singleton holds the type and listeners last passed to setOnWorkerListener.
 * That call must therefore come before an operation for its progress and tid to reach the right
 * worker, and every later operation reuses them until they are replaced.
 */
package com.cysanix.smarttouch.sem.tools.network.ota;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnTidListener;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker.OnWorkerListener;
import com.cysanix.smarttouch.sem.tools.network.HttpJson;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.skt.usp.tools.dao.protocol.usp.HeaderOfUsp;

import app.util2.AppLog;
import app.util2.HexCodec;

import util.SettingsFlags;

/**
 * Client of the OTA server. An operation is one transaction:
 * 1. post {header, body: {op, st_id, iccid, aid, extra...}} to &lt;ota url&gt;/request; the answer
 *    body holds the transaction id (tid) and the APDU script (apdus, hex);
 * 2. run the script on the card (progress is dispatched with status "100" and the operation);
 * 3. post {tid, responses, card_result} to &lt;ota url&gt;/result.
 * A result code other than "0000" is thrown as STOtaProcException; a card error fails the result.
 */
public class OTAManager {

	/**
	 * The answers to both the request post and the result post must carry this code in
	 * header.result_code. Any other value, or a missing header, throws.
	 */
	public static final String RESULT_SUCCESS = "0000";

	public static final String STATUS_PROGRESS = "100";

	private static OTAManager instance = null;

	/**
	 * Kept from the first getInstance call; contexts passed later are ignored.
	 */
	private final Context m_oContext;

	private APITypeCode m_oType = null;

	private OnWorkerListener m_onListener = null;

	private OnTidListener m_tidListener = null;

	private OTAManager(Context context) {
		this.m_oContext = context;
	}

	public static synchronized OTAManager getInstance(Context context) {
		if (null == instance) {
			instance = new OTAManager(context);
		}

		return instance;
	}

	/**
	 * Replaces all three together. A null listener simply skips that report in process.
	 */
	public void setOnWorkerListener(APITypeCode type, OnWorkerListener listener, OnTidListener tidListener) {
		this.m_oType = type;
		this.m_onListener = listener;
		this.m_tidListener = tidListener;
	}

	private JSONObject post(String path, String compId, JSONObject body) throws STOtaProcException {
		// prepare runs before each read of the URL, so the current setting is used. A null URL
		// fails before any network work.
		SettingsFlags.prepare(m_oContext);
		String url = SettingsFlags.getOtaUrl();
		if (null == url) {
			throw new STOtaProcException("***** ota server is not set", "unknown");
		}

		JSONObject res;
		// Built from this app's own package name, unlike USPManager, which takes a pkgName on each
		// call.
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, m_oContext.getPackageName(), compId);
		try {
			JSONObject head = new JSONObject();
			head.put("client_type", header.getClientType());
			head.put("client_id", header.getClientId());
			head.put("package_name", header.getPackageName());
			head.put("component_id", header.getComponentId());

			JSONObject req = new JSONObject();
			req.put("header", head);
			req.put("body", body);

			res = HttpJson.post(url + "/" + path, req);
		} catch (Exception e) {
			// Any failure while building the JSON or inside HttpJson.post, including a non-200
			// status, becomes code "unknown" with the exception text as the message.
			throw new STOtaProcException(String.valueOf(e), "unknown");
		}

		JSONObject resHead = res.optJSONObject("header");
		// With no header, code stays null and the equals check fails, so the answer is treated as
		// an error with a null code.
		String code = null == resHead ? null : resHead.optString("result_code", null);
		if (!RESULT_SUCCESS.equals(code)) {
			throw new STOtaProcException("***** ota " + path + " fail", code, null == resHead ? null : resHead.optString("result_msg", null));
		}

		JSONObject resBody = res.optJSONObject("body");
		// An answer without a body yields an empty object, so the optString and optJSONArray reads
		// in process return their fallbacks instead of failing.
		return null == resBody ? new JSONObject() : resBody;
	}

	private OtaResult process(String op, AbstractSmartcard smartcard, String iccid, String stId, String compId, JSONObject body)
			throws STOtaProcException {
		String tid;
		JSONArray script;
		try {
			// The caller's body object is filled in place, and any existing op, st_id or iccid
			// keys are overwritten.
			body.put("op", op);
			body.put("st_id", stId);
			body.put("iccid", iccid);
		} catch (Exception e) {
			throw new STOtaProcException(String.valueOf(e), "unknown");
		}

		JSONObject resBody = post("request", compId, body);
		// A missing tid or apdus key gives null. A null script sends no APDUs and, if the card
		// connected, reports SUCCESS.
		tid = resBody.optString("tid", null);
		script = resBody.optJSONArray("apdus");

		// The tid is handed over before the card work starts, so the worker already has it if the
		// script or the result post fails.
		if (null != m_tidListener) {
			m_tidListener.onTidFromOta(tid);
		}
		if (null != m_onListener) {
			m_onListener.onDispatchFromWorker(m_oType, STATUS_PROGRESS, op);
		}

		// run the script; a channel the caller had open stays open
		boolean fail = false;
		JSONArray responses = new JSONArray();
		// A negative channel means none is open. Only in that case does process connect and later
		// disconnect, so a channel the caller had open is left as it was.
		boolean wasOpen = 0 <= smartcard.getChannel();
		if (!wasOpen && 0 > smartcard.connect()) {
			fail = true;
		}
		// Stops at the first response that isResponseSuccess rejects. With three APDUs where the
		// second fails, responses holds two entries and the third is never sent.
		for (int i = 0; !fail && null != script && i < script.length(); i++) {
			byte[] rsp = smartcard.transmit(HexCodec.hexToBytes(script.optString(i)));
			// A null response is recorded as an empty string, so responses stays aligned with the
			// APDUs that were sent.
			responses.put(null == rsp ? "" : HexCodec.bytesToHex(rsp));
			fail = !smartcard.isResponseSuccess(rsp);
		}
		// Runs even when connect failed, as long as process opened the channel itself.
		if (!wasOpen) {
			smartcard.disconnect();
		}

		JSONObject result = new JSONObject();
		try {
			result.put("op", op);
			result.put("tid", tid);
			result.put("responses", responses);
			result.put("card_result", fail ? "FAIL" : "SUCCESS");
		} catch (Exception e) {
			throw new STOtaProcException(String.valueOf(e), "unknown");
		}
		// The result is posted whether or not the card failed. A card failure is returned in
		// OtaResult, while a rejected result post throws.
		post("result", compId, result);

		AppLog.debug("-- ota %s tid : [%s] fail : [%s]", op, tid, fail);
		return new OtaResult(tid, fail);
	}

	/**
	 * Operations differ only in the key of the second value: "extra", "ppse" or "config_value".
	 * With org.json, putting a null value removes the key, so a null aid or extra is left out of
	 * the request.
	 */
	private JSONObject body(String aid, String extraKey, String extra) throws STOtaProcException {
		JSONObject body = new JSONObject();
		try {
			body.put("aid", aid);
			body.put(extraKey, extra);
		} catch (Exception e) {
			throw new STOtaProcException(String.valueOf(e), "unknown");
		}
		return body;
	}

	public OtaResult requestIssueApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("ISSUE_APPLET", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult requestDeleteApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("DELETE_APPLET", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult blockingApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("BLOCKING_APPLET", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult enableApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("ENABLE_APPLET", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult lockApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("LOCK_APPLET", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult unLockApplet(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("UNLOCK_APPLET", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult lockTrans(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String extra)
			throws STOtaProcException {
		return process("LOCK_TRANS", smartcard, iccid, stId, compId, body(aid, "extra", extra));
	}

	public OtaResult requestSetPpse(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid, String ppse)
			throws STOtaProcException {
		return process("SET_PPSE", smartcard, iccid, stId, compId, body(aid, "ppse", ppse));
	}

	public OtaResult requestSetConfigDF(AbstractSmartcard smartcard, String iccid, String stId, String compId, String aid,
			String configValue, ConfigDFParamData param) throws STOtaProcException {
		JSONObject body = body(aid, "config_value", configValue);
		try {
			// With no param, putting null leaves the adf_aid key out of the body.
			body.put("adf_aid", null == param ? null : param.getADFAID());
		} catch (Exception e) {
			throw new STOtaProcException(String.valueOf(e), "unknown");
		}
		return process("SET_CONFIG_DF", smartcard, iccid, stId, compId, body);
	}
}
