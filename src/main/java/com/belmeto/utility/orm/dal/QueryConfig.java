/*
 * Collects everything one query needs before it is built: filter modes, orders, joins, counts,
 * subqueries, per-key substrings, raw SQL fragments, full-text search, grouping, a start/end range
 * and several flags. Except for modes, nothing has an adder here. Callers add orders, joins,
 * counts and the like by changing the live collections that the getters return. addMode and
 * setExecuteType return this, so calls can be chained.
 */
package com.belmeto.utility.orm.dal;

import com.belmeto.utility.orm.dal.dao.count.Count;
import com.belmeto.utility.orm.dal.dao.function.SubString;
import com.belmeto.utility.orm.dal.dao.join.Join;
import com.belmeto.utility.orm.dal.dao.mode.IMode;
import com.belmeto.utility.orm.dal.dao.mode.Mode;
import com.belmeto.utility.orm.dal.dao.order.Order;
import com.belmeto.utility.orm.dal.dao.subquery.SubQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询配置：条件、排序、关联、计数、子查询、截取、自订SQL、全文检索、分组及分页
 */
public class QueryConfig {
	private List<IMode> modeList = new ArrayList<IMode>();
	private List<Order> orderList = new ArrayList<Order>();
	private List<Join> joinList = new ArrayList<Join>();
	private List<Count> countList = new ArrayList<Count>();
	private List<SubQuery> subQueryList = new ArrayList<SubQuery>();
	/**
	 * A second SubString under the same key replaces the first.
	 */
	private Map<String, SubString> subStringMap = new HashMap<String, SubString>();
	private List<String> customizeSQL = new ArrayList<String>();
	private String[] fulltextSearchColumns;
	private String fulltextSearchKeyword;
	/**
	 * Also switched on by setGroupByArray. No method here switches it back off.
	 */
	private boolean groupBy = false;
	private String[] groupByArray;
	/**
	 * start and end stay -1 until they are set.
	 */
	private int start = -1;
	private int end = -1;
	private boolean executeCount = false;
	private String executeType = "query";
	/**
	 * One-to-many relations are checked by default, while forced decoding is off by default.
	 */
	private boolean autoCheckOne2ManyRelation = true;
	private boolean forceDecode = false;

	/**
	 * 加入条件，modeType为Mode的类型(EQ、LIKE、IN...)
	 */
	public QueryConfig addMode(String index, String value, String modeType) {
		// Mode.getMode supplies the mode object for modeType, and set gives it the column index
		// and value before it is appended. For example, addMode("age", "30", "GT") adds one more
		// condition to the end of the list.
		modeList.add(Mode.getMode(modeType).set(index, value));
		return this;
	}

	public List<IMode> getModeList() {
		return modeList;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public List<Join> getJoinList() {
		return joinList;
	}

	public List<Count> getCountList() {
		return countList;
	}

	public List<SubQuery> getSubQueryList() {
		return subQueryList;
	}

	public Map<String, SubString> getSubStringMap() {
		return subStringMap;
	}

	public List<String> getCustomizeSQL() {
		return customizeSQL;
	}

	public String[] getFulltextSearchColumns() {
		return fulltextSearchColumns;
	}

	public String getFulltextSearchKeyword() {
		return fulltextSearchKeyword;
	}

	public void setFulltextSearch(String[] columns, String keyword) {
		// The columns and the keyword are always set together, and the array is stored as given.
		this.fulltextSearchColumns = columns;
		this.fulltextSearchKeyword = keyword;
	}

	public boolean isGroupBy() {
		return groupBy;
	}

	/**
	 * Turns on grouping without supplying a column array.
	 */
	public void setGroupBy() {
		this.groupBy = true;
	}

	public String[] getGroupByArray() {
		return groupByArray;
	}

	public void setGroupByArray(String[] groupByArray) {
		// Setting the array also turns grouping on, so isGroupBy returns true afterwards, even
		// when the array is null.
		this.groupBy = true;
		this.groupByArray = groupByArray;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public boolean isExecuteCount() {
		return executeCount;
	}

	public void setExecuteCount(boolean executeCount) {
		this.executeCount = executeCount;
	}

	public String getExecuteType() {
		return executeType;
	}

	/**
	 * query(预设)或execute
	 */
	public QueryConfig setExecuteType(String executeType) {
		this.executeType = executeType;
		return this;
	}

	public boolean isAutoCheckOne2ManyRelation() {
		return autoCheckOne2ManyRelation;
	}

	public void setAutoCheckOne2ManyRelation(boolean autoCheckOne2ManyRelation) {
		this.autoCheckOne2ManyRelation = autoCheckOne2ManyRelation;
	}

	public boolean isForceDecode() {
		return forceDecode;
	}

	public void setForceDecode(boolean forceDecode) {
		this.forceDecode = forceDecode;
	}
}
