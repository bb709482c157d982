/*
 * Fetches an applet's life-cycle value from the USP server on a worker thread and reports it to
 * the listener. run() makes one USPManager call and keeps the life-cycle string from the response
 * body. It reports from the finally block, so m_onListener, when set, is called on success and
 * failure alike.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

public class WorkerToGetFirstPersoStatus extends AbstractWorker {

	/**
	 * Type code passed with the result so the listener can tell which request finished.
	 */
	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS;

	private String appletId;

	/**
	 * <pre>
	 * 생성자
	 * </pre>
	 */
	public WorkerToGetFirstPersoStatus(Context ctx, String stId, String iccid, String pkgName, String compId, String appletId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.appletId = appletId;
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		String out = null;
		
		try {
			try {
				
				try {
					
					out = USPManager.getInstance(m_oContext).getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId)
							.getBody().getAppletLifeCycle();

				} catch (STUspProcException e) {
					AppLog.logException(e);
					arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
					// The return still runs the finally block, which reports this code with its
					// USP error message and out still null.
					arc.setMessage(e.getErrorCode());
					return;
				}

			} catch (Exception e) {
				AppLog.logException(e);
				// Any other exception, including one from the getBody() chain, is reported with
				// the failure code but no message.
				arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
				return;
			}

		} finally {
			
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, arc, out);
			}
		}
	}
}
