/*
 * Base for filter conditions and the registry that maps type names to them. getMode builds a fresh
 * instance from a type constant, and getModeType maps an instance back to its constant, so both
 * must change together when a type is added. Subclasses supply toModeString and toParamValue and
 * read the column, value, operator and optional dialect held here.
 */
package com.belmeto.utility.orm.dal.dao.mode;

import com.belmeto.utility.orm.dal.dao.dialect.module.IDialect;

public abstract class Mode implements IMode {
	public static final String DATEGE = "DATEGE";
	public static final String DATEGT = "DATEGT";
	public static final String DATELE = "DATELE";
	public static final String DATELT = "DATELT";
	public static final String LIKE = "LIKE";
	public static final String RIGHT_LIKE = "RIGHT_LIKE";
	public static final String LEFT_LIKE = "LEFT_LIKE";
	public static final String EQ = "EQ";
	public static final String NOTEQ = "NOTEQ";
	public static final String GE = "GE";
	public static final String GT = "GT";
	public static final String LE = "LE";
	public static final String LT = "LT";
	public static final String IN = "IN";
	public static final String NOTIN = "NOTIN";
	public static final String NOT = "NOT";
	public static final String ISNULL = "ISNULL";
	public static final String ISNOTNULL = "ISNOTNULL";
	public static final String QUERYNULL = "QUERYNULL";
	public static final String TIMERANGE = "TIMERANGE";
	public static final String AND = "AND";
	public static final String OR = "OR";
	
	/**
	 * Matching is case-sensitive and uses equals on type, so a null type throws
	 * NullPointerException. An unknown name prints a message and returns null, which callers must
	 * handle.
	 */
	public static Mode getMode(String type){
		if(type.equals(Mode.DATEGE)){
			return new DateGeMode();
		}
		if(type.equals(Mode.DATEGT)){
			return new DateGtMode();
		}
		if(type.equals(Mode.DATELE)){
			return new DateLeMode();
		}
		if(type.equals(Mode.DATELT)){
			return new DateLtMode();
		}
		if(type.equals(Mode.LIKE)){
			return new LikeMode();
		}
		if(type.equals(Mode.RIGHT_LIKE)){
			return new RightLikeMode();
		}
		if(type.equals(Mode.LEFT_LIKE)){
			return new LeftLikeMode();
		}
		if(type.equals(Mode.EQ)){
			return new EqMode();
		}
		if(type.equals(Mode.NOTEQ)){
			return new NotEqMode();
		}
		if(type.equals(Mode.GE)){
			return new GeMode();
		}
		if(type.equals(Mode.GT)){
			return new GtMode();
		}
		if(type.equals(Mode.LE)){
			return new LeMode();
		}
		if(type.equals(Mode.LT)){
			return new LtMode();
		}
		if(type.equals(Mode.IN)){
			return new InMode();
		}
		if(type.equals(Mode.NOTIN)){
			return new NotInMode();
		}
		if(type.equals(Mode.NOT)){
			return new NotMode();
		}
		if(type.equals(Mode.ISNULL)){
			return new IsNullMode();
		}
		if(type.equals(Mode.ISNOTNULL)){
			return new IsNotNullMode();
		}
		if(type.equals(Mode.QUERYNULL)){
			return new QueryNullMode();
		}
		if(type.equals(Mode.TIMERANGE)){
			return new TimeRangeMode();
		}
		System.out.println(type + " mode is null");
		return null;
	}
	
	/**
	 * Subclasses are tested before their parents because instanceof also matches superclasses.
	 * DateGtMode extends DateGeMode, so testing DateGeMode first would report DATEGE for a DATEGT
	 * instance. The same order holds for the like, Eq-derived, In-derived and null checks.
	 */
	public static String getModeType(IMode mode) {
		if(mode instanceof DateGtMode){
			return Mode.DATEGT;
		}
		if(mode instanceof DateGeMode){
			return Mode.DATEGE;
		}
		if(mode instanceof DateLtMode){
			return Mode.DATELT;
		}
		if(mode instanceof DateLeMode){
			return Mode.DATELE;
		}
		if(mode instanceof RightLikeMode){
			return Mode.RIGHT_LIKE;
		}
		if(mode instanceof LeftLikeMode){
			return Mode.LEFT_LIKE;
		}
		if(mode instanceof LikeMode){
			return Mode.LIKE;
		}
		if(mode instanceof NotEqMode){
			return Mode.NOTEQ;
		}
		if(mode instanceof GeMode){
			return Mode.GE;
		}
		if(mode instanceof GtMode){
			return Mode.GT;
		}
		if(mode instanceof LeMode){
			return Mode.LE;
		}
		if(mode instanceof LtMode){
			return Mode.LT;
		}
		if(mode instanceof EqMode){
			return Mode.EQ;
		}
		if(mode instanceof NotInMode){
			return Mode.NOTIN;
		}
		if(mode instanceof InMode){
			return Mode.IN;
		}
		if(mode instanceof NotMode){
			return Mode.NOT;
		}
		if(mode instanceof IsNullMode){
			return Mode.ISNULL;
		}
		if(mode instanceof IsNotNullMode){
			return Mode.ISNOTNULL;
		}
		if(mode instanceof QueryNullMode){
			return Mode.QUERYNULL;
		}
		if(mode instanceof TimeRangeMode){
			return Mode.TIMERANGE;
		}
		System.out.println(mode + " mode is not find modeType");
	return null;
	}
	
	/**
	 * Column name, placed into the SQL fragment exactly as given.
	 */
	protected String index = null;
	protected String value = null;
	/**
	 * Joining operator for this condition; the two-argument set makes it AND.
	 */
	protected String op = null;
	/**
	 * Stays null unless setDialect is called, in which case the like modes add % to the value
	 * without escaping.
	 */
	protected IDialect dialect = null;

	public IMode set(String col, String value) {
		return set(col, value, AND);
	}

	/**
	 * Returns this so calls chain, for example Mode.getMode(Mode.EQ).set("name", "x").
	 */
	public IMode set(String col, String value, String op) {
		this.index = col;
		this.value = value;
		this.op = op;
		return this;
	}

	public String getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}

	public String getOp() {
		return op;
	}
	
	public void setDialect(IDialect dialect){
		this.dialect = dialect;
	}

	
}
