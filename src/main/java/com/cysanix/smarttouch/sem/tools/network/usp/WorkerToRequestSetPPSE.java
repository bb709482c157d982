/*
 * Sets the PPSE value for an applet by calling OTAManager.requestSetPpse with the smartcard, the
 * AbstractWorker identifiers, the applet id and ppseValue. There is no USP step; the result code
 * starts as SUCCESS and changes only if the OTA call throws or returns a failed OtaResult. The
 * worker listener, when present, is told the outcome and any transaction id collected during the
 * call.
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

/**
 * Desc : [STD_CRD_REQUEST_SET_PPSE]
 * 
 */
public class WorkerToRequestSetPPSE extends AbstractWorker {
	
	private final APITypeCode requestType = APITypeCode.STD_CRD_REQUEST_SET_PPSE;
	private AbstractSmartcard smartcard = null;
	private String appletId = null;
	private String ppseValue = null;

	private String tid = null;

	public WorkerToRequestSetPPSE(Context context,
			AbstractSmartcard smartcard, String stid, String iccid, String pkgNm, String compId,
            String appId, String ppseValue, OnWorkerListener onListener) {
		super(context, stid, iccid, pkgNm, compId, onListener);
		this.smartcard = smartcard;
		this.appletId = appId;
		this.ppseValue = ppseValue;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			OTAManager otaManager = OTAManager.getInstance(m_oContext);
			// The listener is registered only around requestSetPpse and reset to nulls after it
			// returns or throws.
			otaManager.setOnWorkerListener( this.requestType, m_onListener, this.m_tidListener);
			OtaResult otaResult;
			try {
				otaResult = otaManager.requestSetPpse(this.smartcard, 
						this.m_strICCID, this.m_strStId, this.m_strCompId, appletId, ppseValue);
			} finally {
				otaManager.setOnWorkerListener( null, null, null );
			}
			// Tested only after the listener has been cleared; a failed result becomes a plain
			// Exception so it ends as ERROR_OTA_INTERACTION_FAIL with no message.
			if( otaResult.isFail() == true ){
				throw new Exception("***** ota interaction fail !!");
			}
		}catch (STOtaProcException processException) {
			AppLog.error( processException );
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// Attaches the exception's error code as the result message.
			resultCode.setMessage(processException.getErrorCode() );
		}catch(Exception e){
			AppLog.error( e );
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		}finally{
			// Read whether the call succeeded or failed; a null tid leaves the field null.
			String tid = this.m_tidListener.getTidFromListener();
			if(tid!=null)	this.tid = tid;
		}
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, resultCode, tid);
		}
	}
}
