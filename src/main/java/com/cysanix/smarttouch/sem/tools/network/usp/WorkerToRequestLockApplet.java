/*
 * Locks an applet over OTA under MGR_APPLET_REQUEST_LOCK_APPLET by calling OTAManager.lockApplet
 * with the smartcard, applet id and extra data. OTAManager holds this worker's listeners only for
 * the duration of that call, and an inner finally clears them. Any exception or failed result
 * becomes ERROR_OTA_INTERACTION_FAIL. The transaction id read from the inherited tid listener goes
 * to onTerminateFromWorker.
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

public class WorkerToRequestLockApplet extends AbstractWorker {

	private final APITypeCode	requestType		= APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET;
	private String				tid				= null;

	private AbstractSmartcard	smartcard;
	private String appletId;
	private String extraData;

	public WorkerToRequestLockApplet(Context context, AbstractSmartcard oSmartcard, String strStId, 
			String _strICCID, String _strPkgName, String _strCompId, String _appletId, String _extraData
			, OnWorkerListener listener) {
		super(context, strStId, _strICCID, _strPkgName, _strCompId, listener);
		this.smartcard = oSmartcard;
		this.appletId = _appletId;
		this.extraData = _extraData;
	}

	@Override
	public void run() {
		APIResultCode code = APIResultCode.SUCCESS;

		try {

			OTAManager oManager = OTAManager.getInstance(m_oContext);
			oManager.setOnWorkerListener(requestType, m_onListener, m_tidListener);
			OtaResult oResult;
			try {
				// The inner finally removes the listeners whether lockApplet returns or throws.
				oResult = oManager.lockApplet(smartcard, m_strICCID, m_strStId, m_strCompId, appletId, extraData);
			} finally {
				// set listener to null variable.
				oManager.setOnWorkerListener(null, null, null);
			}

			// This throw routes a failed result into the generic catch, so the code carries no
			// error code.
			if (oResult.isFail()) {
				throw new Exception("***** ota interaction fail !!");
			}

		} catch (STOtaProcException e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
		} finally {
			// Read after both success and caught failures; tid stays null if the listener returns
			// null.
			String strTmpTid = m_tidListener.getTidFromListener();
			if(strTmpTid != null) tid = strTmpTid;
		}

		// Without a listener the outcome is only logged and not returned anywhere.
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, code, tid);
		}
	}
}
