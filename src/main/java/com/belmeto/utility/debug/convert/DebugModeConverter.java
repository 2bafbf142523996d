/*
 * Builds an XML document rooted at Debug, to which each converted LogProcedure is appended as a
 * procedure element. For each log entry it either adds content to the existing log element of the
 * same class or creates a new one, placed by the View section of the debug config: the node
 * element matching the log's class, one of its interfaces or a superclass supplies the display
 * name, type and parent. Content becomes list/value elements, and maps become nested map elements.
 * getResult serializes whatever has been accumulated, so it reflects only convert calls made
 * before it.
 */
package com.belmeto.utility.debug.convert;

import com.belmeto.utility.debug.DebugModeConfig;
import com.belmeto.utility.debug.DebugModeUtils;
import com.belmeto.utility.debug.exception.DebugLogException;
import com.belmeto.utility.debug.log.LogContent;
import com.belmeto.utility.debug.log.LogProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DebugModeConverter {

	/**
	 * Collects one procedure element per convert call for the lifetime of this converter.
	 */
	private Document doc;

	public DebugModeConverter() {
		doc = DocumentHelper.createDocument();
		doc.setXMLEncoding(DebugModeUtils.DEBUG_ENCODE);
		Element root = DocumentHelper.createElement("Debug");
		doc.setRootElement(root);
	}

	public String getResult() {
		return doc.asXML();
	}

	public void convert(LogProcedure procedure) throws Exception {
		// The config is fetched on each call, from cache or freshly read, so edits to the View
		// section apply to the next conversion.
		Document configDoc = DocumentHelper.parseText(DebugModeConfig.getConfig());
		Document viewDoc = DocumentHelper.parseText(configDoc.getRootElement()
				.element("View")
				.asXML());

		// This local doc shadows the field; lookups and placement run against this per-procedure
		// document, whose root is then attached to the shared one.
		Document doc = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement("procedure");
		doc.setRootElement(root);
		for (LogContent content : procedure.getLogs()) {
			Class clazz = content.getClazz();
			String clzName = clazz.getName();
			// The leading // searches the whole per-procedure document, not only root's children,
			// so the first log already written for this class anywhere receives further content.
			Element logElem = (Element) root.selectSingleNode("//log[@class='"
					+ clzName + "']");

			if (logElem == null) {
				Element viewElem = getViewElem(clazz, viewDoc);
				String attrName = clzName;
				if (viewElem != null) {
					// type defaults to master and name defaults to the simple class name, e.g.
					// com.x.Foo gives Foo.
					String attrType = viewElem.attribute("type") == null ? DebugModeConfig.DEBUG_VIEW_PATTERN_MASTER
							: viewElem.attribute("type").getText();
					attrName = viewElem.attribute("name") == null ? attrName
							.substring(attrName.lastIndexOf(".") + 1)
							: viewElem.attribute("name").getText();
					Element parentElem = findPosition(viewElem, doc);
					if (parentElem != null) {
						parentElem.add(createLogElem(attrName,
								attrType,
								clzName,
								content.getContent()));
					} else {
						throw new DebugLogException(
								"Convert Fail! Can't find content's parent node!");
					}
				} else {
					// Classes with no matching view node go directly under procedure with master
					// type.
					root.add(createLogElem(
							attrName.substring(attrName.lastIndexOf(".") + 1),
							DebugModeConfig.DEBUG_VIEW_PATTERN_MASTER,
							clzName,
							content.getContent()));
				}
			} else {
				// Each later entry of the same class adds another list or map under the existing
				// log.
				addContent(content.getContent(), logElem);
			}
		}
		this.doc.getRootElement().add(root);
	}

	/**
	 * A view node directly in View places the log under procedure; one directly in tree places it
	 * under a single tree element created on first use; otherwise it goes under the last log named
	 * after the parent view node's name attribute. Returns null when no such log exists yet, which
	 * convert turns into an exception, so a parent log must be converted before its children.
	 */
	public static Element findPosition(Element viewElem, Document doc) {
		Element rootElem = doc.getRootElement();
		Element parentElem = null;
		Element viewParentElem = viewElem.getParent();

		if (viewParentElem.getName().equals("View")) {
			parentElem = rootElem;
		} else if (viewParentElem.getName().equals("tree")) {
			parentElem = rootElem.element("tree");
			if (parentElem == null) {
				parentElem = DocumentHelper.createElement("tree");
				rootElem.add(parentElem);
			}
		} else {

		List<Element> elemList = null;
		if (isTree(viewElem)) {
			elemList = rootElem.element("tree")
					.selectNodes("//log[@name='"
							+ viewParentElem.attribute("name")
									.getText()
							+ "']");
		} else {
			elemList = rootElem
					.selectNodes("//log[@name='"
							+ viewParentElem.attribute("name")
									.getText()
							+ "']");
		}

			if (elemList.size() > 0) {
				// The most recent match is taken, so a child attaches to the latest instance of
				// its parent log.
				parentElem = elemList.get(elemList.size() - 1);
			}
			
		}
		return parentElem;
	}

	/**
	 * Walks up ancestors until one is named tree (true) or the current parent is the root element
	 * (false); the element passed in must have a parent.
	 */
	public static boolean isTree(Element elem) {
		if (elem.getParent()
				.getName()
				.trim()
				.equals("tree")) {
			return true;
		} else if (elem.getParent()
				.isRootElement()) {
			return false;
		}
		return isTree(elem.getParent());
	}

	// looks up the view node for the class, then its interfaces, then its superclass
	public static Element getViewElem(Class clazz, Document doc) {
		// Interfaces are tried in declaration order, each with its own super-interfaces, before
		// the superclass chain, and the first match wins; the chain ends at Object, whose
		// superclass is null.
		Element elem = (Element) doc.selectSingleNode("//node[@class='"
				+ clazz.getName()
				+ "']");

		if (elem == null) {
			for (Class clz : clazz.getInterfaces()) {
				elem = getViewElem(clz, doc);
				if (elem != null) {
					break;
				}
			}
			if (elem == null && clazz.getSuperclass() != null) {
				elem = getViewElem(clazz.getSuperclass(), doc);
			}
		}
		return elem;
	}

	/**
	 * The log's name, type and class attributes come from the caller, and its first content block
	 * is added at once.
	 */
	public static Element createLogElem(String name,
			String type,
			String clzName,
			Object content) {
		Element logElem = DocumentHelper.createElement("log");
		logElem.addAttribute("name", name);
		logElem.addAttribute("type", type);
		logElem.addAttribute("class", clzName);

		addContent(content, logElem);
		return logElem;
	}

	public static void addContent(Object content, Element elem) {
		addContent(null, content, elem);
	}

	/**
	 * Strings, String arrays and lists become a list element with one value per string, with a key
	 * attribute when nested in a map; maps become a map element whose entries recurse with their
	 * keys. Any other type, including null, adds nothing.
	 */
	public static void addContent(String key, Object content, Element elem) {

		if (content instanceof String
				|| content instanceof List
				|| content instanceof String[]) {
			List<String> list = null;

			if (content instanceof String) {
				list = new ArrayList<String>();
				list.add(String.valueOf(content));
			} else if (content instanceof String[]) {
				list = new ArrayList<String>();
				String[] strs = (String[]) content;
				for (String str : strs) {
					list.add(str);
				}
			} else {
				list = (List) content;
			}

			Element listElem = DocumentHelper.createElement("list");
			elem.add(listElem);

			if (StringUtils.isNotEmpty(key)) {
				listElem.addAttribute("key", key);
			}

			for (String str : list) {
				Element valueElem = DocumentHelper.createElement("value");
				valueElem.setText(str);
				listElem.add(valueElem);
			}
		} else if (content instanceof Map) {
			Element mapElem = DocumentHelper.createElement("map");
			elem.add(mapElem);

			Map map = (Map) content;
			Set<String> keySet = map.keySet();
			// Map keys are read as Strings and passed on as the key attribute of the nested list.
			for (String sKey : keySet) {
				addContent(sKey, map.get(sKey), mapElem);
			}
		}
	}

}
