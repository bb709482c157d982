/*
 * Fetches the installed version of one applet from USP and passes only that string, taken from the
 * response body, to the listener. Any exception is logged and reported as a USP interaction
 * failure with a null version.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

/**
 * Fetches the installed version of an applet from USP and reports it to the listener as a String.
 */
public class WorkerToGetAppletVersion extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.APPLET_INFO_GET_APPLET_VERSION;

	/**
	 * Applet whose version is requested; set only by the constructor.
	 */
	private String appletId;

	public WorkerToGetAppletVersion(Context ctx, String stId, String iccid, String pkgName, String compId, String appletId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.appletId = appletId;
	}
	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		String out = null;

		try {
			// Reads the installed version field of the body; a null body throws here and ends in
			// the generic failure branch.
			out = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId)
					.getBody().getInstalledAppletVersion();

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
