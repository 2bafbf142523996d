/*
 * Holds shared debug constants and returns the current thread's id, used elsewhere as the
 * per-thread key.
 */
package com.belmeto.utility.debug;

public class DebugModeUtils {
	
	public static final String DEBUG_MONITOR = "DEBUG_MONITOR";
	public static final String DEBUG_ENCODE = "UTF-8";

	public static long currentThreadId() {
		
		return Thread.currentThread().getId();
	}
}
