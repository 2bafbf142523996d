/*
 * Runs an embedded Jetty server with the WebInterceptor filter in front of test servlets, and
 * drives it over HTTP to check the debug monitor end to end. Each test first logs in, which puts a
 * fresh DebugMonitor into the session and into a static field the assertions read. The get helper
 * keeps the session cookie so that later requests share that session. The tests cover which
 * requests open a procedure, what the logs hold, how the two converters lay the logs out, and how
 * the search and paging helpers read request parameters.
 */
package com.belmeto.utility.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.debug.convert.DebugModeConverter;
import com.belmeto.utility.debug.convert.DebugModeTreeConverter;
import com.belmeto.utility.debug.log.LogProcedure;
import com.belmeto.utility.debug.monitor.DebugMonitor;
import com.belmeto.utility.debug.monitor.DebugProcedure;
import com.belmeto.utility.debug.monitor.Debugger;
import com.belmeto.utility.debug.monitor.intercept.WebInterceptor;
import com.belmeto.utility.utils.jsp.info.JSPJumpPageInfo;
import com.belmeto.utility.utils.search.SearchInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DebugMonitorWebTest {

	/**
	 * Empty classes whose instances are passed to log so that entries can be told apart by class.
	 * Inner plays the same role for the second call.
	 */
	public static class Outer {
	}

	public static class Inner {
	}

	/**
	 * Written on a server thread in LoginServlet and read on the test thread, hence volatile.
	 */
	private static volatile DebugMonitor monitor;

	/** puts a DebugMonitor into the session */
	public static class LoginServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// A new monitor per login discards procedures left over from earlier tests.
			monitor = new DebugMonitor();
			req.getSession().setAttribute(DebugModeUtils.DEBUG_MONITOR, monitor);
		}
	}

	/** the application: starts a procedure where asked and logs a String, a String[], a Map and an unsupported type */
	public static class LoggingServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Only requests carrying newProcedure start a procedure here. The /auto test expects
			// one anyway, without this call.
			if (req.getParameter("newProcedure") != null) {
				Debugger.newProcedure(req);
			}
			Debugger.getDebugger().log(new Outer(), "outer step", WebDebug.PROC);
			// Logged from Inner at SQL level. The converter test expects this entry nested under
			// the Outer entry.
			Debugger.getDebugger().log(new Inner(), new String[] { "select 1", "select 2" }, WebDebug.SQL);
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("user", "bob");
			Debugger.getDebugger().log(this, map, WebDebug.ALL);
			// The tests expect three entries per request, so this Integer is not among the
			// recorded logs.
			Debugger.getDebugger().log(this, Integer.valueOf(7), WebDebug.ALL);
		}
	}

	/** the request helpers */
	public static class SearchServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String text;
			// Any exception from the helpers, such as mismatched parameter counts, is returned as
			// text so the test can check the message.
			try {
				SearchInfo search = new SearchInfo(req);
				// Uses a page size of 10, so page 2 gives start number 11, since (2 - 1) * 10 + 1
				// = 11.
				JSPJumpPageInfo page = new JSPJumpPageInfo(req, 10, req.getSession());
				text = search.getSearchIndexs() + "|" + search.getSearchValues() + "|" + page.getStartNo() + "|"
						+ JSPJumpPageInfo.getCheckSet(req) + "|" + JSPJumpPageInfo.getUnCheckSet(req);
			} catch (Exception e) {
				text = "error: " + e.getMessage();
			}
			resp.getWriter().print(text);
		}
	}

	private static Server server;
	private static int port;
	private String cookie;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address. The real port is read
		// after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// The interceptor covers every path for plain requests, so it sees each servlet call.
		context.addFilter(new FilterHolder(new WebInterceptor()), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new LoginServlet()), "/login");
		// The same logging servlet sits under three paths, so only the path and parameters differ
		// between the monitored, configured and unmonitored cases.
		context.addServlet(new ServletHolder(new LoggingServlet()), "/monitored");
		context.addServlet(new ServletHolder(new LoggingServlet()), "/auto");
		context.addServlet(new ServletHolder(new LoggingServlet()), "/other");
		context.addServlet(new ServletHolder(new SearchServlet()), "/search");
		server.setHandler(context);
		server.start();
		// The port can be read only after start, once the connector has bound it.
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	private String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, conn.getResponseCode());
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Only the name=value part before the first ";" is kept and sent back, which keeps
			// later requests in the same session.
			cookie = setCookie.split(";")[0];
		}
		InputStream in = conn.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	@Before
	public void login() throws IOException {
		// Clearing the cookie makes /login open a new session, so each test gets its own monitor.
		cookie = null;
		get("/login");
	}

	private LogProcedure monitoredProcedure() throws IOException {
		get("/monitored?mode=on&newProcedure=1");
		assertEquals(1, monitor.getDebugProcedures().size());
		DebugProcedure procedure = monitor.getDebugProcedures().get(0);
		assertEquals("/monitored", procedure.getUrl());
		assertEquals(1, procedure.getLogProcedures().size());
		return procedure.getLogProcedures().get(0);
	}

	@Test
	public void monitoredRequestGathersItsLogs() throws Exception {
		LogProcedure logs = monitoredProcedure();
		// Three entries in call order: the Outer string, the Inner array at SQL level, and the
		// map.
		assertEquals(3, logs.getLogs().size());
		assertEquals("outer step", logs.getLogs().get(0).getContent());
		assertEquals(Outer.class, logs.getLogs().get(0).getClazz());
		assertEquals(WebDebug.SQL, logs.getLogs().get(1).getLevel());
		assertEquals("bob", ((Map) logs.getLogs().get(2).getContent()).get("user"));
	}

	@Test
	public void configuredProcedureIsCreatedWithoutTheApplication() throws Exception {
		get("/auto");
		assertEquals(1, monitor.getDebugProcedures().size());
		// /auto gets a procedure without newProcedure, holding the same three entries.
		assertEquals(3, monitor.getDebugProcedures().get(0).getLogProcedures().get(0).getLogs().size());
	}

	@Test
	public void unmonitoredUrlOrParamLeavesNone() throws Exception {
		get("/other?newProcedure=1");
		get("/monitored?mode=off&newProcedure=1");
		// Neither an unconfigured path nor mode=off produces a procedure, even with newProcedure
		// set.
		assertTrue(monitor.getDebugProcedures().isEmpty());
	}

	@Test
	public void convertersPlaceLogsByTheView() throws Exception {
		LogProcedure logs = monitoredProcedure();
		DebugModeConverter converter = new DebugModeConverter();
		converter.convert(logs);
		Document doc = DocumentHelper.parseText(converter.getResult());
		// The converter XML names each log element by simple class name, and nested classes keep
		// the $ form, as the LoggingServlet lookup below shows.
		Element outer = (Element) doc.selectSingleNode("/Debug/procedure/log[@name='Outer']");
		assertNotNull(converter.getResult(), outer);
		assertEquals("outer step", outer.selectSingleNode("list/value").getText());
		Element inner = (Element) outer.selectSingleNode("log[@name='Inner']");
		// The String[] gives one value element per array entry, hence 2.
		assertEquals(2, inner.selectNodes("list/value").size());
		Element servlet = (Element) doc.selectSingleNode("/Debug/procedure/log[@name='DebugMonitorWebTest$LoggingServlet']");
		// A map entry becomes a list element whose key attribute holds the map key.
		assertEquals("bob", servlet.selectSingleNode("map/list[@key='user']/value").getText());

		// At level ALL the tree converter keeps all three sources and names items
		// SimpleName:full.class.Name. A map entry is named key=[value] followed by a space.
		Element all = new DebugModeTreeConverter().convert(logs, WebDebug.ALL);
		Element treeOuter = (Element) all.selectSingleNode("item[@name='Outer:" + Outer.class.getName() + "']");
		assertEquals("outer step", ((Element) treeOuter.elements().get(0)).attributeValue("name"));
		assertNotNull(treeOuter.selectSingleNode("item[@name='Inner:" + Inner.class.getName() + "']"));
		assertNotNull(all.selectSingleNode("item[@class='" + LoggingServlet.class.getName() + "']/item[@name='user=[bob] ']"));

		// At PROC level only one top-level item remains: the Outer entry, with Inner still nested
		// under it. The servlet's ALL-level entry is left out.
		Element procAndUp = new DebugModeTreeConverter().convert(logs, WebDebug.PROC);
		assertEquals(1, procAndUp.elements().size());
		assertNotNull(procAndUp.selectSingleNode("item[@name='Outer:" + Outer.class.getName() + "']/item[@name='Inner:"
				+ Inner.class.getName() + "']"));
	}

	@Test
	public void requestHelpersReadParameters() throws Exception {
		// Two indexes, values, modes and ops line up. Page 2 with page size 10 gives start 11, and
		// checked and unchecked take comma-separated lists.
		String first = get("/search?search_index=name&search_index=age&search_value=bob&search_value=30"
				+ "&search_mode=LIKE&search_mode=GT&search_op=AND&search_op=AND&page=2&checked=a,b&unchecked=c");
		assertEquals("[name, age]|[bob, 30]|11|[a, b]|[c]", first);
		// With no page parameter the start is 1. The checked and unchecked sets carry over from
		// the previous request: a moves to unchecked, b stays checked and c is added.
		String second = get("/search?unchecked=a&checked=c");
		assertEquals("[]|[]|1|[b, c]|[a]", second);
		// Two indexes against one value, mode and op make the sizes differ, so the helper throws
		// and the servlet returns the error text.
		String mismatch = get("/search?search_index=name&search_index=age&search_value=bob&search_mode=EQ&search_op=AND");
		assertTrue(mismatch, mismatch.startsWith("error: searchIndex,searchValue,searchOp,searchMode size not match"));
	}
}
