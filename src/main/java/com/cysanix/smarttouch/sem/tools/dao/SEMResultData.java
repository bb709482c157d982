/*
 * Keeps one shared result record (an API type, a result code and a payload) in a single instance
 * that is created the first time it is asked for. Both getInstance overloads return that same
 * object. The three-argument overload overwrites all three fields, so every earlier holder of the
 * reference sees the new values.
 */
package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

public class SEMResultData
{
	/**
	 * Stays null until the first getInstance call, and that object is reused afterwards.
	 */
	private static SEMResultData instance = null;
	
	protected APITypeCode api = null;	
	protected APIResultCode result_code = null;
	protected Object data = null;
	

	/**
	 * Until a caller sets them, the type is NONE and the result is ERROR_UNKNOWN.
	 */
	private SEMResultData()
	{
		api = APITypeCode.NONE;
		result_code = APIResultCode.ERROR_UNKNOWN;
		data = null;
	}


	public static SEMResultData getInstance()
	{
		if(instance == null)
		{
			instance = new SEMResultData();
		}

		return instance;
	}
	
	/**
	 * Replaces whatever result was stored before, because every caller shares the one instance.
	 */
	public static SEMResultData getInstance(APITypeCode _type, APIResultCode _resultCode, Object _data)
	{
	
		if(instance == null)
		{
			instance = new SEMResultData();
		}
		
		// init variables.
		instance.setType(_type);
		instance.setResultCode(_resultCode);
		instance.setData(_data);
		
		return instance;
	}	
		
	private SEMResultData(APITypeCode _type, APIResultCode _resultCode, Object _data)
	{
		api = _type;
		result_code = _resultCode;
		data = _data;
	}
	
 	
	public Object getData()
	{
		return data;
	}

	public APIResultCode getResultCode()
	{
		return result_code;
	}
 

	public APITypeCode getType()
	{
		return api;
	}


	public void setData(Object _data)
	{
		data = _data;
	}
	
	public void setResultCode(APIResultCode _resultCode)
	{
		result_code = _resultCode;
	}

	public void setType(APITypeCode _type)
	{	
		api = _type;
	}
}
