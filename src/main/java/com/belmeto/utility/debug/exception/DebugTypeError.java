/*
 * A checked exception that Debugger.log raises when content fails DebugMonitorCenter.isAgreement;
 * its constructors forward message and cause to Exception.
 */
package com.belmeto.utility.debug.exception;

/**
 * Title: 输入类型异常<br>
 * 
 */
public class DebugTypeError extends Exception {
	public DebugTypeError() {
        super();
    }

    public DebugTypeError(String msg) {
        super(msg);
    }

    public DebugTypeError(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DebugTypeError(Throwable cause) {
        super(cause);
    }
}
