/*
 * Keeps a static map from lower-cased table name to the ordered set of column names that need
 * encoding. parser fills the map, and hasEncode and getEncodeColumn read it.
 */
package com.belmeto.utility.orm.security;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 需编码的表与栏位，自设定XML读入：
 * &lt;security&gt;&lt;table name="member"&gt;&lt;column name="password"/&gt;&lt;/table&gt;&lt;/security&gt;
 */
public class SecurityMgr {
	private static Map<String, Set<String>> encodeMap = new HashMap<String, Set<String>>();

	public static void parser(String xml) throws Exception {
		// The new map is built separately and swapped in at the end, so a parse that fails midway
		// leaves the previous map in place.
		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		Document doc = DocumentHelper.parseText(xml);
		List<Element> tables = doc.getRootElement().elements("table");
		for (Element table : tables) {
			Set<String> columns = new LinkedHashSet<String>();
			List<Element> columnList = table.elements("column");
			for (Element column : columnList) {
				columns.add(column.attributeValue("name"));
			}
			// Table names are lower-cased here and in both lookups, so Member and member match. A
			// repeated table replaces the earlier entry, and column names keep their case.
			map.put(table.attributeValue("name").toLowerCase(), columns);
		}
		encodeMap = map;
	}

	public static boolean hasEncode(String table) {
		return table != null && encodeMap.containsKey(table.toLowerCase());
	}

	public static Set<String> getEncodeColumn(String table) {
		Set<String> columns = table == null ? null : encodeMap.get(table.toLowerCase());
		// An unknown or null table yields an empty set, never null.
		return columns == null ? Collections.<String>emptySet() : columns;
	}
}
