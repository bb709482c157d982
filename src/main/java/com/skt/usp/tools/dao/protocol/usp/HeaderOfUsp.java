/*
 * Holds the header fields of a message: result code and message, client type and id, package name
 * and component id. The constructor fills the client fields from the device itself. The result
 * fields start null and are filled only through their setters.
 */
package com.skt.usp.tools.dao.protocol.usp;

import android.content.Context;

import com.skt.usp.tools.dao.AbstractDao;
import app.util2.PhoneInfo;

public class HeaderOfUsp extends AbstractDao {
	/**
	 * The constructor leaves the result fields null, and only setResultCode and setResultMsg fill
	 * them.
	 */
	protected String result_code = null;
	protected String result_msg = null;
	
	protected String client_type = null;
	protected String client_id = null;

	protected String package_name;
	protected String component_id;
	
	
	public HeaderOfUsp(Context context, String _package_name, String _component_id)
	{
		this.package_name = _package_name;
		this.component_id = _component_id;
		// The client type is "EMUL" when PhoneInfo reports an emulator, and "PHONE" otherwise.
		if(PhoneInfo.isEmulator())
			this.client_type = "EMUL";
		else
			this.client_type = "PHONE";
	
		this.client_id = PhoneInfo.getLine1Number(context);


	}
	
	
	public String getClientId() {
		return client_id;
	}

	public String getClientType() {
		return client_type;
	}
	
	public String getComponentId() {
		return component_id;
	}

	public String getPackageName() {
		return package_name;
	}
	
	
	public String getResultCode() {
		return result_code;
	}

	public String getResultMsg() {
		return result_msg;
	}
	

	public void setClientId(String client_id) {
		this.client_id = client_id;
	}
	

	public void setClientType(String client_type) {
		this.client_type = client_type;
	}
	
	public void setComponentId(String component_id) {
		this.component_id = component_id;
	}
	
	public void setPackageName(String package_name) {
		this.package_name = package_name;
	}
	
	
	public void setResultCode(String result_code) {
		this.result_code = result_code;
	}
	
	public void setResultMsg(String result_msg) {
		this.result_msg = result_msg;
	}
	
}
