/*
 * Receiver bound to a set port that waits for messages and reports them to a callback.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.module;

public interface IReceiver {
	public void setBindingPort(int port);
	public int getBindingPort();
	public void waitMessage(IReceiveMessageEvent event) throws Exception;
}
