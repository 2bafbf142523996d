/*
 * Models one named column with a string value, an identity flag and a free-form attribute map,
 * with a copy method and a field-by-field equality test. Both clone and equals walk the attribute
 * map, and equals compares name, flag, attribute key set, attribute values and finally value.
 */
package com.belmeto.utility.orm.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataColumn implements Cloneable, Serializable {
	protected String name = "";
	protected String value = null;

	protected boolean isIdentify  = false;
	protected Map<String,Object> attributeMap = new HashMap<String,Object>();
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isIdentify() {
		return isIdentify;
	}

	public void setIdentify(boolean identify) {
		this.isIdentify = identify;
	}
	
	public void addAttribute(String key,Object value) {
		attributeMap.put(key, value);
	}
	
	// returns "" when the attribute is missing or null
	public Object getAttribute(String key) {
		return (attributeMap.get(key) == null)?"":attributeMap.get(key);
	}
	
	public Set<String> getAttributeNames() {
		return attributeMap.keySet();
	}
	
	public Object clone() {
		DataColumn col = new DataColumn();
		col.setName(getName());
		col.setValue(getValue());
		col.setIdentify(isIdentify());
		for(String key:attributeMap.keySet()) {
			// Attribute values are copied by reference into the new map, so a mutable value stays
			// shared between the original and the clone.
			col.addAttribute(key, attributeMap.get(key));
		}
		return col;
	}

	public boolean equals(Object c) {
		boolean isEquals = false;
		if(c == null || !(c instanceof DataColumn)) {
			isEquals = false;
		} else {
			DataColumn col = (DataColumn)c;
			// The size check here plus the containsKey loop below together prove both maps hold
			// exactly the same key set.
			if(!col.getName().equals(getName()) || col.isIdentify() != isIdentify() || col.getAttributeNames().size() != attributeMap.size()) {
				isEquals = false;
			} else {
				Set<String> attNames = col.getAttributeNames();
				for(String attName:attNames) {
					if(!this.attributeMap.containsKey(attName)) {
						isEquals = false;
						return isEquals;
					} else {
						// getAttribute turns null into "", so an attribute stored as null matches
						// one stored as an empty string.
						Object cObj = col.getAttribute(attName);
						Object obj = this.getAttribute(attName);
						if(!obj.equals(cObj)) {
							isEquals = false;
							return isEquals;
						}
					}
				}
				// Values match when both are null, or both are non-null and equal; a null against
				// a non-null leaves isEquals false.
				if(getValue() == null && col.getValue() == null) {
					isEquals = true;
				} else if(getValue() != null && col.getValue() != null && col.getValue().equals(getValue())) {
					isEquals = true;
				} 
			}
		}
		return isEquals;
	}
}
