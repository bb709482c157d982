package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * Progress report of a running request (status and message from the OTA server).
 * Single shared instance, filled just before each dispatch is delivered.
 */
public class SEMDispatchData
{
	private static SEMDispatchData instance = null;

	protected APITypeCode api = APITypeCode.NONE;
	protected String status = null;
	protected String message = null;

	private SEMDispatchData()
	{
	}

	public static SEMDispatchData getInstance()
	{
		if(instance == null)
		{
			instance = new SEMDispatchData();
		}

		return instance;
	}

	public APITypeCode getType()
	{
		return api;
	}

	public String getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setType(APITypeCode _type)
	{
		api = _type;
	}

	public void setStatus(String _status)
	{
		status = _status;
	}

	public void setMessage(String _message)
	{
		message = _message;
	}
}
