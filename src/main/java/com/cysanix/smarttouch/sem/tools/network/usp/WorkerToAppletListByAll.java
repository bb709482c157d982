/*
 * Asks USP, through the USPManager for this context, for every applet on the card and hands the
 * body's list to the listener. run ends in one listener call with the API type, a result code and
 * the list, which stays null on any failure.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import java.util.List;

import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

/**
 * Fetches the list of all applets of the card from USP and reports it to the listener as a List of STAppletInfo.
 */
public class WorkerToAppletListByAll extends AbstractWorker {

	/**
	 * Passed with the callback so the listener knows which request this result answers.
	 */
	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL;

	public WorkerToAppletListByAll(Context ctx, String stId, String iccid, String pkgName, String compId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		List<STAppletInfo> out = null;

		try {
			out = USPManager.getInstance(m_oContext).getAppletListByAll(m_strStId, m_strICCID, m_strPkgName, m_strCompId)
					.getBody().getList();

		} catch (STUspProcException e) {
			AppLog.logException(e);
			arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// Keeps the USP error code from the exception as the result's message.
			arc.setMessage(e.getErrorCode());
		} catch (Exception e) {
			// Any other exception, such as a null body reaching getList, gives the same failure
			// code without a message.
			AppLog.logException(e);
			arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		} finally {

			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(apiType, arc, out);
			}
		}
	}
}
