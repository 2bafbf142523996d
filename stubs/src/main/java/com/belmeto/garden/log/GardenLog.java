/*
 * Stand-in for the maker's com.belmeto.garden logging library (no registry serves it):
 * log(level, message) hands the message on to java.util.logging's "garden" logger.
 */
package com.belmeto.garden.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GardenLog {
	public static final int TRACE = 0;
	public static final int DEBUG = 1;

	private static final Logger LOGGER = Logger.getLogger("garden");

	public static void log(int level, String message) {
		LOGGER.log(level == TRACE ? Level.FINEST : Level.FINE, message);
	}
}
