package com.cysanix.smarttouch.sem.tools.network;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;

/**
 * One USP/OTA request run on the worker pool. It reports progress and its result to the
 * component that started it.
 */
public abstract class AbstractWorker implements Runnable {

	/**
	 * Callbacks of a worker to its component, called on the worker thread.
	 */
	public interface OnWorkerListener {
		void onDispatchFromWorker(APITypeCode type, String status, String message);

		void onTerminateFromWorker(APITypeCode type, APIResultCode result, Object data);
	}

	/**
	 * Receives the tid the OTA server gives a transaction while it runs.
	 */
	public interface OnTidListener {
		void onTidFromOta(String tid);

		String getTidFromListener();
	}

	protected Context m_oContext;
	protected String m_strStId;
	protected String m_strICCID;
	protected String m_strPkgName;
	protected String m_strCompId;
	protected OnWorkerListener m_onListener;

	/** keeps the last tid reported by the OTA server for this worker */
	protected OnTidListener m_tidListener = new OnTidListener() {
		private volatile String tid = null;

		@Override
		public void onTidFromOta(String tid) {
			this.tid = tid;
		}

		@Override
		public String getTidFromListener() {
			return tid;
		}
	};

	public AbstractWorker(Context context, String stId, String iccid, String pkgName, String compId, OnWorkerListener onListener) {
		this.m_oContext = context;
		this.m_strStId = stId;
		this.m_strICCID = iccid;
		this.m_strPkgName = pkgName;
		this.m_strCompId = compId;
		this.m_onListener = onListener;
	}
}
