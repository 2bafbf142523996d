/*
 * Contract for record models that load from string arrays and write themselves out as XML or into
 * a spreadsheet row.
 */
package com.belmeto.utility.utils.xml.model;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

public interface DataInterface {
	/**
	 * Column-0 cell value that marks the row just before the data.
	 */
	public final static String ExcelStartRowTag = "##START##";
	
    public String toXml();
    public void setData(String[] Data);   
    public void setRepeatData(String[] Data);    
    public void clear();
    //FOR EXCEL OPERATION
    public void toExcel(HSSFSheet sheet,HSSFRow row,int startCellIndex);
}
