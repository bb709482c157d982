package com.cysanix.smarttouch.sem;

import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

/**
 * Callbacks of the SEM components to the app, delivered on the main thread.
 */
public interface SEManagerConnection {

	/** the component is connected to the SEIO agent and may be used */
	void onServiceConnected(String compId);

	/** the component can not be used; status is one of UCPConstants.EVENT_STATE_* */
	void onServiceDisconnected(String compId, int status);

	void onDispatchAPI(SEMDispatchData dispatchData);

	void onResultAPI(SEMResultData resultData);
}
