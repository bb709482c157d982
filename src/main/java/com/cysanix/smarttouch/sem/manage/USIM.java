/*
 * Exposes two USIM queries, card info and the full applet list, through one lazily created
 * component shared by all callers. Each request checks the stId, runs validateComponentState and
 * looks up the requester's package in the global repository. It then submits a worker to the
 * shared WorkerPoolExecutor, with this object as the worker's listener. Workers report progress
 * through onDispatchFromWorker and completion through onTerminateFromWorker, and both are relayed
 * to the registered connection listener by posting to m_oHandler. A failure caught before
 * submission is turned into an APIResultCode and posted to the same onResultAPI with null data.
 */
package com.cysanix.smarttouch.sem.manage;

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
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToAppletListByAll;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetUsimInfo;

import java.util.List;

import app.util2.AppLog;
import com.skt.usp.UCPConstants;

public class USIM extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * Passed both to the superclass as the component id and to every worker this component starts.
	 */
	public static final String COMPONENT_ID = "MGR_USIM";

	private static USIM instance = null;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private USIM(Context context, String compId) {
		super(context, compId);
		AppLog.debug(">> USIM()");
		AppLog.debug("++ context : [%s]", context);
		AppLog.debug("++ compId : [%s]", compId);
	}

	public static USIM getInstance(Context context) {
		AppLog.debug(">> getInstance()");
		AppLog.debug("++ context : [%s]", context);
		// Only the first call constructs the component, so the context given then is the one kept;
		// contexts passed later are only logged.
		if (instance == null) instance = new USIM(context, COMPONENT_ID);
		return (instance);
	}
	
	@Override
	public void finalize() {
		AppLog.debug(">> finalize()");
		super.finalize();
	}

	/*
	 * Callback from worker
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode type, final String status, final String message) {
		AppLog.debug(">> onDispatchFromWorker()");
		AppLog.debug("++ api : [%s]", type);
		AppLog.debug("++ status : [%s]", status);
		AppLog.debug("++ message : [%s]", message);
		// do callback
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData data = SEMDispatchData.getInstance();
					data.setType(type);
					data.setStatus(status);
					data.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(data);
				}
			});
		}
	}

	@Override
	public void onTerminateFromWorker(final APITypeCode type, final APIResultCode result, final Object resultData) {
		AppLog.debug(">> onTerminateFromWorker()");
		AppLog.debug("++ api : [%s]", type);
		AppLog.debug("++ result : [%s]", result);
		AppLog.debug("++ resultData : [%s]", resultData);
		try {
			// The casts only feed the log; a ClassCastException from mismatched data is caught and
			// logged, and the finally block still delivers the result unchanged.
			if (APITypeCode.MGR_USIM_GET_USIM_INFO.equals(type)) {
				AppLog.debug("++ usimCardInfo : [%s]", (STUsimCardInfo) resultData);
			} else if (APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL.equals(type)) {
				AppLog.debug("++ listAppletInfos : [%s]", (List) resultData);
			}
		} catch (Exception ex) {
			AppLog.error(ex);
		} finally {
			// do callback
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData data = SEMResultData.getInstance();
						data.setType(type);
						data.setResultCode(result);
						data.setData(resultData);
						m_onSEManagerConnection.onResultAPI(data);		
					}
				});
			}
		}
	}

	/*
	 * Methods
	 */
	public void getUsimInfo() {
		AppLog.debug(">> getUsimInfo()");
		SEMAppInfo appInfo = null;
		// default result code
		APIResultCode result = APIResultCode.SUCCESS;
		try {
			// check stId
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			// before execute
			validateComponentState();
			// requester
			appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			// call
			WorkerPoolExecutor workerPoolExecutor = WorkerPoolExecutor.getInstance();
			// Nothing is posted on this path; the outcome reaches the listener later through
			// onTerminateFromWorker.
			workerPoolExecutor.execute(new WorkerToGetUsimInfo(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, this));
		} catch (STIllegarStIdException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// The result remains SUCCESS only when the worker was submitted. For example, a state
			// other than connected throws STIllegarStateException, and a result of type
			// MGR_USIM_GET_USIM_INFO, code ERROR_INVALID_COMPONENT_STATE and null data is posted.
			if (result.equals(APIResultCode.SUCCESS) == false) {
				final APIResultCode code = result;
				final SEMResultData data = SEMResultData.getInstance(APITypeCode.MGR_USIM_GET_USIM_INFO, code, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						// Unlike the worker callbacks, the listener is checked only when the
						// posted task runs, so a listener cleared in between gets nothing.
						if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(data);					
					}
				});
			}
		}
	}

	/**
	 * Follows the same checks and error mapping as getUsimInfo but submits WorkerToAppletListByAll
	 * and reports failures under MGR_USIM_GET_APPLET_LIST_BY_ALL.
	 */
	public void getAppletListByAll() {
		AppLog.debug(">> getAppletListByAll()");
		SEMAppInfo appInfo = null;
		// default result code
		APIResultCode result = APIResultCode.SUCCESS;
		try {
			// check stId
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			// before execute
			validateComponentState();
			// requester
			appInfo = m_oGlobalRepository.getAppInfo(getCompID());
			// call
			WorkerPoolExecutor workerPoolExecutor = WorkerPoolExecutor.getInstance();
			workerPoolExecutor.execute(new WorkerToAppletListByAll(m_oContext, m_strStId, generateIccid(), appInfo.getPkgName(), COMPONENT_ID, this));
		} catch (STIllegarStIdException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception ex) {
			AppLog.error(ex);
			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (result.equals(APIResultCode.SUCCESS) == false) {
				final APIResultCode code = result;
				final SEMResultData data = SEMResultData.getInstance(APITypeCode.MGR_USIM_GET_APPLET_LIST_BY_ALL, code, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(data);					
					}
				});
			}
		}
	}
	
	/*
	 * Checks repository, state, smart card and component permission before a call
	 */
	private void validateComponentState() throws STIllegarCompPermissionException, STIllegarSmartCardException, STIllegarStateException {
		// The repository is checked first because every later step dereferences it.
		AppLog.debug(">> beforeExecute()");
		// global repo
		if (m_oGlobalRepository == null) throw new STIllegarStateException("***** component state is not connected !!");
		// The smart card is fetched into m_oSmartcard before the state check, so the field is
		// refreshed even when that check then fails.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// State is checked before the card, so a disconnected component reports a state error even
		// when no card is available.
		if (getState() != UCPConstants.EVENT_STATE_CONNECTED) throw new STIllegarStateException("***** component state is not connected !!");
		// check smart card
		if (m_oSmartcard == null) throw new STIllegarSmartCardException("***** smartcard is not available !!");
		// check permission of component
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}
	
}
