package com.belmeto.utility.utils.jsp.filter;

/**
 * Takes the raw HTML and returns the filtered text in its place.
 */
public abstract interface IResponseHandler {

	/*
	 * 主要功能: filter过滤器
	 * @param String responseString 给出的原始html代码
	 */
	public String filterResponse(String responseString);
}
