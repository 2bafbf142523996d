/*
 * Checks an XML string against DTD declarations given as text. The XML is parsed once with
 * external entities off, given an inline DOCTYPE built from its root element name and the DTD
 * text, serialised again and parsed a second time with validation on. The result is true when both
 * parses finish without an exception.
 */
package com.belmeto.utility.utils.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentType;
import org.dom4j.io.SAXReader;

public class XmlValidator {

	public static boolean validate(String dtdcontent, String xmlcontent) {
		// The encoding defaults to "UTF8".
		return XmlValidator.validate(dtdcontent,xmlcontent,"UTF8");
	}

	public static boolean validate(String dtdcontent, String xmlcontent,
			String encoding) {
		List list = new ArrayList();
		SAXReader parser = new SAXReader();
		DocumentType dt = null;
		DocumentFactory df = new DocumentFactory();
		try {
			// the incoming xml must not pull in external entities
			SAXReader contentReader = new SAXReader();
			contentReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			contentReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = contentReader.read(new StringReader(xmlcontent));
			String rootname = doc.getRootElement().getName();

			// The DOCTYPE names the parsed root element and has empty public and system IDs, so
			// the DTD text acts only as the internal subset.
			dt = df.createDocType(rootname, "", "");
			list.add(dtdcontent);
			dt.setInternalDeclarations(list);

			doc.setDocType(dt);
			String vstr = doc.asXML();
			parser.setValidation(true);
			parser.setEncoding(encoding);
			parser.setIncludeExternalDTDDeclarations(true);
			parser.read(new StringReader(vstr));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from either parse is printed and reported as false.
			return false;
		}

	}
}
