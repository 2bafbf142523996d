/*
 * Turns delimited strings into lists, and lists or DataInterface objects into XML text fragments.
 * splitData tokenizes a string, the setMultipleValue methods append its tokens or their mapped
 * values to a caller's list, and the getXmlString family wraps values in elements, escaping text
 * unless CDATA is requested. Each element string ends with a newline, and the list overloads
 * concatenate one element per entry. attValue arguments are inserted verbatim right after the tag
 * name.
 */
package com.belmeto.utility.utils.xml;

import com.belmeto.utility.utils.string.StringUtil;
import com.belmeto.utility.utils.xml.model.DataInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;

public class ParserUtil {
  public static Vector splitData(String srcStr,String splitStr){
  // Null or blank input yields an empty Vector without calling the tokenizer.
  if((srcStr == null)||(srcStr.trim().equals(""))){
    return new Vector(0);
  }

  // For the '|' and ';' separators a fixed two-character sequence is first replaced by the
  // separator itself, so text containing it also splits at those points.
  if("|".equals(splitStr)){
    srcStr = srcStr.replaceAll("\ufffdU", "|");
  }else if(";".equals(splitStr)){
    srcStr = srcStr.replaceAll("\ufffdF", ";");
  }

  return StringUtil.StrGetTokenList(srcStr,splitStr);
  }
  public static void setVector2ArrayList(Vector srcVector,ArrayList toList){
    for(int i = 0 ; i < srcVector.size() ; i++){
      // Appends in source order; entries already in toList are kept.
      toList.add(srcVector.get(i));
    }
  }

  public static void setVector2ArrayListByMap(Vector srcVector,ArrayList toList,Map mapInfo){
    for(int i = 0 ; i < srcVector.size() ; i++){
      // Each token is used as a key into mapInfo, and the mapped value, not the token, is
      // appended.
      toList.add(mapInfo.get(srcVector.get(i)));
    }
  }

  public static void setMultipleValue(String srcStr,String splitStr,ArrayList toList){
    setVector2ArrayList(splitData(srcStr,splitStr),toList);
  }

  public static void setMultipleValueByMap(String srcStr,String splitStr,ArrayList toList,Map mapInfo){
    setVector2ArrayListByMap(splitData(srcStr,splitStr),toList,mapInfo);
  }

  public static boolean checkPair(Vector srcVector1,Vector srcVector2){
    // Only the sizes are compared, not the contents.
    if(srcVector1.size() == srcVector2.size()){
      return true;
    }
    else{
      return false;
    }
  }

  public static String toString(ArrayList al,String tagName){
    // Returned as is only for an empty list, because the first entry replaces it; for ["x","y"]
    // and tag "t" the result is "[t=x]\n,[t=y]\n".
    String tmpStr = tagName + "=\n";
    for(int i = 0 ; i < al.size() ; i++){
      if(i == 0){
       tmpStr = "[" + tagName + "=" + (String)al.get(i) + "]\n";
      }
      else{
        tmpStr += ",[" + tagName + "=" + (String)al.get(i) + "]\n";
      }
    }
    return tmpStr;
  }

  public static String getXmlString(ArrayList al,String tagName,boolean isPackByCData){
    String tmpStr = "";
    if (al.size() == 0){
      // An empty list still yields one empty element, always in the escaped form, e.g.
      // "<t></t>\n", whatever isPackByCData is.
      return getXmlString("",tagName);
    }

    for(int i = 0 ; i < al.size() ; i++){
      // Entries are cast to String, and each becomes its own element.
      tmpStr += getXmlString((String)al.get(i),tagName,isPackByCData);
    }
    return tmpStr;
  }

  public static String getXmlString(ArrayList al, String tagName,
      boolean isPackByCData, String attValue) {
    String tmpStr = "";
    if (al.size() == 0) {
      // Unlike the overload above, an empty list passes the CDATA flag and attValue through to its
      // single empty element.
      return getXmlString("", tagName, isPackByCData, attValue);
    }

    for (int i = 0; i < al.size(); i++) {
      tmpStr += getXmlString( (String) al.get(i), tagName, isPackByCData, attValue);
    }
    return tmpStr;
  }

  public static String getXmlString(String tagValue,String tagName,boolean isPackByCData){
    if(isPackByCData){
      // Inside CDATA the value is written raw, without entity escaping.
      return "<" + tagName + "><![CDATA[" + tagValue + "]]></" + tagName + ">\n";
    }
    else{
      // & is replaced first so the entities added by the next lines are not escaped again; a<b
      // becomes a&lt;b, not a&amp;lt;b.
      tagValue = tagValue.replaceAll("&", "&amp;");
      tagValue = tagValue.replaceAll("<", "&lt;");
      tagValue = tagValue.replaceAll(">", "&gt;");
      tagValue = tagValue.replaceAll("\"", "&quot;");
      tagValue = tagValue.replaceAll("'", "&apos;");
      return "<" + tagName + ">" + tagValue + "</" + tagName + ">\n";
    }
  }

  public static String getXmlString(String tagValue, String tagName,
                                    boolean isPackByCData, String attValue) {
    if (isPackByCData) {
      // attValue follows the tag name directly, so it needs its own leading space: " id=\"1\""
      // gives <t id="1">.
      return "<" + tagName + attValue + "><![CDATA[" + tagValue + "]]></" +
          tagName + ">\n";
    }
    else {
      tagValue = tagValue.replaceAll("&", "&amp;");
      tagValue = tagValue.replaceAll("<", "&lt;");
      tagValue = tagValue.replaceAll(">", "&gt;");
      tagValue = tagValue.replaceAll("\"", "&quot;");
      tagValue = tagValue.replaceAll("'", "&apos;");
      return "<" + tagName + attValue + ">" + tagValue + "</" + tagName +
          ">\n";
    }
  }


  public static String getXmlString(ArrayList al,String tagName){
    String tmpStr = "";
    if (al.size() == 0){
      // An empty list gives one empty element, "<t></t>\n".
      return getXmlString("",tagName);
    }

    for(int i = 0 ; i < al.size() ; i++){
      tmpStr += getXmlString((String)al.get(i),tagName);
    }
    return tmpStr;
  }

   public static String getXmlString(ArrayList al,String tagName,String attValue){
     String tmpStr = "";
     if (al.size() == 0){
       // An empty list gives one empty element that still carries attValue.
       return getXmlString("",tagName,attValue);
     }

     for(int i = 0 ; i < al.size() ; i++){
       tmpStr += getXmlString((String)al.get(i),tagName,attValue);
     }
     return tmpStr;
   }


  public static String getXmlString(String tagValue,String tagName){
      tagValue = tagValue.replaceAll("&", "&amp;");
      tagValue = tagValue.replaceAll("<", "&lt;");
      tagValue = tagValue.replaceAll(">", "&gt;");
      tagValue = tagValue.replaceAll("\"", "&quot;");
      tagValue = tagValue.replaceAll("'", "&apos;");    
      return "<" + tagName + ">" + tagValue + "</" + tagName + ">\n";
  }

	public static String getXmlString(String tagValue,String tagName,String attValue){
		// Escaping here goes through commons-lang StringEscapeUtils instead of the manual
		// replacements used by the other overloads.
		tagValue = StringEscapeUtils.escapeXml(tagValue);		
		return "<" + tagName + attValue + ">" + tagValue + "</" + tagName + ">\n";
	}


  public static String getMapString(Object ob){
    if( ob == null){
      return "";
    }
    // Null becomes ""; any value that is not a String fails this cast with ClassCastException.
    return (String)ob;
  }
  
  
    public static String toXml(DataInterface obj,String tagName){
      // The object's own XML sits between an opening tag on its own line and the closing tag.
      return "<" + tagName + ">\n" + obj.toXml() + "</" + tagName + ">\n";
    }

     public static String toXml(DataInterface obj, String tagName, String attValue) {
       return "<" + tagName + attValue + ">\n" + obj.toXml() + "</" + tagName +
               ">\n";
     }

	 public static String addXmlHeaderToBody(String header, String xmlString) {
		// The header and body are joined by a single newline.
		return header + "\n" + xmlString;
	 }


	 public static String[] convert2TmLocal(String[] srcStringArray){
	    String[] tmLocalStringArray = new String[60];
	    //Set Every Value in tmLocalStringArray to empty
	    for(int i = 0; i < tmLocalStringArray.length; i++){
	      tmLocalStringArray[i] = "";
	    }
	    return tmLocalStringArray;
	 }
	 
	  /**
	   * list 转为 String[]
	   * @param list List<String>
	   * @return String[]
	   */
	  public static String[] list2String(List<String> list) {
	    if (list == null) {
	      // A null list gives an empty array rather than null.
	      return new String[0];
	    }
	    String[] str = new String[list.size()];
	    for (int i = 0; i < list.size(); i++) {
	      str[i] = list.get(i);
	    }
	    return str;

	  }
}
