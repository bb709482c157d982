/*
 * Unlocks an applet by sending unlockValue through OTAManager.unLockApplet, then reports the
 * outcome to the worker listener. It is a single OTA step with no USP lookup, and the OTA manager
 * holds this worker's request type, listener and tid listener only while unLockApplet runs. Any
 * thrown exception or failed OtaResult turns the result into ERROR_OTA_INTERACTION_FAIL; only an
 * STOtaProcException also adds its error code as the message.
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
 *
 * Desc : [MGR_APPLET_REQUEST_UNLOCK_APPLET] 애플릿 Unlock 요청
 *
 */
public class WorkerToRequestUnLockApplet extends AbstractWorker {
    private final APITypeCode requestType = APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET;
    private AbstractSmartcard smartcard = null;
    private String appletId = null;
    private String unlockValue = null;

    /**
     * Set from the tid listener after the OTA call and sent in the final callback; null if no tid
     * was reported.
     */
    private String tid = null;

    public WorkerToRequestUnLockApplet(Context context,
                                      AbstractSmartcard smartcard, String stid, String iccid, String pkgNm, String compId,
                                      String appId, String unLockValue, OnWorkerListener onListener) {
        super(context, stid, iccid, pkgNm, compId, onListener);
        this.smartcard = smartcard;
        this.appletId = appId;
        this.unlockValue = unLockValue;
    }

    @Override
    public void run() {
        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            OTAManager otaManager = OTAManager.getInstance(m_oContext);
            // The listener is registered only around unLockApplet and cleared after it returns or throws.
            otaManager.setOnWorkerListener( this.requestType, m_onListener, this.m_tidListener);
            OtaResult otaResult;
            try {
                otaResult = otaManager.unLockApplet(this.smartcard,
                        this.m_strICCID, this.m_strStId, this.m_strCompId,
                        appletId, this.unlockValue);
            } finally {
                // Reset here so the registration ends before an exception from unLockApplet
                // reaches the catches.
                otaManager.setOnWorkerListener( null, null, null );
            }

            // The failure flag is turned into an Exception so the generic catch below handles it
            // like any exception other than STOtaProcException.
            if( otaResult.isFail() == true ){
                throw new Exception("**** ota interaction fail !!");
            }
        }catch (STOtaProcException processException) {
            AppLog.error( processException );
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
            resultCode.setMessage(processException.getErrorCode() );
        }catch(Exception e){
            AppLog.error( e );
            resultCode = APIResultCode.ERROR_OTA_INTERACTION_FAIL;
        }finally{
            String tid = this.m_tidListener.getTidFromListener();
            if(tid!=null)	this.tid = tid;
        }
        if (m_onListener != null) {
            // Runs after the finally, so the callback sees the tid already copied into the field.
            m_onListener.onTerminateFromWorker(requestType, resultCode, tid);
        }
    }
}
