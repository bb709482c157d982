/*
 * Ties one SEM component to the SEIO agent. initialize checks the OS level and the app id, binds
 * to the agent, and sends a registration message once bound. The agent's reply grants or revokes
 * the component's AIDs in the shared SEMGlobalRepository. Every state change goes through
 * notifyState, which stores the state and posts the matching callback to the main thread. finalize
 * undoes the binding and the grant, and getTagInfo parses one BER-TLV item on its own.
 */
package com.cysanix.smarttouch.sem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.TagInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.skt.usp.UCPApiConstants;
import com.skt.usp.UCPConstants;

import app.util2.AppLog;
import app.util2.HexCodec;
import app.util2.PhoneInfo;

/**
 * Base of the SEM components. initialize() binds the component to the SEIO agent service and
 * registers it there (Messenger message MSG_REGISTER with st_id, app_key, comp_id, pkg_name).
 * The agent answers with the state (arg1, UCPConstants.EVENT_STATE_*) and, when connected, the
 * permitted applet AIDs ("aids") and the subscription id of the card ("sub_id").
 * The outcome reaches the app as onServiceConnected / onServiceDisconnected.
 */
public abstract class AbstractSEM {

	public static final int MSG_REGISTER = 1;

	protected Context m_oContext;
	protected String m_strStId = null;
	protected AbstractSmartcard m_oSmartcard = null;
	protected Handler m_oHandler;
	protected SEManagerConnection m_onSEManagerConnection = null;
	protected SEMGlobalRepository m_oGlobalRepository = null;

	private final String m_strCompId;

	/**
	 * notifyState can write this from the calling thread or the main thread, and getState can read
	 * it from any thread, hence volatile.
	 */
	private volatile int m_nState = UCPConstants.EVENT_STATE_NONE;

	/**
	 * Stays null until a bind is attempted, and returns to null after a failed bind or after
	 * finalize.
	 */
	private ServiceConnection m_oServiceConnection = null;

	public AbstractSEM(Context context, String compId) {
		this.m_oContext = context;
		this.m_strCompId = compId;
		// The main looper ensures every app callback runs on the main thread, whatever thread
		// reports the change.
		this.m_oHandler = new Handler(Looper.getMainLooper());
	}

	public int getState() {
		return m_nState;
	}

	public String getCompID() {
		return m_strCompId;
	}

	/**
	 * @return the ICCID the requests are made for (the card's serial with "F" appended)
	 */
	public String generateIccid() {
		return PhoneInfo.getSimSerialNumber(m_oContext);
	}

	private void notifyState(final int state) {
		// The state is stored even when no connection is set, so getState reflects it before, or
		// without, any callback.
		m_nState = state;
		// Taking the reference now means a later initialize with another connection cannot
		// redirect a callback that is already posted.
		final SEManagerConnection conn = m_onSEManagerConnection;
		if (null == conn) {
			return;
		}

		m_oHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only CONNECTED maps to onServiceConnected. Every other code, NONE included, is
				// passed to onServiceDisconnected as the status.
				if (UCPConstants.EVENT_STATE_CONNECTED == state) {
					conn.onServiceConnected(m_strCompId);
				} else {
					conn.onServiceDisconnected(m_strCompId, state);
				}
			}
		});
	}

	public void initialize(final String appId, final String appKey, SEManagerConnection connection) {
		AppLog.debug(">> initialize() : [%s]", m_strCompId);

		// These are set before the checks below, so early failures still reach this connection and
		// the repository exists for the reply handler.
		this.m_onSEManagerConnection = connection;
		this.m_strStId = appId;
		this.m_oGlobalRepository = SEMGlobalRepository.getInstance(m_oContext);

		// When the OS is too old or the app id is null or empty, nothing is bound; the failure
		// state is only reported.
		if (Build.VERSION.SDK_INT < UCPApiConstants.UCP_API_MIN_OS_VERSION_CODE) {
			notifyState(UCPConstants.EVENT_STATE_UNSUPPORTED_OS_VERSION);
			return;
		}
		if (null == appId || appId.length() < 1) {
			notifyState(UCPConstants.EVENT_STATE_INVAILD_STID_ERROR);
			return;
		}

		final Handler replyHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				if (UCPConstants.EVENT_STATE_CONNECTED == msg.arg1) {
					// A reply without "aids" still registers the component, with an empty set of
					// applets.
					m_oGlobalRepository.grant(m_strCompId, data.getStringArray("aids"));
					// When the reply carries no "sub_id", DEFAULT_SUB_ID is used.
					LibraryFeatures.setSemSubscriptionId(data.getInt("sub_id", UCPApiConstants.DEFAULT_SUB_ID));
				} else {
					m_oGlobalRepository.revoke(m_strCompId);
				}
				// The app is notified only after the repository is updated, so its callback
				// already sees the new grants.
				notifyState(msg.arg1);
			}
		};

		m_oServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					Message msg = Message.obtain(null, MSG_REGISTER);
					Bundle data = new Bundle();
					data.putString("st_id", appId);
					data.putString("app_key", appKey);
					data.putString("comp_id", m_strCompId);
					data.putString("pkg_name", m_oContext.getPackageName());
					msg.setData(data);
					// replyTo tells the agent where to answer, which routes the registration
					// result to replyHandler.
					msg.replyTo = new Messenger(replyHandler);
					new Messenger(service).send(msg);
				} catch (Exception e) {
					AppLog.exception(e);
					notifyState(UCPConstants.EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// When the agent's process goes away, the grant is dropped so that permission
				// checks for this component fail.
				m_oGlobalRepository.revoke(m_strCompId);
				notifyState(UCPConstants.EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
			}
		};

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(UCPApiConstants.SEIOAGENT_PKG_NM, UCPApiConstants.UCPSERVICE_CLASS_NM));
		// When bindService returns false, the connection is still unbound, with exceptions only
		// logged. It is then discarded and the failure reported.
		if (!m_oContext.bindService(intent, m_oServiceConnection, Context.BIND_AUTO_CREATE)) {
			try {
				m_oContext.unbindService(m_oServiceConnection);
			} catch (Exception e) {
				AppLog.exception(e);
			}
			m_oServiceConnection = null;
			notifyState(UCPConstants.EVENT_STATE_SEIOAGENT_BIND_FAIL_ERROR);
		}
	}

	@Override
	public void finalize() {
		AppLog.debug(">> finalize() : [%s]", m_strCompId);

		if (null != m_oServiceConnection) {
			try {
				m_oContext.unbindService(m_oServiceConnection);
			} catch (Exception e) {
				AppLog.exception(e);
			}
			m_oServiceConnection = null;
		}
		if (null != m_oGlobalRepository) {
			m_oGlobalRepository.revoke(m_strCompId);
		}
		m_nState = UCPConstants.EVENT_STATE_NONE;
	}

	/**
	 * Reads the BER-TLV item that starts at index.
	 */
	public TagInfo getTagInfo(byte[] data, int index) {
		// A tag byte whose low five bits are all ones takes two tag bytes. For example, {0x9F,
		// 0x7F, 0x02, 0xAA, 0xBB} reads tag 9F7F, which is not constructed because bit 0x20 of
		// 0x9F is clear, with length 2 and body AA BB.
		int tagLength = ((data[index] & 0x1F) == 0x1F) ? 2 : 1;
		boolean constructed = (data[index] & 0x20) != 0;
		String tagStr = HexCodec.bytesToHexRange(data, index, tagLength);

		int lenPos = index + tagLength;
		// A 0x81 byte means the length is in the next byte. For example, {0x6F, 0x81, 0x85, ...}
		// gives length 133 with the body starting at index 3.
		boolean twoByteLength = (data[lenPos] & 0xFF) == 0x81;
		int len = twoByteLength ? (data[lenPos + 1] & 0xFF) : (data[lenPos] & 0xFF);

		int bodyPos = lenPos + (twoByteLength ? 2 : 1);
		// The copied body is clamped to the bytes actually present, but TagInfo still receives the
		// declared length.
		int bodyLen = Math.max(0, Math.min(len, data.length - bodyPos));
		byte[] body = new byte[bodyLen];
		System.arraycopy(data, bodyPos, body, 0, bodyLen);

		return new TagInfo(tagStr, body, constructed, tagLength, len, twoByteLength);
	}
}
