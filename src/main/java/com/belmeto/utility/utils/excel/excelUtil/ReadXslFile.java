package com.belmeto.utility.utils.excel.excelUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 读取XL文件
 */
public class ReadXslFile {
	/**
	 * 得到XL工作簿
	 * @param path 文件路径名称
	 * @return  workbook
	 */
	public static HSSFWorkbook getXslWorkbook(String path) throws Exception{
		// Any failure, such as a missing file or a file that is not an .xls workbook, becomes the
		// same generic exception, and the original cause is dropped.
		try(InputStream ins = new FileInputStream(path)){
			return new HSSFWorkbook(ins);
		}catch(Exception e){
			throw new Exception("get work book fail!");
		}

	}

	/**
	 * 得到XL工作表
	 * @param sheetIndex 工作表序号
	 * @param wb  工作簿
	 * @return sheet 工作表
	 */
	public static HSSFSheet getXslSheet(int sheetIndex,HSSFWorkbook wb) throws Exception{
		if(wb!=null){
			return  wb.getSheetAt(sheetIndex);
		}else{
			throw new Exception("work book is null!");
		}
	}

	/**
	 * 得到XL 行信息
	 * @param rowIndex 行号
	 * @param sheet 工作表
	 * @return 行对象
	 */
	public static HSSFRow getXslSheetRow(int rowIndex,HSSFSheet sheet) throws Exception{
		if(sheet !=null){
			return sheet.getRow(rowIndex) ;
		}else{
			throw new Exception("sheet is null!");
		}

	}

	/**
	 * 得到XL行 某个单元格信息
	 * @param cellIndex 单元格序号
	 * @param row  行对象
	 * @return  单元格信息对象
	 */
	public static HSSFCell getXslRowCell(int cellIndex,HSSFRow row) throws Exception{
		if(row !=null){
			return row.getCell((short)cellIndex);
		}else{
			throw new Exception("row is null!");
		}

	}

	/**
	 * 得到单元格的数据
	 * @param cell 单元格对象
	 * @return 单元格信息
	 */
	public static String getCellValue(HSSFCell cell) throws Exception{
		if(cell == null){
			return "";
		}

		// For example, 12.0 gives "12", 1.50 gives "1.5" and 1e6 gives "1000000" rather than
		// "1E+6". Date cells are numeric, so they come back as plain numbers.
		if(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC){
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		}else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
			return cell.getRichStringCellValue().toString().trim();
		}else if(cell.getCellType() == HSSFCell.CELL_TYPE_BLANK){
			return "";
		}else{
			// Formula, boolean and error cells end up here and throw.
			throw new Exception("type fail neither number nor string!");
		}
	}

}
