/*
 * Requests over OTA that an applet instance be enabled, on a worker thread, and reports a
 * transaction id. run() registers this worker's listeners on the OTAManager from getInstance while
 * enableApplet runs with the smartcard, ICCID, ids and both AIDs, then sets them back to null. A
 * failed result or any exception becomes ERROR_OTA_INTERACTION_FAIL, with a message only for
 * STOtaProcException. The listener is called after the try block, so it runs only when run()
 * returns normally.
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

public class WorkerToRequestEnableApplet extends AbstractWorker {

	private final APITypeCode apiType = APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET;
	
	private AbstractSmartcard smartcard;
	
	private String instanceAid;

	private String securityDomainAid;

	/**
	 * Filled only from m_tidListener in the finally block, since the OtaResult's tid is not read
	 * here. The listener receives null unless a tid was reported during the request.
	 */
	private String tid = null;
	
	/**
	 * <pre>
	 * 생성자
	 * </pre>
	 */
	public WorkerToRequestEnableApplet(Context ctx, AbstractSmartcard smartcard, 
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
	
					// The OTAManager instance comes from getInstance, so these listeners are set
					// only for this request and reset to null after it returns.
					otaMgr.setOnWorkerListener(apiType, m_onListener, m_tidListener);
					
					OtaResult result;
					try {
						result = otaMgr.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, instanceAid, securityDomainAid);
					} finally {
						// Resets the listeners even when enableApplet throws, keeping the manager
						// from reporting into this worker afterwards.
						otaMgr.setOnWorkerListener(null, null, null);
					}
					
					if (result.isFail()) {
						// The outer Exception handler catches this, so the failure code is
						// reported without an error message.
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
