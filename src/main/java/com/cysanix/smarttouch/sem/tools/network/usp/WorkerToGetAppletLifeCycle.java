/*
 * Asks USP for the life cycle status of one applet and gives the body to the listener as the
 * result of this API type. The listener call is in finally, so it follows both success and
 * failure; after a failure the status is null and the code is a USP interaction failure.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

/**
 * Fetches an applet's life cycle from USP and reports it to the listener as STAppletStatus.
 */
public class WorkerToGetAppletLifeCycle extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE;

	/**
	 * Applet whose life cycle is requested, set once by the constructor.
	 */
	private String appletId;

	public WorkerToGetAppletLifeCycle(Context ctx, String stId, String iccid, String pkgName, String compId, String appletId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.appletId = appletId;
	}
	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		// Stays null unless getBody returns, so a failure reports no status.
		STAppletStatus out = null;

		try {
			out = USPManager.getInstance(m_oContext).getAppletLifeCycle(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId)
					.getBody();

		} catch (STUspProcException e) {
			AppLog.logException(e);
			arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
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
