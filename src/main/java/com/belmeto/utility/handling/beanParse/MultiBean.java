/*
 * Groups several beans under string ids in insertion order and renders them together. toHtml
 * concatenates each member's HTML in that order. toJSON merges the members' JSON by their
 * top-level keys, so every table lands in one "table" array and every chart lands in the array
 * under its chartName. Each entry is tagged with the beanId it was stored under.
 */
package com.belmeto.utility.handling.beanParse;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiBean extends DefaultBeanParse {

	protected Map<String, BeanParse> beanMap;
	
	public MultiBean(){
		this.beanMap = new LinkedHashMap<String, BeanParse>();
	}

	public Map<String, BeanParse> getBeanMap() {
		return beanMap;
	}
	
	public void add(SingleBean singleBean){
		// Generated ids have the form auto_<last three digits of the current millisecond
		// time>_<random UUID with dashes removed>; the loop redraws the UUID until the id is
		// unused in this map.
		String curTime = System.currentTimeMillis() + "";
		int curTimeL = curTime.length();
		String uuid = UUID.randomUUID().toString();
		uuid = StringUtils.replace(uuid, "-", "");
		String setTime = curTime.substring(curTimeL - 3, curTimeL);
		String beanId = "auto_" + setTime + "_" + uuid;
		while(this.beanMap.containsKey(beanId)){
			uuid = UUID.randomUUID().toString();
			uuid = StringUtils.replace(uuid, "-", "");
			beanId = "auto_" + setTime + "_" + uuid;
		}
		this.add(singleBean, beanId);
	}
	
	public void add(SingleBean singleBean,String beanId){
		// Putting an existing id replaces that bean but keeps its original position in the
		// LinkedHashMap, and so its place in HTML and JSON order.
		beanMap.put(beanId, singleBean);
	}
	
	public void addAll(MultiBean multiBean){
		beanMap.putAll(multiBean.getBeanMap());
	}

	@Override
	public String toHtml() {
		StringBuilder html = new StringBuilder();
		for (BeanParse bean : beanMap.values()) {
			html.append(bean.toHtml());
		}
		return html.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		for (String beanId : beanMap.keySet()) {

			JSONObject tmp = beanMap.get(beanId).toJSON();
			
			Iterator<String> beanTypes = tmp.keys();
			while(beanTypes.hasNext()){
				JSONArray tmpArr = new JSONArray();
				String beanType = beanTypes.next();
				JSONObject beanObj = (JSONObject)tmp.get(beanType);
				// This writes into the object returned by the member's own toJSON, adding the id
				// beside its other fields.
				beanObj.put("beanId", beanId);
				// For the first bean of a type no array exists yet, so get throws and the empty
				// catch leaves tmpArr with just the new entry; later beans copy the existing array
				// and append to it.
				try {
					JSONArray beans = (JSONArray)jsonObject.get(beanType);
					for (int i = 0; i < beans.length(); i++) {
						tmpArr.put(beans.get(i));
					}
				} catch (Exception e) {
				}
				tmpArr.put(beanObj);
				jsonObject.put(beanType, tmpArr);
			}
		}
		return jsonObject;
	}

}
