package com.cysanix.smarttouch.sem.tools.dao;

import org.json.JSONObject;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * USIM card information the USP server keeps for a usim id (body of getUsimInfo).
 * Holds the server's fields as given.
 */
public class STUsimCardInfo extends AbstractDao
{
	protected JSONObject data;

	public STUsimCardInfo(JSONObject body)
	{
		this.data = body;
	}

	@Override
	public String toString()
	{
		return String.valueOf(data);
	}
}
