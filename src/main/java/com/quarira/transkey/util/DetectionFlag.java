/*
 * Pairs each detection flag's bit mask with the label that EnvironmentChecker matches against
 * fetched flag text.
 */
package com.quarira.transkey.util;

public enum DetectionFlag {
	PATTERN(0x01, "PATTERN");
	
	final int mask;
	private final String label;
	
	public int getMask() {
		return this.mask;
	}
	
	public String getLabel() {
		return label;
	}
	
	DetectionFlag(int flag, String desc) {
		mask = flag;
		label = desc;
	}
}
