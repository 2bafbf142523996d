package com.belmeto.utility.utils.excel.excelUtil;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public  class ExcelUtil {
	public static final short columnWidthUnit = 640;
	/**
	 * @param wb
	 * @return an unlocked cell style
	 */
	public static HSSFCellStyle getNoLockStyle(HSSFWorkbook wb){
		// Each call adds a new style to the workbook, so reuse the result across cells rather than
		// calling this per cell. The unlocked flag only matters once the sheet is protected.
		HSSFCellStyle style=wb.createCellStyle();
		style.setLocked(false);
		return style;
	}

	/**
	 * @param cell
	 * @param value
	 * @param style
	 */
	public static void setCellValue(HSSFCell cell,String value,
									HSSFCellStyle style){
		cell.setCellValue(new HSSFRichTextString(value));
		cell.setCellStyle(style);
	}

	public static void setCellValue(HSSFCell cell,String value){
		cell.setCellValue(new HSSFRichTextString(value));
	}

	/**
	 * @param sheet
	 * @param rowForm
	 * @param cellForm
	 * @param rowTo
	 * @param cellTo
	 */
	public static void mergedRegion(HSSFSheet sheet,
									int rowForm, int cellForm, int rowTo, int cellTo){

		// Both corners are included in the merged block. Column indices are cast to short, so they
		// must fit in a short.
		sheet.addMergedRegion(new Region(rowForm,(short) cellForm, rowTo,(short) cellTo));
	}
	/**
	 * Unlocked style with a solid fill of color index 48.
	 * @param wb
	 * @return
	 */
	public static HSSFCellStyle getStyle1(HSSFWorkbook wb){

		HSSFCellStyle style=wb.createCellStyle();
		// With a solid pattern the foreground color is what shows, so both colors are set to the
		// same index.
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setFillBackgroundColor((short) 48);
		style.setFillForegroundColor((short) 48);
		style.setLocked(false);

		return style;

	}
	/**
	 * Style with a solid fill of the given color index.
	 * @param wb
	 * @param colorIndex
	 * @return
	 */
	public static HSSFCellStyle getColorStyle(HSSFWorkbook wb,
											  short colorIndex){
		// Unlike getStyle1, this leaves the lock flag at its default.
		HSSFCellStyle style=wb.createCellStyle();
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setFillBackgroundColor(colorIndex);
		style.setFillForegroundColor(colorIndex);

		return style;

	}
	/**
	 * @param style
	 */
	public static void setLock(HSSFCellStyle style){
		style.setLocked(true);
	}
	public static void setStyleDataFormat(HSSFWorkbook wb,HSSFCellStyle style,String pattern){
		HSSFDataFormat df;
		df = wb.createDataFormat();
		// The same pattern gives the same format index, and a new pattern adds an entry to the
		// workbook.
		style.setDataFormat(df.getFormat(pattern));
		return ;
	}

}
