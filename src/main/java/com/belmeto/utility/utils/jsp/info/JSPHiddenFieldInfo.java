/*
 * Collects named values and renders them as HTML hidden input tags. Each name maps to either a
 * String or a String[]. toHtmlHiddenString writes one tag per string and one tag per array
 * element, escaping names and values with escapeHtml, in HashMap key order, which is unspecified.
 * getHtmlHiddenString renders one name, and for arrays reuses toHtmlHiddenString by wrapping that
 * entry in a one-entry instance.
 */
package com.belmeto.utility.utils.jsp.info;

import java.util.HashMap;

public class JSPHiddenFieldInfo {
  private HashMap hiddenFields;

  public JSPHiddenFieldInfo() {
    hiddenFields = new HashMap();
  }

  /**
   * Keeps the given map itself, so changes made through either reference are shared; with a null
   * map the add methods, getSize and getHtmlHiddenString throw NullPointerException.
   */
  public JSPHiddenFieldInfo(HashMap map) {
    hiddenFields = map;
  }

  public HashMap getHiddenFields() {
    return this.hiddenFields;
  }

  // 添加一个JSP隐藏域格式的数值
  public void addHiddenFields( String fieldName , String fieldValue ){
    hiddenFields.put( fieldName , fieldValue );
  }

  // 添加一组数组JSP隐藏的数值
  public void addHiddenFields( String fieldName , String[] fieldValues ){
    // A null or empty array is ignored and leaves any earlier value for that name in place;
    // otherwise a later add with the same name replaces the value, whether it is a String or an
    // array.
    if( fieldValues != null && fieldValues.length > 0 )
      hiddenFields.put( fieldName , fieldValues );
  }

  // 取得当前的JSP隐藏域数目
  public int getSize(){
    return hiddenFields.size();
  }

  // 对JSP隐藏域根据数据类型进行处理( 单个值 和 数组值区分处理 )
  public String toHtmlHiddenString(){
    if( hiddenFields == null || hiddenFields.size() == 0 ) return "";
    String hiddenString = "";
    StringBuffer sb = new StringBuffer();
    Object[] keys = hiddenFields.keySet().toArray();
    for( int i = 0 ; i < keys.length ; i ++ ){
      String name = (String) keys[i];

      // A value of any other type, including null, produces no tag.
      if( hiddenFields.get( keys[i] ) instanceof String ){
        String value = (String)hiddenFields.get( keys[i] );
        hiddenString = "<input name=\"" + escapeHtml( name ) + "\" value=\"" + escapeHtml( value ) + "\" type=\"hidden\">" + "\n" ;
        sb.append( hiddenString );
      }else if( hiddenFields.get( keys[i] ) instanceof String[] ){
        String[] values = (String[])hiddenFields.get( keys[i] );
        for( int j = 0 ; j < values.length ; j ++ ){
          String value = values[j];
          hiddenString = "<input name=\"" + escapeHtml( name ) + "\" value=\"" + escapeHtml( value ) + "\" type=\"hidden\">" + "\n" ;
          sb.append( hiddenString );
        }
      }
    }
    return sb.toString();
  }

  public String getHtmlHiddenString( String key ){
    if( hiddenFields.get( key ) instanceof String[] ){
      HashMap one = new HashMap();
      one.put( key, hiddenFields.get( key ) );
      return new JSPHiddenFieldInfo( one ).toHtmlHiddenString();
    }else if( hiddenFields.containsKey( key ) ){
      // A non-array value goes through String.valueOf, so a name stored with a null value renders
      // value="null", whereas toHtmlHiddenString skips it.
      return "<input name=\"" + escapeHtml( key ) + "\" value=\"" + escapeHtml( String.valueOf( hiddenFields.get( key ) ) ) + "\" type=\"hidden\">" + "\n" ;
    }else{
      return "";
    }
  }

  // 将文本转换为HTML属性值中的字符实体
  private static String escapeHtml( String s ){
    // Escapes each character once, so an & in the input is not escaped twice; for example a"b
    // becomes a&quot;b. A null input comes back as null, which concatenation then prints as null.
    if( s == null ) return s;
    StringBuffer out = new StringBuffer( s.length() );
    for( int i = 0 ; i < s.length() ; i ++ ){
      char c = s.charAt( i );
      switch( c ){
        case '&': out.append( "&amp;" ); break;
        case '<': out.append( "&lt;" ); break;
        case '>': out.append( "&gt;" ); break;
        case '"': out.append( "&quot;" ); break;
        case '\'': out.append( "&#39;" ); break;
        default: out.append( c );
      }
    }
    return out.toString();
  }
}
