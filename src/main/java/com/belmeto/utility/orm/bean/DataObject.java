package com.belmeto.utility.orm.bean;

import com.belmeto.utility.orm.DataIdStamp;
import com.belmeto.utility.utils.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * A named row of columns, tagged with a data source id. Column lookups by name ignore case.
 */
public class DataObject implements Cloneable, DataIdStamp, Serializable {
	/**
	 * The separator DatabaseDataObject.getValue puts between several joined values. With the
	 * default, "1" and "2" become "1,2".
	 */
	protected String splitJoinString = ",";
	protected String dataId = null;
	protected String name = "";
	protected List<DataColumn> columnList = new ArrayList<DataColumn>();

	/**
	 * Sets column values from the "column" elements of the document root.
	 * @param doc
	 */
	public void setObjectdata(Document doc) {
		// Every column element needs both a name and a value attribute, or getText is called on
		// null. Names that match no column are ignored by setValue.
		Element root = doc.getRootElement();
		List<Element> columnList = root.elements("column");
		for (Element column : columnList) {
			setValue(column.attribute("name").getText(), column.attribute("value").getText());
		}
	}

	/**
	 * 设置数据id
	 * @param dataId 数据id
	 */
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belmeto.utility.orm.DataIdStamp#getDataId()
	 */
	public String getDataId() {
		return this.dataId;
	}

	public String getSplitJoinString() {
		return splitJoinString;
	}

	public void setSplitJoinString(String splitJoinString) {
		this.splitJoinString = splitJoinString;
	}

	public DataObject() {

	}

	/**
	 * set the name of this data object class is managed according to
	 * what objects to be separated the data is defined in the configuration file, it is usually the TABLE
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(DataColumn col) {
		columnList.add(col);
	}

	// case-insensitive lookup; null if not found
	public DataColumn getColumn(String colName) {
		// When two columns differ only in case, the first one in the list wins.
		DataColumn ret = null;
		for (DataColumn col : columnList) {
			if (col.getName().equalsIgnoreCase(colName)) {
				ret = col;
				break;
			}
		}
		
		return ret;
	}

	public List<DataColumn> getIdentifyColumn() {
		List<DataColumn> pkList = new ArrayList<DataColumn>();
		for (DataColumn col : columnList) {
			
			if (col.isIdentify()) {
				pkList.add(col);
			}
		}
		
		return pkList;
	}

	public List<DataColumn> getColumnList() {
		return columnList;
	}

	public void setValue(String colName, String value) {
		DataColumn col = getColumn(colName);
		// Does nothing when no column matches. Columns are never added here.
		if (col != null) {
			col.setValue(value);
		}
	}

	public String getIndexValue(int colIndex) {
		// Goes through getValue by name, so subclass overrides apply, and an earlier column with
		// the same name in different case is returned instead.
		return getValue(columnList.get(colIndex).getName());
	}

	@SuppressWarnings("unchecked")
	public String getValue(String colName) {
		DataColumn col = getColumn(colName);
		if (col != null) {
			return col.getValue();
		}
		
		return null;
	}

	public boolean isExistColumn(String colName) {
		boolean isExist = false;
		List<DataColumn> colList= getColumnList();
		for(DataColumn col : colList) {
			if(col.getName().equalsIgnoreCase(colName)) {
				isExist=true;
				break;
			}
		}
		return isExist;
	}
	
	public boolean isExistIdentityColumn(String colName) {
		boolean isExist = false;
		List<DataColumn> colList = getIdentifyColumn();
		for (DataColumn col : colList) {
			if (col.getName().equalsIgnoreCase(colName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * check the PK is empty for every object
	 * if there is a PK column is empty, the identity is false
	 * @return false or true
	 */
	public boolean checkIdentity() {
		// With no identity columns the result is true. The loop goes on after the first empty
		// value, but the result stays false.
		boolean ret = true;
		// get the object PK
		List<DataColumn> list = getIdentifyColumn();
		for (DataColumn col : list) {
			// when one is null or empty, will return false
			if (StringUtils.isEmpty(col.getValue())) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * clone this object
	 */
	@SuppressWarnings("unchecked")
	public Object clone() {
		// 深度复制
		DataObject o2 = null;
		try {
			// Makes an instance of the runtime class, so subclasses get their own type back. That
			// class needs a no-argument constructor that can be reached, or IllegalStateException
			// is thrown.
			Class c = DataObject.class.getClassLoader().loadClass(getClass().getName());
			o2 = (DataObject) c.newInstance();
			// Only name, dataId and deep-copied columns are carried over. splitJoinString keeps
			// the new instance's default until a subclass sets it.
			o2.setName(name);
			o2.setDataId(dataId);
			for (DataColumn col : getColumnList()) {
				o2.addColumn((DataColumn) col.clone());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o2;
	}

	/**
	 * copy this object to the new object for the object
	 * @param dataObject
	 */
	public void mirror(DataObject dataObject) {
		// Only sets values of columns the target already has. Columns it lacks are skipped, and no
		// columns are added.
		dataObject.setDataId(dataId);
		dataObject.setName(name);
		for (DataColumn col : getColumnList()) {
			dataObject.setValue(col.getName(), col.getValue());
		}
	}
	

	public String toString() {
		StringBuffer columns = new StringBuffer();
		for (DataColumn c : columnList) {
			columns.append("[column name=\"" + c.getName() + "\" value=\"" + c.getValue() + "\"]" + "\n");
		}
		return "[DataObject name=\"" + getName() + "\"]" + "\n" + columns.toString();
	}
	
	public String toXml() {
		StringBuffer columns = new StringBuffer();
		for(DataColumn c: columnList) {
			String columnAttribute = "";
			// Attributes follow name, value and isPK, in the order the attribute map gives them.
			for(String key : c.getAttributeNames()) {
				String colValue = String.valueOf(c.getAttribute(key));
				if (columnAttribute.equals(""))
					columnAttribute = " " + key + "=\"" + colValue + "\"";
				else
					columnAttribute = columnAttribute + " " + key + "=\"" + colValue + "\"";  
				
			}
			columns.append("<column name=\"" + c.getName() + "\"" + " value=\"" + StringUtil.escapeXML(c.getValue()) + "\"" + " isPK=\"" + c.isIdentify() + "\"" + columnAttribute + "/>" + "\n");
		}
		return "<table name=\"" + getName() + "\">" + "\n" + columns.toString() + "\n" + "</table>";
		
	}

	/**
	 * get the object Identity
	 * 
	 * @return
	 */
	public boolean isEmptyIdentity() {
		// Gives true when every identity column has a non-empty value, or when there are none. It
		// does not call checkIdentity, so overrides of that do not apply here.
		boolean ret = true;
		// get the object PK
		List<DataColumn> pkColumeList = getIdentifyColumn();
		for (DataColumn col : pkColumeList) {
			// when one is null or empty, will return false
			if (StringUtils.isEmpty(col.getValue())) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * The base class has no required columns. DatabaseDataObject overrides this.
	 */
	public List<String> checkRequiredColumn() {
		List<String> verifyResultList = new ArrayList<String>();
		return verifyResultList;
	}

	
	// hash over the name and the identity column values
	public int hashCode() {
		// Non-identity columns and dataId do not affect the hash.
		HashCodeBuilder codeBuilder = new HashCodeBuilder(17,31);
		codeBuilder.append(this.name);
		List<DataColumn> pkList = this.getIdentifyColumn();
		for(DataColumn col : pkList) {
			codeBuilder.append(col.getValue());
		}
		
		return codeBuilder.toHashCode();
	}
}
