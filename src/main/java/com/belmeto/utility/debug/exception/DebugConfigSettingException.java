/*
 * A checked exception for debug-mode configuration errors; each of its four constructors passes
 * its message and cause unchanged to Exception.
 */
package com.belmeto.utility.debug.exception;

/**
 * Title: Debug模式配置异常<br>
 * 
 */
public class DebugConfigSettingException extends Exception {
	public DebugConfigSettingException() {
        super();
    }

    public DebugConfigSettingException(String msg) {
        super(msg);
    }

    public DebugConfigSettingException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DebugConfigSettingException(Throwable cause) {
        super(cause);
    }
}
