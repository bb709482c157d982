/*
 * Locks an applet by looking up its installed version through USP, passing that version to
 * OTAManager.lockApplet, and reporting the outcome to the worker listener. Any exception from the
 * lookup, including from SettingsFlags.prepare, yields ERROR_USP_INTERACTION_FAIL and skips the
 * lock entirely. OTA failures, whether thrown or returned as a failed OtaResult, yield
 * ERROR_OTA_INTERACTION_FAIL. The transaction id reported at the end is whatever the tid listener
 * held after the OTA step, or null if that step never ran.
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
 * Desc : 티머니용
 * [STD_TRP_REQUEST_LOCK_TMONEY] 
 * 
 */
public class WorkerToRequestLockAppletForTmoney extends AbstractWorker {
	
	private final APITypeCode requestType = APITypeCode.STD_TRP_REQUEST_LOCK_TMONEY;
	private AbstractSmartcard smartcard = null;
	private String appletId = null;

	/**
	 * Only written from the tid listener after the OTA step, so it stays null when the version
	 * lookup fails.
	 */
	private String tid = null;
	
	public WorkerToRequestLockAppletForTmoney(Context context,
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
			SettingsFlags.prepare( m_oContext );
			// 버전 조회(USP) ------------------------------------------------- 시작 {{
			USPManager uspm = USPManager.getInstance(this.m_oContext);
			presentAppleVersion = uspm.getAppletVersion(this.m_strStId, this.m_strICCID, this.m_strPkgName, this.m_strCompId, this.appletId )
					.getBody().getInstalledAppletVersion();
			// 버전 조회(USP) ------------------------------------------------- 종료 }}
		}catch (STUspProcException processException) {
			AppLog.error( processException );
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
			// The USP-specific exception carries an error code that is stored as the result's
			// message; other exceptions leave no message.
			resultCode.setMessage(processException.getErrorCode() );
		}catch(Exception e){
			AppLog.error( e );
			resultCode = APIResultCode.ERROR_USP_INTERACTION_FAIL;
		}
		if(APIResultCode.SUCCESS.equals(resultCode)){
			try{
				OTAManager otaManager = OTAManager.getInstance(m_oContext);
				// The listener is registered only around lockApplet and reset to nulls after it
				// returns or throws.
				otaManager.setOnWorkerListener( this.requestType, m_onListener, this.m_tidListener);
				OtaResult otaResult;
				// The inner try lets the listener be reset even when lockApplet throws, before the
				// outer catches see the exception.
				try{
					otaResult = otaManager.lockApplet(this.smartcard, 
							this.m_strICCID, this.m_strStId,
							this.m_strCompId, appletId, presentAppleVersion);
				} finally{
					otaManager.setOnWorkerListener( null, null, null );
				}
				// Checked after the listener is cleared; a failed result is rethrown as a plain
				// Exception and handled by the generic catch.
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
			} finally{
				String tid = m_tidListener.getTidFromListener();
				if(tid!=null)	this.tid = tid;
			}
		}
		if (m_onListener != null) {
			m_onListener.onTerminateFromWorker(requestType, resultCode, tid);
		}
	}
}
