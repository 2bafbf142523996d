/*
 * Pairs the URL of one monitored request with the list of log procedures it produced. The setter
 * stores the given list itself, not a copy.
 */
package com.belmeto.utility.debug.monitor;

import com.belmeto.utility.debug.log.LogProcedure;

import java.util.List;

/**
 * Title: Debug过程<br>
 * 一次被监测请求的url及其产生的日志过程
 * 
 */
public class DebugProcedure {
	private String url;
	private List<LogProcedure> logProcedures;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<LogProcedure> getLogProcedures() {
		return logProcedures;
	}

	public void setLogProcedures(List<LogProcedure> logProcedures) {
		this.logProcedures = logProcedures;
	}
}
