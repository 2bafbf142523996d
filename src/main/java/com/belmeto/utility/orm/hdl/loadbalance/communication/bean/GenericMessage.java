package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

/**
 * base of all messages: toString() is the XML that XMLParser reads.
 */
public abstract class GenericMessage implements IMessage {
	private String messageType = null;
	private String from = null;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * the message's own part of the XML
	 */
	public abstract String toMessage();

	/**
	 * Fields are concatenated as given, so a null messageType or from is written as the text
	 * "null".
	 */
	@Override
	public String toString() {
		return "<message><messageType>" + messageType + "</messageType><from>" + from + "</from>" + toMessage()
				+ "</message>";
	}
}
