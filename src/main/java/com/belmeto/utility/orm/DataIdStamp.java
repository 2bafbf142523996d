/*
 * Lets an object carry and change the id of its data source.
 */
package com.belmeto.utility.orm;

/**
 * 带有数据源id标记的对象
 */
public interface DataIdStamp {

	public String getDataId();

	public void setDataId(String dataId);
}
