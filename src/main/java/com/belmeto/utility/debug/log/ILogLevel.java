package com.belmeto.utility.debug.log;

import java.util.Map;

/**
 * Implementations return one numeric level for each log category name.
 */
public interface ILogLevel {
	
	/**
	 * 获取日志级别
	 * @return Map<String,Integer>
	 * 		String: 日志分类
	 * 		Integer: 日志级别
	 */
	public Map<String,Integer> getLevel();
}
