/*
 * Holds the settings for reading one sheet of an Excel workbook: source path, sheet index, output
 * path, a column range, the first data row and the sheet's row count. Each constructor delegates
 * to an init overload, which stores the values, opens a ModelProcess on the file and sheet, and
 * keeps its QueryCell for later reads. The overloads differ in where values come from, arguments
 * or a properties file, and in how the first data row is chosen: given explicitly, fixed at 1, or
 * found by scanning for the start marker. getExcelCellAt then reads cells through the kept
 * QueryCell.
 */
package com.belmeto.utility.utils.xml.model;

import com.belmeto.utility.utils.PropertiesUtil;
import com.belmeto.utility.utils.excel.excelUtil.QueryCell;
import com.belmeto.utility.utils.string.StringUtil;

import java.util.Properties;

public class ExcelInfo {
	String excelSrcPath = null;
	short excelSheetIndex = 0;
	String xmlOutPath = "";
	/**
	 * No init sets this; it stays empty until setXmlOutFileName is called.
	 */
	String xmlOutFileName = "";
	int startRowIndex = 0;
	int startCellIndex = 0;
	int endCellIndex = 0;
	int excelRowCount = 0;
	
	/**
	 * Null until an init runs, so getExcelCellAt needs a prior init.
	 */
	QueryCell queryCell = null;
	
	public ExcelInfo(){
		
	}
	
	public ExcelInfo(String  propFilePath) throws Exception{
		try {
			this.init(propFilePath);
		} catch (Exception e) {
			// The init failure is rethrown with the cause's text in the message; the cause object
			// itself is not attached.
			throw new Exception("excelInfo instance initialization fail! exception:" + e);
		}
	}
	
	public ExcelInfo(String  propFilePath,int sheetIndex) throws Exception{
		try {
			this.init(propFilePath,sheetIndex);
		} catch (Exception e) {
			throw new Exception("excelInfo instance initialization fail! exception:" + e);
		}
	}
	public ExcelInfo(String  excelSrcPath,
					 int sheetIndex,
					 String xmlOutPath,
					 int startCellIndex,
					 int endCellIndex) throws Exception {
		try {
			this.init(excelSrcPath,sheetIndex,xmlOutPath,startCellIndex,endCellIndex);
		} catch (Exception e) {
			throw new Exception("excelInfo instance initialization fail! exception:" + e);
		}
	}
	public ExcelInfo(String  propFilePath,
			 		 String excelSrcPath,
			 		 int sheetIndex,
			 		 String xmlOutPath,
			 		 int startCellIndex,
			 		 int endCellIndex) throws Exception {
		try {
			this.init(propFilePath,excelSrcPath,sheetIndex,xmlOutPath,startCellIndex,endCellIndex);
		} catch (Exception e) {
			throw new Exception("excelInfo instance initialization fail! exception:" + e);
		}
	}
	
	public ExcelInfo(String  excelSrcPath,
			 		 int sheetIndex,
			 		 String xmlOutPath,
			 		 int startCellIndex,
			 		 int endCellIndex,
			 		 int startRowIndex) throws Exception {
		try {
			this.init(excelSrcPath,sheetIndex,xmlOutPath,startCellIndex,endCellIndex,startRowIndex);
		} catch (Exception e) {
			throw new Exception("excelInfo instance initialization fail! exception:" + e);
		}
	}
	public void init(String  excelSrcPath ,
			 		 int sheetIndex,
			 		 String xmlOutPath,
			 		 int startCellIndex,
			 		 int endCellIndex,
			 		 int startRowIndex) throws Exception {
		this.setExcelSrcPath(excelSrcPath);
		// The int is narrowed through its string form, so a sheet index outside the short range,
		// such as 40000, throws NumberFormatException.
		this.setExcelSheetIndex(Short.parseShort(String.valueOf(sheetIndex)));
		
		this.setXmlOutPath(xmlOutPath);
		this.setStartCellIndex(startCellIndex);
		this.setEndCellIndex(endCellIndex);
		
		// Reads the fields set just above, so those setters must run first.
		ModelProcess mp = new ModelProcess(excelSrcPath,excelSheetIndex);
		// The caller's start row is taken as given, and no marker scan runs.
		this.setStartRowIndex(startRowIndex);
		this.queryCell = mp.queryCell;
		// The row count is read once from the reader and kept in excelRowCount.
		this.setExcelRowCount(mp.queryCell.getRowNumber());
	}
	
	public void init(String  excelSrcPath,
			 		 int sheetIndex,
			 		 String xmlOutPath,
			 		 int startCellIndex,
			 		 int endCellIndex) throws Exception {
		this.setExcelSrcPath(excelSrcPath);
		this.setExcelSheetIndex(Short.parseShort(String.valueOf(sheetIndex)));
		
		this.setXmlOutPath(xmlOutPath);
		this.setStartCellIndex(startCellIndex);
		this.setEndCellIndex(endCellIndex);
		
		ModelProcess mp = new ModelProcess(excelSrcPath,excelSheetIndex);
		// The start row is fixed at 1 by ModelProcess.getDefaultStartRow.
		this.setStartRowIndex(mp.getDefaultStartRow());
		this.queryCell = mp.queryCell;
		this.setExcelRowCount(mp.queryCell.getRowNumber());
	}
	
	public void init(String  propFilePath) throws Exception {
		// Reads the keys excelSrcPath, sheetIndex, xmlOutPath, startCellIndex and endCellIndex; a
		// missing numeric key reaches parseShort or parseInt as null and throws
		// NumberFormatException.
		Properties p = PropertiesUtil.loadPropertiesByFileName(propFilePath);
		this.setExcelSrcPath(p.getProperty("excelSrcPath"));
		this.setExcelSheetIndex(Short.parseShort(p.getProperty("sheetIndex")));
		
		this.setXmlOutPath(p.getProperty("xmlOutPath"));
		this.setStartCellIndex(Integer.parseInt(p.getProperty("startCellIndex")));
		this.setEndCellIndex(Integer.parseInt(p.getProperty("endCellIndex")));
		
		// Uses the excelSrcPath field set from the properties above, so that setter must come
		// first.
		ModelProcess mp = new ModelProcess(excelSrcPath,excelSheetIndex);
		// The first data row is the row after the marker in column 0, or -1 when no row holds it.
		this.setStartRowIndex(mp.getStartRow());
		this.queryCell = mp.queryCell;
		this.setExcelRowCount(mp.queryCell.getRowNumber());
	}
	
	public void init(String  propFilePath,
					 String excelSrcPath,
					 int sheetIndex,
					 String xmlOutPath,
					 int startCellIndex,
					 int endCellIndex) throws Exception {
		PropertiesUtil.loadPropertiesByFileName(propFilePath);
		this.setExcelSrcPath(excelSrcPath);
		this.setExcelSheetIndex(Short.parseShort(String.valueOf(sheetIndex)));
		
		this.setXmlOutPath(xmlOutPath);
		this.setStartCellIndex(startCellIndex);
		this.setEndCellIndex(endCellIndex);
		
		ModelProcess mp = new ModelProcess(excelSrcPath,excelSheetIndex);
		this.setStartRowIndex(mp.getDefaultStartRow());
		this.queryCell = mp.queryCell;
		this.setExcelRowCount(mp.queryCell.getRowNumber());
	}
	
	public void init(String  propFilePath,int sheetIndex) throws Exception {
		Properties p = PropertiesUtil.loadPropertiesByFileName(propFilePath);
		this.setExcelSrcPath(p.getProperty("excelSrcPath"));
		// The sheetIndex argument overrides any sheetIndex key; the other values still come from
		// the file.
		this.setExcelSheetIndex(Short.parseShort(String.valueOf(sheetIndex)));
		
		this.setXmlOutPath(p.getProperty("xmlOutPath"));
		this.setStartCellIndex(Integer.parseInt(p.getProperty("startCellIndex")));
		this.setEndCellIndex(Integer.parseInt(p.getProperty("endCellIndex")));
		
		ModelProcess mp = new ModelProcess(excelSrcPath,excelSheetIndex);
		// Same marker scan as the single-argument init, so -1 is possible here too.
		this.setStartRowIndex(mp.getStartRow());
		this.queryCell = mp.queryCell;
		this.setExcelRowCount(mp.queryCell.getRowNumber());
	}

	public String getExcelSrcPath() {
		return excelSrcPath;
	}

	public void setExcelSrcPath(String excelSrcPath) {
		this.excelSrcPath = excelSrcPath;
	}

	public short getExcelSheetIndex() {
		return excelSheetIndex;
	}

	public void setExcelSheetIndex(short excelSheetIndex) {
		this.excelSheetIndex = excelSheetIndex;
	}

	public String getXmlOutPath() {
		return xmlOutPath;
	}

	public void setXmlOutPath(String xmlOutPath) {
		this.xmlOutPath = xmlOutPath;
	}

	public String getXmlOutFileName() {
		return xmlOutFileName;
	}

	public void setXmlOutFileName(String xmlOutFileName) {
		this.xmlOutFileName = xmlOutFileName;
	}

	public int getStartRowIndex() {
		return startRowIndex;
	}

	public void setStartRowIndex(int startRowIndex) {
		this.startRowIndex = startRowIndex;
	}

	public int getStartCellIndex() {
		return startCellIndex;
	}

	public void setStartCellIndex(int startCellIndex) {
		this.startCellIndex = startCellIndex;
	}

	public int getEndCellIndex() {
		return endCellIndex;
	}

	public void setEndCellIndex(int endCellIndex) {
		this.endCellIndex = endCellIndex;
	}
	
	public int getExcelRowCount() {
		return excelRowCount;
	}

	public void setExcelRowCount(int excelRowCount) {
		this.excelRowCount = excelRowCount;
	}
	
	public String getExcelCellAt(int rowIndex,int cellIndex) throws Exception{
		// The row is selected on the reader before the cell is fetched, the same order
		// ModelProcess.getStartRow uses.
		queryCell.setRowIndex(rowIndex);
		String str = queryCell.getXslCell(rowIndex, cellIndex);
		// Whatever StringUtil.isEmpty reports as empty is returned as "".
		if(StringUtil.isEmpty(str)){
			str = "";
		}
		return str;
	}

	public QueryCell getQueryCell() {
		return queryCell;
	}
	
}
