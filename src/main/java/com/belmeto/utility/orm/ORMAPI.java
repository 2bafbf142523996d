/*
 * Static entry point that forwards to the singletons behind the mapper: InitManager loads
 * configuration, ConnectionProxy hands out and closes connections, and ContainerManager and
 * GroupContainer hold one container per data id. Two static flags are shared by every caller in
 * the JVM. The first switches command printing. The second, load balancing, makes getDataObject
 * and createDao resolve group ids to members and turns keepConnection and releaseConnection into
 * no-ops. Lookups return null until a container has been registered for the id, for example
 * through openORM or initDataSource.
 */
package com.belmeto.utility.orm;

import com.belmeto.utility.orm.bean.DataColumn;
import com.belmeto.utility.orm.bean.DataObject;
import com.belmeto.utility.orm.dal.dao.GenerateDao;
import com.belmeto.utility.orm.dal.dao.db.DatabaseDialect;
import com.belmeto.utility.orm.dal.dao.db.module.IDataObjectAnalysis;
import com.belmeto.utility.orm.dal.dao.loadbalance.NoLoadBalanceExecutor;
import com.belmeto.utility.orm.dal.dao.module.IDao;
import com.belmeto.utility.orm.dpl.InitManager;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.dpl.container.DatabaseContainer;
import com.belmeto.utility.orm.dpl.container.GroupContainer;
import com.belmeto.utility.orm.dpl.container.db.relationship.RelationshipManager;
import com.belmeto.utility.orm.dpl.container.module.IContainer;
import com.belmeto.utility.orm.hdl.InstanceFactory;
import com.belmeto.utility.orm.hdl.connection.module.IConnection;
import com.belmeto.utility.orm.hdl.connection.module.IConnectionProvider;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ORMAPI {
	/**
	 * Read through isPrintInfo and toggled only by openPrintCommand and closePrintCommand.
	 */
	private static boolean isPrintInfo=false;
	/**
	 * When true, data ids are checked against GroupContainer before a container is looked up.
	 */
	private static boolean isOpenLoadBalance=false;
	
	public static IConnection getConnection(String dataId) throws Exception{
		return ConnectionProxy.getInstance().getConnection(dataId);
	}
	
	public static boolean isPrintInfo() {
		return isPrintInfo;
	}

	public static boolean isOpenLoadBalance() {
		return isOpenLoadBalance;
	}

	public static void setOpenLoadBalance(boolean openLoadBalance) {
		ORMAPI.isOpenLoadBalance = openLoadBalance;
	}
	/**
	 * The container for dataId is cast to DatabaseContainer, so any other container type throws
	 * ClassCastException and an unknown id throws NullPointerException.
	 */
	public static void addTableRelation(String dataId,String activeTable,String passiveTable,String xml) throws Exception{
		RelationshipManager rm = getDatabaseRelationshipManager(dataId);
		
		rm.addTableAndTableRelation(activeTable, passiveTable, xml);
	}
	
	public static void clearRelationship(String dataId,String activeTable,String passiveTable){
		RelationshipManager rm = getDatabaseRelationshipManager(dataId);
		rm.clearRelationship(activeTable, passiveTable);
	}

	/**
	 * Builds a DataObject from the root's name attribute and one DataColumn per column child. Each
	 * column must carry name, isPK and value attributes, or getText is called on a null attribute.
	 * isPK gives true only for "true", in any case.
	 */
	public static DataObject createDataObject(Document doc) throws Exception{
		DataObject dataObject=new DataObject();
		Element root = doc.getRootElement();
		dataObject.setName(root.attribute("name").getText());
		List<Element> columnList=root.elements("column");
		for(Element column:columnList){
			String colName=column.attribute("name").getText();
			boolean isIdentity=Boolean.parseBoolean(column.attribute("isPK").getText());
			String value=column.attribute("value").getText();
			DataColumn dataColumn=ORMAPI.createDataColumn(colName, isIdentity);
			dataColumn.setValue(value);
			List<Attribute> attList=column.attributes();
			// The three attributes already read are skipped case-insensitively; the rest, such as
			// columnTypeClass="Integer" or size="", are kept as extra column attributes.
			for(Attribute att:attList){
				if(!att.getName().equalsIgnoreCase("value")&&
						!att.getName().equalsIgnoreCase("name")&&
						!att.getName().equalsIgnoreCase("isPK")){
					dataColumn.addAttribute(att.getName(), att.getText());
				}
			}
			dataObject.addColumn(dataColumn);
		}
		return dataObject;
	}
	/**
	 * Sample run: parses a fixed table definition and prints the resulting object's XML.
	 */
	public static void main(String[] args) throws Exception{
		String xml="<table name=\"language_setting\">\n" 
				+"<column name=\"setting_id\" value=\"null\" isPK=\"true\" columnTypeClass=\"Integer\" isAllowNull=\"false\" type=\"int identity\" isAutoIncrement=\"true\" size=\"\"/>\n" 
				+"<column name=\"type_id\" value=\"null\" isPK=\"false\" columnTypeClass=\"String\" isAllowNull=\"false\" type=\"varchar\" isAutoIncrement=\"false\" size=\"50\"/>\n" 
				+"<column name=\"original\" value=\"null\" isPK=\"false\" columnTypeClass=\"String\" isAllowNull=\"false\" type=\"varchar\" isAutoIncrement=\"false\" size=\"500\"/>\n" 
				+"<column name=\"target\" value=\"null\" isPK=\"false\" columnTypeClass=\"String\" isAllowNull=\"false\" type=\"varchar\" isAutoIncrement=\"false\" size=\"500\"/>\n" 
				+"<column name=\"CREATE_TIME\" value=\"null\" isPK=\"false\" columnTypeClass=\"DateTime\" isAllowNull=\"false\" type=\"datetime\" isAutoIncrement=\"false\" size=\"\"/>\n" 
				+"<column name=\"CREATE_BY\" value=\"null\" isPK=\"false\" columnTypeClass=\"String\" isAllowNull=\"false\" type=\"varchar\" isAutoIncrement=\"false\" size=\"14\"/>\n" 
				+"<column name=\"MODIFY_TIME\" value=\"null\" isPK=\"false\" columnTypeClass=\"DateTime\" isAllowNull=\"false\" type=\"datetime\" isAutoIncrement=\"false\" size=\"\"/>\n" 
				+"<column name=\"MODIFY_BY\" value=\"null\" isPK=\"false\" columnTypeClass=\"String\" isAllowNull=\"false\" type=\"varchar\" isAutoIncrement=\"false\" size=\"14\"/>\n" 
		+"\n</table>";
		
    Document doc=  DocumentHelper.parseText(xml);  
    DataObject dataObject=ORMAPI.createDataObject(doc);
    System.out.println(dataObject.toXml());
	}
	public static DataColumn createDataColumn(String colName, boolean isIdentity){
		DataColumn col=new DataColumn();
		col.setName(colName);
		col.setIdentify(isIdentity);
		return col;
	}
	public static void initDataSource(DataConfig dataConfig) throws Exception{
		InitManager.getInstance().initDataSource(dataConfig);
	}
	public static void openPrintCommand(){
		isPrintInfo=true;
	}
	public static void closePrintCommand(){
		isPrintInfo=false;
	}
	public static void keepConnection(String dataId) throws Exception{
		// Takes effect only while load balancing is off.
		if(!ORMAPI.isOpenLoadBalance)
		ConnectionProxy.getInstance().keepConnection(dataId);
	}
	public static void releaseConnection(String dataId) throws Exception{
		if(!ORMAPI.isOpenLoadBalance)
		ConnectionProxy.getInstance().releaseConnection(dataId);
	}
	public static void openORM() throws Exception{
		InitManager.getInstance().init();
	}
	public static void openORM(File file) throws Exception {
		InitManager.getInstance().init(file);
	}
	
	public static void reloadORM() throws Exception {
		InitManager.getInstance().reload();
	}
	/**
	 * Re-initialises only the container for dataId, using the config InitManager holds for that
	 * id.
	 */
	public static void reloadDatabase(String dataId) throws Exception {
		IContainer container=ORMAPI.getContainer(dataId);
		DataConfig dataConfig=InitManager.getInstance().getDataConfig(dataId);
		container.initContainer(dataConfig);
	}
	/**
	 * Closes every provider registered with ConnectionProxy, printing their count and each dataId
	 * to standard output.
	 */
	public static void closeORM() throws Exception{
		Map<String, IConnectionProvider> conntionProviderMap=ConnectionProxy.getInstance().getConntionProviderMap();
		
		System.out.println(conntionProviderMap.size());
		for(String dataId:conntionProviderMap.keySet()){
			System.out.println("close dataId = "+dataId);
			IConnectionProvider connectionProvider=conntionProviderMap.get(dataId);
			connectionProvider.close();
		}
		
	}

	public static DataObject getDataObject(String id,String name){
		
		// If id names a group with members, it is swapped for a random member. If id instead
		// belongs to a group, the lookup restarts with that group id and so lands on a random
		// member. For example, group "g" with members {a, b} resolves to a or b.
		if(ORMAPI.isOpenLoadBalance){
			Set<String> groupIds=GroupContainer.getInstance().getGroupDataIdSet(id);
			if(groupIds!=null&&groupIds.size()!=0){
				 id=GroupContainer.getInstance().getRandomId(id);
			}else{
				String groupId=GroupContainer.getInstance().includeGroup(id);
				if(groupId!=null){
					return getDataObject(groupId,name);
				}
			}
		}
		
		// An id with no container yields null rather than an exception.
		IContainer container=ContainerManager.getInstance().getContainer(id);
		if(container!=null)
		return container.getDataObject(name);
		else
		return null;
	}
	public static IDao createDao(String id){
		return createDao(id, null, null);
	}
	/**
	 * The concrete DAO comes from InstanceFactory by container type and is cast to GenerateDao.
	 * Each branch sets the bound id, a load-balance executor and the write flag before returning
	 * it.
	 */
	public static IDao createDao(String id,String identifyAction,String userId){
		if(ORMAPI.isOpenLoadBalance){
			Set<String> groupIds=GroupContainer.getInstance().getGroupDataIdSet(id);
			if(groupIds!=null&&groupIds.size()!=0){
				// The DAO is bound to one random member, but its executor and write flag are taken
				// from the group id.
				String randomId=GroupContainer.getInstance().getRandomId(id);
				IContainer container=ContainerManager.getInstance().getContainer(randomId);
				IDao dao=InstanceFactory.getDao(container.getType());
				GenerateDao generateDao=(GenerateDao)dao;
				generateDao.setID(randomId);
				generateDao.setLoadBalanceExecutor(GroupContainer.getInstance().getLoadBalanceExecutor(id));
				generateDao.setCanWrite(GroupContainer.getInstance().isCanWrite(id));
				return generateDao;
			}else{
				// An id that is a member of a group gets a DAO for its whole group; the recursive
				// call passes only the group id.
				String groupId=GroupContainer.getInstance().includeGroup(id);
				if(groupId!=null){
					return createDao(groupId);
				}else{
					IContainer container=ContainerManager.getInstance().getContainer(id);
					if(container!=null){
						IDao dao=InstanceFactory.getDao(container.getType());
						GenerateDao generateDao=(GenerateDao)dao;
						generateDao.setID(id);
						// An id outside any group gets an executor tied to that single id, and its
						// write flag comes from ContainerManager.
						generateDao.setLoadBalanceExecutor(new NoLoadBalanceExecutor(id));
						generateDao.setCanWrite(ContainerManager.getInstance().isCanWrite(id));
						return generateDao;
					}
				}
			}
		}else{
			IContainer container=ContainerManager.getInstance().getContainer(id);
			if(container!=null){
				IDao dao=InstanceFactory.getDao(container.getType());
				GenerateDao generateDao=(GenerateDao)dao;
				generateDao.setID(id);
				generateDao.setLoadBalanceExecutor(new NoLoadBalanceExecutor(id));
				generateDao.setCanWrite(ContainerManager.getInstance().isCanWrite(id));
				return generateDao;
			}
		}
		// Reached when no container is registered for the id in either mode.
		return null;
	}
	
	public static RelationshipManager getDatabaseRelationshipManager(String id){
		// Same cast as in addTableRelation: only database containers carry a relationship manager.
		return ((DatabaseContainer)ContainerManager.getInstance().getContainer(id)).getRelationshipManager();
	}
	public static IContainer getContainer(String id){
		return ContainerManager.getInstance().getContainer(id);
	}
	
	
	public static DatabaseDialect getDatabaseDialect(String dbBrand){
		return DatabaseDialect.getInstance(dbBrand);
	}
	public static IDataObjectAnalysis getDataObjectAnalysis(DatabaseDialect dialect){
		// The dialect supplies a class name that is instantiated through its no-argument
		// constructor. Any failure prints a stack trace and returns null, so callers must check
		// for null.
		String classPath=dialect.getDataObjectAnalysis();
		IDataObjectAnalysis analysis=null;
		try {
			analysis=(IDataObjectAnalysis)(Class.forName(classPath).newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return analysis;
	}
}
