/*
 * Holds a table as lists of TableCell title rows and data rows and exports it as JSON, HTML, CSV
 * or an .xls file. addTitleRow and addDataRow pad short rows with nullValue cells when row-size
 * checking is on, so setRowSize, setCheckRowSize and setNullValue affect only rows added after
 * them. Every export walks the title rows first and then the data rows.
 */
package com.belmeto.utility.handling.beanParse;

import com.belmeto.utility.utils.excel.excelUtil.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONException;
import org.json.JSONObject;

public class Table extends SingleBean{
	
	/**
	 * Target width in columns used by checkRowSize; at 0 no padding happens unless a size is
	 * passed in directly.
	 */
	private int rowSize;
	/**
	 * Grows by one for each title or data row added; setColSize overwrites the count.
	 */
	private int colSize;
	private List<List<TableCell>> titleRows;
	private List<List<TableCell>> dataRows;
	private boolean isCheckRowSize;
	private List<Integer> columnWidth;
	private boolean isPercentage;
	/**
	 * Text given to cells that checkRowSize appends as padding.
	 */
	private String nullValue = "-";
	
	public Table(){
		this.titleRows = new ArrayList<List<TableCell>>();
		this.dataRows = new ArrayList<List<TableCell>>();
		this.columnWidth = new ArrayList<Integer>();
	}

	public void setColumnWidth(List<Integer> columnWidth) {
		// Appends to the existing widths instead of replacing them, so two calls keep both lists.
		this.columnWidth.addAll(columnWidth);
	}
	
	public List<Integer> getColumnWidth() {
		return columnWidth;
	}

	public void addTitleRow(List<TableCell> titleRow){
		// The caller's list is padded in place and then stored itself, so later changes to it show
		// up in every export.
		checkRowSize(titleRow,0);
		titleRows.add(titleRow);
		colSize ++;
	}
	
	public void addDataRow(List<TableCell> dataRow){
		checkRowSize(dataRow,0);
		this.dataRows.add(dataRow);
		colSize ++;
	}
	
	public int getRowSize() {
		return rowSize;
	}

	public void setRowSize(int rowSize) {
		this.rowSize = rowSize;
	}

	public int getColSize() {
		return colSize;
	}

	public void setColSize(int colSize) {
		this.colSize = colSize;
	}

	public int getTitleRowSize(){
		return titleRows.size();
	}
	
	public boolean isCheckRowSize() {
		return isCheckRowSize;
	}

	public void setCheckRowSize(boolean isCheckRowSize) {
		this.isCheckRowSize = isCheckRowSize;
	}

	public String getNullValue() {
		return nullValue;
	}

	public void setNullValue(String nullValue) {
		this.nullValue = nullValue;
	}

	/**
	 * Produces {"table":{"updateTime","title","row":{"title":[[cell...]],"data":[[cell...]]}}},
	 * where the outer "table" key is what MultiBean groups on; getUpdateTime may fill updateTime
	 * as a side effect.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONObject table = new JSONObject();
		
		table.put("updateTime", this.getUpdateTime());
		table.put("title", this.title);
		
		JSONObject data = new JSONObject();
		
		data.put("title", toJSONList(titleRows));
		data.put("data", toJSONList(dataRows));
		
		table.put("row", data);
				
		jsonObject.put("table", table);
		return jsonObject;
	}
	
	/**
	 * Writes one sheet with the title rows first and then the data rows, placing each cell at its
	 * list index, so colspan and rowspan do not merge any cells. The file is named after the
	 * title, or "table" when the title is null, inside targetDir, and a file of the same name is
	 * overwritten.
	 */
	public File toExcel(String targetDir) throws IOException{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		List<List<TableCell>> totalRows = new ArrayList<List<TableCell>>();
		totalRows.addAll(titleRows);
		totalRows.addAll(dataRows);
		for (int i = 0; i < totalRows.size(); i++) {
			HSSFRow row = sheet.createRow(i);
			List<TableCell> cells = totalRows.get(i);
			for (int j = 0; j < cells.size(); j++) {
				ExcelUtil.setCellValue(row.createCell((short) j), cells.get(j).text());
			}
		}
		File file = new File(targetDir, (title == null ? "table" : title) + ".xls");
		FileOutputStream out = new FileOutputStream(file);
		try {
			wb.write(out);
		} finally {
			out.close();
		}
		return file;
	}
	
	/**
	 * Quotes any field containing a comma, double quote or newline and doubles the inner quotes.
	 * For example, say "hi" becomes "say ""hi""". Null text becomes an empty field, spans are
	 * ignored, and each row ends with a newline.
	 */
	public String toCSV(){
		StringBuilder csv = new StringBuilder();
		List<List<TableCell>> totalRows = new ArrayList<List<TableCell>>();
		totalRows.addAll(titleRows);
		totalRows.addAll(dataRows);
		for (List<TableCell> row : totalRows) {
			for (int j = 0; j < row.size(); j++) {
				String text = row.get(j).text() == null ? "" : row.get(j).text();
				if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
					text = "\"" + text.replace("\"", "\"\"") + "\"";
				}
				csv.append(j == 0 ? "" : ",").append(text);
			}
			csv.append("\n");
		}
		return csv.toString();
	}
	
	public List<List<TableCell>> getTitleRows(){
		return titleRows;
	}
	
	public List<List<TableCell>> getDataRows(){
		return dataRows;
	}

	/**
	 * Title rows become th cells inside thead and data rows become td cells inside tbody, all
	 * wrapped in a form and a responsive div.
	 */
	@Override
	public String toHtml() {

		List<List<TableCell>> totalRows = new ArrayList<List<TableCell>>();
		totalRows.addAll(titleRows);
		totalRows.addAll(dataRows);
		
		StringBuilder html = new StringBuilder();
		html.append("<form>"		
				+"<div class=\"table-responsive\" data-pattern=\"priority-columns\">"														
				+"<table class=\"table table-data\">");
		
		html.append("<thead>");
		appendHtmlRow(html,titleRows,"th");
		html.append("</thead><tbody>");
		appendHtmlRow(html,dataRows,"td");
		html.append("</tbody>");
		html.append("</table>");
		html.append("</div></form>");

		return html.toString();
	}

	/**
	 * Pads row in place up to setSize columns, or up to rowSize when setSize is 0, checking is on
	 * and rowSize is positive. Width counts each cell's colspan, or 1 when colspan is 0 or less.
	 * Rows at or over the target are left as they are. Example: with rowSize 5, cells with colspan
	 * 2 and 0 count as 3, so two nullValue cells are appended.
	 */
	public void checkRowSize(List<TableCell> row, int setSize) {
		
		if((isCheckRowSize && rowSize>0) || setSize > 0){
			int thisCellNum = 0,addCellNum = 0;
			if(setSize == 0)
				setSize = rowSize;
			for (TableCell cell : row) {
				thisCellNum += (cell.getColspan() > 0 ? cell.getColspan() :  1 );
			}
			addCellNum = setSize - thisCellNum;
			for (int i = addCellNum; i > 0; i--) {
				row.add(new TableCell(nullValue));
			}
		}
	}

	private void appendHtmlRow(StringBuilder html,List<List<TableCell>> rowLists,String tag){
		for (int i = 0; i < rowLists.size(); i++) {
			String rowStr = "<tr>";
			List<TableCell> row = rowLists.get(i);
			for (TableCell cell : row) {
				String span = "";
				// A span of 0 or less produces no attribute, so the cell occupies one column or
				// row.
				if(cell.getColspan() > 0){
					span = " colspan=\""+cell.getColspan()+"\"";
				}
				if(cell.getRowspan() > 0){
					span += " rowspan=\""+cell.getRowspan()+"\"";
				}
				rowStr += "<"+tag  +span+">"+cell.text()+"</"+tag+">";
			}
			rowStr += "</tr>";
			html.append(rowStr);
		}
	}
	
	/**
	 * Keeps the row-by-cell shape and converts each cell through TableCell.toJSON.
	 */
	private List<List<JSONObject>> toJSONList(List<List<TableCell>> list) throws JSONException{
		List<List<JSONObject>> jsonList = new ArrayList<List<JSONObject>>();
		for (int i = 0; i < list.size(); i++) {
			List<JSONObject> temp = new ArrayList<JSONObject>();
			List<TableCell> cellList = list.get(i);
			for (int j = 0; j < cellList.size(); j++) {
				TableCell tableCell = cellList.get(j);
				temp.add(tableCell.toJSON());
			}
			jsonList.add(temp);
		}
		return jsonList;
	}
	
	public boolean isPercentage() {
		return isPercentage;
	}

	public void setPercentage(boolean isPercentage) {
		this.isPercentage = isPercentage;
	}
}
