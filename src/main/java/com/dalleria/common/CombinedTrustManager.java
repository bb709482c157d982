/*
 * Builds an X509TrustManager that accepts a certificate chain if either of two trust managers
 * accepts it. One is backed by a single certificate read from the app asset MyCertificate.crt. The
 * other is the platform default, built from the system trust store. The constructor loads both,
 * throws IOException if either cannot be found, and merges their accepted issuers into one array.
 * Trust checks ask the asset-backed manager first and fall back to the default one only when it
 * throws CertificateException.
 */
package com.dalleria.common;

import android.content.Context;

import app.crash.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CombinedTrustManager implements X509TrustManager {

	private X509TrustManager privateTrustManager;// assets 인증서 기반 TrustManager
	private X509TrustManager defaultTrustManager;// 시스템 기본 TrustManager
    /**
     * Issuers of both managers, with the default ones first, computed once in the constructor; the
     * same array is returned on every call.
     */
    private X509Certificate[] acceptedIssuers;
    
    public CombinedTrustManager(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        DebugLog.logCert("WholeTrustManager WholeTrustManager Start");
        // A null context is only logged here; getLocalTrustManager then returns null, so
        // construction ends in the IOException below.
        if (context == null)
        	DebugLog.logCert("WholeTrustManager WholeTrustManager context == null");

        defaultTrustManager = getDefaultTrustManager();
        privateTrustManager = getLocalTrustManager(context);
        
        if (defaultTrustManager == null)
        	DebugLog.logCert("WholeTrustManager defaultTrustManager == null");
        if (privateTrustManager == null)
        	DebugLog.logCert("WholeTrustManager privateTrustManager == null");

        if (defaultTrustManager == null || privateTrustManager == null) {
            throw new IOException("Couldn't load X509TrustManager");
        }

        // Duplicates are not removed, so a certificate trusted by both managers appears twice in
        // the merged list.
        ArrayList<X509Certificate> lst = new ArrayList<X509Certificate>();
        addIssuers(lst, defaultTrustManager);
        addIssuers(lst, privateTrustManager);

        acceptedIssuers = lst.toArray(new X509Certificate[lst.size()]);
    }

    private void addIssuers(ArrayList<X509Certificate> lst, X509TrustManager trustManager) {
        for (X509Certificate certificate : trustManager.getAcceptedIssuers()) {
            lst.add(certificate);
        }
    }

    private X509TrustManager getDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        tmf.init((KeyStore) null);
        return findX509TrustManager(tmf);
    }

    private X509TrustManager getLocalTrustManager(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        DebugLog.logCert("WholeTrustManager X509TrustManager getLocalManager Start");
        if (context == null) {
        	DebugLog.logCert("WholeTrustManager X509TrustManager getLocalManager context == null");
        	return null;
        }
        X509Certificate cert;

        // Throws IOException if the asset is missing; the finally block closes the stream even
        // when parsing fails.
        final InputStream in = context.getAssets().open("MyCertificate.crt");
        try {
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) fact.generateCertificate(in);
        } finally {
            in.close();
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initialises an empty key store; without it setCertificateEntry would throw
        // KeyStoreException on the uninitialised store.
        ks.load(null);
        // The single trusted entry makes the resulting manager accept only chains that lead to
        // this one certificate.
        ks.setCertificateEntry("ca", cert);

        tmf.init(ks);
        return findX509TrustManager(tmf);
    }

    /**
     * Returns the first X509TrustManager the factory produced, or null if there is none; the
     * constructor turns null into its IOException.
     */
    private X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
        TrustManager tms[] = tmf.getTrustManagers();
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                return (X509TrustManager) tms[i];
            }
        }
        return null;
    }


	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			// A CertificateException from the asset-backed check is swallowed and the default
			// manager decides, so only the default's exception reaches the caller.
			privateTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException ce) {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			// Same fallback as for client chains: a server chain passes if either manager accepts
			// it.
			privateTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return acceptedIssuers;
	}
}
