/*
 * Describes one monitoring condition: a URL, an ordered list of name/value parameter pairs, and
 * whether to start a new procedure, which defaults to true.
 */
package com.belmeto.utility.debug.monitor.check;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: Debug监测条件<br>
 * 配置中的一个href：url、参数{name, value}及是否新建procedure
 * 
 */
public class DebugMonitorCond {
	private String url;
	private List<String[]> params = new ArrayList<String[]>();
	private boolean procedure = true;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<String[]> getParams() {
		return params;
	}

	/**
	 * Each pair is a two-element array with the name at index 0 and the value at index 1. Repeated
	 * names are kept.
	 */
	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public boolean isProcedure() {
		return procedure;
	}

	public void setProcedure(boolean procedure) {
		this.procedure = procedure;
	}
}
