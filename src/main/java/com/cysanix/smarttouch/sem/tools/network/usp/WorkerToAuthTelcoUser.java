/*
 * Sends the subscriber's jumin value with the card and package identifiers to USP for a telco
 * authentication and reports the returned body to the listener. run ends with at most one listener
 * call, skipped when no listener is set; on any exception the result stays null.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

/**
 * Authenticates the subscriber with USP and reports the result to the listener as STAuthInfo.
 */
public class WorkerToAuthTelcoUser extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.TELCO_AUTH_AUTH_TELCO_USER;

	/**
	 * Set once by the constructor and sent unchanged as the last argument of authTelcoUser.
	 */
	private String jumin;

	public WorkerToAuthTelcoUser(Context ctx, String stId, String iccid, String pkgName, String compId, String jumin, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.jumin = jumin;
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		STAuthInfo out = null;

		try {
			out = USPManager.getInstance(m_oContext).authTelcoUser(m_strStId, m_strICCID, m_strPkgName, m_strCompId, jumin)
					.getBody();

		} catch (STUspProcException e) {
			AppLog.logException(e);
			arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// For a USP processing failure, the exception's error code becomes the result message.
			arc.setMessage(e.getErrorCode());
		} catch (Exception e) {
			AppLog.logException(e);
			arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		} finally {

			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, arc, out);
			}
		}
	}
}
