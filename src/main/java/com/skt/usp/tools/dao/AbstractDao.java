package com.skt.usp.tools.dao;

import json.JsonSerializer;

import com.skt.usp.utils.LOG;

public abstract class AbstractDao {
	/**
	 * Logs the object and then its JSON form, both at warning level.
	 */
	public void dump(Object obj)
	{
		LOG.warning(">> dump() : [%s]", obj);
		LOG.warning( new JsonSerializer().toJson(obj) );
	}
	public String toString(Object obj)
	{
		return new JsonSerializer().toJson(obj);
	}
}
