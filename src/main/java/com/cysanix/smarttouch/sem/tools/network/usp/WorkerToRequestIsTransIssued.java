/*
 * Asks USPManager for the lifecycle state of the applet given by appletAid and reports it to the
 * worker listener. The lifecycle string is passed in the slot the other workers use for a
 * transaction id. Any exception becomes ERROR_USP_INTERACTION_FAIL with a null state.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

public class WorkerToRequestIsTransIssued extends AbstractWorker{
	private final APITypeCode	requestType		= APITypeCode.STD_TRP_REQUEST_IS_TRANS_ISSUED;
	private String appletAid;

	public WorkerToRequestIsTransIssued(Context context, String strStId, 
			String _strICCID, String _strPkgName, String _strCompId, String _appletAid, OnWorkerListener listener) {
		
		super(context, strStId, _strICCID, _strPkgName, _strCompId, listener);
		this.appletAid = _appletAid;
	}

	@Override
	public void run() {

		APIResultCode code = APIResultCode.SUCCESS;
		String strAppletLifeCycleState = null;

		try {	
			
			// A missing body throws NullPointerException and is reported as a USP failure without
			// an error code.
			strAppletLifeCycleState = USPManager.getInstance(m_oContext).getAppletLifeCycle(m_strStId, m_strICCID , m_strPkgName, m_strCompId, appletAid)
					.getBody().getAppletLifeCycle();
			

		} catch (STUspProcException e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		} finally {
			// Placed in finally so the listener hears the outcome even when the lookup throws.
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(requestType, code, strAppletLifeCycleState);
			}
		}
	}
}
