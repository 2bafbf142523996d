/*
 * Holds one log entry: the logger's id, the class it came from, content of any type and its level.
 * All four are set once in the constructor and never changed.
 */
package com.belmeto.utility.debug.log;

/**
 * Title: 日志内容<br>
 * 一条日志：记录者的标识、类、内容和级别
 * 
 */
public class LogContent {
	private String id;
	private Class clazz;
	private Object content;
	private Integer level;

	public LogContent(String id, Class clazz, Object content, Integer level) {
		this.id = id;
		this.clazz = clazz;
		this.content = content;
		this.level = level;
	}

	public String getId() {
		return id;
	}

	public Class getClazz() {
		return clazz;
	}

	public Object getContent() {
		return content;
	}

	public Integer getLevel() {
		return level;
	}
}
