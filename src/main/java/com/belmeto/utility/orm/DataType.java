/*
 * Lists the data source types.
 */
package com.belmeto.utility.orm;

/**
 * 数据源类型，对应db-config.properties的type属性
 */
public enum DataType {
	DB;

	/**
	 * 按名称(不区分大小写)取得类型，未知时返回null
	 */
	public static DataType getType(String type) {
		for (DataType dataType : values()) {
			// The input is trimmed before comparing, so " db " matches DB. A null input matches
			// nothing.
			if (dataType.name().equalsIgnoreCase(type == null ? null : type.trim())) {
				return dataType;
			}
		}
		return null;
	}
}
