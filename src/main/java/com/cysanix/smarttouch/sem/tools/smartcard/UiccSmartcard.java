package com.cysanix.smarttouch.sem.tools.smartcard;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;

import app.util2.AppLog;

/**
 * The USIM reached through the platform Open Mobile API (the access rules the SEIO agent sets up
 * grant this app the channel). SELECT by AID opens a logical channel on the applet, as the Open
 * Mobile API does not pass SELECT commands through transmit.
 */
public class UiccSmartcard extends AbstractSmartcard {

	private static final int CONNECT_TIMEOUT_SEC = 5;

	private final Context m_oContext;

	private SEService m_oService = null;

	private ExecutorService m_oExecutor = null;

	private Session m_oSession = null;

	private Channel m_oChannel = null;

	/** channel id handed to callers: 1 while a session is open */
	private int m_nChannel = -1;

	public UiccSmartcard(Context context) {
		this.m_oContext = context;
	}

	private Reader getUiccReader() throws Exception {
		if (null == m_oService || !m_oService.isConnected()) {
			releaseService();
			final CountDownLatch latch = new CountDownLatch(1);
			m_oExecutor = Executors.newSingleThreadExecutor();
			m_oService = new SEService(m_oContext, m_oExecutor, new SEService.OnConnectedListener() {
				@Override
				public void onConnected() {
					latch.countDown();
				}
			});
			latch.await(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS);
		}

		for (Reader reader : m_oService.getReaders()) {
			if (reader.getName().startsWith("SIM") && reader.isSecureElementPresent()) {
				return reader;
			}
		}

		throw new Exception("***** no UICC reader");
	}

	private void releaseService() {
		if (null != m_oService) {
			m_oService.shutdown();
			m_oService = null;
		}
		if (null != m_oExecutor) {
			m_oExecutor.shutdown();
			m_oExecutor = null;
		}
	}

	@Override
	public synchronized int connect() {
		try {
			if (null == m_oSession || m_oSession.isClosed()) {
				m_oSession = getUiccReader().openSession();
			}
			m_nChannel = 1;
		} catch (Exception e) {
			AppLog.exception(e);
			m_nChannel = -1;
		}

		return m_nChannel;
	}

	@Override
	public synchronized int disconnect() {
		int ret = m_nChannel;

		if (null != m_oChannel) {
			m_oChannel.close();
			m_oChannel = null;
		}
		if (null != m_oSession) {
			m_oSession.close();
			m_oSession = null;
		}
		m_nChannel = -1;

		return ret;
	}

	@Override
	public synchronized int getChannel() {
		return m_nChannel;
	}

	@Override
	public synchronized byte[] getATR() {
		if (0 > m_nChannel && 0 > connect()) {
			return null;
		}

		return m_oSession.getATR();
	}

	@Override
	public synchronized byte[] transmit(byte[] apdu) {
		try {
			if (0 > m_nChannel && 0 > connect()) {
				return null;
			}

			// SELECT by DF name (00 A4 04 xx Lc AID): open a channel on that applet
			if (apdu.length > 5 && apdu[1] == (byte) 0xA4 && apdu[2] == (byte) 0x04) {
				byte[] aid = new byte[apdu[4] & 0xFF];
				System.arraycopy(apdu, 5, aid, 0, aid.length);

				if (null != m_oChannel) {
					m_oChannel.close();
					m_oChannel = null;
				}
				m_oChannel = m_oSession.openLogicalChannel(aid, apdu[3]);
				if (null == m_oChannel) {
					return ERROR_NOT_FOUND_AID.clone();
				}

				return m_oChannel.getSelectResponse();
			}

			if (null == m_oChannel) {
				m_oChannel = m_oSession.openLogicalChannel(null);
			}

			return m_oChannel.transmit(apdu);
		} catch (java.util.NoSuchElementException e) {
			return ERROR_NOT_FOUND_AID.clone();
		} catch (Exception e) {
			AppLog.exception(e);
			return null;
		}
	}
}
