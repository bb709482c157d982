package com.cysanix.smarttouch.sem.tools.dao;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Parameters of a transportation config DF write: the ADF AID it is written for.
 */
public class ConfigDFParamData extends AbstractDao
{
	protected String adf_aid;

	public ConfigDFParamData(String adfAid)
	{
		this.adf_aid = adfAid;
	}

	public String getADFAID()
	{
		return adf_aid;
	}
}
