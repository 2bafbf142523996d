package com.belmeto.utility.orm.hdl.loadbalance.communication;

import java.io.IOException;
import java.net.ServerSocket;

public class CommunicationTools {
	// the const for calculate the port number for an listener.
	private static int	startPort	= 9500;
	// the const for calculate the port number for an listener.
	private static int	endPort		= 9999;

	/**
	 * get the first free port in the range for a listener.
	 * 
	 * @return port, or -1 when no port in the range is free
	 */
	public static int getRandomPort() {
		int result = -1;
		int port = startPort;
		// Scans upward from startPort, so the lowest free port in 9500-9999 is returned, not a
		// random one.
		for (; port <= endPort; port++) {
			try {
				// Binding succeeds only when the port is free; the socket is closed again so the
				// caller can bind it.
				ServerSocket serverSocket = new ServerSocket(port);
				result = port;
				serverSocket.close();
				break;
			}
			catch (IOException e) {
				// port is in use, try the next one
			}
		}
		// Still -1 when every port in the range failed to bind.
		return result;
	}

	public static void main(String[] args) {
		for (int i = 0; i < 50; i++) {
			System.out.println(CommunicationTools.getRandomPort());
		}
	}
}
