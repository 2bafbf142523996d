/*
 * Collects one request's LogContent entries in insertion order; getLogs hands out the live list,
 * so clear() also empties what callers hold.
 */
package com.belmeto.utility.debug.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 日志过程<br>
 * 用于标识单次请求所有处理中产生的日志集合
 * 
 */
public class LogProcedure {
	private List<LogContent> logs;

	public LogProcedure() {
		this.logs = new ArrayList<LogContent>();
	}

	public void addLog(LogContent log) {
		this.logs.add(log);
	}

	public List<LogContent> getLogs() {
		return logs;
	}

	public void clear() {
		logs.clear();
	}
}
