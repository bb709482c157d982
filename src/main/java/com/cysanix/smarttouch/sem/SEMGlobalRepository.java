/*
 * Keeps one process-wide record of what the SEIO agent granted. AbstractSEM's reply handler fills
 * it through grant and revoke, and the permission checks read it. For each component it holds an
 * SEMAppInfo with the app's package and that component's upper-cased AIDs. m_setAids is their
 * union, rebuilt after every change, so an AID check passes when any registered component holds
 * that AID. All state is reached through synchronized methods of the single instance.
 */
package com.cysanix.smarttouch.sem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.common.STIllegarAidPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;
import com.cysanix.smarttouch.sem.tools.smartcard.UiccSmartcard;

import app.util2.PhoneInfo;

/**
 * What the SEIO agent granted this app, shared by all components: the registered components
 * (with the app's package), the permitted applet AIDs and the card itself.
 */
public class SEMGlobalRepository {

	private static SEMGlobalRepository instance = null;

	private final Context m_oContext;

	private final Map<String, SEMAppInfo> m_mapAppInfo = new HashMap<String, SEMAppInfo>();

	private final Set<String> m_setAids = new HashSet<String>();

	private final Map<String, Set<String>> m_mapCompAids = new HashMap<String, Set<String>>();

	private AbstractSmartcard m_oSmartcard = null;

	private SEMGlobalRepository(Context context) {
		this.m_oContext = context;
	}

	public static synchronized SEMGlobalRepository getInstance(Context context) {
		if (null == instance) {
			// The application context is kept when available, so the instance does not hold on to
			// an activity. Only the first caller's context is ever used.
			instance = new SEMGlobalRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}

		return instance;
	}

	/**
	 * Stores the agent's grant for one component.
	 */
	synchronized void grant(String compId, String[] aids) {
		// A second grant for the same component replaces its earlier entry and AID set.
		m_mapAppInfo.put(compId, new SEMAppInfo(m_oContext.getPackageName()));
		Set<String> compAids = new HashSet<String>();
		if (null != aids) {
			for (String aid : aids) {
				// AIDs are upper-cased here and in checkPermissionApplets, so "a000000003" matches
				// a granted "A000000003".
				compAids.add(aid.toUpperCase());
			}
		}
		m_mapCompAids.put(compId, compAids);
		rebuildAids();
	}

	/**
	 * Revoking a component that was never granted leaves the maps unchanged.
	 */
	synchronized void revoke(String compId) {
		m_mapAppInfo.remove(compId);
		m_mapCompAids.remove(compId);
		rebuildAids();
	}

	private void rebuildAids() {
		// The union is rebuilt from scratch so that an AID disappears once no remaining component
		// holds it.
		m_setAids.clear();
		for (Set<String> compAids : m_mapCompAids.values()) {
			m_setAids.addAll(compAids);
		}
	}

	public synchronized AbstractSmartcard getISmartcard() {
		// The smartcard is created on first use and then shared by every caller.
		if (null == m_oSmartcard) {
			m_oSmartcard = new UiccSmartcard(m_oContext);
		}

		return m_oSmartcard;
	}

	public synchronized SEMAppInfo getAppInfo(String compId) {
		return m_mapAppInfo.get(compId);
	}

	public synchronized void checkPermissionComponents(String compId) throws STIllegarCompPermissionException {
		if (!m_mapAppInfo.containsKey(compId)) {
			throw new STIllegarCompPermissionException("***** component permission denied : " + compId);
		}
	}

	public synchronized void checkPermissionApplets(String aid) throws STIllegarAidPermissionException {
		// A null AID is always denied.
		if (null == aid || !m_setAids.contains(aid.toUpperCase())) {
			throw new STIllegarAidPermissionException("***** aid permission denied : " + aid);
		}
	}

	public synchronized String availableIccid() {
		return PhoneInfo.getSimSerialNumber(m_oContext);
	}
}
