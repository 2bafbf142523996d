/*
 * Decides per request whether debug monitoring applies, by matching the servlet path and request
 * parameters against conditions parsed from the Monitor section of DebugModeConfig's XML. Parsed
 * conditions live in a static, concurrent set shared by all requests; check builds a fresh result
 * each call, and the first matching condition sets its flags.
 */
package com.belmeto.utility.debug.monitor.check;

import com.belmeto.utility.debug.DebugModeConfig;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Title: Debug监测检查器<br>
 * 
 */
public class DebugMonitorChecker {

	/**
	 * Modification stamp of the configuration last parsed; 0 before the first load.
	 */
	private static long lastModify = 0;

	private static Set<DebugMonitorCond> conds = Collections.newSetFromMap(new ConcurrentHashMap<DebugMonitorCond, Boolean>());

	/**
	 * 检查请求是否符合监测配置，返回检查结果
	 */
	public static DebugMonitorChecker check(HttpServletRequest req) {
		DebugMonitorChecker checker = new DebugMonitorChecker();
		try {
			// The configuration is read only while no conditions are loaded.
			if (conds.size() == 0) {
				checkModify();
			}

			// Drops the leading slash, so "/order/list.do" is compared as "order/list.do"; an
			// empty servlet path throws here and yields a non-monitoring result.
			String url = req.getServletPath().substring(1);

			for (DebugMonitorCond cond : conds) {
				if (cond.getUrl().equals(url)) {
					boolean isMatch = true;
					// Every configured parameter must be present with exactly the configured
					// value; a condition with no parameters matches on the URL alone.
					for (String[] param : cond.getParams()) {
						if (!isMatch) {
							break;
						}

						String name = param[0];
						String value = param[1];
						String sp = req.getParameter(name);
						if (sp != null && sp.equals(value)) {
							continue;
						}
						isMatch = false;
					}

					if (isMatch) {
						checker.setNewProcedure(cond.isProcedure());
						checker.setMonitor(true);
						return checker;
					}
				}
			}
		} catch (Exception e) {
			// Failures are printed and the default, non-monitoring result is returned.
			e.printStackTrace();
			return checker;
		}
		return checker;
	}

	/**
	 * 检查监测配置文件是否修改，必要时重新读取
	 */
	public static void checkModify() throws Exception {
		// Clears conds before parsing, so a parse failure leaves no conditions and lastModify
		// unchanged.
		if (DebugModeConfig.isModify(lastModify)) {
			// 重新读取配置文件
			conds.clear();
			SAXReader reader = new SAXReader();
			// External entities are disabled, so the configuration cannot pull in outside files or
			// URLs.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(new StringReader(DebugModeConfig.getConfig()));
			Element monitor = doc.getRootElement().element("Monitor");
			if (monitor != null) {
				List<Element> hrefList = monitor.elements("href");
				for (Element href : hrefList) {
					Attribute attrUrl = href.attribute("url");
					Attribute attrProcedure = href.attribute("procedure");
					// An href without a url attribute is skipped.
					if (attrUrl != null) {
						DebugMonitorCond cond = new DebugMonitorCond();
						cond.setUrl(attrUrl.getText());
						// newProcedure是否新创建一个procedure/包容器，未配置或配置非N都等于必须新创建
						if (attrProcedure != null && "N".equals(attrProcedure.getText())) {
							cond.setProcedure(false);
						}
						List<Element> paramList = href.elements("param");
						for (Element param : paramList) {
							Attribute attrName = param.attribute("name");
							Attribute attrValue = param.attribute("value");
							if (attrName != null) {
								// A param without a value attribute requires an empty string,
								// which matches only a parameter that is present and empty.
								cond.addParam(attrName.getText(), attrValue == null ? "" : attrValue.getText());
							}
						}
						conds.add(cond);
					}
				}
			}
			lastModify = DebugModeConfig.getLastModify();
		}
	}

	
	
	/**
	 * Per-call result flags; defaults are not monitored and new procedure, replaced from the first
	 * matching condition.
	 */
	private boolean isMonitor = false;
	private boolean isNewProcedure = true;
	
	public boolean isMonitor() {
		return isMonitor;
	}

	public void setMonitor(boolean monitor) {
		isMonitor = monitor;
	}

	public boolean isNewProcedure() {
		return isNewProcedure;
	}

	public void setNewProcedure(boolean newProcedure) {
		isNewProcedure = newProcedure;
	}
}
