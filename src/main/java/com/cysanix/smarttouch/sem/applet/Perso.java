/*
 * Validates applet personalization requests and hands each one to a network worker on the shared
 * WorkerPoolExecutor, with this singleton as the worker's listener. There are four requests:
 * first-perso status query, second-perso result post, applet delete and applet issue. Workers call
 * back onDispatchFromWorker for progress and onTerminateFromWorker for the final result, and both
 * are re-posted through m_oHandler to m_onSEManagerConnection. A request that fails validation is
 * mapped to an APIResultCode in its finally block and reported through the same handler and
 * listener, so callers see one result path for both cases. Requests need a non-empty stId, a
 * connected component, an available smartcard and granted permissions.
 */
package com.cysanix.smarttouch.sem.applet;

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
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetFirstPersoStatus;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToPostSecondPersoResult;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestDeleteApplet;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToRequestIssueApplet;

import app.util2.AppLog;
import com.skt.usp.UCPConstants;

/**
 * 플랫폼 퍼스 컴포넌트 관리 클래스.
 */
public class Perso extends AbstractSEM implements AbstractWorker.OnWorkerListener {

	/**
	 * 컴포넌트의 ID
	 */
	public final static String COMPONENT_ID = "APPLET_PERSO";

	/**
	 * 싱글톤 인스턴스
	 */
	private static Perso instance;

	/**
	 * 애플릿 퍼스 퍼미션을 체크한다.
	 * 
	 * @param aid
	 *            요청하는 애플릿 AID
	 * @throws STIllegarAidPermissionException
	 *             해당 aid 퍼미션 체크 실패
	 * @throws STIllegarCompPermissionException
	 *             해당 컴포넌트 퍼미션 체크 실패
	 * @throws STIllegarSmartCardException
	 *             스마트 칩 사용 불가
	 * @throws STIllegarStateException
	 *             컴포넌트 상태 오류
	 */
	private void checkAidPermission(String aid)
			throws STIllegarAidPermissionException, STIllegarCompPermissionException,
			STIllegarSmartCardException, STIllegarStateException {
		// Component readiness is checked first, so a disconnected component or missing smartcard
		// is reported before any AID permission failure.
		AppLog.debug(">> beforeExecute()");

		checkComponentReady();

		// A rejected AID surfaces as STIllegarAidPermissionException, which the public request
		// methods map to ERROR_AID_PERMISSION_FAIL.
		this.m_oGlobalRepository.checkPermissionApplets(aid);
	}

	/**
	 * 컴포넌트를 체크한다.
	 * 
	 * @throws STIllegarCompPermissionException
	 *             해당 컴포넌트 퍼미션 체크 실패
	 * @throws STIllegarSmartCardException
	 *             스마트 칩 사용 불가
	 * @throws STIllegarStateException
	 *             컴포넌트 상태 오류
	 */
	private void checkComponentReady() throws STIllegarCompPermissionException,
			STIllegarSmartCardException, STIllegarStateException {
		AppLog.debug(">> beforeExecute()");

		// A missing repository is reported as the same state exception as a disconnected
		// component, so callers get ERROR_INVALID_COMPONENT_STATE for both.
		if (this.m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}

		// m_oSmartcard is refreshed from the repository on every check; the delete and issue
		// workers take this field, so it must be set here before they are built.
		this.m_oSmartcard = this.m_oGlobalRepository.getISmartcard();
		// The state test runs before the smartcard null test, so a disconnected component with no
		// smartcard reports a state error rather than a smartcard error.
		if (getState() != UCPConstants.EVENT_STATE_CONNECTED) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		if (this.m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// Component permission is checked last, only after state and smartcard have passed.
		this.m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

	/**
	 * 퍼스 컴포넌트 생성자.
	 * 
	 * @param context
	 *            컨텍스트
	 * @param compId
	 *            컴포넌트 ID
	 */
	private Perso(Context context, String compId) {
		super(context, compId);
		AppLog.debug(">> Perso()");
		AppLog.debug("++ context : [%s]", context);
		AppLog.debug("++ compId : [%s]", compId);
	}

	/**
	 * 자신의 인스턴스를 얻어온다.
	 * 
	 * @param context
	 *            컨텍스트
	 * @return 인스턴스
	 */
	public static Perso getInstance(Context context) {
		AppLog.debug(">> getInstance()");
		AppLog.debug("++ context : [%s]");

		// The instance is created on the first call only; later calls ignore their context
		// argument, so the component keeps the context from the first call.
		if (null == instance)
			instance = new Perso(context, COMPONENT_ID);

		return instance;
	}

	/**
	 * 종료 로그를 남기고 상위 클래스의 finalize를 호출한다.
	 */
	@Override
	public void finalize() {
		AppLog.debug(">> finalize()");

		super.finalize();
	}

	/**
	 * 1차 퍼스 여부를 획득한다.
	 * 
	 * @param aid
	 *            조회할 AID 값
	 */
	public void getFirstPersoStatus(final String aid) {
		AppLog.debug(">> getFirstPersoStatus()");
		AppLog.debug("++ aid : [%s]", aid);

		// result stays SUCCESS unless a catch overwrites it; finally reports only non-success
		// here, and a successful queue is reported later by the worker through
		// onTerminateFromWorker.
		APIResultCode result = APIResultCode.SUCCESS;

		try {
			// For example, aid "" has length 0 < 1, so the call ends as ERROR_INVALID_PARAM with
			// type APPLET_PERSO_GET_FIRST_PERSO_STATUS and data Boolean.FALSE.
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			// stId is validated before component readiness, so an empty stId yields
			// ERROR_INVALID_STID even when the component is also disconnected.
			if (this.m_strStId == null || this.m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Only component readiness is checked here, not the AID permission that the other
			// three requests go through checkAidPermission for.
			checkComponentReady();

			// The package name comes from the repository's app info for this component; a null app
			// info makes getPkgName throw, which falls into the generic catch as ERROR_UNKNOWN.
			SEMAppInfo oCompInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// The worker runs asynchronously, so this method returns as soon as it is queued, with
			// no result posted yet.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToGetFirstPersoStatus(this.m_oContext, this.m_strStId, generateIccid(), oCompInfo
							.getPkgName(), COMPONENT_ID, aid, this));

		} catch (IllegalArgumentException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Failure results go through the handler so the listener is called on the handler's
			// thread, like the results coming from workers.
			if (!APIResultCode.SUCCESS.equals(result)) {
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS,
						result, Boolean.FALSE);

				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read again when the runnable runs, so a listener cleared
						// in the meantime receives nothing.
						if (null != m_onSEManagerConnection) m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * (내부 사용withWorker)
	 * 각각의 워커가 호출하는 함수로써 워커쓰레드에서 실행.
	 * 각각의 액션별 dispatch 처리.
	 * 
	 * @param type
	 *            API 코드
	 * @param status
	 *            dispatch status
	 * @param message
	 *            수행결과 상태 또는 오류코드
	 */
	@Override
	public void onDispatchFromWorker(final APITypeCode type, final String status, final String message) {
		AppLog.debug(">> onDispatchFromWorker()");
		AppLog.debug("++ api : [%s]", type);
		AppLog.debug("++ status : [%s]", status);
		AppLog.debug("++ message : [%s]", message);

		// With no listener registered the progress event is dropped here and nothing is posted.
		if (null == this.m_onSEManagerConnection)
			return;

		// Workers call this on their own thread; posting moves delivery of the dispatch data to
		// the handler's thread.
		this.m_oHandler.post(new Runnable() {
			@Override
			public void run() {
				// The dispatch object is obtained and filled inside the runnable, on the handler
				// thread, just before it is passed to the listener.
				SEMDispatchData dispatchData = SEMDispatchData.getInstance();
				dispatchData.setType(type);
				dispatchData.setStatus(status);
				dispatchData.setMessage(message);

				m_onSEManagerConnection.onDispatchAPI(dispatchData);
			}
		});

	}

	/**
	 * (내부 사용withWorker)
	 * 각각의 워커가 종료시 호출하는 함수로써 워커쓰레드에서 실행.
	 * 각각의 액션별 resultData 처리.
	 * 
	 * @param type
	 *            API 코드
	 * @param result
	 *            수행 결과 코드
	 * @param data
	 *            결과 데이터
	 */
	@Override
	public void onTerminateFromWorker(final APITypeCode type, final APIResultCode result, final Object data) {
		AppLog.debug(">> onTerminateFromWorker()");
		AppLog.debug("++ api : [%s]", type);
		AppLog.debug("++ result : [%s]", result);
		AppLog.debug("++ resultData : [%s]", data);

		// The branches below only cast data to String and log it; a non-String value throws
		// ClassCastException, which is caught and logged so that the finally block still delivers
		// the result.
		try {
			/**
			 * 각 workflow 별 결과 데이터 로그 출력.
			 */
			if (APITypeCode.APPLET_PERSO_GET_INSTALLABLE_YN.equals(type)) {
				String installableYn = (String) data;

				AppLog.debug("++ installableYn : [%s]", installableYn);
			} else if (APITypeCode.APPLET_PERSO_GET_FIRST_PERSO_STATUS.equals(type)) {
				String bResult = (String) data;

				AppLog.debug("++ bResult : [%s]", bResult);
			} else if (APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET.equals(type)) {
				String tid = (String) data;

				AppLog.debug("++ tid : [%s]", tid);
			} else if (APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET.equals(type)) {
				String tid = (String) data;

				AppLog.debug("++ tid : [%s]", tid);
			} else if (APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT.equals(type)) {
				String status = (String) data;

				AppLog.debug("++ status : [%s]", status);
			}

		} catch (Exception e) {
			AppLog.error(e);
		} finally {
			// Any type is forwarded, including types not matched by the logging branches, as long
			// as a listener is registered when the worker terminates.
			if (null != this.m_onSEManagerConnection) {
				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						// The result object carries the worker's own type, result code and data
						// unchanged to the listener.
						SEMResultData resultData = SEMResultData.getInstance();
						resultData.setType(type);
						resultData.setResultCode(result);
						resultData.setData(data);

						m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 퍼스 완료 결과를 서버로 포스팅
	 * 
	 * @param aid
	 *            인가된 AID
	 */
	public void postSecondPersoResult(final String aid) {
		AppLog.debug(">> postSecondPersoResult()");
		AppLog.debug("++ aid : [%s]", aid);

		// Unlike getFirstPersoStatus, this request goes through checkAidPermission, so the AID
		// must also be permitted.
		APIResultCode result = APIResultCode.SUCCESS;

		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if (this.m_strStId == null || this.m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// checkAidPermission runs checkComponentReady first, which also sets
			// m_oGlobalRepository's smartcard into m_oSmartcard before the worker is created.
			checkAidPermission(aid);

			SEMAppInfo oCompInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToPostSecondPersoResult(this.m_oContext, this.m_strStId, generateIccid(), oCompInfo
							.getPkgName(), COMPONENT_ID, aid, this));

		} catch (IllegalArgumentException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(result)) {
				// Failure results for this request carry null data, where the first-perso status
				// query uses Boolean.FALSE.
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_POST_SECOND_PERSO_RESULT,
						result, null);

				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != m_onSEManagerConnection) m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 특정 applet 삭제를 서버에 요청
	 * 
	 * @param aid
	 *            인가된 AID
	 * @param appletVersion
	 *            삭제 요청할 애플릿 버전
	 */
	public void requestDeleteApplet(final String aid, final String appletVersion) {
		AppLog.debug(">> requestDeleteApplet()");
		AppLog.debug("++ aid : [%s]", aid);
		AppLog.debug("++ appletVersion : [%s]", appletVersion);

		APIResultCode result = APIResultCode.SUCCESS;

		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			// The applet version is required as well; an empty version maps to ERROR_INVALID_PARAM
			// exactly as an empty aid does.
			if (appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			// Order of checks: aid, version, stId, then state, smartcard, component and AID
			// permissions; the first failing check decides the reported code.
			if (this.m_strStId == null || this.m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			checkAidPermission(aid);

			SEMAppInfo oCompInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// The delete worker is the first of these to receive m_oSmartcard, which the readiness
			// check just above has confirmed is non-null.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestDeleteApplet(this.m_oContext, this.m_oSmartcard, this.m_strStId, generateIccid(),
							oCompInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));

		} catch (IllegalArgumentException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(result)) {
				// The failure result is tagged APPLET_PERSO_REQUEST_DELETE_APPLET so the listener
				// can tell it apart from worker results of other requests.
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_DELETE_APPLET,
						result, null);

				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != m_onSEManagerConnection) m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}

	/**
	 * 특정 applet 발급을 서버에 요청
	 * 
	 * @param aid
	 *            인가된 AID
	 * @param appletVersion
	 *            발급 요청할 애플릿 버전
	 */
	public void requestIssueApplet(final String aid, final String appletVersion) {
		AppLog.debug(">> requestIssueApplet()");
		AppLog.debug("++ aid : [%s]", aid);
		AppLog.debug("++ appletVersion : [%s]", appletVersion);

		APIResultCode result = APIResultCode.SUCCESS;

		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			// As in requestDeleteApplet, a null or empty version ends as ERROR_INVALID_PARAM
			// before stId or component state are examined.
			if (appletVersion == null || appletVersion.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}

			if (this.m_strStId == null || this.m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}

			// Permission failures here are reported immediately through the finally block, and no
			// issue worker is queued.
			checkAidPermission(aid);

			SEMAppInfo oCompInfo = this.m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			// The issue worker gets the same inputs as the delete worker: context, smartcard,
			// stId, ICCID, package name, component ID, aid and version.
			WorkerPoolExecutor.getInstance().execute(
					new WorkerToRequestIssueApplet(this.m_oContext, this.m_oSmartcard, this.m_strStId, generateIccid(),
							oCompInfo.getPkgName(), COMPONENT_ID, aid, appletVersion, this));

		} catch (IllegalArgumentException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (STIllegarAidPermissionException e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_AID_PERMISSION_FAIL;
		} catch (Exception e) {
			AppLog.error(e);

			result = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(result)) {
				// On success no result is posted here; the listener instead gets the tid logged in
				// onTerminateFromWorker when the issue worker finishes.
				final SEMResultData resultData = SEMResultData.getInstance(APITypeCode.APPLET_PERSO_REQUEST_ISSUE_APPLET,
						result, null);

				this.m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						if (null != m_onSEManagerConnection) m_onSEManagerConnection.onResultAPI(resultData);
					}
				});
			}
		}
	}
}
