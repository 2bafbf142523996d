/*
 * Holds paging numbers for a list page and, when a session is given, checkbox selections that last
 * across pages. The constructors take the page number as passed, or read it from the request's
 * page parameter when -1 is passed, then compute a 1-based inclusive row range. setTotalRec then
 * derives the page count and clamps the end of the range. The instance constructor, the checklist
 * methods and the static helpers read and write the session attributes checkListSet and
 * unCheckListSet by those names. setPageUrlString builds a link prefix to which the caller appends
 * the page number.
 */
package com.belmeto.utility.utils.jsp.info;

import com.belmeto.utility.utils.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public  class JSPJumpPageInfo implements Serializable {
	private int pageSize = 10;
	private int pageNo = 1;
	private int startNo = 0;
	private int endNo = 0;
	private int totalRec = 0;
	private int totalPage = 0;
	private String pageUrlString ="";
	/**
	 * Both sets stay null until a session is given to the constructor or a checklist method runs;
	 * they may be the same objects the session holds, so changes to them show there too.
	 */
	private LinkedHashSet<String> checkListSet = null;
    private LinkedHashSet<String> unCheckListSet = null;
    /**
     * Sentinel id: if checkListSet contains it, checkOrNot reports every id as checked.
     */
    private String CHECKALL = "SELECT_ALL";

	public JSPJumpPageInfo() {
	}

	/**
	 * @param pageNo the pageNo to set
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @return the pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * @return the startNo
	 */
	public int getStartNo() {
		return startNo;
	}

	/**
	 * @return the endNo
	 */
	public int getEndNo() {
		return endNo;
	}

	/**
	 * @return the totalRec
	 */
	public int getTotalRec() {
		return totalRec;
	}

	/**
	 * @return the totalPage
	 */
	public int getTotalPage() {
            return totalPage;
	}

	/**
	 * @return the pageUrlString
	 */
	public String getPageUrlString() {
		return pageUrlString;
	}

	/**
	 * @param totalRec the totalRec to set
	 */
	public void setTotalRec(int totalRec) {
            this.totalRec = totalRec;
            // Ceiling division: totalRec 25 with pageSize 10 gives (25+9)/10 = 3 pages; pageSize
            // -1 means one page, and pageSize 0 throws ArithmeticException.
            totalPage = (pageSize==-1 ?1: (this.totalRec + pageSize -1) / pageSize) ;
            // 如果end的值大于总数，则end值重置为分页的总数
            if (endNo > this.totalRec) {
                endNo = this.totalRec;
            }
	}

	/**
	 * @param pageUrlString the pageUrlString to set
	 */
	public void setPageUrlString(String pageUrlString) {
            // The stored prefix ends with page=, so the caller appends only the number; a null
            // argument throws NullPointerException.
            if (pageUrlString.indexOf("?") >=0) {
                this.pageUrlString = pageUrlString + "&page=" ;
            }
            else {
                this.pageUrlString = pageUrlString + "?page=" ;
            }
	}

	public JSPJumpPageInfo(HttpServletRequest request,int pageSize) {
            // The cast selects the session constructor; with no session and pageNo -1, the page
            // comes from the request and no checkbox state is touched.
            this( request, pageSize, (HttpSession)null);
        }

        public JSPJumpPageInfo(HttpServletRequest request,int pageSize,int pageNo) {
            // The null resolves to the HttpSession parameter of the four-argument constructor; an
            // explicit pageNo is used as given, with no check for values below 1.
            this( request, pageSize,null, pageNo);
        }
	public JSPJumpPageInfo(int pageNo,int pageSize) {
          this.pageSize = pageSize;
		try{
                    this.pageNo = pageNo;
		} catch(Exception ignore) {
                    this.pageNo =1;
		}
		// Row range example: pageNo 3 with pageSize 10 gives startNo 21 and endNo 30.
		this.startNo = (this.pageNo - 1) * pageSize +1;
		this.endNo = this.pageNo * pageSize;
	}

       public JSPJumpPageInfo(HttpServletRequest request,int pageSize,HttpSession session,int pageNo) {

		this.pageSize = pageSize;
		try{
			// -1 asks for the page parameter; a missing or non-numeric value makes parseInt throw
			// and the catch falls back to page 1, and a parsed value of 0 or less is also set to
			// 1.
			if (pageNo==-1){
                            this.pageNo = Integer.parseInt(request.getParameter("page"));
                            if( this.pageNo <= 0 ) this.pageNo = 1;
                         }
			else
                            this.pageNo =pageNo;
		} catch(Exception ignore) {
			this.pageNo =1;
		}

		this.startNo = (this.pageNo - 1) * pageSize +1;
		this.endNo = this.pageNo * pageSize;

                // Sets already in the session are reused as the same objects, so the edits below
                // change them in place; the casts need LinkedHashSet values there.
                if( session != null ) {
                    if( session.getAttribute( "checkListSet" ) != null ){
                        this.checkListSet = (LinkedHashSet<String> )session.getAttribute( "checkListSet" );
                    }else{
                        this.checkListSet = new LinkedHashSet<String>();
                    }

                    if( session.getAttribute( "unCheckListSet" ) != null ){
                        this.unCheckListSet = (LinkedHashSet<String> )session.getAttribute( "unCheckListSet" );
                    }else{
                        this.unCheckListSet = new LinkedHashSet<String>();
                    }

                    String uncheckedStr = request.getParameter( "unchecked" );
                    String checkedStr = request.getParameter( "checked" );
                    String[] checks = null;
                    String[] unchecks = null;
                    String checkStatus = request.getParameter( "checkStatus" ) == null ? "" : request.getParameter( "checkStatus" );

                    // checkStatus undo leaves both sets untouched and saves nothing; empty clears
                    // only the checked set and does not write the attributes back.
                    if( !"undo".equals( checkStatus ) ){
                        if( "empty".equals( checkStatus ) ){
                            this.checkListSet.clear();
                        }else{
                            // Ids arrive comma-separated; each unchecked id moves from the checked
                            // set to the unchecked set.
                            if( !StringUtil.isEmpty( uncheckedStr ) ){
                                unchecks = uncheckedStr.split( "," );
                                for( int i = 0 ; i < unchecks.length ; i ++ ){
                                    checkListSet.remove( unchecks[i] );
                                    unCheckListSet.add( unchecks[i] );
                                }
                            }

                            // Checked ids are applied after unchecked ones, so an id listed in
                            // both ends up checked.
                            if( !StringUtil.isEmpty( checkedStr ) ){
                                checks = checkedStr.split( "," );
                                if( checks !=null ){
                                    for( int i = 0 ; i < checks.length ; i ++ ){
                                        checkListSet.add( checks[i] );
                                        unCheckListSet.remove( checks[i] );
                                    }
                                }
                            }

                            // Writing back stores any newly created sets in the session.
                            session.setAttribute( "checkListSet" , this.checkListSet );
                            session.setAttribute( "unCheckListSet" , this.unCheckListSet );
                        }
                    }
                }
	}

        /**
         * 构造器,将checkbox选择信息和请求的相关信息绑定到JSPJumpPageInfo对象
         *
         * @param request HttpServletRequest
         * @param pageSize int
         * @param session HttpSession
         */
        public JSPJumpPageInfo( HttpServletRequest request , int pageSize ,HttpSession session ) {
            this( request, pageSize, session, -1 );
        }

	/**
     * 将记录set起来存入session.同时任何导致刷新记录的请求都应该传递后台检索的所有id.
	 * @param checkListIds
	 * @param session
	 */
        public void putAllCheckList( ArrayList<String> checkListIds , HttpSession session ){
            // Order matters: the old set is dropped first, so the new ids replace the selection
            // rather than add to it. If the list is empty or the session is null, the old
            // selection is still cleared and nothing new is stored.
            removeCheckList( session );
            setCheckList( checkListIds , session );
        }

        /**
         * 将checkbox选择信息从session中删除,以便更新
         *
         * @param session HttpSession
         */
        public void removeCheckList( HttpSession session ){
            // If the local set is the object the session held, clearing it also empties it for any
            // other holder of that object.
            if( session != null && session.getAttribute( "checkListSet" ) != null ){
                session.removeAttribute( "checkListSet" );
            }
            if( null == checkListSet ){
                checkListSet = new LinkedHashSet<String>();
            }else{
                checkListSet.clear();
            }
        }

        /**
         * 将checkbox选择信息(检索后台来的全部id信息)设置到session中
         *
         * @param checkListIds ArrayList<String>
         * @param session HttpSession
         */
        public void setCheckList( ArrayList<String> checkListIds , HttpSession session ){
            // Returns before changing anything when the list is null or empty or the session is
            // null, so checkListSet keeps what it held.
            if( checkListIds == null || checkListIds.size() <= 0 || session == null ) return;

            // After removeCheckList the attribute is gone, so this builds a new set; called on its
            // own, it merges the ids into the stored set.
            if( session != null && session.getAttribute( "checkListSet" ) != null ){
                checkListSet = ( LinkedHashSet<String> ) session.getAttribute( "checkListSet" );
            } else {
                checkListSet = new LinkedHashSet<String>();
            }

            for( int i = 0 ;i < checkListIds.size() ; i ++ ){
                checkListSet.add( checkListIds.get( i ) );
            }
            session.setAttribute( "checkListSet" , checkListSet );
        }


        /**
         *
         * 根据checkListSet判断该id对应的checkbox是否选中
         * 选中(或全选)时返回"checked",否则返回空字符串
         *
         * @param id String
         * @return String
         */

        public String checkOrNot( String id ) { //计算是否被点中
        	
            // The result is meant as checkbox attribute text; a null set means nothing was loaded,
            // so nothing is checked.
            if( checkListSet == null ){
                return "";
            }else if( checkListSet.contains( CHECKALL ) ){
                return "checked";
            }else if( checkListSet.contains( id ) ){
            	
                return "checked";
            }

            return "";
        }
        
        /**
         * 
         * 判断checkListSet是否包含该id
         * @param id String
         * @return String
         */
        public String isContainId(String id){
        	// Plain membership test: unlike checkOrNot, the SELECT_ALL sentinel does not make this
        	// return Y.
        	if( checkListSet != null && checkListSet.contains(id)){
        		return "Y";
        	}else{
        		return "N";
        	}
        }
        
       public static ArrayList<String> getCheckListIds( HttpSession session ){
          ArrayList<String> setArrayList = new ArrayList<String>();

          if( session == null  )return setArrayList;

          if( session.getAttribute( "checkListSet" ) == null  ){
            return setArrayList;
          }

          // The cast holds for the LinkedHashSet the other methods store, and the list keeps its
          // insertion order; a Set of another class stored through setCheckSet makes it throw
          // ClassCastException.
          HashSet<String> checkListSet = ( HashSet<String> )session.getAttribute( "checkListSet" );

          Object[] objs = checkListSet.toArray();
          for (int i=0; i<objs.length; i++) {
            setArrayList.add( (String)objs[i] );
          }

          return setArrayList;
        }

        public static Set<String> getUnCheckSet( HttpServletRequest request ){
            // request.getSession() creates a session if none exists; the empty fallback set is not
            // stored, so changes to it are lost unless passed to setUnCheckSet.
            Set<String> ret = ( Set<String> )request.getSession().getAttribute( "unCheckListSet" );
            if( ret == null ) ret = new HashSet<String>();
            return ret;
        }

        public static Set<String> getCheckSet( HttpServletRequest request ){
            // The same applies to the checked set: the fallback is not stored in the session.
            Set<String> ret = ( Set<String> )request.getSession().getAttribute( "checkListSet" );
            if( ret == null ) ret = new HashSet<String>();
            return ret;
        }

        public static void setUnCheckSet( HttpServletRequest request , Set<String> set ){
          request.getSession().setAttribute( "unCheckListSet" , set );
        }

        public static void setCheckSet( HttpServletRequest request , Set<String> set ){
          // Any Set is accepted, but the session constructor and setCheckList cast this attribute
          // to LinkedHashSet, so a Set of another type makes them throw ClassCastException.
          request.getSession().setAttribute( "checkListSet" , set );
        }

        public static boolean isExist( HttpServletRequest request ){
          return request.getSession().getAttribute( "checkListSet" ) != null;
        }

	public String toString(){
		String toStr = "";
		toStr = "[pageSize = " + pageSize;
		toStr += ", pageNo = " + pageNo ;
		toStr += ",startNo = " + startNo ;
		toStr += ",endNo = " + endNo ;
		toStr += ",totalRec = " + totalRec ;
		toStr += ",totalPage = " + totalPage ;
		toStr += ",pageUrlString = " + pageUrlString + "]";
		return toStr;
	}
}
