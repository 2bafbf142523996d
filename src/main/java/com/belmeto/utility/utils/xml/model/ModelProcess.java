/*
 * Opens one sheet of a spreadsheet through QueryCell and finds the row where its data begins.
 */
package com.belmeto.utility.utils.xml.model;

import com.belmeto.utility.utils.excel.excelUtil.QueryCell;

public class ModelProcess {
	QueryCell queryCell = null;

	public ModelProcess(String excelPath,int readSheetIndex) throws Exception{
		queryCell = new QueryCell();
		queryCell.setFilePath(excelPath);
		queryCell.setSheetIndex(readSheetIndex);
	}
	
	public int getStartRow() throws Exception{
		// Stays -1 when no column-0 cell equals the marker; a marker in row 3 makes data start at
		// row 4.
		int startLine = -1;
		//find the row marked with the start tag; data begins on the next row
		for(int i=0;i<queryCell.getRowNumber();i++) {
			// The row is selected before each cell read.
			queryCell.setRowIndex(i);
			if(queryCell.getXslCell(i,0)!=null)
				if(queryCell.getXslCell(i,0).equals(DataInterface.ExcelStartRowTag)) {
					startLine=i+1;
					break;
				}
		}
		return startLine;
	}
	
	public int getDefaultStartRow() throws Exception{
		return 1;
	}
	
	
}
