/*
 * Marks a bean that renders on its own; the add methods of MultiBean and MultiTable take only this
 * kind.
 */
package com.belmeto.utility.handling.beanParse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SingleBean  extends DefaultBeanParse{
	
	@Override
	public abstract String toHtml();
	
	@Override
	public abstract JSONObject toJSON() throws JSONException;
}
