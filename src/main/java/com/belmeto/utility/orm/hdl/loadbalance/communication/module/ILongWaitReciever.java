/*
 * Adds Runnable and stop to a receiver, so it can loop on its own thread.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.module;

public interface ILongWaitReciever extends IReceiver,Runnable{
	public void stop();
}
