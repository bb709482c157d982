package com.cysanix.smarttouch.sem.tools.dao;

import org.json.JSONObject;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Cap file version of an applet (body of getAppletCapVersion).
 * Holds the server's fields as given.
 */
public class STAppletCapVersion extends AbstractDao
{
	protected JSONObject data;

	public STAppletCapVersion(JSONObject body)
	{
		this.data = body;
	}

	@Override
	public String toString()
	{
		return String.valueOf(data);
	}
}
