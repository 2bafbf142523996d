/*
 * A checked exception for log output failures, whose four constructors forward message and cause
 * to Exception unchanged.
 */
package com.belmeto.utility.debug.exception;

/**
 * Title: 输出日志异常<br>
 * 
 */

public class DebugLogException extends Exception{
	public DebugLogException(){
		super();
	}
	public DebugLogException(String msg){
		super(msg);
	}
	public DebugLogException(String msg, Throwable cause){
		super(msg,cause);
	}
	public DebugLogException(Throwable cause){
		super(cause);
	}
}
