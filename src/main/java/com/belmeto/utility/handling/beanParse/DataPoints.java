/*
 * Holds one named chart series as a list of [x, y] string pairs and turns it into JSON. The xType
 * given at construction fixes the key used for x in every point. The typed addDataPoint overloads
 * check it: Date x values need AXISX and String labels need LABELX. Both convert y to text and
 * then call the String, String overload, which stores the pair.
 */
package com.belmeto.utility.handling.beanParse;

import com.belmeto.utility.utils.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPoints {
	public static final String AXISX = "x";
	public static final String LABELX = "label";
	
	private String name;
	private List<String[]> dataPoints;
	private String xType;

	public DataPoints(String xType){
		this.xType = xType;
		dataPoints = new ArrayList<String[]>();
	}
	
	public void addDataPoint(Date axisX, int axisY) throws Exception{
		if(!xType.equals(AXISX)){
			throw new Exception("X軸格式為String");
		}
		// A Date x is stored as text in the pattern shown, so later JSON carries it as a string
		// and not as a date value.
		String date = DateUtil.formatDate2String(axisX, "yyyy-MM-dd HH:mm:ss");
		this.addDataPoint(date, Integer.toString(axisY));
	}
	
	public void addDataPoint(String labelX, int axisY) throws Exception{
		if(!xType.equals(LABELX)){
			throw new Exception("X軸格式為Date");
		}
		this.addDataPoint(labelX, Integer.toString(axisY));
	}
	
	/**
	 * Stores the pair as given without checking xType, so the type checks above apply only to the
	 * typed overloads.
	 */
	public void addDataPoint(String axisX, String axisY){
		dataPoints.add(new String[]{axisX, axisY});
	}
	
	public List<String[]> getDataPoints() {
		return dataPoints;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject points = new JSONObject();
		points.put("name", name);
		JSONArray pointArr = new JSONArray();
		for (int i = 0; i < dataPoints.size(); i++) {
			String[] point = dataPoints.get(i);
			JSONObject pointJson = new JSONObject();
			// The x key is xType itself, so a series built with AXISX yields {"x":..., "y":...}
			// and one built with LABELX yields {"label":..., "y":...}; y is always a string.
			pointJson.put(xType, point[0]);
			pointJson.put("y", point[1]);
			pointArr.put(pointJson);
		}
		points.put("dataPoints", pointArr);
		return points;
	}

}
