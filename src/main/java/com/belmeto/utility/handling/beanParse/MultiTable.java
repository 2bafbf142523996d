/*
 * Renders its member beans as tab panes: an optional radio-button selector, then a tab-content div
 * with one pane per bean, where the first pane is active and the first radio is checked. Pane ids
 * and radio data-target values are the bean ids, which links each radio to its pane. Custom
 * selector markup can replace the default one built from the members' titles.
 */
package com.belmeto.utility.handling.beanParse;

public class MultiTable extends MultiBean {

	private String htmlTab;
	
	private boolean isHtmlTab = true;
	
	private boolean isDefaultTab = true;
	
	public MultiTable(){
		super();
	}
	
	public void addTable(String beanId,SingleBean singleBean){
		add(singleBean, beanId);
	}
	
	@Override
	public String toHtml() {
		StringBuilder html = new StringBuilder();
		if(isHtmlTab){
			// The default selector is rebuilt from the current members unless setHtmlTab supplied
			// markup, and a null custom string still falls back to the default.
			String tabStr = isDefaultTab || htmlTab == null ? defaultHtmlTab() : htmlTab;
			html.append(tabStr);
		}
		html.append("<div class=\"tab-content\">");
		int i = 0;
		for (String tableId : beanMap.keySet()) {
			BeanParse table =  beanMap.get(tableId);
			String active = (i == 0 ? " active" : "");
			html.append("<div id=\""+ tableId +"\" class=\"tab-pane" + active + "\">");
			html.append(table.toHtml());
			html.append("</div>");
			i++;
		}
		html.append("</div>");
		return html.toString();
	}

	public void setHtmlTab(String htmlTab) {
		this.isDefaultTab = false;
		this.htmlTab = htmlTab;
	}

	public boolean isHtmlTab() {
		return isHtmlTab;
	}

	public void isHtmlTab(boolean isHtmlTab) {
		// This also clears isDefaultTab, so after this call with no htmlTab set, the null check
		// above still picks the default selector.
		this.isDefaultTab = false;
		this.isHtmlTab = isHtmlTab;
	}
	
	private String defaultHtmlTab() {
		String htmlTab = "<span class=\"radio-normal form-inline\">\n";
		int i = 0;
		for (String tableId : beanMap.keySet()) 
		{
			String checked = (i == 0 ? " checked" : "");
			// Each member must be a DefaultBeanParse for its title to be read, otherwise the cast
			// throws ClassCastException.
			String tableTitle = ((DefaultBeanParse)beanMap.get(tableId)).getTitle();
			htmlTab += 	"<label for=\"_" + tableId +"\">\n" + 
						"<input type=\"radio\" name=\"intervaltype\" value=\""+ tableId +"\" id=\"_"+ tableId +"\" data-target=\"#" + tableId + "\"" + checked + "/>\n" +
						"<span>"+ tableTitle +"</span>\n"+
						"</label>";
			i++;
		}
		htmlTab += "</span>";
		return htmlTab;
	}
}
