/*
 * Carries a client agent's identity: client type and id, package name, component id and stId. The
 * constructor sets all of these, and setters can change them. toString joins four of them with
 * semicolons.
 */
package com.skt.usp.tools.dao.protocol.usp;

import com.skt.usp.tools.dao.AbstractDao;

public class USPAgent extends AbstractDao
{
	protected String client_type;
	protected String client_id;
	protected String pkgName;
	protected String compId;
	protected String stId;

	public USPAgent(String client_type, String client_id, String pkgName, String compId, String stId) {
		super();
		this.client_type = client_type;
		this.client_id = client_id;
		this.pkgName = pkgName;
		this.compId = compId;
		this.stId = stId;
	}

	public String getClientId()
	{
		return client_id;
	}

	public String getClientType()
	{
		return client_type;
	}
	
	public String getCompId()
	{
		return compId;
	}
	
	public String getPkgName() 
	{
		return pkgName;
	}
	
	public String getStId()
	{
		return stId;
	}

	public void setClientId(String client_id)
	{
		this.client_id = client_id;
	}

	public void setClientType(String client_type)
	{
		this.client_type = client_type;
	}

	public void setCompId(String compId)
	{
		this.compId = compId;
	}
	
	public void setPkgName(String pkgName) 
	{
		this.pkgName = pkgName;
	}
	
	
	public void setStId(String stId)
	{
		this.stId = stId;
	}

	/**
	 * Overrides Object.toString. AbstractDao's toString(Object) is a different method and still
	 * gives JSON.
	 */
	@Override
	public String toString() 
	{
		// Leaves out stId. For example, type PHONE, id 0100, package a.b and component c give
		// "PHONE;0100;a.b;c", and a null field prints as "null".
		return client_type + ";" + client_id + ";" + pkgName + ";" + compId;
	}
}
