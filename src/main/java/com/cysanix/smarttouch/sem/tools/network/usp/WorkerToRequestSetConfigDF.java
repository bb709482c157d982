/*
 * Writes a config DF setting to the card's applet through OTAManager.requestSetConfigDF, passing
 * both the configValue string and the ConfigDFParamData object as received. Unlike the lock
 * workers there is no USP version lookup; the OTA call is the only remote step. The worker
 * listener then gets the request type, SUCCESS or ERROR_OTA_INTERACTION_FAIL, and any transaction
 * id.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import app.util2.AppLog;

/**
 * Desc : [STD_TRP_REQUEST_SET_CONFIGDF] 
 * 
 */
public class WorkerToRequestSetConfigDF extends AbstractWorker {
	
	private final APITypeCode requestType = APITypeCode.STD_TRP_REQUEST_SET_CONFIGDF;
	private AbstractSmartcard smartcard = null;
	private String appletId = null;
	private String configValue = null;
    private ConfigDFParamData configParam = null;
    
    private String tid = null;
    
	public WorkerToRequestSetConfigDF(Context context,
			AbstractSmartcard smartcard, String stid, String iccid, String pkgNm, String compId,
            String appId, String configValue, ConfigDFParamData configParam, OnWorkerListener onListener) {
		super(context, stid, iccid, pkgNm, compId, onListener);
		this.smartcard = smartcard;
		this.appletId = appId;
		this.configValue = configValue;
		this.configParam = configParam;
	}

	@Override
	public void run() {
		// Remains SUCCESS only when the OTA call returned a non-failed result and nothing threw.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			OTAManager otaManager = OTAManager.getInstance(m_oContext);
			// The listener is registered only for the requestSetConfigDF call and cleared after it
			// returns or throws.
			otaManager.setOnWorkerListener( this.requestType, m_onListener, this.m_tidListener);
			OtaResult otaResult;
			try {
				otaResult = otaManager.requestSetConfigDF(this.smartcard, 
						this.m_strICCID, this.m_strStId, this.m_strCompId, appletId, configValue, configParam);
			} finally {
				// Clearing in this inner finally happens before any exception reaches the catches
				// below, so the registration does not outlive the call.
				otaManager.setOnWorkerListener( null, null, null );
			}
			if( otaResult.isFail() == true ){
				throw new Exception("***** ota interaction fail !!");
			}
		}catch (STOtaProcException processException) {
			AppLog.error( processException );
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			// Only this exception type supplies an error code for the result's message; the
			// generic path, including a failed OtaResult, leaves none.
			resultCode.setMessage(processException.getErrorCode() );
		}catch(Exception e){
			AppLog.error( e );
			resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		}finally{
			String tid = this.m_tidListener.getTidFromListener();
			// The local shadows the field; only a non-null tid is copied into it.
			if(tid!=null)	this.tid = tid;
		}
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, resultCode, tid);
		}
	}
}
