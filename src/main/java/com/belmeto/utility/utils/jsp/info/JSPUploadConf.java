/*
 * Holds the settings for storing uploaded files: target path, size limit, character encoding and
 * whether to create a missing path. The setters accept any value; isValid is the only check, and
 * it ignores autoCreatePath.
 */
package com.belmeto.utility.utils.jsp.info;

import com.belmeto.utility.utils.string.StringUtil;

public class JSPUploadConf {
	private  String uploadPath = "";  // 上傳的附件存放路徑
	/**
	 * 10*1024*1024 = 10485760. The default path is empty, so a new instance is not valid until
	 * setUploadPath is called.
	 */
	private int uploadMaxSize = 10*1024*1024;    // 上傳的最大容量,默认10M
	private String encoding = "utf-8";
	private boolean autoCreatePath = false;		// 不存在的话,是否自动創建該路徑

	
	public String getUploadPath() {
		return uploadPath;
	}
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}
	public int getUploadMaxSize() {
		return uploadMaxSize;
	}
	public void setUploadMaxSize(int uploadMaxSize) {
		this.uploadMaxSize = uploadMaxSize;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public boolean isAutoCreatePath() {
		return autoCreatePath;
	}
	public void setAutoCreatePath(boolean autoCreatePath) {
		this.autoCreatePath = autoCreatePath;
	}
	

	public String toString() {
		String str = "";
		str = "[uploadPath=" + this.uploadPath ;
		
		str += ", uploadMaxSize=" + this.uploadMaxSize ;
		str += ", encoding=" + this.encoding ;
		str += ", autoCreatePath=" + this.autoCreatePath + "]" ;
		return str;
	}

	/**
	 * 路徑和編碼不為空且最大容量大於0時,配置才有效
	 * 
	 * @return 配置是否有效
	 */
	public boolean isValid() {
		// Any one failing condition makes the configuration invalid; a negative size, which
		// setUploadMaxSize allows, fails the same way zero does.
		if ( StringUtil.isEmpty(uploadPath)  || uploadMaxSize <=0|| StringUtil.isEmpty(encoding)) {
			return false;
		}		
		return true;
	}
}
