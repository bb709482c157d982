/*
 * Runs an OTA request for this worker's applet instance on a background thread and reports the
 * transaction id under STD_TRP_REQUEST_DELETE_POST_PAY. run() attaches its listeners to the
 * OTAManager from getInstance, calls blockingApplet with the smartcard, ICCID, ids and both AIDs,
 * and detaches the listeners in a finally. A failed result or any exception sets
 * ERROR_OTA_INTERACTION_FAIL. The tid from m_tidListener replaces the result's tid when present.
 * The listener call follows the try block, so it happens only when run() finishes normally.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import app.util2.AppLog;

public class WorkerToRequestDeletePostPay extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.STD_TRP_REQUEST_DELETE_POST_PAY;
	
	private AbstractSmartcard smartcard;
	
	private String instanceAid;

	private String securityDomainAid;

	/**
	 * Transaction id sent to the listener. It is null unless the result or the tid listener
	 * supplied one.
	 */
	private String tid = null;
	
	/**
	 * <pre>
	 * 생성자
	 * </pre>
	 */
	public WorkerToRequestDeletePostPay(Context ctx, AbstractSmartcard smartcard, 
			String stId, String iccid, String pkgName, String compId, 
			String instanceAid, String securityDomainAid,
			OnWorkerListener onListener) {
		super(ctx, stId, iccid, pkgName, compId, onListener);
		this.smartcard = smartcard;
		this.instanceAid = instanceAid;
		this.securityDomainAid = securityDomainAid;
	}

	@Override
	public void run() {

		APIResultCode arc = APIResultCode.SUCCESS;
		
		try {

			try {
				
				try {
					
					OTAManager otaMgr = OTAManager.getInstance(m_oContext);
	
					// The OTAManager instance comes from getInstance, so these listeners apply
					// only to this request and are cleared after it returns.
					otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
					
					OtaResult result;
					try {
						result = otaMgr.blockingApplet(smartcard, m_strICCID, m_strStId, m_strCompId, instanceAid, securityDomainAid);
					} finally {
						// Clears the listeners whether blockingApplet returns or throws, so later
						// OTAManager users do not report into this worker.
						otaMgr.setOnWorkerListener(null, null, null);
					}
					
					this.tid = result.getTid();
					
					if (result.isFail()) {
						// This generic Exception bypasses the STOtaProcException handler and
						// reaches the outer catch, so no error message is attached.
						throw new Exception("***** ota interaction fail !!");
					}
					
				} catch (STOtaProcException e) {
					AppLog.logException(e);
					arc = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
					arc.setMessage(e.getErrorCode());
				}
				
			} catch (Exception e) {
				AppLog.logException(e);
				arc = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}
			
		} finally {
			
			// Checked after every path through the handlers. A non-null value from the tid
			// listener overrides the result's tid.
			String _tid = m_tidListener.getTidFromListener();
			if (_tid != null) {
				this.tid = _tid;
			}
		}

		// not reached when an error is rethrown above
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(apiType, arc, tid);
		}
	}
}
