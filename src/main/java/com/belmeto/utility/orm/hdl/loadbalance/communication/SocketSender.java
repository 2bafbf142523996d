/*
 * Opens one TCP connection per message, writes the message's toString text and closes the socket;
 * closing ends the stream that SocketReceiver reads to its end.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.module.ISender;

import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

public class SocketSender implements ISender {

	public void send(String ip, int port, IMessage message) throws Exception {
		Socket socket = new Socket(ip, port);
		OutputStream os = socket.getOutputStream();
		IOUtils.write(message.toString(), os);
		socket.close();
	}
}
