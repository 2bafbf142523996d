/*
 * Keeps the DebugProcedure records gathered for a session. WebInterceptor takes it from the
 * session and appends one record per monitored request; getDebugProcedures returns the live list
 * and setDebugProcedures swaps it out.
 */
package com.belmeto.utility.debug.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: Debug监测器<br>
 * 
 */
public class DebugMonitor {
	private List<DebugProcedure> debugProcedures = new ArrayList<DebugProcedure>();

	public DebugMonitor() {
	}

	public void addDebugProcedure(DebugProcedure debugProcedure) {
		this.debugProcedures.add(debugProcedure);
	}

	public List<DebugProcedure> getDebugProcedures() {
		return debugProcedures;
	}

	public void setDebugProcedures(List<DebugProcedure> debugProcedures) {
		this.debugProcedures = debugProcedures;
	}
}
