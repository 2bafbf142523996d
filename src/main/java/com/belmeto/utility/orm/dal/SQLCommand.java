/*
 * Holds one SQL string, its ordered parameter values and a statement type. toParamXML and
 * setParamValue turn the parameter list into an XML string and back, so the parameters can be
 * stored as text and restored later.
 */
package com.belmeto.utility.orm.dal;

import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.dal.module.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 一条SQL及其参数；statementType为PREPARED(预设)或CALL
 */
public class SQLCommand implements ICommand {
	private String sql;
	private List<SQLValue> paramValueList = new ArrayList<SQLValue>();
	private String statementType = "PREPARED";

	public SQLCommand() {
	}

	public SQLCommand(String sql) {
		this.sql = sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	public void addParamValue(SQLValue value) {
		paramValueList.add(value);
	}

	/**
	 * Returns the live list, in the order the parameters were added.
	 */
	public List<SQLValue> getParamVaueList() {
		return paramValueList;
	}

	public String getStatementType() {
		return statementType;
	}

	public void setStatementType(String statementType) {
		this.statementType = statementType;
	}

	/**
	 * 参数转为XML(值、类型，null保留为null)，setParamValue可读回
	 */
	public String toParamXML() {
		Element params = DocumentHelper.createElement("params");
		for (SQLValue value : paramValueList) {
			Element param = params.addElement("param");
			// A null type leaves the attribute off, and setParamValue then reads it back as null.
			if (value.getType() != null) {
				param.addAttribute("type", value.getType());
			}
			// A null value is flagged with null="true" because empty text alone would read back as
			// an empty string. For example, value 5 of type Integer becomes <param
			// type="Integer">5</param>.
			if (value.getValue() == null) {
				param.addAttribute("null", "true");
			} else {
				param.setText(value.getValue());
			}
		}
		return params.asXML();
	}

	/**
	 * 以toParamXML的结果设置参数
	 */
	public void setParamValue(String xml) throws DocumentException {
		// Existing parameters are dropped first, so the call replaces the list rather than
		// appending to it. If parsing then fails, the list is left empty.
		paramValueList.clear();
		Document doc = DocumentHelper.parseText(xml);
		for (Object o : doc.getRootElement().elements("param")) {
			Element param = (Element) o;
			String value = "true".equals(param.attributeValue("null")) ? null : param.getText();
			paramValueList.add(new SQLValue(value, param.attributeValue("type")));
		}
	}
}
