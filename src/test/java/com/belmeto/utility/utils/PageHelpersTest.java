/*
 * Checks the page helpers on small inputs: paging numbers, escaped hidden inputs, URL building
 * from parameter maps, and upload settings validity.
 */
package com.belmeto.utility.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.utils.hyperlink.HyperlinkInfo;
import com.belmeto.utility.utils.jsp.info.JSPHiddenFieldInfo;
import com.belmeto.utility.utils.jsp.info.JSPJumpPageInfo;
import com.belmeto.utility.utils.jsp.info.JSPUploadConf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class PageHelpersTest {

	@Test
	public void jumpPageNumbers() {
		// Page 3 of size 10 starts at record (3 - 1) * 10 + 1 = 21.
		JSPJumpPageInfo page = new JSPJumpPageInfo(3, 10);
		assertEquals(21, page.getStartNo());
		page.setTotalRec(25);
		// 25 records in pages of 10 give 3 pages, and the last page ends at 25, not 30.
		assertEquals(3, page.getTotalPage());
		assertEquals(25, page.getEndNo());
		page.setPageUrlString("list.jsp?a=1");
		// The URL already has a query, so &page= is appended rather than ?page=.
		assertEquals("list.jsp?a=1&page=", page.getPageUrlString());
	}

	@Test
	public void hiddenFieldsAreEscaped() {
		JSPHiddenFieldInfo hidden = new JSPHiddenFieldInfo();
		hidden.addHiddenFields("q", "a\"<b>");
		hidden.addHiddenFields("ids", new String[] { "1", "2" });
		// The quote and angle brackets become entities, and an array value gives one input per
		// element.
		assertEquals("<input name=\"q\" value=\"a&quot;&lt;b&gt;\" type=\"hidden\">\n", hidden.getHtmlHiddenString("q"));
		assertEquals("<input name=\"ids\" value=\"1\" type=\"hidden\">\n<input name=\"ids\" value=\"2\" type=\"hidden\">\n",
				hidden.getHtmlHiddenString("ids"));
		assertTrue(hidden.toHtmlHiddenString().contains("value=\"2\""));
		assertEquals("", hidden.getHtmlHiddenString("none"));
	}

	@Test
	public void hyperlinkToUrl() {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		params.put("name", new String[] { "a b" });
		HyperlinkInfo link = new HyperlinkInfo("list.do", params);
		link.addParam("id", new String[] { "1", "2" });
		// The space becomes "+", and a repeated key is written once per value in insertion order.
		assertEquals("list.do?name=a+b&id=1&id=2", link.toUrl());
	}

	@Test
	public void uploadConfValidity() {
		JSPUploadConf conf = new JSPUploadConf();
		conf.setUploadPath("/tmp/up");
		conf.setEncoding("UTF-8");
		conf.setUploadMaxSize(0);
		// A maximum upload size of 0 makes the settings invalid, even with a path and an encoding
		// set.
		assertFalse(conf.isValid());
		conf.setUploadMaxSize(1024);
		assertTrue(conf.isValid());
	}
}
