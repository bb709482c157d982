/*
 * Locks the transportation applet through OTAManager.lockTrans, using the installed version
 * obtained from USP for the same applet id. The two calls run in order: first the version request,
 * then the lock, which is attempted only when resultCode is still SUCCESS. The OTA manager holds
 * this worker's request type, listener and tid listener only while lockTrans runs. The worker
 * listener, when present, receives a terminating callback with the final code and the field tid.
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
 * Desc : 통합교통카드용
 * [STD_TRP_REQUEST_LOCK_TRANSPORTATION] 
 * 
 */
public class WorkerToRequestLockTransporatation extends AbstractWorker {
	
	private final APITypeCode requestType = APITypeCode.STD_TRP_REQUEST_LOCK_TRANSPORTATION;
	private AbstractSmartcard smartcard = null;
	private String appletId = null;
	
	/**
	 * Filled from the tid listener after the OTA step; null is passed to the callback when the
	 * lock was never attempted or no tid was reported.
	 */
	private String tid = null;

	public WorkerToRequestLockTransporatation(Context context,
			AbstractSmartcard smartcard, String stid, String iccid, String pkgNm, String compId,
			String appId, OnWorkerListener onListener) {
		super(context, stid, iccid, pkgNm, compId, onListener);
		this.smartcard = smartcard;
		this.appletId = appId;
	}

	@Override
	public void run() {
		APIResultCode resultCode = APIResultCode.SUCCESS;
		String presentAppleVersion = null;
		try {
			// Inside the try, so a failure here counts as a USP failure and the lock is skipped.
			SettingsFlags.prepare( m_oContext );
			// 버전 조회(USP) ------------------------------------------------- 시작 {{
			USPManager uspm = USPManager.getInstance(this.m_oContext);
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
			try{
				OTAManager otaManager = OTAManager.getInstance(m_oContext);
				// The listener is registered only around lockTrans and cleared once it returns or throws.
				otaManager.setOnWorkerListener( this.requestType, m_onListener, this.m_tidListener);
				OtaResult otaResult;
				try{
					otaResult = otaManager.lockTrans(this.smartcard,
							this.m_strICCID, this.m_strStId,
							this.m_strCompId, appletId, presentAppleVersion);
				}finally{
					otaManager.setOnWorkerListener( null, null, null );
				}
				// A failed OtaResult is rethrown as a plain Exception, reaching the generic catch
				// and giving ERROR_OTA_INTERACTION_FAIL with no message.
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
				// Read even when the lock failed, so a tid recorded before the failure is still
				// reported.
				String tid = m_tidListener.getTidFromListener();
				if(tid!=null)	this.tid = tid;
			}
		}
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, resultCode, tid);
		}
	}
}
