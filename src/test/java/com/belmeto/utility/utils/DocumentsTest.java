/*
 * Checks the document helpers against real files in a temp folder: an .xls workbook built with POI
 * is read back through QueryCell, ReadXslFile and a properties-driven ExcelInfo, an RTF document
 * is written and searched for its text, XML strings are built and validated against a DTD, and
 * search criteria make an XML round trip.
 */
package com.belmeto.utility.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.utils.excel.excelUtil.QueryCell;
import com.belmeto.utility.utils.excel.excelUtil.ReadXslFile;
import com.belmeto.utility.utils.search.SearchInfo;
import com.belmeto.utility.utils.string.StringUtil;
import com.belmeto.utility.utils.word.WordUtils;
import com.belmeto.utility.utils.xml.ParserUtil;
import com.belmeto.utility.utils.xml.XmlValidator;
import com.belmeto.utility.utils.xml.model.DataInterface;
import com.belmeto.utility.utils.xml.model.ExcelInfo;
import com.lowagie.text.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the rows to a one-sheet workbook; the file name is fixed, so it can be called only
	 * once per test, because TemporaryFolder.newFile refuses an existing file.
	 */
	private File writeXls(String[][] rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				// Cells that look like decimal numbers are stored as doubles, so the reader's
				// number formatting is checked too, e.g. "12" is stored as 12.0 and must read back
				// as "12".
				if (rows[i][j].matches("\\d+(\\.\\d+)?")) {
					row.createCell((short) j).setCellValue(Double.parseDouble(rows[i][j]));
				} else {
					row.createCell((short) j).setCellValue(new HSSFRichTextString(rows[i][j]));
				}
			}
		}
		File f = tmp.newFile("book.xls");
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f;
	}

	@Test
	public void excelReadThroughQueryCellAndExcelInfo() throws Exception {
		// The row holding the start tag sits at index 1, so data starts at row 2; the last row has
		// an extra third cell.
		File xls = writeXls(new String[][] { { "title" }, { DataInterface.ExcelStartRowTag }, { "apple", "12" }, { "pear", "7", "3.5" } });
		QueryCell cell = new QueryCell();
		cell.setFilePath(xls.getPath());
		cell.setSheetIndex(0);
		cell.setRowIndex(2);
		// Row and column are zero-based.
		assertEquals("12", cell.getXslCell(2, 1));
		assertEquals("pear", cell.getXslCell(3, 0));
		// The count includes the title and tag rows, which makes four.
		assertEquals(4, cell.getRowNumber());
		assertEquals("", ReadXslFile.getCellValue(null));
		QueryCell byInfo = new QueryCell();
		// Row 3, column 2 is the only cell that holds the fraction 3.5.
		byInfo.setQueryInfo(xls.getPath(), 0, 3, 2);
		assertEquals("3.5", byInfo.getXslCell());

		File prop = new File(tmp.getRoot(), "excel.properties");
		// Backslashes are turned into slashes because a backslash starts an escape in .properties
		// text and would break a Windows path.
		StringUtil.writeString2File("excelSrcPath=" + xls.getPath().replace("\\", "/") + "\nsheetIndex=0\nxmlOutPath=out\nstartCellIndex=0\nendCellIndex=1\n",
				prop.getPath(), "UTF-8");
		ExcelInfo info = new ExcelInfo(prop.getPath());
		// The start row is not in the properties; it comes from finding the tag row in the sheet.
		assertEquals(2, info.getStartRowIndex());
		assertEquals("pear", info.getExcelCellAt(3, 0));
	}

	@Test
	public void wordDocumentHoldsTheText() throws Exception {
		File rtf = new File(tmp.getRoot(), "doc.rtf");
		Document doc = WordUtils.newWordDoc(rtf.getPath());
		WordUtils.addString(doc, "Schema of table member");
		WordUtils.write(doc);
		// The text is ASCII, so reading the RTF with a single-byte charset is enough to find it.
		assertTrue(StringUtil.readFile2String(rtf, "ISO-8859-1").contains("Schema of table member"));
	}

	@Test
	public void xmlHelpersAndValidation() {
		ArrayList<String> values = new ArrayList<String>(Arrays.asList("a<b", "c"));
		// Each value is escaped and put in its own element followed by a newline; with an empty
		// list and an attribute, one empty element carries the attribute.
		assertEquals("<v>a&lt;b</v>\n<v>c</v>\n", ParserUtil.getXmlString(values, "v", false));
		assertEquals("<v id=\"1\"></v>\n", ParserUtil.getXmlString(new ArrayList(), "v", false, " id=\"1\""));
		String dtd = "<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>";
		// The first argument is the DTD; a document with an element that the DTD does not declare
		// fails.
		assertTrue(XmlValidator.validate(dtd, "<note><to>Tove</to></note>"));
		assertFalse(XmlValidator.validate(dtd, "<note><from>Jani</from></note>"));
	}

	@Test
	public void searchInfoXmlRoundTrip() throws Exception {
		SearchInfo info = new SearchInfo();
		// The first criterion has no connector and comes back as AND, while the explicit OR is
		// kept; the ampersand in the value survives the XML.
		info.addSearchCriterion("member.name", "A&B", "LIKE");
		info.addSearchCriterion("member.age", "30", "GT", "OR");
		SearchInfo back = new SearchInfo(info.toXml());
		assertEquals(Arrays.asList("member.name", "member.age"), back.getSearchIndexs());
		assertEquals(Arrays.asList((Object) "A&B", "30"), back.getSearchValues());
		assertEquals(Arrays.asList("AND", "OR"), back.getSearchOperators());
	}
}
