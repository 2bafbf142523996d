/*
 * Fallback dialect that leaves LIKE arguments exactly as given.
 */
package com.belmeto.utility.orm.dal.dao.dialect;

/**
 * 	未知方言
 * 
 *
 */
public class UnknowDialect extends GenericDialect{

	@Override
	public String escapeLikeQueryString(String likeString) {
		return likeString;
	}
}
