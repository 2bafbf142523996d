/*
 * Contract for objects that can render themselves both as a JSON object and as an HTML string.
 */
package com.belmeto.utility.handling.beanParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 將jar包內的java物件轉為html輸出
 * 
 **/
public interface BeanParse {
	public JSONObject toJSON() throws JSONException;
	public String toHtml();
}
