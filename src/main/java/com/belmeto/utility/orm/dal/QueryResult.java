/*
 * Accumulates result rows in insertion order, each a map from column name to string value, plus a
 * side map of named extra values. getResult returns the live list, and a repeated addition key
 * replaces the older value.
 */
package com.belmeto.utility.orm.dal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 命令执行的结果：各行(栏位名=&gt;值)及附加信息(如columnNameList)
 */
public class QueryResult {
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	private Map<String, Object> addition = new HashMap<String, Object>();

	public void addResult(Map<String, String> row) {
		result.add(row);
	}

	public List<Map<String, String>> getResult() {
		return result;
	}

	public void addAddition(String key, Object value) {
		addition.put(key, value);
	}

	public Object getAddition(String key) {
		return addition.get(key);
	}
}
