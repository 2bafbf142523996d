/*
 * Sends one IMessage to the given host and port, and throws on failure.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.module;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;

public interface ISender {
	public void send(String ip,int port,IMessage message) throws Exception;
}
