/*
 * Reports whether the device has a usable data connection, preferring Wi-Fi over mobile, and can
 * switch the Wi-Fi radio on or off. The constructor fetches three system services once. Each check
 * then refreshes the NetworkInfo objects and connection flags held in fields, so results describe
 * the state at call time only. isNetworkReachable tries three routes in order: connected Wi-Fi,
 * then turning Wi-Fi on (only when wifiAllowed is true), then connected mobile.
 */
package com.solrelia.smartmedic.core;

import crypto.rsa.DerValue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class NetworkChecker {
	private ConnectivityManager connectivityManager;
    private NetworkInfo wifiInfo;
	private NetworkInfo mobileInfo;
	private WifiManager wifiManager;

	private boolean wifiConnected;
	private boolean mobileConnected;
    private boolean wifiAllowed;
	private boolean wifiAvailable;
	private boolean mobileAvailable;
    private TelephonyManager telephonyManager;

    public NetworkChecker(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(DerValue.decode(""));
        wifiManager = (WifiManager) context.getSystemService(DerValue.decode(""));
        connectivityManager = (ConnectivityManager) context.getSystemService(DerValue.decode(""));
    }

	public boolean isOnline() {
		wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Mobile info is null-checked because getNetworkInfo returns null for a network type the
		// device lacks, such as mobile on a Wi-Fi-only tablet.
		if (wifiInfo.isConnected() || (mobileInfo != null && mobileInfo.isConnected())) {
			return true;
		} else {
			if (!wifiInfo.isConnected() && mobileInfo != null) {
				mobileInfo.isConnected();
			}
			return false;
		}
	}

    public boolean isNetworkReachable() {
        boolean isReturnValue = true;

		wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	     wifiAvailable = wifiInfo.isAvailable();
		 wifiConnected = wifiInfo.isConnected();

		// A connected Wi-Fi returns at once, so the mobile flags and debug logs are not refreshed
		// on this path.
		if (wifiConnected) {
			return isReturnValue;
		}

		if (Config.debugLogging) {
			Log.d("SmartMedic", new StringBuilder().insert(0, DerValue.decode("")).append(wifiConnected).toString());
			Log.d("SmartMedic", new StringBuilder().insert(0, DerValue.decode("")).append(wifiAvailable).toString());
			Log.d("SmartMedic", new StringBuilder().insert(0, DerValue.decode("")).append(wifiAllowed).toString());
		}
		boolean ensureWifiResult = false;
		// ensureWifi(true) returns true as soon as the radio is already enabled, even if it is not
		// yet connected. Any exception it throws counts as failure and falls through to the mobile
		// check.
		if (wifiAllowed) {
			try {
				ensureWifiResult = ensureWifi( true );
			} catch (Exception e) {
				e.printStackTrace();
				ensureWifiResult = false;
			}
		}

		if (ensureWifiResult) {
			return isReturnValue;
        }

		// When no mobile info exists, the mobile flags keep their values from an earlier call, or
		// false on a new instance.
		if (mobileInfo != null) {
			mobileConnected = mobileInfo.isConnected();
			 mobileAvailable = mobileInfo.isAvailable();
        }

		if (Config.debugLogging) {
			Log.d("SmartMedic", new StringBuilder().insert(0, DerValue.decode("")).append(mobileAvailable).toString());
			Log.d("SmartMedic", new StringBuilder().insert(0, DerValue.decode("")).append(mobileConnected).toString());
		}

		if (mobileConnected) {
			return isReturnValue;
		}
		isReturnValue = false;
        return isReturnValue;
    }

	// Turns Wi-Fi on when asked to (true if it was already on or is now connected), otherwise turns it off
    public boolean ensureWifi(boolean connected) {
		boolean isReturnValue = true;
		ConnectivityManager connectivityManager = this.connectivityManager;
		NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		this.wifiAvailable = wifiInfo.isAvailable();
		this.wifiConnected = wifiInfo.isConnected();
        if (connected) {
            WifiManager wifiManager = this.wifiManager;
            if (wifiManager.isWifiEnabled()) {
				return isReturnValue;
            }
            else {
                wifiManager.setWifiEnabled( true );
            }
            // wifiInfo was fetched before setWifiEnabled(true), so this test reflects the state
            // from before the radio was switched on.
            if (this.wifiAvailable
					&& wifiInfo.isConnectedOrConnecting()
					&& wifiInfo.isConnected()) {
				return isReturnValue;
            }
			isReturnValue = false;
		} else
			if (wifiManager.isWifiEnabled())
            {
				wifiManager.setWifiEnabled(false);
            }
        return isReturnValue;
    }
}
