/*
 * Checks that the report beans render one table as JSON, HTML, CSV and an Excel workbook, and that
 * tab containers, a plain bean list, a titled wrapper and a chart build on those outputs. The
 * helpers row and table build a table with one header cell and one data row whose cells hold a
 * comma and double quotes, so each format's escaping is exercised. The Excel test writes into a
 * JUnit temporary folder.
 */
package com.belmeto.utility.handling.beanParse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportBeansTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so toExcel output
	 * never outlives a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wraps each string in a TableCell, in order, and returns a resizable ArrayList;
	 * rowsArePaddedToTheRowSize checks that padding is appended to this same list.
	 */
	private static List<TableCell> row(String... texts) {
		List<TableCell> row = new ArrayList<TableCell>();
		for (String text : texts) {
			row.add(new TableCell(text));
		}
		return row;
	}

	/**
	 * Shared fixture: one header cell spanning three columns, and one data row whose second cell
	 * holds a comma and whose third holds quotes, so CSV must quote both.
	 */
	private Table table(String title) {
		Table table = new Table();
		table.setTitle(title);
		table.setUpdateTime("2024/01/02 03:04:05");
		TableCell header = new TableCell("Sales");
		header.setColspan(3);
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
		// table gets it.
		table.addTitleRow(new ArrayList<TableCell>(Arrays.asList(header)));
		table.addDataRow(row("north", "1,200", "say \"hi\""));
		return table;
	}

	@Test
	public void tableJsonHtmlAndCsv() throws Exception {
		Table table = table("sales");
		JSONObject json = table.toJSON().getJSONObject("table");
		assertEquals("sales", json.getString("title"));
		assertEquals("north", json.getJSONObject("row").getJSONArray("data").getJSONArray(0).getJSONObject(0).getString("text"));
		assertEquals(3, json.getJSONObject("row").getJSONArray("title").getJSONArray(0).getJSONObject(0).getInt("colspan"));
		String html = table.toHtml();
		// Cells with default spans still print colspan and rowspan of 1; title rows use th and
		// data rows use td.
		assertTrue(html, html.contains("<th colspan=\"3\" rowspan=\"1\">Sales</th>"));
		assertTrue(html, html.contains("<td colspan=\"1\" rowspan=\"1\">north</td>"));
		Table spans = new Table();
		TableCell wide = new TableCell("wide");
		wide.setColspan(2);
		// A rowspan of zero drops the rowspan attribute from the td entirely, as the assertion
		// below expects.
		wide.setRowspan(0);
		spans.addDataRow(new ArrayList<TableCell>(Arrays.asList(wide)));
		assertTrue(spans.toHtml(), spans.toHtml().contains("<td colspan=\"2\">wide</td>"));
		// CSV joins cells with commas and ends every row with a newline; 1,200 is quoted because
		// of its comma, and the quoted text has each inner quote doubled. The header row yields
		// one field even though it spans three columns.
		assertEquals("Sales\nnorth,\"1,200\",\"say \"\"hi\"\"\"\n", table.toCSV());
	}

	@Test
	public void tableToExcelWritesTheRows() throws Exception {
		// toExcel takes a directory path and returns the file it wrote there.
		File xls = table("sales").toExcel(tmp.getRoot().getPath());
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls));
		// Row 0 holds the header and row 1 the data, so cell 1 of row 1 is the second data cell,
		// kept as text with its comma.
		assertEquals("Sales", wb.getSheetAt(0).getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals("1,200", wb.getSheetAt(0).getRow(1).getCell((short) 1).getRichStringCellValue().getString());
	}

	@Test
	public void rowsArePaddedToTheRowSize() {
		Table table = new Table();
		// With checkRowSize on and a row size of 3, a one-cell row gets two cells appended, each
		// holding a dash.
		table.setRowSize(3);
		table.setCheckRowSize(true);
		List<TableCell> short1 = row("only");
		table.addDataRow(short1);
		assertEquals(3, short1.size());
		assertEquals("-", short1.get(2).text());
	}

	@Test
	public void multiTableAndWrapperAndChart() throws Exception {
		MultiTable tables = new MultiTable();
		tables.addTable("t1", table("first"));
		tables.addTable("t2", table("second"));
		JSONObject json = tables.toJSON();
		// Tables come back as a JSON array in the order they were added, each tagged with the
		// beanId it was added under.
		assertEquals(2, json.getJSONArray("table").length());
		assertEquals("t2", json.getJSONArray("table").getJSONObject(1).getString("beanId"));
		String html = tables.toHtml();
		// By default the first pane is marked active and each table's title sits in a span.
		assertTrue(html.contains("<div id=\"t1\" class=\"tab-pane active\">") && html.contains("<span>second</span>"));
		// A custom tab strip is emitted verbatim ahead of the tab-content wrapper.
		tables.setHtmlTab("<ul id=\"tabs\"></ul>");
		assertTrue(tables.toHtml().startsWith("<ul id=\"tabs\"></ul><div class=\"tab-content\">"));

		MultiBean beans = new MultiBean();
		beans.add(table("a"), "a");
		beans.add(table("b"), "b");
		// MultiBean output is the concatenation of its beans' HTML in add order; the keys add no
		// markup.
		assertEquals(table("a").toHtml() + table("b").toHtml(), beans.toHtml());

		WrapperBean wrapper = new WrapperBean(table("w"));
		assertEquals("w", wrapper.toJSON().getJSONObject("table").getString("title"));
		// The wrapper output begins with an h4 header holding the inner table's title.
		assertTrue(wrapper.toHtml().startsWith("<h4 class=\"article-header\"><span>w</span>"));

		Chart chart = new Chart();
		chart.setTitle("visits");
		// LABELX makes x values text labels; the final block expects a Date x value to be refused
		// with an exception.
		DataPoints points = new DataPoints(DataPoints.LABELX);
		points.setName("daily");
		points.addDataPoint("mon", 3);
		chart.addDataList(points);
		JSONObject c = chart.toJSON().getJSONObject("chart");
		assertEquals("visits", c.getJSONObject("title").getString("text"));
		assertEquals("3", c.getJSONArray("data").getJSONObject(0).getJSONArray("dataPoints").getJSONObject(0).getString("y"));
		MultiTable withChart = new MultiTable();
		// isHtmlTab(true) switches the container to radio-style tab markup, as the startsWith
		// check shows.
		withChart.isHtmlTab(true);
		withChart.addTable("c1", chart);
		String tabs = withChart.toHtml();
		assertTrue(tabs, tabs.startsWith("<span class=\"radio-normal form-inline\">") && tabs.contains("<span>visits</span>"));
		try {
			points.addDataPoint(new Date(), 1);
			fail("a label chart refuses a date x value");
		} catch (Exception expected) {
		}
	}
}
