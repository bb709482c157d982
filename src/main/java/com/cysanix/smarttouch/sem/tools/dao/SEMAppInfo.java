package com.cysanix.smarttouch.sem.tools.dao;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Registration of a component of the calling app: the package the USP/OTA requests are made for.
 */
public class SEMAppInfo extends AbstractDao
{
	protected String pkgName;

	public SEMAppInfo(String pkgName)
	{
		this.pkgName = pkgName;
	}

	public String getPkgName()
	{
		return pkgName;
	}
}
