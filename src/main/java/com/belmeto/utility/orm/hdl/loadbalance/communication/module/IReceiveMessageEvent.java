/*
 * Callback that a receiver's waitMessage can hand each incoming IMessage to.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.module;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;

public interface IReceiveMessageEvent {
	public void onReceiveMessage(IMessage message);
}
