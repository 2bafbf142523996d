/*
 * Defines seven public string constants, ACT_TYPE and six action words from INSERT to RESULT, each
 * equal to its own name.
 */
package com.belmeto.utility.utils.jsp.info;

public class JSPMapInfo {
	public final static String ACT_TYPE = "ACT_TYPE" ;
	public final static String INSERT = "INSERT" ;
	public final static String DELETE = "DELETE" ;
	public final static String MODIFY = "MODIFY" ;
	public final static String DETAIL = "DETAIL" ;
	public final static String SEARCH = "SEARCH" ;
	public final static String RESULT = "RESULT" ;

}
