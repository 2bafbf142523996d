package com.belmeto.utility.orm.hdl.loadbalance.communication;

import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.parser.XMLParser;
import com.belmeto.utility.orm.hdl.loadbalance.communication.parser.module.IMessageParser;
import com.belmeto.utility.utils.date.DateUtil;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.io.IOUtils;

/**
 * when send a message, also receive a message from receiver.
 */
public class SocketSendAndReceiver {

	/** milliseconds to wait for the reply */
	private static final int REPLY_TIMEOUT = 10000;

	/**
	 * Only the first connection to listenerPort is accepted as the reply. The port must be free,
	 * or the constructor throws before anything is sent.
	 */
	public IMessage sendAndReceive(String ip, int port, Message message, int listenerPort) throws Exception {
		
		// The listener is opened before sending, so a fast reply cannot arrive before anyone is
		// listening.
		ServerSocket serverSocket = new ServerSocket(listenerPort);
		try {
			// a peer that does not answer in time is reported, not waited for
			serverSocket.setSoTimeout(REPLY_TIMEOUT);
			SocketSender sender = new SocketSender();
			sender.send(ip, port, message);
		
			Socket socket = serverSocket.accept();// wait for some
													// message send to
													// this system
			try {
				socket.setSoTimeout(REPLY_TIMEOUT);
				InputStream is = socket.getInputStream();
		
				String xml = IOUtils.toString(is);
				IMessageParser messageParser = new XMLParser();
				IMessage responseMessage = messageParser.parser(xml);

				System.out.println(DateUtil.getTodayString() + "..receive Message : messageType = " + responseMessage.getMessageType());
				return responseMessage;
			} finally {
				socket.close();
			}
		} finally {
			serverSocket.close();
		}
	}
}
