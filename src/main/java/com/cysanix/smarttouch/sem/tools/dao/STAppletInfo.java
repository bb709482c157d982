package com.cysanix.smarttouch.sem.tools.dao;

import org.json.JSONObject;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * One applet of a USP list (credit cards, transportation, all applets).
 * Holds the server's fields as given.
 */
public class STAppletInfo extends AbstractDao
{
	protected JSONObject data;

	public STAppletInfo(JSONObject body)
	{
		this.data = body;
	}

	@Override
	public String toString()
	{
		return String.valueOf(data);
	}
}
