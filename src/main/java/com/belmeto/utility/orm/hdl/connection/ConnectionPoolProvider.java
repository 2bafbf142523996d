package com.belmeto.utility.orm.hdl.connection;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnectionProvider;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Using Apache DBCP connection pool providing a connection to database.
 * <br>
 * <br> ORM configuration declare
 * <br>	 {
 * <br>	   "type": "com.belmeto.utility.orm.hdl.connection.ConnectionPoolProvider",
 * <br>	   "connectionInfo": {  
 * <br>				"driver":"com.mysql.jdbc.Driver",
 * <br>				"url":"jdbc:mysql://[HOST]:[PORT]/[DATABASE NAME]"  
 * <br>				"username":"[USERNAME]",
 * <br>				"password":"[PASSWORD]",
 * <br>				"maxActive":"50",
 * <br>				"maxIdle":"30",
 * <br>				"minIdle":"5"
 * <br>			}
 * <br>	}
 * <br>	
 */
public class ConnectionPoolProvider implements IConnectionProvider{

	/**
	 * Created eagerly, so close() has a pool to close even before init.
	 */
	private BasicDataSource dataSource = new BasicDataSource();
	private String dataId = null;
	
	@Override
	public void init(DataConfig dataConfig) {
		this.dataId = dataConfig.getId();
		
		String driverClassName = dataConfig.getConnectionInfo("driver");
		String url = dataConfig.getConnectionInfo("url");
		String username = dataConfig.getConnectionInfo("username");
		String password = dataConfig.getConnectionInfo("password");
		// maxActive, maxIdle and minIdle must be present and numeric. Otherwise Integer.parseInt
		// throws NumberFormatException and init stops before the pool is configured.
		int maxActive = Integer.parseInt(dataConfig.getConnectionInfo("maxActive"));
		int maxIdle = Integer.parseInt(dataConfig.getConnectionInfo("maxIdle"));
		int minIdle = Integer.parseInt(dataConfig.getConnectionInfo("minIdle"));
		
		setConnectionURL(driverClassName, url, username, password, maxActive, maxIdle, minIdle);
	}
	
	public void setConnectionURL(String driverClassName, String url, String username, String password, 
			int maxActive, int maxIdle, int minIdle){
		System.out.println(driverClassName);
		System.out.println(url);
		System.out.println(username);
		
		dataSource.setDriverClassName(driverClassName);
		dataSource.setUrl(url);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		dataSource.setMaxActive(maxActive);
		dataSource.setMaxIdle(maxIdle);
		dataSource.setMinIdle(minIdle);
		
		/*
		 *  1. The pool will validate a Connection before it is returned from the pool.
		 *      
		 *  2. The pool will validate connections that are returned to the pool.
		 */  
		//Define retrieve connection from datasource is test database
		dataSource.setTestOnBorrow(true);
		dataSource.setTestOnReturn(true);
		
		/* The pool will attempt to validate each idle object and evict any objects that fail to validate.
		 */
		//Define to test database while connection idle 
		dataSource.setTestWhileIdle(true);
		
		//The amount of TestWhileIdle detections
		dataSource.setNumTestsPerEvictionRun(maxActive);
		
		//Define idle milliseconds between idle connection detection runs
		dataSource.setTimeBetweenEvictionRunsMillis(5 * 1000);
		
		//Define the milliseconds, if the connection has not been used, it will be disconnected
		dataSource.setMinEvictableIdleTimeMillis(1000 * 10);
		
		//set the maximum time to wait before a call to getConnection times out
		//-1 : indefinitely wait
		dataSource.setMaxWait(-1);
	}

	@Override
	public IConnection getConnection() throws Exception{
		try {
			// Each call borrows one pooled connection. The dataId is copied so parsers can find
			// the matching container.
			IConnection conn = new SQLConnection(dataSource.getConnection());
			conn.setDataId(dataId);
			
			return conn;
		} catch (Exception e) {
			System.out.println("Can't not get Connection");
			throw e;
		}
	}

	@Override
	public void close() throws Exception{
		System.out.println("dataSource = " + dataSource);
		if (dataSource != null) {
			System.out.println("Close DataSource");
			dataSource.close();
			System.out.println("Close DataSource Success!!");
		}
	}
	
	/**
	 * Connections taken directly from this DataSource carry no dataId.
	 */
	public DataSource getDataSource(){
		return dataSource;
	}

}
