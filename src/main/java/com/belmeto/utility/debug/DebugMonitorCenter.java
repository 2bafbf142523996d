/*
 * Keeps per-thread logging state in static concurrent maps keyed by thread id: the current
 * LogProcedure of each thread and a list of every procedure that thread has started. newProcedure
 * creates a procedure, makes it current and appends it to the thread's list, creating the list on
 * demand; clearProcedureContainer drops both entries for the calling thread. isAgreement checks
 * whether an object has one of the content shapes the converters render: String, String[], List or
 * a String-keyed Map.
 */
package com.belmeto.utility.debug;

import com.belmeto.utility.debug.log.ILogLevel;
import com.belmeto.utility.debug.log.LogProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugMonitorCenter {

	public static ILogLevel logLevel;

	/**
	 * Only the map is concurrent; each ArrayList inside is unsynchronized and is reached through
	 * its own thread's id.
	 */
	private static Map<Long, List<LogProcedure>> procedureContainer =
			new ConcurrentHashMap<Long, List<LogProcedure>>();

	private static Map<Long, LogProcedure> procedures =
			new ConcurrentHashMap<Long, LogProcedure>();
	
	public static ILogLevel getLogLevel() {
		return logLevel;
	}
	
	public static void setLogLevel(ILogLevel logLevel) {
		DebugMonitorCenter.logLevel = logLevel;
	}

	// getProcedure & setProcedure
	public static void setProcedure(Long id, LogProcedure procedure) {
		procedures.put(id, procedure);
	}

	public static LogProcedure getProcedure(Long id) {
		return procedures.get(id);
	}

	public static void newProcedure() {
		long currentId = DebugModeUtils.currentThreadId();
		LogProcedure procedure = new LogProcedure();
		setProcedure(currentId, procedure);

		// getProcedures creates and stores an empty list when none exists, so it never returns
		// null and this check always passes.
		if (getProcedures(currentId) != null) {
			getProcedures(currentId).add(procedure);
		}
	}

	/**
	 * Replaces any list the thread already had, dropping earlier procedures from the container.
	 */
	public static void newProcedureContainer() {

		procedureContainer.put(DebugModeUtils.currentThreadId(), 
				new ArrayList<LogProcedure>());

	}

	public static List<LogProcedure> getProcedures(long id) {
		List<LogProcedure> list = procedureContainer.get(id);
		if (list == null) {
			list = new ArrayList<LogProcedure>();
			procedureContainer.put(id, list);
		}
		return list;
	}

	public static void clearProcedureContainer() {
		List<LogProcedure> list = procedureContainer.get(DebugModeUtils
				.currentThreadId());
		if (list != null) {
			list.clear();
		}
		// Both entries are removed because a pooled thread keeps its id across tasks, so leftovers
		// would otherwise appear in the next task on that thread.
		procedureContainer.remove(DebugModeUtils.currentThreadId());
		procedures.remove(DebugModeUtils.currentThreadId());
	}
	
	/**
	 * Only the first element of a list and the first entry of a map are checked, recursively, and
	 * an empty list or map passes; e.g. a List starting with a String passes even if later items
	 * are Integers, while a Map whose first key is an Integer fails.
	 */
	public static boolean isAgreement(Object content) {
		if (content instanceof String) {
			return true;
		} else if (content instanceof String[]) {
			return true;
		} else if (content instanceof List) {

		List list = (List) content;

			if (list.size() > 0 && !isAgreement(list.get(0))) {
				return false;
			}
			return true;
		} else if (content instanceof Map) {

		Map map = (Map) content;

			if (map.size() > 0) {
				
				Object oKey = map.keySet().iterator().next();
				if (oKey instanceof String) {
					
					Object oValue = map.get(oKey);
					 if (isAgreement(oValue)) {
					 return true;
					 }
				}
				return false;
			}
			else {
				return true;
			}
		}
		return false;

	}

}
