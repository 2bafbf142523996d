/*
 * Reads one cell value from an .xls workbook, loading each level step by step through ReadXslFile.
 * The file, sheet and row setters must run in that order, because each one loads its object from
 * the one before and keeps it in a private field. getXslCell validates the stored indices and then
 * reads the cell from the loaded row.
 */
package com.belmeto.utility.utils.excel.excelUtil;

import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 查询单元格信息
 */
public class QueryCell {
	private HSSFWorkbook wb = null ;
	private HSSFSheet sheet = null ;
	private HSSFRow row = null ;
	private HSSFCell cell = null ;

	public String filePath = null ;
	public int sheetIndex = -1 ;
	public int rowIndex = -1 ;
	public int cellIndex = -1 ;

	public QueryCell(){

	}
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) throws Exception{
		this.filePath = filePath;
		wb = ReadXslFile.getXslWorkbook(filePath);
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	/**
	 * The workbook must already be loaded by setFilePath, or ReadXslFile throws "work book is
	 * null!".
	 */
	public void setSheetIndex(int sheetIndex) throws Exception{
		this.sheetIndex = sheetIndex;
		sheet = ReadXslFile.getXslSheet(sheetIndex,wb);
	}
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) throws Exception {
		this.rowIndex = rowIndex;
		// The row is null when the sheet has no such row, and getXslCell then fails with "row is
		// null!".
		row = ReadXslFile.getXslSheetRow(rowIndex,sheet);
	}

	public int getCellIndex() {
		return cellIndex;
	}

	/**
	 * Only stores the index; the cell itself is read later in getXslCell.
	 */
	public void setCellIndex(int cellIndex) {
		this.cellIndex = cellIndex;
	}
	public void setQueryInfo(String filePath,int sheetIndex,int rowIndex,int cellIndex) throws Exception{
		setFilePath(filePath);
		setSheetIndex(sheetIndex);
		setRowIndex(rowIndex);
		this.cellIndex = cellIndex ;
	}
	/**
	 * A missing cell gives "", and a numeric 3.50 gives "3.5". Any cell that is not numeric,
	 * string or blank throws.
	 */
	public String getXslCell() throws Exception{
		try{
			checkQueryInfo();
			cell = ReadXslFile.getXslRowCell(cellIndex,row);
			return ReadXslFile.getCellValue(cell) ;
		}catch(Exception e){
			throw e ;
		}
	}
	/**
	 * Keeps the sheet already loaded and moves to another row and cell in it.
	 */
	public String getXslCell(int rowIndex,int cellIndex) throws Exception{
		setRowIndex(rowIndex);
		this.cellIndex = cellIndex ;
		return getXslCell();
	}
	public void checkQueryInfo() throws Exception{
		if(filePath == null || filePath.trim().equals("")){
			throw new Exception("filepath not assign value") ;
		}else if(sheetIndex < 0){
			throw new Exception("sheetIndex is not correct") ;
		}else if(rowIndex < 0){
			throw new Exception("rowIndex is not correct") ;
		}else if(cellIndex < 0){
			throw new Exception("cellIndex is not correct") ;
		}
	}
	public int getSheetNumber(){
		if(wb!=null){
			return wb.getNumberOfSheets() ;
		}

		return 0;
	}

	/**
	 * Counts only the rows that exist, not the last row index.
	 */
	public int getRowNumber(){
		if(sheet != null){
			return sheet.getPhysicalNumberOfRows() ;
		}
		return 0 ;
	}

	public int getCellNumber(){
		if(row != null){
			return row.getPhysicalNumberOfCells() ;
		}
		return 0 ;
	}

	/**
	 * start is inclusive and end is exclusive, so (0, 3) reads cells 0, 1 and 2 of the loaded row.
	 */
	public ArrayList getRowData(int start ,int end) throws Exception{
		ArrayList list = new ArrayList() ;
		for(int i = start; i<end ; i++ ){
			String test = ReadXslFile.getCellValue(row.getCell((short)i)) ;
			list.add(test) ;
		}
		return list ;
	}
	public HSSFRow getRow(){
		return row ;
	}
	public HSSFWorkbook getWb(){
		return wb ;
	}
}
