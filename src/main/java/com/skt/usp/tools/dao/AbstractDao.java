/*
 * Gives data objects a JSON dump to the debug log, and a JSON string form through JsonSerializer.
 */
package com.skt.usp.tools.dao;

import json.JsonSerializer;

import app.util2.AppLog;

public abstract class AbstractDao {
	public void dump(Object obj)
	{
		AppLog.debug(">> dump() : [%s]", obj);
		AppLog.debug( new JsonSerializer().toJson(obj) );
	}
	public String toString(Object obj)
	{
		return new JsonSerializer().toJson(obj);
	}
}
