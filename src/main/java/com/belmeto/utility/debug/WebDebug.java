/*
 * Supplies a fixed level table mapping the names ALL, PROC, SQL, TIMESTAMP and MEMORY to the
 * integers 1 through 5, shared by all instances through one static map.
 */
package com.belmeto.utility.debug;

import com.belmeto.utility.debug.log.ILogLevel;

import java.util.HashMap;
import java.util.Map;

public class WebDebug implements ILogLevel {
	
	public static Integer ALL = 1;
	public static Integer PROC = 2;
	public static Integer SQL = 3;
	public static Integer TIMESTAMP = 4;
	public static Integer MEMORY = 5;
	
	private static Map<String, Integer> map = new HashMap<String, Integer>();
	static {
		map.put("ALL", ALL);
		map.put("PROC", PROC);
		map.put("SQL", SQL);
		map.put("TIMESTAMP", TIMESTAMP);
		map.put("MEMORY", MEMORY);
	}
	
	@Override
	public Map<String, Integer> getLevel() {
		// Returns the shared map itself, so a change made through it is seen by every instance.
		return map;
	}

}
