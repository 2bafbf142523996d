/*
 * Stand-in for the maker's com.belmeto.garden transaction log (no registry serves it):
 * records a statement and its parameters through GardenLog.
 */
package com.belmeto.garden.log.impl;

import com.belmeto.garden.log.GardenLog;

import java.sql.Connection;

public class TransactionLog {

	public static void log(Connection connection, String script, String param) {
		GardenLog.log(GardenLog.DEBUG, "transaction " + script + " " + param);
	}
}
