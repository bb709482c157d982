package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.skt.usp.tools.dao.AbstractDao;

/**
 * Outcome of one OTA transaction: its tid and whether it failed.
 */
public class OtaResult extends AbstractDao
{
	protected String tid;
	protected boolean fail;

	public OtaResult(String tid, boolean fail)
	{
		this.tid = tid;
		this.fail = fail;
	}

	public String getTid()
	{
		return tid;
	}

	public boolean isFail()
	{
		return fail;
	}
}
