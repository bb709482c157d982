/*
 * Looks up USIM card information from the USP server on a worker thread and passes the resulting
 * STUsimCardInfo to the listener. run() takes a short USIM id from the stored ICCID and sends it
 * with the stId, package and component ids. It reports from the finally block, so the listener is
 * called on every exit, with out null after a failure.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import app.util2.AppLog;

public class WorkerToGetUsimInfo extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.MGR_USIM_GET_USIM_INFO;

	/**
	 * <pre>
	 * 생성자
	 * </pre>
	 */
	public WorkerToGetUsimInfo(Context ctx, String stId, String iccid, String pkgName, String compId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		STUsimCardInfo out = null;
		
		try {
			try {
				
				try {
					
					// usim id is taken from characters 6 to 10 of the iccid
					String usimId = m_strICCID.substring(6, 11);
					
					// Example: an ICCID of "ABCDEFGHIJKLM" gives "GHIJK". An ICCID shorter than 11
					// characters throws StringIndexOutOfBoundsException, which the outer handler
					// reports as a USP failure with no message.
					out = USPManager.getInstance(m_oContext).getUsimInfo(m_strStId, m_strPkgName, m_strCompId, usimId).getBody();

				} catch (STUspProcException e) {
					AppLog.logException(e);
					arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
					arc.setMessage(e.getErrorCode());
					return;
				}

			} catch (Exception e) {
				AppLog.logException(e);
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
