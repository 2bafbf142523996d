/*
 * Builds a chart description as JSON. The inherited title goes under "title.text", and each added
 * DataPoints series becomes one entry of the "data" array, in the order addDataList was called.
 * The whole object is nested under the key held in chartName, which defaults to "chart".
 */
package com.belmeto.utility.handling.beanParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Chart extends SingleBean{
	
	private String chartName = "chart";
	private List<DataPoints> dataList;
	
	public Chart() {
		dataList = new ArrayList<DataPoints>();
	}
	
	public void addDataList(DataPoints dataPoints){
		dataList.add(dataPoints);
	}
	
	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	@Override
	public String toHtml() {
		return null;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject chart = new JSONObject();
		JSONObject titleJson = new JSONObject();
		titleJson.put("text", this.title);
		chart.put("title", titleJson);
		JSONArray dataArr= new JSONArray();
		for (int i = 0; i < dataList.size(); i++) {
			dataArr.put(dataList.get(i).toJSON());
		}
		chart.put("data", dataArr);
		// Nesting under chartName lets MultiBean.toJSON group beans by this key; for example, two
		// charts left at "chart" end up as two entries of one "chart" array.
		jsonObject.put(chartName, chart);
		
		
		return jsonObject;
	}

}
