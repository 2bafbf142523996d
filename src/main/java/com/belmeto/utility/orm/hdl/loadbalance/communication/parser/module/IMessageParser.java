/*
 * Turns one received message string into an IMessage, and throws on bad input.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.parser.module;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;

public interface IMessageParser {
	public IMessage parser(String message) throws Exception;
}
