package com.cysanix.smarttouch.sem.telco;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAuthInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToAuthTelcoUser;

import app.util2.AppLog;
import com.skt.usp.UCPConstants;

/**
 * @file Auth.java
 *
 * @brief 통신사 사용자 인증을 처리하는 컴포넌트 클래스
 */

public class Auth extends AbstractSEM implements AbstractWorker.OnWorkerListener {
	/**
	 * Passed to the base class as this component's id, and also used for the app info lookup and
	 * to tag the worker.
	 */
	public static final String COMPONENT_ID = "TELCO_AUTH";

	/**
	 * One shared instance, created on the first getInstance call and kept from then on.
	 */
	private static Auth instance = null;
	
	/**
	 * @fn private void checkReadyState()
	 * @brief 컴포넌트가 연결할 준비가 되었는지 확인한다.
	 */
	private void checkReadyState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		// The smartcard is read before the state check, so m_oSmartcard is refreshed even when the
		// state check throws. The permission check runs last, only after state and smartcard pass.
		AppLog.debug(">> beforeExecute()");

		//////////////////////////////////////////////////
		// 0. 저장소가 준비되었는지 확인한다.
		//////////////////////////////////////////////////
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		//////////////////////////////////////////////////
		// 1. 스마트 카드 정보를 가져온다.
		//////////////////////////////////////////////////
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		
		//////////////////////////////////////////////////
		// 2. 컴포넌트의 연결 상태를 검사한다.
		//////////////////////////////////////////////////
		if (!(this.getState() == UCPConstants.EVENT_STATE_CONNECTED)) { 
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		//////////////////////////////////////////////////
		// 3. 스마트 카드 정보가 있는지 확인한다.
		//////////////////////////////////////////////////
		if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		//////////////////////////////////////////////////
		// 4. 해당 컴포넌트 사용 권한을 확인한다.
		//////////////////////////////////////////////////
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
	/**
	 * @fn private Auth(Context context, String compID) 
	 * @param context SEService 의 Context
	 * @param compID 컴포넌트 ID
	 */
	private Auth(Context context, String compID) {
		super(context, compID);
		AppLog.debug(">> USIM()");
		AppLog.debug("++ context : [%s]", context);
		AppLog.debug("++ compId : [%s]", compID);
	}
	
	/**
	 * @fn public static Auth getInstance(Context context)
	 * @param context SEService 의 Context
	 */
	public static Auth getInstance(Context context){
		AppLog.debug(">> getInstance()");
		AppLog.debug("++ context : [%s]");

		// Only the first caller's context is used; later calls get the existing instance and their
		// context is ignored.
		if(instance == null) {
            instance = new Auth(context, COMPONENT_ID);
		}
	
		return instance;
	}
	
	
	/**
	=====================================================================================================================================================

	Public API

	=====================================================================================================================================================
	*/
	public void authTelcoUser(String strJumin) {
		AppLog.debug(">> authTelcoUser()");
		// Only a masked placeholder is logged, so the jumin value never reaches the log.
		AppLog.debug("++ jumin : [%s]", "******");

		// This stays SUCCESS only when the worker was handed to the executor. A success result
		// then arrives later through onTerminateFromWorker, and nothing is posted from here.
		APIResultCode resultCode = APIResultCode.SUCCESS;

		try {
			//////////////////////////////////////////////////
			// 1. 잘못된 파라미터값이 있는지 확인한다.
			//////////////////////////////////////////////////
			if (strJumin == null || strJumin.length() < 1) {
				// Null and empty strings both count as invalid.
				throw new IllegalArgumentException("***** invalid param");
			}

			//////////////////////////////////////////////////
			// 2. 입력된 stId 정상인지 검사한다.
			//////////////////////////////////////////////////
			if (m_strStId == null || m_strStId.length() < 1) {
				// The stId is checked before readiness, so an empty stId is reported as
				// ERROR_INVALID_STID even when the component is not connected.
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			//////////////////////////////////////////////////
			// 3. 컴포넌트가 연결할 준비가 되었는지 확인한다.
			//////////////////////////////////////////////////
			checkReadyState();
			
			//////////////////////////////////////////////////
			// 4. 어플리케이션 정보를 가져온다.
			//////////////////////////////////////////////////
			SEMAppInfo oSEMAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			
			//////////////////////////////////////////////////
			// 5. WORKER를 실행한다.
			//////////////////////////////////////////////////
			WorkerPoolExecutor.getInstance().execute(new WorkerToAuthTelcoUser(m_oContext, m_strStId, generateIccid(), oSEMAppInfo.getPkgName(), COMPONENT_ID, strJumin, this));

		} catch (IllegalArgumentException e) {
			///// INVALID PARAM
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			///// INVALID stID
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			///// INVALID COMPONENT STATE
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			///// INVALID SMARTCARD
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			///// INVALID Component Permission
			AppLog.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			///// 알수 없는 오류가 발생한 경우
			AppLog.error(e);
			// Any other exception, for example a runtime error while building the worker, ends as
			// ERROR_UNKNOWN.
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			///// 오류 결과를 전달한다.
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				// Failures are reported with Boolean.FALSE as the result data.
				final SEMResultData result = SEMResultData.getInstance(APITypeCode.TELCO_AUTH_AUTH_TELCO_USER, resultCode, Boolean.FALSE);
				
				// Posted through the handler so the listener is called on the handler's thread,
				// not the caller's.
				m_oHandler.post(new Runnable() {
					public void run() {
						m_onSEManagerConnection.onResultAPI(result);
					}
				});
			}
		}
		
	}
	
	/**
	 * @fn finalize()
	 */
	@Override
	public void finalize() {
		AppLog.debug(">> finalize()");

		super.finalize();
	}
	
	/**
	=====================================================================================================================================================

	Dispatch & Callback

	=====================================================================================================================================================
	*/
	/** 
    WORKER에서 진행 과정에서 발생하는 상태값을 Dispatch하기 위해 호출하는 콜백함수
     
    @param api	작업 구분값 
    @param status 진행 구분값
    @param message 진행 메시지
    */
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {

		AppLog.debug(">> onDispatchFromWorker()");
		AppLog.debug("++ api : [%s]", api);
		AppLog.debug("++ status : [%s]", status);
		AppLog.debug("++ message : [%s]", message);
		
    	///// 연결된 리스너가 있는 경우에만 전달한다.
		if (m_onSEManagerConnection != null) {
			// The listener is checked for null when posting, not when the Runnable later runs.
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMDispatchData oData = SEMDispatchData.getInstance();
					oData.setType(api);
					oData.setStatus(status);
					oData.setMessage(message);
					
					m_onSEManagerConnection.onDispatchAPI(oData);
				}
			});
		}
	}
	
	/** 
    WORKER의 작업이 종료되었을 때 결과를 전달하기 위해 호출하는 콜백함수
     
    @param api	작업 구분값 
    @param result 결과 코드
    @param resultData 결과 데이터
    */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		AppLog.debug(">> onTerminateFromWorker()");
		AppLog.debug("++ api : [%s]", api);
		AppLog.debug("++ result : [%s]", result);
		AppLog.debug("++ resultData : [%s]", resultData);

    	// The cast and dump only log the auth info. A wrong type or a null result throws here, is
    	// logged, and the result is still delivered by the finally block.
    	try {
    		///// 사용자 인증 결과인 경우 인증 정보를 출력한다.
    		if (APITypeCode.TELCO_AUTH_AUTH_TELCO_USER.equals(api)) {
    			STAuthInfo oData = (STAuthInfo)resultData;
    			oData.dump(oData);
    		}
    	} catch (Exception e) {
    		AppLog.error(e);
		} finally {
			
			///// 실행한 명령 결과를 전달한다.
			if (m_onSEManagerConnection != null) {
				// Every result is passed on unchanged, including raw resultData, whatever the api
				// type.
				m_oHandler.post(new Runnable() {
					public void run() {
						SEMResultData oData = SEMResultData.getInstance();
						oData.setType(api);
						oData.setResultCode(result);
						oData.setData(resultData);
	
						m_onSEManagerConnection.onResultAPI(oData);
					}
				});
			}
		}
	
	}
	
	
}
