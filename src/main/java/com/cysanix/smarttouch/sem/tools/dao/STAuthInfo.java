package com.cysanix.smarttouch.sem.tools.dao;

import org.json.JSONObject;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Result of the telco user authentication (body of authTelcoUser).
 * Holds the server's fields as given.
 */
public class STAuthInfo extends AbstractDao
{
	protected JSONObject data;

	public STAuthInfo(JSONObject body)
	{
		this.data = body;
	}

	@Override
	public String toString()
	{
		return String.valueOf(data);
	}
}
