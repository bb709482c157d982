/*
 * Wraps the USP server calls. Each public method creates a HeaderOfUsp for the caller's package
 * and component, builds a body, and passes both to request. request adds st_id and iccid, posts,
 * and writes the answer's result code and message back into that header. The body that comes back
 * is turned into a result type and returned in a Response together with the header. The singleton
 * keeps the context of the first getInstance call.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.HttpJson;
import com.skt.usp.tools.dao.protocol.usp.HeaderOfUsp;

import util.SettingsFlags;

/**
 * Client of the USP server. Each call posts {header, body} to &lt;usp url&gt;/&lt;api&gt; and reads
 * {header: {result_code, result_msg}, body}. A result code other than "0000" is thrown as
 * STUspProcException with that code.
 */
public class USPManager {

	/**
	 * Compared with the code that request copies into the header. Any other value throws
	 * STUspProcException carrying that code and the server's message.
	 */
	public static final String RESULT_SUCCESS = "0000";

	private static USPManager instance = null;

	private final Context m_oContext;

	/**
	 * Server answer: its header and its body.
	 */
	public static class Response<T> {
		/**
		 * The same object that was sent, now holding the answer's result code and message.
		 */
		private final HeaderOfUsp header;
		private final T body;

		Response(HeaderOfUsp header, T body) {
			this.header = header;
			this.body = body;
		}

		public T getBody() {
			return body;
		}
	}

	/** body of getAppletVersion */
	public static class AppletVersion {
		private final String installed_applet_version;

		AppletVersion(JSONObject body) {
			// An absent key reads as null.
			this.installed_applet_version = body.optString("installed_applet_version", null);
		}

		public String getInstalledAppletVersion() {
			return installed_applet_version;
		}
	}

	/** body of the list calls */
	public static class AppletList {
		private final List<STAppletInfo> list = new ArrayList<STAppletInfo>();

		AppletList(JSONObject body) {
			// A missing list key gives an empty list. An entry that is not an object becomes an
			// STAppletInfo holding null, whose toString prints "null".
			JSONArray arr = body.optJSONArray("list");
			for (int i = 0; null != arr && i < arr.length(); i++) {
				list.add(new STAppletInfo(arr.optJSONObject(i)));
			}
		}

		public List<STAppletInfo> getList() {
			return list;
		}
	}

	private USPManager(Context context) {
		this.m_oContext = context;
	}

	public static synchronized USPManager getInstance(Context context) {
		if (null == instance) {
			instance = new USPManager(context);
		}

		return instance;
	}

	private JSONObject request(String api, String stId, String iccid, JSONObject body, HeaderOfUsp header) throws STUspProcException {
		// Settings are prepared before each call, so the current URL is used. Without a URL the
		// call fails with code "unknown" before any network work.
		SettingsFlags.prepare(m_oContext);
		String url = SettingsFlags.getUspUrl();
		if (null == url) {
			throw new STUspProcException("***** usp server is not set", "unknown");
		}

		JSONObject res;
		try {
			JSONObject head = new JSONObject();
			head.put("client_type", header.getClientType());
			head.put("client_id", header.getClientId());
			head.put("package_name", header.getPackageName());
			head.put("component_id", header.getComponentId());

			// Written into the caller's body object, overwriting keys of the same name. A null
			// iccid removes the key, which is how getUsimInfo sends none.
			body.put("st_id", stId);
			body.put("iccid", iccid);

			JSONObject req = new JSONObject();
			req.put("header", head);
			req.put("body", body);

			res = HttpJson.post(url + "/" + api, req);
		} catch (Exception e) {
			// Build errors and transport errors, including a non-200 status from HttpJson, all
			// become code "unknown" with the exception text as the message.
			throw new STUspProcException(String.valueOf(e), "unknown");
		}

		JSONObject resHead = res.optJSONObject("header");
		// If the answer has no header, the header keeps whatever result code it started with, and
		// the check below decides on that value.
		if (null != resHead) {
			header.setResultCode(resHead.optString("result_code", null));
			header.setResultMsg(resHead.optString("result_msg", null));
		}
		if (!RESULT_SUCCESS.equals(header.getResultCode())) {
			throw new STUspProcException("***** usp " + api + " fail", header.getResultCode(), header.getResultMsg());
		}

		JSONObject resBody = res.optJSONObject("body");
		// A missing body becomes an empty object, so result types built from it read every field
		// as null or get an empty list.
		return null == resBody ? new JSONObject() : resBody;
	}

	private JSONObject aidBody(String aid) {
		JSONObject body = new JSONObject();
		try {
			body.put("aid", aid);
		} catch (Exception e) {
			// a string value is always accepted
		}
		return body;
	}

	/**
	 * Each single-applet call sends only the aid besides st_id and iccid; a null aid leaves the
	 * aid key out.
	 */
	public Response<STAppletStatus> getAppletLifeCycle(String stId, String iccid, String pkgName, String compId, String aid)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = request("getAppletLifeCycle", stId, iccid, aidBody(aid), header);
		return new Response<STAppletStatus>(header, new STAppletStatus(body));
	}

	public Response<AppletVersion> getAppletVersion(String stId, String iccid, String pkgName, String compId, String aid)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = request("getAppletVersion", stId, iccid, aidBody(aid), header);
		return new Response<AppletVersion>(header, new AppletVersion(body));
	}

	public Response<STAppletDetailInfo> getAppletInfo(String stId, String iccid, String pkgName, String compId, String aid)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = request("getAppletInfo", stId, iccid, aidBody(aid), header);
		return new Response<STAppletDetailInfo>(header, new STAppletDetailInfo(body));
	}

	public Response<STAppletCapVersion> getAppletCapVersion(String stId, String iccid, String pkgName, String compId, String aid)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = request("getAppletCapVersion", stId, iccid, aidBody(aid), header);
		return new Response<STAppletCapVersion>(header, new STAppletCapVersion(body));
	}

	public Response<JSONObject> postSecondPersoResult(String stId, String iccid, String pkgName, String compId, String aid)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = request("postSecondPersoResult", stId, iccid, aidBody(aid), header);
		// The answer body is returned as raw JSON, with no result type around it.
		return new Response<JSONObject>(header, body);
	}

	public Response<STUsimCardInfo> getUsimInfo(String stId, String pkgName, String compId, String usimId)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = new JSONObject();
		try {
			body.put("usim_id", usimId);
		} catch (Exception e) {
			// a string value is always accepted
		}
		// Sends usim_id in place of iccid. Passing a null iccid to request keeps the iccid key out
		// of the body.
		return new Response<STUsimCardInfo>(header, new STUsimCardInfo(request("getUsimInfo", stId, null, body, header)));
	}

	public Response<AppletList> getCreditCardList(String stId, String iccid, String pkgName, String compId)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		// The list calls send no fields of their own, only st_id and iccid. The three differ only
		// in the api path.
		return new Response<AppletList>(header, new AppletList(request("getCreditCardList", stId, iccid, new JSONObject(), header)));
	}

	public Response<AppletList> requestTransportationList(String stId, String iccid, String pkgName, String compId)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		return new Response<AppletList>(header, new AppletList(request("requestTransportationList", stId, iccid, new JSONObject(), header)));
	}

	public Response<AppletList> getAppletListByAll(String stId, String iccid, String pkgName, String compId)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		return new Response<AppletList>(header, new AppletList(request("getAppletListByAll", stId, iccid, new JSONObject(), header)));
	}

	public Response<STAuthInfo> authTelcoUser(String stId, String iccid, String pkgName, String compId, String jumin)
			throws STUspProcException {
		HeaderOfUsp header = new HeaderOfUsp(m_oContext, pkgName, compId);
		JSONObject body = new JSONObject();
		try {
			// jumin is sent as given under that key; a null value leaves the key out.
			body.put("jumin", jumin);
		} catch (Exception e) {
			// a string value is always accepted
		}
		return new Response<STAuthInfo>(header, new STAuthInfo(request("authTelcoUser", stId, iccid, body, header)));
	}
}
