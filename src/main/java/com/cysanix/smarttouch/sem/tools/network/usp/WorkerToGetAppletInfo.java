/*
 * Fetches the detail record of one applet from USP for the given card, package and appletId and
 * delivers it to the listener. The response body is passed on directly. On any exception it is
 * logged, the result becomes a USP interaction failure and the listener receives null.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

/**
 * Fetches an applet's detail from USP and reports it to the listener as STAppletDetailInfo.
 */
public class WorkerToGetAppletInfo extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_INFO;

	/**
	 * Identifies the applet whose detail is asked for; set only by the constructor.
	 */
	private String appletId;

	public WorkerToGetAppletInfo(Context ctx, String stId, String iccid, String pkgName, String compId, String appletId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.appletId = appletId;
	}
	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		STAppletDetailInfo out = null;

		try {
			out = USPManager.getInstance(m_oContext).getAppletInfo(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId)
					.getBody();

		} catch (STUspProcException e) {
			AppLog.logException(e);
			arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// Only this branch adds a message: the error code carried by the USP processing
			// exception.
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
