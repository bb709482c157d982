/*
 * Holds the five applet detail fields of a USP answer body. They are copied once at construction
 * into plain strings, so later reads do not touch the JSON.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import org.json.JSONObject;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Applet detail as the USP server returns it (body of getAppletInfo).
 */
public class STAppletDetailInfo extends AbstractDao
{
	protected String bp_id;
	protected String applet_aid;
	protected String applet_name;
	protected String applet_version;
	protected String shared_target_yn;

	/**
	 * Each field uses optString with a null fallback, so a key absent from the body reads as null
	 * rather than an empty string. A null body itself throws here.
	 */
	public STAppletDetailInfo(JSONObject body)
	{
		this.bp_id = body.optString("bp_id", null);
		this.applet_aid = body.optString("applet_aid", null);
		this.applet_name = body.optString("applet_name", null);
		this.applet_version = body.optString("applet_version", null);
		this.shared_target_yn = body.optString("shared_target_yn", null);
	}

	public String getBpId()
	{
		return bp_id;
	}

	public String getAppletAid()
	{
		return applet_aid;
	}

	public String getAppletname()
	{
		return applet_name;
	}

	public String getAppletVersion()
	{
		return applet_version;
	}

	public String getSharedTargetYn()
	{
		return shared_target_yn;
	}
}
