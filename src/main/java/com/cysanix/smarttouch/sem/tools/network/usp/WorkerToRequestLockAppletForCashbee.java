/*
 * Locks an applet in two steps: the USP server is asked for the applet's installed version, and
 * that version is then handed to the OTA manager's lockApplet together with the smartcard and the
 * identifiers kept by AbstractWorker. The OTA step runs only when the lookup raised nothing. In
 * every case run ends by reporting the request type, a result code and any transaction id to the
 * worker listener, if one was given.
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
import util.SettingsFlags;

/**
 * Desc : 캐쉬비용
 * [STD_TRP_REQUEST_LOCK_CASHBEE] 
 * 
 */
public class WorkerToRequestLockAppletForCashbee extends AbstractWorker {

	private final APITypeCode requestType = APITypeCode.STD_TRP_REQUEST_LOCK_CASHBEE;
	private AbstractSmartcard smartcard = null;
	private String appletId = null;
	private String tid = null;
	
	public WorkerToRequestLockAppletForCashbee(Context context,
			AbstractSmartcard smartcard, String stid, String iccid, String pkgNm, String compId,
			String appId, OnWorkerListener onListener) {
		super(context, stid, iccid, pkgNm, compId, onListener);
		this.smartcard = smartcard;
		this.appletId = appId;
	}

	@Override
	public void run() {
		// Replaced only on failure, so it also decides whether the OTA step below runs.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		String presentAppleVersion = null;
		try {
			SettingsFlags.prepare( m_oContext );
			// 버전 조회(USP) ------------------------------------------------- 시작 {{
			USPManager uspm = USPManager.getInstance(this.m_oContext);
			// A null body here would throw inside the chain and be reported through the generic
			// catch as a USP failure with no message.
			presentAppleVersion = uspm.getAppletVersion(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.appletId )
					.getBody().getInstalledAppletVersion();
			// 버전 조회(USP) ------------------------------------------------- 종료 }}
		}catch (STUspProcException processException) {
			AppLog.error( processException );
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			resultCode.setMessage(processException.getErrorCode() );
		}catch(Exception e){
			AppLog.error( e );
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		if(APIResultCode.SUCCESS.equals(resultCode)){
			// Declared outside the try so the finally block clears the listener only if
			// getInstance returned.
			OTAManager otaManager = null;
			try{
				otaManager = OTAManager.getInstance(m_oContext);
				// The listener is registered for the duration of the lock call and cleared once it
				// returns or throws.
				otaManager.setOnWorkerListener( this.requestType, m_onListener, this.m_tidListener);
				OtaResult otaResult = otaManager.lockApplet(this.smartcard, 
						this.m_strICCID, this.m_strStId,
						this.m_strCompId, appletId, presentAppleVersion);
				// A failed result becomes a plain Exception so the generic catch maps it to
				// ERROR_OTA_INTERACTION_FAIL without a message.
				if( otaResult.isFail() == true ){
					throw new Exception("***** ota interaction fail !!");
				}
			}catch (STOtaProcException processException) {
				AppLog.error( processException );
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
				resultCode.setMessage(processException.getErrorCode() );
			}catch(Exception e){
				AppLog.error( e );
				resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
			}finally{
				String tid = m_tidListener.getTidFromListener();
				// Runs after success or failure; a null from the tid listener never overwrites the
				// field, and the local shadows the field of the same name.
				if(tid!=null)	this.tid = tid;
				if(otaManager != null)	otaManager.setOnWorkerListener( null, null, null );
			}
		}
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, resultCode, tid);
		}
	}
}
