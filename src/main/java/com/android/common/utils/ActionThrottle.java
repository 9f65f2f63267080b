package com.android.common.utils;

public class ActionThrottle {

	private static long lastCallTime;

	public synchronized static boolean isRepeatedCall() {
		return isWithinInterval(500);
	}

	/**
	 * A call within intervalMs milliseconds of the last accepted one returns true and leaves
	 * lastCallTime unchanged.
	 */
	public synchronized static boolean isWithinInterval(long intervalMs) {
		long now = System.currentTimeMillis();
		if (now - lastCallTime < intervalMs)
			return true;

		lastCallTime = now;
		return false;
	}
}
