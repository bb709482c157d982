/*
 * Enables transportation on the smartcard by looking up the applet's installed version through
 * USPManager and then passing it to OTAManager.enableApplet. This is the same sequence as the
 * enable-applet worker, but it reports under STD_TRP_REQUEST_ENABLE_TRANSPORTATION. Failures in
 * the lookup stop the run before the OTA stage and give ERROR_USP_INTERACTION_FAIL. OTA failures
 * give ERROR_OTA_INTERACTION_FAIL. The transaction id comes from the inherited tid listener once
 * the OTA call ends.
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

public class WorkerToRequestEnableTransportation extends AbstractWorker{

	private final APITypeCode	requestType		= APITypeCode.STD_TRP_REQUEST_ENABLE_TRANSPORTATION;
	/**
	 * Stays null unless the OTA stage ran and the tid listener returned a value.
	 */
	private String				tid				= null;

	private AbstractSmartcard	smartcard;
	private String				appletId;

	public WorkerToRequestEnableTransportation(Context context, AbstractSmartcard _smartcard, String _stId, String _iccid,
			String _pkgName, String _compId, String _appletId, OnWorkerListener _listener) {

		super(context, _stId, _iccid, _pkgName, _compId, _listener);
		this.smartcard = _smartcard;
		this.appletId = _appletId;

	}

	@Override
	public void run() {
		APIResultCode code = APIResultCode.SUCCESS;

		String appletVersion = null;

		try {
			USPManager oManager = USPManager.getInstance(m_oContext);
			// Any exception here, including a NullPointerException from a missing body, leaves
			// code as a USP failure and skips the OTA stage.
			appletVersion = oManager.getAppletVersion(m_strStId, m_strICCID, m_strPkgName, m_strCompId, appletId)
					.getBody().getInstalledAppletVersion();

		} catch (STUspProcException e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			code.setMessage(e.getErrorCode());
		} catch (Exception e) {
			AppLog.logException(e);
			code = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}

		// Only an untouched SUCCESS code lets the enable request go out; otherwise the listener is
		// told the USP failure with a null tid.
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

				// Raising here sends a failed OtaResult into the generic catch, so the code
				// carries no specific error code.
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
				// Runs after success or a caught OTA failure; a null from the listener keeps any
				// earlier tid value.
				String strTmpTid = m_tidListener.getTidFromListener();
				if (strTmpTid != null)
					tid = strTmpTid;
			}

		}

		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, code, tid);
		}
	}
}
