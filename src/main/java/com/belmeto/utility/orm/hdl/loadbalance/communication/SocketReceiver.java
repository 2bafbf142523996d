/*
 * Listens on a TCP port in a background thread and hands each parsed message to a callback.
 * waitMessage stores the callback and starts a thread that executes run. run binds bindingPort and
 * accepts one connection per message, reads it to the end, parses it and passes it on. stop sets
 * isStop and closes the server socket, which makes a blocked accept throw and so ends the loop.
 * setBindingPort must be called before waitMessage.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ILongWaitReciever;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.IReceiveMessageEvent;
import com.belmeto.utility.orm.hdl.loadbalance.communication.parser.XMLParser;
import com.belmeto.utility.orm.hdl.loadbalance.communication.parser.module.IMessageParser;
import com.belmeto.utility.utils.date.DateUtil;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

public class SocketReceiver implements ILongWaitReciever {
	protected int				bindingPort		= -1;
	protected IMessageParser	messageParser	= new XMLParser();
	protected IReceiveMessageEvent event = null;
	protected ServerSocket serverSocket = null;
	protected boolean isStop = false;
	
	/**
	 * stop wait message
	 */
	public void stop(){
		// A second call after stopping does nothing.
		if(!isStop){
			try{
				this.isStop = true;
				this.serverSocket.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * set the listener's port.
	 * 
	 * @param port
	 *            port of listener to bind.
	 */
	public void setBindingPort(int port) {
		this.bindingPort = port;
	}

	/**
	 * get the listener's port.
	 * 
	 * @return port of listener to bind.
	 */
	public int getBindingPort() {
		return this.bindingPort;
	}

	public void run() {
		try {
			// The default -1 is not a valid port, so the constructor throws, the outer catch
			// prints the trace, and the thread ends without listening.
			this.serverSocket = new ServerSocket(bindingPort);
			while (!isStop) {
				Socket socket = this.serverSocket.accept();// wait for some
															// message send to
															// this system
				IMessage message = null;
				InputStream is = socket.getInputStream();
				try {
					// Reads until the sender closes its side, so each connection carries exactly
					// one message.
					String xml = IOUtils.toString(is);
					message = this.messageParser.parser(xml);
				}
				catch (Exception e) {
					// report exception for cannot parse the message.
					e.printStackTrace();
				}
				finally {
					socket.close();
				}
				// message is still null when reading or parsing threw, so a bad message is dropped
				// and the loop waits for the next connection.
				if (message == null) {
					continue;
				}
				System.out.println(DateUtil.getTodayString() + "..receive Message : messageType = " + message.getMessageType());
				event.onReceiveMessage(message);
			}
		}
		catch (Exception e) {
			// Also reached when stop closes the server socket while accept is waiting.
			e.printStackTrace();
		}
	}

	public void waitMessage(IReceiveMessageEvent event) throws Exception {
		// Cleared so that a receiver which was stopped can be started again with a fresh server
		// socket.
		this.isStop = false;
		this.event = event;
		Thread thread = new Thread(this);
		thread.start();
	}
}
