/*
 * Collects search criteria as four parallel lists: the entries at position i of the index, value,
 * mode and operator lists together form one criterion. Two more parallel lists hold ordering
 * entries. The lists are filled from repeated HTTP request parameters, from an XML string, or one
 * criterion at a time through addSearchCriterion. Request and XML loading both end in
 * checkSearchParam, which throws when the parallel lists differ in length. toXml writes the
 * criteria back in the same search/index/value/mode/op element form the XML constructor reads, but
 * it does not write the ordering lists.
 */
package com.belmeto.utility.utils.search;

import com.belmeto.utility.utils.number.NumberUtil;
import com.belmeto.utility.utils.string.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SearchInfo {

	/**
	 * A criterion is the entry at the same position in all four lists, so appending to only one of
	 * them shifts every later pairing.
	 */
	private List<String> searchIndexs = new ArrayList<String>();
	private List<String> searchModes = new ArrayList<String>();
	private List<Object> searchValues = new ArrayList<Object>();
	private List<String> searchOperators = new ArrayList<String>(); 
	
	/**
	 * These pair up by position like the criteria lists: an entry in searchOrderBys goes with the
	 * entry at the same index in searchOrders.
	 */
	private List<String> searchOrderBys = new ArrayList<String>();
	private List<String> searchOrders = new ArrayList<String>();
	
	public List<String> getSearchIndexs() {
		return searchIndexs;
	}

	/**
	 * The setters store the caller's list itself and run no size check, so keeping the lists the
	 * same length is then up to the caller.
	 */
	public void setSearchIndexs(List<String> searchIndexs) {
		this.searchIndexs = searchIndexs;
	}

	public List<String> getSearchModes() {
		return searchModes;
	}

	public void setSearchModes(List<String> searchModes) {
		this.searchModes = searchModes;
	}

	public List<Object> getSearchValues() {
		return searchValues;
	}

	public void setSearchValues(List<Object> searchValues) {
		this.searchValues = searchValues;
	}

	public List<String> getSearchOperators() {
		return searchOperators;
	}

	public void setSearchOperators(List<String> searchOperators) {
		this.searchOperators = searchOperators;
	}

	public List<String> getSearchOrderBys() {
		return searchOrderBys;
	}

	public void setSearchOrderBys(List<String> searchOrderBys) {
		this.searchOrderBys = searchOrderBys;
	}

	public List<String> getSearchOrders() {
		return searchOrders;
	}

	public void setSearchOrders(List<String> searchOrders) {
		this.searchOrders = searchOrders;
	}

	public SearchInfo(){
		
	}
	/**
	 * Any failure while reading the request, including a size mismatch found by checkSearchParam,
	 * is printed and then rethrown, so construction fails rather than returning a half-filled
	 * object.
	 */
	public SearchInfo(HttpServletRequest request) throws Exception{
		try {
			this.pushSearchParam(request);
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Reads every search child of the root element, whatever the root is named. dom4j's element()
	 * yields null for a missing child, so each search needs index, value, mode and op children or
	 * getText fails. Values are stored as text.
	 */
	public SearchInfo(String xml) throws Exception
	{
		// DOCTYPE declarations are refused so no external entities get resolved
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = reader.read(new StringReader(xml));
		Element root = doc.getRootElement();
		List<Element> searchList = root.elements("search");
		for (Element search : searchList) {
			searchIndexs.add(search.element("index").getText());
			searchValues.add(search.element("value").getText());
			searchModes.add(search.element("mode").getText());
			searchOperators.add(search.element("op").getText());
		}
		checkSearchParam();
	}
	
	/**
	 * Appends rather than replaces, so entries already present from an earlier call or from
	 * addSearchCriterion count toward the final size check. Each parameter value is trimmed before
	 * it is stored.
	 */
	public void pushSearchParam(HttpServletRequest request)
		throws Exception
	{
		
		String searchIndexs[] 	= request.getParameterValues("search_index");
		String searchValues[] 	= request.getParameterValues("search_value");
		String searchModes[] 	= request.getParameterValues("search_mode");
		String searchOps[] 		= request.getParameterValues("search_op");
		
		String searchOrderBys[] = request.getParameterValues("search_orderBy");
		String searchOrders[] 	= request.getParameterValues("search_order");
		
		// getParameterValues returns null when the parameter is absent, and in that case the list
		// is left as it was.
		if(searchIndexs != null && searchIndexs.length != 0)
		{
			for(String searchIndex : searchIndexs)
				this.searchIndexs.add(searchIndex.trim());
		}
		
		if(searchValues != null && searchValues.length != 0)
		{
			for(String searchValue : searchValues)
				this.searchValues.add(searchValue.trim());
		}
		
		if(searchModes != null && searchModes.length != 0)
		{
			for(String searchMode : searchModes)
				this.searchModes.add(searchMode.trim());
		}
		
		if(searchOps != null && searchOps.length != 0)
		{
			for(String searchOp: searchOps)
				this.searchOperators.add(searchOp.trim());
		}
		
		if(searchOrderBys != null && searchOrderBys.length != 0)
		{
			for(String searchOrderBy: searchOrderBys)
				this.searchOrderBys.add(searchOrderBy.trim());
		}
		
		if(searchOrders != null && searchOrders.length != 0)
		{
			for(String searchOrder: searchOrders)
				this.searchOrders.add(searchOrder.trim());
		}
		
		checkSearchParam();
	}
	
	private void checkSearchParam()
		throws Exception
	{
		// Example: sizes 2, 2, 1, 2 for index, value, op and mode throw. If all four lists are
		// empty, no check is made.
		if(searchIndexs.size() != 0 || searchValues.size() != 0 || searchOperators.size() != 0 || searchModes.size() != 0)
		{
			if(!NumberUtil.equals(new int []{searchIndexs.size(), searchValues.size(), searchOperators.size(), searchModes.size()}))
				throw new Exception("searchIndex,searchValue,searchOp,searchMode size not match!!!!");	
		}
		
		// Ordering is checked only when both lists are non-empty. Two orderBy values with no order
		// values pass, while sizes 2 and 1 throw.
		if(searchOrderBys.size() != 0 && searchOrders.size() != 0)
		{
			if(!NumberUtil.equals(new int []{searchOrderBys.size(), searchOrders.size()}))
				throw new Exception("searchOrderby,searchOrder size not match!!!!");	
		}
	}
	
	public void addSearchCriterion(String searchIndex ,Object value ,String searchMode) {
		// Defaults the operator to AND.
		addSearchCriterion(searchIndex, value, searchMode, "AND");
	}
	
	/**
	 * Adds to all four lists at once, which keeps them aligned. Nothing is trimmed or size-checked
	 * here.
	 */
	public void addSearchCriterion(String searchIndex ,Object value ,String searchMode, String searchOp ) {
		searchIndexs.add(searchIndex);
		searchValues.add(value);
		searchModes.add(searchMode);
		searchOperators.add(searchOp);
	}
	
	/**
	 * Example: index name, value a&b, mode like and op AND give
	 * <record><search><index>name</index><value>a&amp;b</value><mode>like</mode><op>AND</op></search></record>.
	 * Values pass through String.valueOf, so a null value is written as the text null.
	 */
	public String toXml()
	{
		StringBuffer xml = new StringBuffer();
		for (int i = 0; i < searchIndexs.size(); i++) {
			xml.append("<search>");
			xml.append("<index>"+StringUtil.escapeXML(searchIndexs.get(i))+"</index>");
			xml.append("<value>"+StringUtil.escapeXML(String.valueOf(searchValues.get(i)))+"</value>");
			xml.append("<mode>"+StringUtil.escapeXML(searchModes.get(i))+"</mode>");
			xml.append("<op>"+StringUtil.escapeXML(searchOperators.get(i))+"</op>");
			xml.append("</search>");
		}
		return "<record>"+xml.toString()+"</record>";
	}
}
