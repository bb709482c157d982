/*
 * Holds process-wide settings as mutable static fields that other classes read and write directly,
 * with no synchronization. SmartMedicJni passes optionKey and optionValue to the native engine as
 * its first two string options before several queries.
 */
package com.solrelia.smartmedic.core;

public abstract class Config {
	public static int timeoutMillis = 15*1000; // milliseconds (default: 15secs)
	public static int retryCount = 0;
	public static boolean debugLogging;
	public static boolean forceFlag;
	public static String lastError = "";

	public static String pathOverride = "";
	public static String pkgFilter = "";
	public static String optionKey = "";
	public static String optionValue = "";

	public static boolean scanEnabled;
	public static boolean cacheEnabled;

	/**
	 * Package-private download bases, so only classes in this package can read them.
	 */
	static String patchUrl = "https://download.vendor.example/VACCINE/PAT/";
	static String commonUrl = "https://download.vendor.example/VACCINE/COM/";
	static String engineUrl = "https://download.vendor.example/VACCINE/ENG/";
}
