package com.belmeto.utility.orm.dal.dao.dialect.module;

import java.io.Serializable;

/**
 * 	字符集等引擎方言接口
 * 
 *
 */
public interface IDialect extends Serializable{
	/**
	 * 	对like语句参数进行特定数据库的处理
	 * @param likeString
	 * @return
	 */
	public String escapeLikeQueryString(String likeString);
}
