/*
 * Decorates another bean's HTML with a header and a footer while passing its JSON through
 * unchanged. The default header shows the wrapped bean's title and update time, read once in the
 * constructor. Later changes to that bean do not reach the header unless setHtmlHeader replaces
 * it. The two flags decide whether each part is added.
 */
package com.belmeto.utility.handling.beanParse;

import org.json.JSONException;
import org.json.JSONObject;

public class WrapperBean extends DefaultBeanParse {
	
	private BeanParse beanParse = null;

	private String htmlHeader;
	
	private String htmlFooter;
	
	private boolean isHtmlHeader = true;

	private boolean isHtmlFooter = true;
	
	public WrapperBean(DefaultBeanParse beanParse){
		// Reading getUpdateTime here may fill the wrapped bean's empty update time with the
		// current time.
		this.beanParse = beanParse;
		htmlHeader = "<h4 class=\"article-header\"><span>"+ beanParse.getTitle() +"</span>"
				+ "<small class=\"pull-right text-danger pull-xs-cancel\">查詢時間: "+ beanParse.getUpdateTime() +"</small></h4>";
		htmlFooter = "<button type=\"button\" class=\"btn btn-normal\" id=\"submit\"> 確認查詢 <i class=\"glyphicon glyphicon-search\"></i></button>" +
					 "<div id=\"resultTable\" class=\"table-responsive resultTable\"></div>";
	}
	
	@Override
	public String toHtml() {
		String html = beanParse.toHtml();
		if(isHtmlHeader){
			html = htmlHeader + html;
		}
		if(isHtmlFooter){
			html = html + htmlFooter;
		}
		return html;
	}

	public String getHtmlHeader() {
		return htmlHeader;
	}

	public void setHtmlHeader(String htmlHeader) {
		this.htmlHeader = htmlHeader;
	}

	public String getHtmlFooter() {
		return htmlFooter;
	}

	public void setHtmlFooter(String htmlFooter) {
		this.htmlFooter = htmlFooter;
	}

	public boolean isHtmlHeader() {
		return isHtmlHeader;
	}

	public void isHtmlHeader(boolean isHtmlHeader) {
		this.isHtmlHeader = isHtmlHeader;
	}

	public boolean isHtmlFooter() {
		return isHtmlFooter;
	}

	public void isHtmlFooter(boolean isHtmlFooter) {
		this.isHtmlFooter = isHtmlFooter;
	}

	/**
	 * Replacing the wrapped bean keeps the header that was built from the first bean's title and
	 * time.
	 */
	public void setBeanParse(BeanParse beanParse) {
		this.beanParse = beanParse;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Header and footer affect only HTML; the JSON is the wrapped bean's output as is.
		return beanParse.toJSON();
	}
}
