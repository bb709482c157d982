/*
 * Sends requests for details of an applet, named by an aid, and returns each answer to the
 * connection listener. Each public request method checks the aid, the stId, the component state,
 * the smartcard and the component's permission, in that order. It then passes a worker to the
 * shared pool and registers this object as the worker's listener. A failure before the worker is
 * submitted becomes a result with null data, posted through the handler. Workers report progress
 * through onDispatchFromWorker and completion through onTerminateFromWorker. onTerminateFromWorker
 * logs the typed payload and posts the result, so the listener always receives it on the handler's
 * thread.
 */
package com.cysanix.smarttouch.sem.applet;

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
import com.cysanix.smarttouch.sem.tools.dao.STAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletLifeCycle;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletVersion;

import app.util2.AppLog;
import com.skt.usp.UCPConstants;

public class Info extends AbstractSEM implements AbstractWorker.OnWorkerListener {

    /**
     * Serves three roles: the compId passed to the base class, the key for the app info lookup in
     * the global repository, and an argument to every worker.
     */
    public static final String COMPONENT_ID = "APPLET_INFO";
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static Info instance;

    private Info(Context context, String compId) {
        super(context, compId);
        AppLog.debug(">> Info()");
        AppLog.debug("++ context : [%s]", context);
        AppLog.debug("++ compId : [%s]", compId);
    }

    /**
     * Only the first call uses its context to build the instance. Later calls ignore the argument
     * and return the existing object.
     */
    public static Info getInstance(Context context) {
        AppLog.debug(">> getInstance()");
        AppLog.debug("++ context : [%s]");

        if (instance == null) {
            instance = new Info(context, COMPONENT_ID);
        }

        return instance;
    }

    /**
     * Only logs, then hands cleanup to the base class.
     */
    @Override
    public void finalize() {
        AppLog.debug(">> finalize()");
        super.finalize();
    }

    /**
     * Asynchronous: nothing is returned. The caller's result arrives through onResultAPI, either
     * from the finally block below when submission fails or from onTerminateFromWorker after the
     * worker finishes. For example, an aid of "" throws IllegalArgumentException at the first
     * check, so a result of type APPLET_INFO_GET_APPLET_CAP_VERSION with ERROR_INVALID_PARAM and
     * null data is posted.
     */
    public void getAppletCapVersion(final String aid) {
        AppLog.debug(">> getAppletCapVersion()");
        AppLog.debug("++ aid : [%s]", aid);

        APIResultCode result = APIResultCode.SUCCESS;

        try {
            // The order of the checks decides which code is reported. An empty aid reports
            // ERROR_INVALID_PARAM even when the stId is also missing.
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            // Runs before the repository is used on the lines below, so a null repository reports
            // ERROR_INVALID_COMPONENT_STATE rather than failing later on a null dereference.
            validateState();

            String strICCID = generateIccid();

            // If no app info is stored under COMPONENT_ID, getPkgName throws NullPointerException.
            // The generic catch turns that into ERROR_UNKNOWN.
            SEMAppInfo autoRegistAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            // Passing this as the listener routes the worker's progress and completion back to the
            // two callbacks at the end of the class. This method returns before the worker runs.
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToGetAppletCapVersion(m_oContext, m_strStId,
                            strICCID, autoRegistAppInfo.getPkgName(), COMPONENT_ID, aid, this));

        } catch (IllegalArgumentException illegalArgE) {
            // The specific catches come before the generic one, so each custom exception keeps its
            // own result code. Anything else becomes ERROR_UNKNOWN.
            AppLog.error(illegalArgE);
            result = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarStIdException illegarSTIdE) {
            AppLog.error(illegarSTIdE);
            result = APIResultCode.ERROR_INVALID_STID;
        } catch (STIllegarStateException illegarStateE) {
            AppLog.error(illegarStateE);
            result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException illegarSmartCardE) {
            AppLog.error(illegarSmartCardE);
            result = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException illegarCompPermissionE) {
            AppLog.error(illegarCompPermissionE);
            result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (Exception e) {
            AppLog.error(e);
            result = APIResultCode.ERROR_UNKNOWN;
        } finally {
            // result is still SUCCESS only when the worker was submitted. In that case nothing is
            // posted here, because the worker reports the outcome itself.
            if (!APIResultCode.SUCCESS.equals(result)) {
                final SEMResultData sEMResultData = SEMResultData.getInstance(
                        APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION, result, null);
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked when the runnable runs, not when it is posted. A
                        // listener cleared in between simply gets no result.
                        if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(sEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Same flow as getAppletCapVersion, but it submits WorkerToGetAppletInfo and reports failures
     * as APPLET_INFO_GET_APPLET_INFO.
     */
    public void getAppletInfo(final String aid) {
        AppLog.debug(">> getAppletInfo()");
        AppLog.debug("++ aid : [%s]", aid);

        APIResultCode result = APIResultCode.SUCCESS;

        try {
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            validateState();

            String strICCID = generateIccid();

            SEMAppInfo autoRegistAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToGetAppletInfo(m_oContext, m_strStId,
                            strICCID, autoRegistAppInfo.getPkgName(), COMPONENT_ID, aid, this));

        } catch (IllegalArgumentException illegalArgE) {
            AppLog.error(illegalArgE);
            result = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarStIdException illegarSTIdE) {
            AppLog.error(illegarSTIdE);
            result = APIResultCode.ERROR_INVALID_STID;
        } catch (STIllegarStateException illegarStateE) {
            AppLog.error(illegarStateE);
            result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException illegarSmartCardE) {
            AppLog.error(illegarSmartCardE);
            result = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException illegarCompPermissionE) {
            AppLog.error(illegarCompPermissionE);
            result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (Exception e) {
            AppLog.error(e);
            result = APIResultCode.ERROR_UNKNOWN;
        } finally {
            if (!APIResultCode.SUCCESS.equals(result)) {
                final SEMResultData sEMResultData = SEMResultData.getInstance(
                        APITypeCode.APPLET_INFO_GET_APPLET_INFO, result, null);
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(sEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Same flow as getAppletCapVersion, but it submits WorkerToGetAppletLifeCycle and reports
     * failures as APPLET_INFO_GET_APPLET_LIFE_CYCLE.
     */
    public void getAppletLifeCycle(final String aid) {
        AppLog.debug(">> getAppletLifeCycle()");
        AppLog.debug("++ aid : [%s]", aid);

        APIResultCode result = APIResultCode.SUCCESS;

        try {
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            validateState();

            String strICCID = generateIccid();

            SEMAppInfo autoRegistAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToGetAppletLifeCycle(m_oContext, m_strStId,
                            strICCID, autoRegistAppInfo.getPkgName(), COMPONENT_ID, aid, this));

        } catch (IllegalArgumentException illegalArgE) {
            AppLog.error(illegalArgE);
            result = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarStIdException illegarSTIdE) {
            AppLog.error(illegarSTIdE);
            result = APIResultCode.ERROR_INVALID_STID;
        } catch (STIllegarStateException illegarStateE) {
            AppLog.error(illegarStateE);
            result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException illegarSmartCardE) {
            AppLog.error(illegarSmartCardE);
            result = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException illegarCompPermissionE) {
            AppLog.error(illegarCompPermissionE);
            result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (Exception e) {
            AppLog.error(e);
            result = APIResultCode.ERROR_UNKNOWN;
        } finally {
            if (!APIResultCode.SUCCESS.equals(result)) {
                final SEMResultData sEMResultData = SEMResultData.getInstance(
                        APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE, result, null);
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(sEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Same flow as getAppletCapVersion, but it submits WorkerToGetAppletVersion and reports
     * failures as APPLET_INFO_GET_APPLET_VERSION.
     */
    public void getAppletVersion(final String aid) {
        AppLog.debug(">> getAppletVersion()");
        AppLog.debug("++ aid : [%s]", aid);

        APIResultCode result = APIResultCode.SUCCESS;

        try {
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            validateState();

            String strICCID = generateIccid();

            SEMAppInfo autoRegistAppInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            WorkerPoolExecutor.getInstance().execute(
                    new WorkerToGetAppletVersion(m_oContext, m_strStId,
                            strICCID, autoRegistAppInfo.getPkgName(), COMPONENT_ID, aid, this));

        } catch (IllegalArgumentException illegalArgE) {
            AppLog.error(illegalArgE);
            result = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarStIdException illegarSTIdE) {
            AppLog.error(illegarSTIdE);
            result = APIResultCode.ERROR_INVALID_STID;
        } catch (STIllegarStateException illegarStateE) {
            AppLog.error(illegarStateE);
            result = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException illegarSmartCardE) {
            AppLog.error(illegarSmartCardE);
            result = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException illegarCompPermissionE) {
            AppLog.error(illegarCompPermissionE);
            result = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (Exception e) {
            AppLog.error(e);
            result = APIResultCode.ERROR_UNKNOWN;
        } finally {
            if (!APIResultCode.SUCCESS.equals(result)) {
                final SEMResultData sEMResultData = SEMResultData.getInstance(
                        APITypeCode.APPLET_INFO_GET_APPLET_VERSION, result, null);
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_onSEManagerConnection != null) m_onSEManagerConnection.onResultAPI(sEMResultData);
                    }
                });
            }
        }
    }

    /**
     * Throws on the first unmet condition and returns normally only when every check passes. Each
     * call also refreshes the shared m_oSmartcard field from the repository, even when a later
     * check fails.
     */
    private void validateState() throws STIllegarCompPermissionException,
            STIllegarSmartCardException, STIllegarStateException {
        AppLog.debug(">> beforeExecute()");

        if (m_oGlobalRepository == null) {
            throw new STIllegarStateException("***** component state is not connected !!");
        } else {
            // The smartcard is fetched before the state check. The field is therefore updated even
            // when the method goes on to throw because the component is not connected.
            m_oSmartcard = m_oGlobalRepository.getISmartcard();

            // The state check comes before the smartcard check. A disconnected component with no
            // smartcard reports the state error, not the smartcard error.
            if (getState() != UCPConstants.EVENT_STATE_CONNECTED) {
                throw new STIllegarStateException("***** component state is not connected !!");
            }

            if (m_oSmartcard == null) {
                throw new STIllegarSmartCardException("***** smartcard is not available !!");
            }

            // No other code in this method throws STIllegarCompPermissionException. The declared
            // exception of that type can therefore only come from this call, and it runs only
            // after state and smartcard have passed.
            m_oGlobalRepository.checkPermissionComponents(getCompID());
        }
    }

    /**
     * Progress callback from a worker. The type, status and message are copied into a dispatch
     * object on the handler's thread and forwarded unchanged. If no listener is set when the
     * callback arrives, nothing is posted.
     */
    @Override
    public void onDispatchFromWorker(final APITypeCode type, final String status, final String message) {
        AppLog.debug(">> onDispatchFromWorker()");
        AppLog.debug("++ api : [%s]", type);
        AppLog.debug("++ status : [%s]", status);
        AppLog.debug("++ message : [%s]", message);

        if (m_onSEManagerConnection != null) {
            m_oHandler.post(new Runnable() {
                @Override
                public void run() {
                    SEMDispatchData dispatchData = SEMDispatchData.getInstance();
                    dispatchData.setType(type);
                    dispatchData.setStatus(status);
                    dispatchData.setMessage(message);

                    m_onSEManagerConnection.onDispatchAPI(dispatchData);
                }
            });
        }
    }

    @Override
    public void onTerminateFromWorker(final APITypeCode type, final APIResultCode resultCode, final Object resultData) {
        AppLog.debug(">> onTerminateFromWorker()");
        AppLog.debug("++ api : [%s]", type);
        AppLog.debug("++ result : [%s]", resultCode);
        AppLog.debug("++ resultData : [%s]", resultData);

        // A payload of an unexpected class throws ClassCastException, and a null info or status
        // payload throws NullPointerException at dump. Both are caught and logged so that the
        // finally block still forwards the result.
        try {
            if (APITypeCode.APPLET_INFO_GET_APPLET_INFO.equals(type)) {
                STAppletDetailInfo stAppletDetailInfo = (STAppletDetailInfo) resultData;
                stAppletDetailInfo.dump(stAppletDetailInfo);

            } else if (APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE.equals(type)) {
                STAppletStatus stAppletStatus = (STAppletStatus) resultData;
                stAppletStatus.dump(stAppletStatus);

            } else if (APITypeCode.APPLET_INFO_GET_APPLET_VERSION.equals(type)) {
                // A null version string is only logged as null. The cast does not fail on null.
                String strVersion = (String) resultData;
                AppLog.debug("++ version : [%s]", strVersion);

            } else if (APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION.equals(type)) {
                // Logged through the payload's string form only, with no dump call.
                STAppletCapVersion stAppletCapVersion = (STAppletCapVersion) resultData;
                AppLog.debug("++ applet cap version : [%s]", stAppletCapVersion);
            }
        } catch (Exception e) {
            AppLog.error(e);
        } finally {
            // Runs whether or not the logging above succeeded. Every completed worker therefore
            // produces exactly one onResultAPI call whenever a listener is set.
            if (m_onSEManagerConnection != null) {
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the no-argument factory and fills the type, code and data through
                        // setters. The failure paths above pass all three to the factory at once
                        // instead.
                        SEMResultData semResultData = SEMResultData.getInstance();
                        semResultData.setType(type);
                        semResultData.setResultCode(resultCode);
                        semResultData.setData(resultData);

                        m_onSEManagerConnection.onResultAPI(semResultData);
                    }
                });
            }
        }
    }
}
