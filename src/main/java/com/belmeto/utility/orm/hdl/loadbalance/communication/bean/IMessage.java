/*
 * Shared contract for messages: a type string and a sender string, each with a getter and a
 * setter. The constants are the possible type values, and each one equals its own name.
 * SocketReceiver prints getMessageType for every message it receives.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.bean;

public interface IMessage {

	// message defination
	public static final String	REGISTER_TO_SLAVE					= "REGISTER_TO_SLAVE";
	public static final String	COPY_DATA					= "COPY_DATA";
	public static final String	SLAVE_IS_READY					= "SLAVE_IS_READY";
	public static final String	NOTITY_CANDIDATE				= "NOTITY_CANDIDATE";
	public static final String	UPDATE_CONFIG_TO_CANDIDATE		= "UPDATE_CONFIG_TO_CANDIDATE";
	public static final String	SYNC_ALL_TRANSACTION_DATA		= "SYNC_ALL_TRANSACTION_DATA";
	public static final String	SYNC_TRANSACTION_DATA			= "SYNC_TRANSACTION_DATA";
	public static final String	SYNC_FAIL_TRANSACTION_DATA		= "SYNC_FAIL_TRANSACTION_DATA";
	public static final String	SYNC_TRANSACTION_DATA_ERROR		= "SYNC_TRANSACTION_DATA_ERROR";
	public static final String	REGISTER_TO_SERVER				= "REGISTER_TO_SERVER";
	public static final String	UPDATE_DB_LIST					= "UPDATE_DB_LIST";
	public static final String	CHANGE_MASTER					= "CHANGE_MASTER";
	public static final String	GET_CONFIG						= "GET_CONFIG";

	String getMessageType();

	void setMessageType(String messageType);

	String getFrom();

	void setFrom(String from);
}
