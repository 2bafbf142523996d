/*
 * Base for the renderers here, holding a title and an update-time string used by Chart, Table,
 * MultiTable and WrapperBean; subclasses supply toHtml and toJSON.
 */
package com.belmeto.utility.handling.beanParse;

import com.belmeto.utility.utils.date.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DefaultBeanParse implements BeanParse{
	
	/**
	 * jar包內java物件名稱
	 */
	protected String title;
	/**
	 * 顯示資料更新時間
	 */
	protected String updateTime;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdateTime() {
		// A null or empty time is filled lazily with the current time as yyyy/MM/dd HH:mm:ss and
		// kept, so later calls return the same value; if conversion throws, the trace is printed
		// and the old value is returned.
		if(updateTime == null || "".equals(updateTime)){
			try {
				updateTime = DateUtil.convert14ToDate("yyyy/MM/dd HH:mm:ss", DateUtil.getTodayString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public abstract String toHtml();
	
	@Override
	public abstract JSONObject toJSON()  throws JSONException;
}
