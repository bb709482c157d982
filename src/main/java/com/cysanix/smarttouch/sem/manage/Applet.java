/*
 * Acts as a single shared manager that checks applet lock and unlock requests and runs them on
 * background workers. Each request checks its arguments, the stId, the component's connection, the
 * smartcard and both component and aid permissions, then hands a worker to WorkerPoolExecutor with
 * this object as listener. If any check fails, an error result is posted at once and no worker
 * runs. Workers report progress through onDispatchFromWorker and completion through
 * onTerminateFromWorker. Both are forwarded to the registered connection listener through
 * m_oHandler, using fields shared with AbstractSEM.
 */
package com.cysanix.smarttouch.sem.manage;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestLockApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestUnLockApplet;

import app.util2.AppLog;
import com.skt.usp.UCPConstants;

/**
 * <pre>
 * 
 * Applet Manager Class
 * 
 * 
 * </pre>
 */
public class Applet extends AbstractSEM implements AbstractWorker.OnWorkerListener
{
	/***************************************************************************************************
	 * region: constant(static) fields
	 ***************************************************************************************************/
	// static final ...
	public static final String COMPONENT_ID = "MGR_APPLET";

	/***************************************************************************************************
	 * endregion
	 ***************************************************************************************************/

	/***************************************************************************************************
	 * region: constructor, constructor-related and initializable methods
	 ***************************************************************************************************/
	// static instance
	private static Applet instance;

	/**
	 * <pre>
	 * 
	 * method name	: Applet
	 * 
	 * </pre>
	 *
	 * @param context
	 * @param compId
	 */
	private Applet(Context context, String compId)
	{
		// The compId passed here is always COMPONENT_ID, because getInstance is the only caller of
		// this private constructor.
		super(context, compId);

		AppLog.debug(">> Applet()");
		AppLog.debug("++ context : [%s]", context);
		AppLog.debug("++ compId : [%s]", compId);
	}
	
	/**
	 * <pre>
	 * 
	 * method name	: getInstance
	 * 
	 * </pre>
	 *
	 * @param context
	 * @return
	 */
	public static Applet getInstance(Context context)
	{
		AppLog.debug(">> getInstance()");
		AppLog.debug("++ context : [%s]", context);

		// The instance is created lazily on the first call, which keeps that call's context; on
		// later calls the context is only logged.
		if (instance == null)
		{
			instance = new Applet(context, COMPONENT_ID);
		}

		return instance;
	}

	/**
	 * <pre>
	 *
	 * method name	: finalize
	 *
	 * </pre>
	 *
	 */
	@Override
	public void finalize() {
		AppLog.debug(">> finalize()");

		// No cleanup of its own happens here; releasing resources is left to AbstractSEM.finalize.
		super.finalize();
	}

	/***************************************************************************************************
	 * endregion
	 ***************************************************************************************************/

	/***************************************************************************************************
	 * region: override methods
	 ***************************************************************************************************/
	@Override
	public void onDispatchFromWorker(final APITypeCode api, final String status, final String message) {
		AppLog.debug(">> onDispatchFromWorker()");
		AppLog.debug("++ api : [%s]", api);
		AppLog.debug("++ status : [%s]", status);
		AppLog.debug("++ message : [%s]", message);

		// The listener is checked on the worker's calling thread, and the Runnable then runs on
		// m_oHandler's thread, so the listener receives progress updates on that handler thread.
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				public void run() {
					SEMDispatchData data = SEMDispatchData.getInstance();
					data.setType(api);
					data.setStatus(status);
					data.setMessage(message);

					m_onSEManagerConnection.onDispatchAPI(data);
				}
			});
		}
	}

	/**
	 * Called by a worker when its request ends; whatever happens while logging, the finally block
	 * always forwards the result.
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode api, final APIResultCode result, final Object resultData) {
		AppLog.debug(">> onTerminateFromWorker()");
		AppLog.debug("++ api : [%s]", api);
		AppLog.debug("++ result : [%s]", result);
		AppLog.debug("++ resultData : [%s]", resultData);

		try {

			// For these three API codes resultData is treated as a tid string. If it is not a
			// String, the cast throws, the catch logs it and the result is still delivered. Other
			// codes go straight to the finally block.
			if (APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET.equals(api)) {
				String tid = (String)resultData;
				AppLog.debug("++ tid : [%s]", tid);

			} else if (APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET.equals(api)) {
				String tid = (String)resultData;
				AppLog.debug("++ tid : [%s]", tid);

			} else if (APITypeCode.MGR_APPLET_REQUEST_ENABLE_APPLET.equals(api)) {
				String tid = (String)resultData;
				AppLog.debug("++ tid : [%s]", tid);

			}

		} catch (Exception e) {
			AppLog.error(e);

		} finally {
			// The result code and resultData are passed on unchanged, so callers get the worker's
			// own outcome and payload.
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					public void run() {
						SEMResultData data = SEMResultData.getInstance();
						data.setType(api);
						data.setResultCode(result);
						data.setData(resultData);

						m_onSEManagerConnection.onResultAPI(data);
					}
				});
			}
		}
	}
	/***************************************************************************************************
	 * endregion
	 ***************************************************************************************************/

	/***************************************************************************************************
	 * region: public APIs
	 ***************************************************************************************************/

	/**
	 * <pre>
	 *
	 * method name	: checkAppletPermission
	 *
	 * </pre>
	 *
	 * @param aid
	 * @throws STIllegarAidPermissionException
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void checkAppletPermission(String aid) throws STIllegarAidPermissionException, STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		// Component-wide checks run first, so the aid permission is only checked once the
		// component is connected, has a smartcard and holds permission. This call also refreshes
		// m_oSmartcard, which the request methods then hand to their workers.
		AppLog.debug(">> beforeExecute()");

		validateComponentState();

		m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * <pre>
	 *
	 * method name	: validateComponentState
	 *
	 * </pre>
	 *
	 * @throws STIllegarCompPermissionException
	 * @throws STIllegarSmartCardException
	 * @throws STIllegarStateException
	 */
	private void validateComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		AppLog.debug(">> beforeExecute()");

		// A missing repository is reported as a state error, which callers map to
		// ERROR_INVALID_COMPONENT_STATE.
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// verify smartcard
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// m_oSmartcard is assigned before this check, so the field is refreshed even when the
		// state check fails. Because state is checked first, a disconnected component with no
		// smartcard reports a state error rather than a smartcard error.
		if (getState() != UCPConstants.EVENT_STATE_CONNECTED) throw new STIllegarStateException("***** component state is not connected !!");

		// After the smartcard check, the repository checks this component's own ID for permission,
		// and any exception it throws goes up to the caller.
		if (m_oSmartcard == null) throw new STIllegarSmartCardException("***** smartcard is not available !!");

		// verify component permission
		m_oGlobalRepository.checkPermissionComponents(getCompID());

	}

	/**
	 * <pre>
	 *
	 * method name	: requestLockApplet
	 *
	 * </pre>
	 *
	 * @param aid
	 * @param appletVersion
	 */
	public void requestLockApplet(String aid, String appletVersion){
		AppLog.debug(">> requestLockApplet()");
		AppLog.debug("++ aid : [%s]", aid);
		AppLog.debug("++ appletVersion : [%s]", appletVersion);

		// This starts as SUCCESS and changes only in a catch block. On success nothing is posted
		// here, because the outcome arrives later through onTerminateFromWorker.
		APIResultCode workerCreationResult = APIResultCode.SUCCESS;
		try {
			// The order of checks decides the error code. For example, an empty aid together with
			// an empty stId gives ERROR_INVALID_PARAM, because the aid check throws first.
			if (aid == null || aid.length() < 1) throw new IllegalArgumentException("***** aid is invalid !!");
			if (appletVersion == null || appletVersion.length() < 1) throw new IllegalArgumentException("***** appletVersion is invalid !!");

			// m_strStId is inherited state; an empty value counts as invalid, the same as null.
			if (m_strStId == null || m_strStId.length() < 1) throw new STIllegarStIdException("***** invalid stId");

			checkAppletPermission(aid);

			// App info is looked up by this manager's component ID. If getAppInfo returns null,
			// the getPkgName call throws and the generic catch maps it to ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			// The worker receives the smartcard just refreshed by validateComponentState, a
			// freshly generated ICCID and this object as its listener. All further results for
			// this request come through the two worker callbacks.
			WorkerPoolExecutor.getInstance().execute(new WorkerToRequestLockApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));

		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_PARAM;

		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_STID;

		} catch (STIllegarStateException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_SMARTCARD;

		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

		} catch (STIllegarAidPermissionException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_AID_PERMISSION_FAIL;

		} catch (Exception e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_UNKNOWN;

		} finally {
			// A failed request is reported with null data under the lock API code. The listener is
			// checked inside the Runnable, so it is the listener present when the Runnable runs
			// that receives the result.
			if ( !APIResultCode.SUCCESS.equals(workerCreationResult) ) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_LOCK_APPLET, workerCreationResult, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * <pre>
	 *
	 * method name	: requestUnLockApplet
	 *
	 * </pre>
	 *
	 * @param aid
	 * @param appletVersion
	 */
	public void requestUnLockApplet(String aid, String appletVersion){
		// Follows the same validation steps and error mapping as requestLockApplet; only the
		// worker class and the API code on failure differ.
		AppLog.debug(">> requestDeleteApplet()");
		AppLog.debug("++ aid : [%s]", aid);
		AppLog.debug("++ appletVersion : [%s]", appletVersion);

		APIResultCode workerCreationResult = APIResultCode.SUCCESS;
		try {

			if (aid == null || aid.length() < 1) throw new IllegalArgumentException("***** aid is invalid !!");
			if (appletVersion == null || appletVersion.length() < 1) throw new IllegalArgumentException("***** appletVersion is invalid !!");

			if (m_strStId == null || m_strStId.length() < 1) throw new STIllegarStIdException("***** invalid stId");

			checkAppletPermission(aid);

			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);

			// Only the worker class differs from the lock path. It receives the same arguments,
			// and the same checks have run before it.
			WorkerPoolExecutor.getInstance().execute(new WorkerToRequestUnLockApplet(m_oContext, m_oSmartcard, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));

		} catch (IllegalArgumentException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_PARAM;

		} catch (STIllegarStIdException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_STID;

		} catch (STIllegarStateException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_COMPONENT_STATE;

		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_INVALID_SMARTCARD;

		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;

		} catch (STIllegarAidPermissionException e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_AID_PERMISSION_FAIL;

		} catch (Exception e) {
			AppLog.error(e);
			workerCreationResult = APIResultCode.ERROR_UNKNOWN;

		} finally {
			if ( !APIResultCode.SUCCESS.equals(workerCreationResult) ) {
				// Failures before the worker starts are reported under the unlock API code, so the
				// listener can tell them apart from lock failures.
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.MGR_APPLET_REQUEST_UNLOCK_APPLET, workerCreationResult, null);
				m_oHandler.post(new Runnable() {
					public void run() {
						if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}
	/***************************************************************************************************
	 * endregion
	 ***************************************************************************************************/

}
