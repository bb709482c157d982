package com.cysanix.smarttouch.sem.tools.dao;

import org.json.JSONObject;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Life cycle of an applet on the card as the USP server records it (e.g. "INSTALLED"), with the
 * tid of the last OTA transaction.
 */
public class STAppletStatus extends AbstractDao
{
	protected String tid;
	protected String applet_life_cycle;

	public STAppletStatus(JSONObject body)
	{
		this.tid = body.optString("tid", null);
		this.applet_life_cycle = body.optString("applet_life_cycle", null);
	}

	public String getTid()
	{
		return tid;
	}

	public String getAppletLifeCycle()
	{
		return applet_life_cycle;
	}
}
