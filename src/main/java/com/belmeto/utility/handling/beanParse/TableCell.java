/*
 * Holds one table cell's text with a column span and a row span, both starting at 1. toJSON writes
 * all three into a new JSONObject under the keys text, colspan and rowspan.
 */
package com.belmeto.utility.handling.beanParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表格中的一個儲存格：文字及其跨欄、跨列數(未設定時為1)
 **/
public class TableCell {

	private String text;
	private int colspan = 1;
	private int rowspan = 1;

	public TableCell(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject cell = new JSONObject();
		cell.put("text", text);
		cell.put("colspan", colspan);
		cell.put("rowspan", rowspan);
		return cell;
	}
}
