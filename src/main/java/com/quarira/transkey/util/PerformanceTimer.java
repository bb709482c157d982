/*
 * Keeps one lazily created timer that logs the seconds between tick and logElapsed calls and, for
 * one particular message, the total since the first tick.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.RecycleUtils;

public class PerformanceTimer {
	private long lastTime = 0;
	private long startTime, currentTime;
	private static PerformanceTimer instance;
	private static String logTag = "";
	
	public void tick() {
		// Only the first tick, while lastTime is still 0, records startTime.
		if (lastTime == 0) {
			TransKeyLog.info(logTag, RecycleUtils.decode(""));
			startTime = System.currentTimeMillis();
		}
		lastTime = System.currentTimeMillis();
	}


	public void logElapsed(String logMsg) {
		currentTime = System.currentTimeMillis();
		// Divides milliseconds by 1000.0, so 1500 ms logs as 1.5; before any tick, lastTime is 0
		// and the figure is the full epoch time.
		TransKeyLog.info(logTag, RecycleUtils.decode("") + ((currentTime - lastTime) / 1000.0) + RecycleUtils.decode("") + logMsg);
		
		// Without a prior tick lastTime stays 0, so later calls keep measuring from the epoch.
		if (lastTime != 0) {
			lastTime = currentTime; 
		}
		
		if (logMsg.equals(RecycleUtils.decode(""))) {
			TransKeyLog.info(logTag, RecycleUtils.decode("")+ ((currentTime - startTime) / 1000.0) + RecycleUtils.decode(""));
		}
	}
		
	public static PerformanceTimer getInstance() {
		if (instance == null) {
			instance = new PerformanceTimer();
		}
		
		return instance;
	}
	
	private PerformanceTimer() {
		
	}
}
