/*
 * Retrieves the list of STAppletInfo entries from the USP server on a worker thread and hands it
 * to the listener. The list comes from the body of a single getCreditCardList call. A USP
 * exception adds its error code to the failure result, while any other exception gives only the
 * failure code. In both cases the list stays null, and the finally block reports either way.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;

import java.util.List;

import app.util2.AppLog;

public class WorkerToRequestCreditCardList extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_CRD_GET_CREDIT_CARD_LIST;
	
	/**
	 * <pre>
	 * 생성자
	 * </pre>
	 */
	public WorkerToRequestCreditCardList(Context ctx, String stId, String iccid, String pkgName, String compId, OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		List<STAppletInfo> out = null;
		
		try {
			try {
				
				try {
					
					USPManager mgr = USPManager.getInstance(m_oContext); 
					
					out = mgr.getCreditCardList(m_strStId, m_strICCID, m_strPkgName, m_strCompId).getBody().getList();

				} catch (STUspProcException e) {
					AppLog.logException(e);
					arc = APIResultCode.ERROR_USP_INTERACTION_FAIL;
					// The return still runs the finally block, so the listener is told of the
					// failure.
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
