/*
 * Turns a LogProcedure into a standalone tree of item elements carrying id and name, plus type and
 * class for logs, keeping only entries at or above a requested level. Entries that share a log id
 * are merged into one item; new ones are placed by the View section of the debug config, where a
 * nested view node's parent item is found by its name:class label. Content is flattened into child
 * items: plain strings each become an item, and a map entry becomes one item labelled key=[v1]
 * [v2]. convertContent renders the same content shapes as plain text instead.
 */
package com.belmeto.utility.debug.convert;

import com.belmeto.utility.debug.DebugModeConfig;
import com.belmeto.utility.debug.exception.DebugLogException;
import com.belmeto.utility.debug.log.LogContent;
import com.belmeto.utility.debug.log.LogProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DebugModeTreeConverter {

	private static final String DEBUG_ITEM = "item";
	private static final String DEBUG_TREE = "tree";

	private static final String DEBUG_CLASS = "class";
	private static final String DEBUG_NAME = "name";
	private static final String DEBUG_TYPE = "type";
	private static final String DEBUG_ID = "id";

	/**
	 * This is a backslash followed by n, not a newline, so text from convertContent carries that
	 * two-character sequence between entries.
	 */
	private static String lineSeparator = "\\n";

	// keeps the ids of content items made within one millisecond apart
	private static final AtomicLong contentSequence = new AtomicLong();

	public Element convert(LogProcedure procedure, 
			Integer level) throws Exception {
		
		Document configDoc = DocumentHelper.parseText(DebugModeConfig.getConfig());
		Document viewDoc = DocumentHelper.parseText(configDoc.getRootElement()
				.element("View").asXML());
		Document doc = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement(DebugModeTreeConverter.DEBUG_ITEM);
		// The root id is the current millisecond, so two procedures converted within the same
		// millisecond get equal root ids.
		root.addAttribute(DebugModeTreeConverter.DEBUG_ID, String.valueOf(System.currentTimeMillis()));
		root.addAttribute(DebugModeTreeConverter.DEBUG_NAME, "Procedure");
		doc.setRootElement(root);
		
		for (LogContent content : procedure.getLogs()) {
			
			// level is unboxed, so it must not be null; with level 3, entries at 3, 4 or 5 are
			// converted and those at 1 or 2 are skipped.
			if (level <= content.getLevel()) {
				Class clazz = content.getClazz();
				String logClass = clazz.getName();
				String logId = content.getId();

				// Matching is by log id rather than class, so entries sharing an id append content
				// to the same item.
				Element itemElem = (Element) root
						.selectSingleNode("//" + DebugModeTreeConverter.DEBUG_ITEM + 
								"[@" + DebugModeTreeConverter.DEBUG_ID 
								+ "='" + logId + "']");
				// parent log
				if (itemElem == null) {
					Element viewElem = getViewElem(clazz, viewDoc);
					String attrName = logClass;

					if (viewElem != null) {
						// Unlike type and name, the class attribute must be present here, because
						// its value forms part of the name:class label that findPosition looks up
						// for children.
						String attrClass = viewElem.attribute(DebugModeTreeConverter.DEBUG_CLASS)
								.getText();
						String attrType = viewElem
								.attribute(DebugModeTreeConverter.DEBUG_TYPE) == null ? DebugModeConfig.DEBUG_VIEW_PATTERN_MASTER
								: viewElem.attribute(
										DebugModeTreeConverter.DEBUG_TYPE)
										.getText();
						attrName = viewElem
								.attribute(DebugModeTreeConverter.DEBUG_NAME) == null ? attrName
								.substring(attrName.lastIndexOf(".") + 1)
								: viewElem.attribute(DebugModeTreeConverter.DEBUG_NAME)
										.getText();

						Element parentElem = findPosition(viewElem, doc);
						if (parentElem != null) {
							// E.g. name Query with class com.x.Dao gives the label
							// Query:com.x.Dao.
							parentElem.add(createLogElem(logId, attrName + ":"
									+ attrClass,
									attrType,
									logClass,
									content.getContent()));

						} else {
							throw new DebugLogException(
									"Convert Fail! Can't find content's parent node!");
						}
					} else {
						// Without a view node the full class name serves as both label and class,
						// with master type.
						root.add(createLogElem(logId,
								logClass,
								DebugModeConfig.DEBUG_VIEW_PATTERN_MASTER,
								logClass,
								content.getContent()));
					}
				} else {
					addContent(content.getContent(), itemElem);
				}
				
			}

		}
		// Only the root element is returned; its owning Document stays local to this call.
		return root;

	}

	/**
	 * View nodes directly under View or tree go under the procedure root; deeper ones attach to
	 * the last item whose name equals the parent view node's name:class label, or null is returned
	 * if none has been written yet. The parent view node must carry both name and class
	 * attributes.
	 */
	public static Element findPosition(Element viewElem, Document doc) {
		Element rootElem = doc.getRootElement();
		Element parentElem = null;
		Element viewParentElem = viewElem.getParent();

		if (viewParentElem.getName().equals("View") || viewParentElem.getName().equals(DebugModeTreeConverter.DEBUG_TREE)) {
			
			parentElem = rootElem;
		} else {

			List<Element> elemList = null;
			String attrName = viewParentElem.attribute(DebugModeTreeConverter.DEBUG_NAME).getText();
			String attrClass = viewParentElem.attribute(DebugModeTreeConverter.DEBUG_CLASS).getText();
			elemList = rootElem.selectNodes("//" + DebugModeTreeConverter.DEBUG_ITEM 
					+ "[@" + DebugModeTreeConverter.DEBUG_NAME
					+ "='" + attrName + ":" + attrClass + "']");

			if (elemList.size() > 0) {
				// The most recent match is taken, so a child attaches to the latest instance of
				// its parent item.
				parentElem = elemList.get(elemList.size() - 1);
			}
		}
		return parentElem;
	}

	/**
	 * True if an ancestor below the root element is named tree; the element passed in must have a
	 * parent.
	 */
	public static boolean isTree(Element elem) {
		if (elem.getParent().getName().trim().equals(DebugModeTreeConverter.DEBUG_TREE)) {
			return true;
		}
		else if (elem.getParent().isRootElement()) {
			return false;
		}
		return isTree(elem.getParent());
	}

	// looks up the view node for the class, then its interfaces, then its superclass
	public static Element getViewElem(Class clazz, Document doc) {
		// Interfaces are tried in declaration order, each with its own super-interfaces, before
		// the superclass chain, and the first match wins.
		Element elem = (Element) doc.selectSingleNode("//node[@class='"
				+ clazz.getName() + "']");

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

	public static Element createLogElem(String id,
			String name,
			String type,
			String clzName,
			Object content) {
		Element logElem = DocumentHelper.createElement(DebugModeTreeConverter.DEBUG_ITEM);
		logElem.addAttribute(DebugModeTreeConverter.DEBUG_ID, id);
		logElem.addAttribute(DebugModeTreeConverter.DEBUG_NAME, name);
		logElem.addAttribute(DebugModeTreeConverter.DEBUG_TYPE, type);
		logElem.addAttribute(DebugModeTreeConverter.DEBUG_CLASS, clzName);

		addContent(content, logElem);
		return logElem;
	}

	public static void addContent(Object content, Element elem) {

		addContent(null, content, elem);
	}

	/**
	 * With a key, as for a map entry, all values collapse into one item; without a key each string
	 * becomes its own item. Map entries are added straight under elem with no wrapper element, and
	 * any other type, including null, adds nothing.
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

			boolean hasKey = StringUtils.isNotEmpty(key);
			if (hasKey) {

				Element contentElem = DocumentHelper.createElement(DebugModeTreeConverter.DEBUG_ITEM);
				elem.add(contentElem);
				// Ids combine a prefix, the current millisecond and a counter shared by all
				// threads, giving map<millis>_<n>; the counter keeps ids distinct when several
				// items are made within the same millisecond, as they usually are in these loops.
				contentElem.addAttribute(DebugModeTreeConverter.DEBUG_ID,
						"map" + String.valueOf(System.currentTimeMillis()) + "_" + contentSequence.incrementAndGet());

				StringBuffer sb = new StringBuffer(key + "=");
				for (String str : list) {
					// E.g. key sql with values a and b gives the name sql=[a] [b] with a trailing
					// space.
					sb.append("[" + str + "] ");

				}
				contentElem.addAttribute(DebugModeTreeConverter.DEBUG_NAME, sb.toString());
			} else {

				for (String str : list) {
					Element contentElem = DocumentHelper.createElement(DebugModeTreeConverter.DEBUG_ITEM);
					elem.add(contentElem);
					contentElem.addAttribute(DebugModeTreeConverter.DEBUG_ID,
							"list" + String.valueOf(System.currentTimeMillis()) + "_" + contentSequence.incrementAndGet());
					contentElem.addAttribute(DebugModeTreeConverter.DEBUG_NAME, str);
				}

			}

		} else if (content instanceof Map) {

			Map map = (Map) content;
			Set<String> keySet = map.keySet();
			for (String sKey : keySet) {
				addContent(sKey, map.get(sKey), elem);
			}
		}
	}

	public static String convertContent(Object content) {
		return convertContent(null, content);

	}

	/**
	 * Each string is followed by the literal separator and, inside a map, prefixed with key=;
	 * every map entry's text is followed by one more separator. E.g. a map with key k and list a,
	 * b yields k=a\nk=b\n\n, with each \n as two literal characters.
	 */
	public static String convertContent(String key, Object content) {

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

			StringBuffer sb = new StringBuffer();
			for (String str : list) {
				if (StringUtils.isNotEmpty(key)) {
					sb.append(key + "=");
				}
				sb.append(str + lineSeparator);
			}
			return sb.toString();

		} else if (content instanceof Map) {
			Map map = (Map) content;
			Set<String> keySet = map.keySet();
			StringBuffer sb = new StringBuffer();
			for (String sKey : keySet) {
				sb.append(convertContent(sKey, map.get(sKey)) + lineSeparator);
			}
			return sb.toString();
		} else {

			// Unsupported or null content yields this text instead of an exception, and inside a
			// map it is embedded in the output.
			return "content convert fail!";

		}
	}

}
