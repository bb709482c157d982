/*
 * Fetches the list of transportation applets from the USP server and passes it to the worker
 * listener. There is no OTA step and no transaction id; the callback's third argument is the
 * applet list, which is null whenever the request or the reading of its response failed.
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

/**
 * Desc : [STD_TRP_REQUEST_TRANSPORTATION_LIST] 
 *
 */
public class WorkerToRequestTransportationList extends AbstractWorker {

	private final APITypeCode requestType = APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_LIST;
	
	//##############################################################################################
	// Transportation info request method.
	//##############################################################################################
	
	public WorkerToRequestTransportationList(Context context, String stid, String iccid,
			String pkgNm, String compId, OnWorkerListener onListener) {
		super(context, stid, iccid, pkgNm, compId, onListener);
	}
	
	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		List<STAppletInfo> appletInfoList = null;
		try {
			USPManager uspm = USPManager.getInstance(this.m_oContext);
			// Reads the list from the response body; a null body would throw here and end in the
			// generic catch.
			appletInfoList = uspm.requestTransportationList(
					this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId).getBody().getList();
		} catch (STUspProcException processException) {
			AppLog.error( processException );
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			resultCode.setMessage(processException.getErrorCode() );
		
		} catch (Exception e) {
			AppLog.error( e );
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			
		} finally {
			// In a finally, so the listener is called after success and after every caught
			// exception, with resultCode and the possibly null list.
			if (m_onListener != null) {
				m_onListener.onTerminateFromWorker(requestType, resultCode, appletInfoList);
			}
		}
	}
 
}
