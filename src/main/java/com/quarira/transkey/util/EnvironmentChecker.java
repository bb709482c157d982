/*
 * Runs an environment check once, from the constructor, and exposes the outcome as an integer
 * result. runDetection first matches the package name and the current call stack against decoded
 * names, then asks L1.PopOverState for a lookup result, an active state and a flag string whose
 * labels add up into a bit field. applyFlag later tests a DetectionFlag's mask against that field,
 * and any negative result is returned unchanged from then on.
 */
package com.quarira.transkey.util;

import android.content.Context;

public class EnvironmentChecker {

	private final Context context;
	/**
	 * result starts at 0 and a negative value marks failure; flags accumulates DetectionFlag
	 * masks.
	 */
	private int flags, result;
	private final String keyName;
	private final String[] suspiciousNames = {SecureRandomUtil.decode(""),
			Dlog.decode(""),
			SecureRandomUtil.decode(""),
			Dlog.decode(""),
			SecureRandomUtil.decode(""),
			Dlog.decode(""),
			SecureRandomUtil.decode(""),
			Dlog.decode(""),
			SecureRandomUtil.decode(""),
			Dlog.decode(""),
			SecureRandomUtil.decode("")};
	private final String tag = getClass().getSimpleName();
	private final static String empty = "";
	private final static int failureCode = -1000;

	public int getResult() {
		return this.result;
	}
	
	public int applyFlag(DetectionFlag flag) { // flag can be null
		if (flag == null || this.result < 0) {
			return this.result;
		}
		
		// Fails when any bit of the mask is missing from flags: the PATTERN mask 0x01 with flags 0
		// gives 0x01 != 0, so result becomes -1000.
		if (flag.getMask() != (flag.getMask() & this.flags)) {
			this.result = EnvironmentChecker.failureCode;
		}
		
		TransKeyLog.debug(this.tag, Dlog.decode("") + this.result);

		return this.result;
	}
	
	private void runDetection() {
		boolean result = isSuspicious();
		TransKeyLog.debug(this.tag, SecureRandomUtil.decode("") + result);
		// A match returns at once, leaving result and flags at 0.
		if (result) {
			return;
		}
		
		TransKeyLog.debug(this.tag, Dlog.decode("") + this.keyName);
		L1.PopOverState popOver = L1.PopOverState.create(this.context);
		this.result = popOver.lookup(this.keyName + SecureRandomUtil.decode(""));
	
		TransKeyLog.debug(this.tag, Dlog.decode("") + this.result);
		// A negative lookup for the key-specific name falls back to a second lookup; if that is
		// also negative, it stays as the result.
		if (this.result < 0) {
			this.result = popOver.lookup(SecureRandomUtil.decode(""));
			if (this.result < 0) {
				return;
			}
		}
		
		result = popOver.isActive();
		TransKeyLog.debug(this.tag, Dlog.decode("") + result);
		if (result) {
			String flags = popOver.fetchFlags();
			TransKeyLog.debug(this.tag, SecureRandomUtil.decode("") + flags);
			if (flags != null) {
				String[] splits = flags.split(Dlog.decode(""));
				for (String split : splits) {
					for (DetectionFlag flag : DetectionFlag.values()) {
						if (split.equals(flag.getLabel())) {
							// Adds rather than ORs, so a label repeated in the string adds its
							// mask twice: PATTERN twice gives 2, which lacks bit 0x01.
							this.flags += flag.mask;
						}
					}
				}
			}
			TransKeyLog.debug(this.tag, SecureRandomUtil.decode("") + this.flags);

		} else {
			// An inactive state sets -1, which applyFlag then returns untouched.
			this.result = -1;

		}
	}
	
	public boolean isSuspicious() {
		for (String symptom: this.suspiciousNames) {
			if (this.context.getPackageName().equals(symptom)) {
				return true;
			}
		}
		
		// also look for suspicious names in the current call stack
		StackTraceElement[] stack = new Exception().getStackTrace();
		for (StackTraceElement element: stack) {
			for (String symptom: this.suspiciousNames) {
				if (element.toString().contains(symptom)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Passing null returns the current result without any mask comparison.
	 */
	public int verify() {
		return this.applyFlag(null);
	}
	
	public EnvironmentChecker(Context con, String keyName) {
		this.keyName = keyName;
		this.context = con;
		this.result = 0; // neutral state
		this.flags = 0;
		
		// Runs last so that context and keyName are already set.
		this.runDetection();
	}
}
