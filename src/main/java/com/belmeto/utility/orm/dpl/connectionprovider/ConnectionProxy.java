/*
 * Keeps a single process-wide registry of connection providers keyed by data id and hands out
 * connections from them. A thread can pin a connection for a data id with keepConnection. Until
 * releaseConnection, getConnection on that same thread returns the pinned connection, and
 * clonseConnection leaves it open. Pins are keyed by an int hash of the current thread id and the
 * data id.
 */
package com.belmeto.utility.orm.dpl.connectionprovider;

import com.belmeto.utility.orm.hdl.connection.module.IConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnectionProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ConnectionProxy implements Serializable{
	private static ConnectionProxy intance=new ConnectionProxy();
	private ConnectionProxy(){}
	public static ConnectionProxy getInstance(){
		return intance;
	}
	private Map<String,IConnectionProvider>conntionProviderMap=new HashMap<String, IConnectionProvider>();
	/**
	 * Pinned connections, keyed by toKeepConnectionHashCode of thread id and data id; a
	 * ConcurrentHashMap so threads can add and remove their own pins at the same time.
	 */
	private Map<Integer,IConnection>keepConnectionMap=new ConcurrentHashMap<Integer,IConnection>();
	public void addConnectionProvider(String id,IConnectionProvider provider){
		conntionProviderMap.put(id, provider);
	}
	public Map<String, IConnectionProvider> getConntionProviderMap() {
		return conntionProviderMap;
	}
	public IConnection getConnection(String id) throws Exception{
		// The key uses the calling thread's id, so a pin made on another thread is never found
		// here.
		Integer keepConnectionId= toKeepConnectionHashCode(getID(),id);
		if(keepConnectionMap.containsKey(keepConnectionId)){
			return keepConnectionMap.get(keepConnectionId);
		}else{
			// With no pin, each call asks the provider for a new connection, which the caller must
			// hand back through clonseConnection.
			IConnection conn=conntionProviderMap.get(id).getConnection();
			return conn;
		}
	}
	public void clonseConnection(IConnection connection) throws Exception {
		if(connection==null)
			return;
		// kept connections stay open until releaseConnection
		if((!keepConnectionMap.containsKey(toKeepConnectionHashCode(getID(), connection.getDataId())))&&(!connection.isClosed())){
			connection.close();
		}
	}
	public void keepConnection(String dataId) throws Exception{
		Long id=getID();
		Integer key=toKeepConnectionHashCode(id,dataId);
		// A second keep for the same thread and data id does nothing and keeps the first
		// connection.
		if(!keepConnectionMap.containsKey(key)){
			// The key is absent at this point, so getConnection goes to the provider and returns a
			// new connection.
			IConnection conn=getConnection(dataId);
			conn.setDataId(dataId);
			keepConnectionMap.put(key, conn);
		}
	}
	public void releaseConnection(String dataId) throws Exception{
		Long id=getID();
		Integer keepConnectionId=toKeepConnectionHashCode(id, dataId);
		try{
			IConnection conn=keepConnectionMap.get(keepConnectionId);
			if(conn!=null&&!conn.isClosed()){
				conn.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			// The pin is dropped even when close throws; the exception is printed and rethrown
			// after the entry is gone.
			keepConnectionMap.remove(keepConnectionId);
		}
	}

	private Long getID(){
		return Thread.currentThread().getId();
		
	}
	public IConnectionProvider getConnectionProvider(String dataId){
		return conntionProviderMap.get(dataId);
	}

	private Integer toKeepConnectionHashCode(Long threadID,String dataId){
		// Built with seeds 17 and 31, the result is roughly (17*31 + hash(threadID))*31 +
		// hash(dataId), so the same pair always yields the same int.
		HashCodeBuilder codeBuilder=new HashCodeBuilder(17,31);
		codeBuilder.append(threadID);
		codeBuilder.append(dataId);
		return codeBuilder.toHashCode();
	}
	public static void main(String[] args) {
		// Both lines use the same thread and data id, so they print the same key.
		System.out.println(ConnectionProxy.getInstance().toKeepConnectionHashCode(ConnectionProxy.getInstance().getID(), "f9346e30-454d-4ced-9ad8-15d00fbfb449"));
		System.out.println(ConnectionProxy.getInstance().toKeepConnectionHashCode(ConnectionProxy.getInstance().getID(), "f9346e30-454d-4ced-9ad8-15d00fbfb449"));
	}
	
	
}
