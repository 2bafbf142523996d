/*
 * Records parent-to-child table links beneath a fixed root and renders them as a nested dom4j XML
 * tree. addChild drops any child equal to the root ignoring case, adds the child to a name set,
 * and appends it to its parent's list. toXML starts from the root and nests each table's children
 * recursively.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NoRepeatTree implements Serializable {

	private String root = null;
	private Set<String> names = new HashSet<String>();
	/**
	 * Keyed by parent name, with parents kept in first-insert order; each list keeps its children
	 * in add order, repeats included.
	 */
	private Map<String, List<String>> relationMap = new LinkedHashMap<String, List<String>>();

	public NoRepeatTree(String root) {
		this.root = root;
	}

	public void addChild(String parent, String child) {
		// A null child or a null root throws NullPointerException here.
		if (child.toLowerCase().equals(root.toLowerCase())) {
			return;
		}
		names.add(child);
		List<String> childList = relationMap.get(parent);
		if (childList == null) {
			childList = new ArrayList<String>();
		}
		childList.add(child);
		// This put is needed only when the list is new; for an existing list it stores the same
		// list again.
		relationMap.put(parent, childList);
	}

	public boolean contains(String name) {
		return names.contains(name);
	}

	public Set<String> toSet() {
		// Returns the field itself, so a caller's changes alter this tree.
		return names;
	}

	/**
	 * 返回：
	 * <record>
	 * 	<item name="" id="" child="">
	 * 		<item name="" id=""/>
	 * 		<item name="" id=""/>
	 * 	</item>
	 * 	<item name="" id=""/>
	 * </record>
	 */
	public Document toXML() {
		Document doc = DocumentHelper.createDocument();
		Element rootElement = DocumentHelper.createElement("record");
		doc.setRootElement(rootElement);
		buildXML(rootElement, root);
		return doc;
	}

	private void buildXML(Element ele, String tableName) {
		Element item = DocumentHelper.createElement("item");
		item.addAttribute("name", tableName);
		item.addAttribute("id", tableName);
		ele.add(item);

		// Only tables with children get a child count; root a with children b and c gives record,
		// then item a with child="2", containing items b and c.
		List<String> childList = relationMap.get(tableName);
		if (childList != null) {
			item.addAttribute("child", String.valueOf(childList.size()));
			for (String child : childList) {
				buildXML(item, child);
			}
		}
	}
}
