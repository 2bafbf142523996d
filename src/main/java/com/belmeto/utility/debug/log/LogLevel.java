/*
 * Declares three plain constants, LOGIC, CODE and SYSTEM, with no fields or methods.
 */
package com.belmeto.utility.debug.log;

public enum LogLevel {
	LOGIC,
	CODE,
	SYSTEM
}
