/*
 * Posts an applet's second personalization result to the USP server on a worker thread and reports
 * a boolean outcome. run() counts any non-null response as success and sets false in either
 * exception handler. It notifies the listener from the finally block, so the listener fires
 * whether the call succeeds or fails.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

public class WorkerToPostSecondPersoResult extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT;

	private String appletId;

	/**
	 * <pre>
	 * 생성자
	 * </pre>
	 */
	public WorkerToPostSecondPersoResult(Context ctx, String stId, String iccid, String pkgName, String compId, String appletId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.appletId = appletId;
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		// stays true only when an error escapes the handlers below
		boolean out = true;
		
		try {
			try {
				
				try {
					
					// output setup
					out = USPManager.getInstance(m_oContext).postSecondPersoResult(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId) != null;

				} catch (STUspProcException e) {
					AppLog.logException(e);
					arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
					arc.setMessage(e.getErrorCode());
					// Set before the return so the finally block reports false rather than the
					// initial true.
					out = false;
					return;
				}

			} catch (Exception e) {
				AppLog.logException(e);
				arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
				out = false;
				return;
			}

		} finally {
			
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, arc, out);
			}
		}
	}
}
