/*
 * Enables an applet on the smartcard in two stages: USPManager first reports the applet's
 * installed version, and that version is then passed to OTAManager.enableApplet. If the version
 * lookup fails, the OTA stage is skipped and the result is ERROR_USP_INTERACTION_FAIL. If the OTA
 * stage fails, the result is ERROR_OTA_INTERACTION_FAIL. OTAManager holds this worker's listeners
 * only while enableApplet runs. Afterwards the inherited tid listener supplies the transaction id
 * that goes to onTerminateFromWorker.
 */
package com.cysanix.smarttouch.sem.tools.network.usp;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.common.STUspProcException;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaResult;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import app.util2.AppLog;

public class WorkerToRequestEnableAppletForTrans extends AbstractWorker{

	private final APITypeCode	requestType		= APITypeCode.STD_TRP_REQUEST_TRANSPORTATION_ENABLE;
	/**
	 * Transaction id handed to the listener; it stays null when the USP stage fails or the tid
	 * listener returns null.
	 */
	private String				tid				= null;

	private AbstractSmartcard	smartcard;
	private String				appletId;

	public WorkerToRequestEnableAppletForTrans(Context context, AbstractSmartcard oSmartcard, String strStId, 
			String _strICCID, String _strPkgName, String _strCompId, String _appletId, OnWorkerListener listener) {
		super(context, strStId, _strICCID, _strPkgName, _strCompId, listener);
		this.smartcard = oSmartcard;
		this.appletId = _appletId;
	}

	@Override
	public void run() {
		APIResultCode code = APIResultCode.SUCCESS;
		
		String appletVersion = null;

		try {
			// A null body makes the chained call throw NullPointerException, which the generic
			// catch maps to a USP failure with no message set.
			appletVersion = USPManager.getInstance(m_oContext).getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId)
					.getBody().getInstalledAppletVersion();
		} catch (STUspProcException e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		
		// The OTA stage runs only when the version lookup threw nothing; appletVersion may still
		// be null if the body reported none.
		if (APIResultCode.SUCCESS.equals(code)) {

			try {
				OTAManager oManager = OTAManager.getInstance(m_oContext);
				oManager.setOnWorkerListener(requestType, m_onListener, m_tidListener);
				OtaResult oResult;
				try {
					oResult = oManager.enableApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletId, appletVersion);
				} finally {
					// set listener to null variable.
					oManager.setOnWorkerListener(null, null, null);
				}
	
				// A failed result is turned into an exception so the generic catch below maps it
				// to ERROR_OTA_INTERACTION_FAIL without an error code.
				if (oResult.isFail()) {
					throw new Exception("***** ota interactioni fail !!");
				}
	
			} catch (STOtaProcException e) {
				AppLog.logException(e);
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				code.setMessage(e.getErrorCode());
			} catch (Exception e) {
				AppLog.logException(e);
				code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			} finally {
				// The tid is read even after an OTA exception, so a partly completed transaction
				// can still be identified by the caller.
				String strTmpTid = m_tidListener.getTidFromListener();
				if(strTmpTid != null) tid = strTmpTid;
			}
			
		}
		
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, code, tid);
		}
	}

}
