/*
 * Turns a received XML message into the matching IMessage subclass, chosen by the text of the
 * root's messageType. The four sync types yield a SyncDataMessage of row arrays, and CHANGE_MASTER
 * yields a NotityChangeMaster. UPDATE_CONFIG_TO_CANDIDATE and GET_CONFIG yield a
 * MasterConfigMessage with slaves, servers and rows, and COPY_DATA yields a CopyDataMessage. Any
 * other type yields a plain Message with optional database details. Every branch then gets its
 * messageType and from values copied in. A missing required element makes its dom4j lookup return
 * null, and the call then throws a NullPointerException.
 */
package com.belmeto.utility.orm.hdl.loadbalance.communication.parser;

import com.belmeto.utility.orm.hdl.loadbalance.SlaveInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.CopyDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.MasterConfigMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.NotityChangeMaster;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.SyncDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.parser.module.IMessageParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XMLParser implements IMessageParser{

	@Override
	public IMessage parser(String xml) throws Exception {
		IMessage result = null;
		Document doc = null;
		try {
			// external entities and DTDs are not resolved for received messages
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(new StringReader(xml));
		} catch (Exception e) {
			// Prints the raw text before rethrowing the same exception.
			System.out.println("XMLParser Error...");
			System.out.println("XML = "+xml);
			throw e;
		}
		if(doc!=null){
			Element root = doc.getRootElement();
			// messageType is mandatory and is compared ignoring case, so "change_master" selects
			// the CHANGE_MASTER branch while the stored type keeps its received spelling.
			String messageType = root.element("messageType").getText();
			if(messageType.equalsIgnoreCase("SYNC_TRANSACTION_DATA") || messageType.equalsIgnoreCase("SYNC_TRANSACTION_DATA_ERROR") || messageType.equalsIgnoreCase("SYNC_ALL_TRANSACTION_DATA") || messageType.equalsIgnoreCase("SYNC_FAIL_TRANSACTION_DATA")){
				SyncDataMessage message = new SyncDataMessage();
				// syncTransactionData must be present even when it has no data children.
				List<Element> dataList = root.element("syncTransactionData").elements("data");
				if(dataList!=null){
					for(Element data:dataList){
						// Each row holds id, sql, param, status and time, all required, plus
						// isSyncCandidate as a sixth entry only when that child exists.
						if(data.element("isSyncCandidate")==null){
							message.addData(new String[]{data.element("id").getText(),data.element("sql").getText(),data.element("param").getText(),data.element("status").getText(),data.element("time").getText()});
						}else{
							message.addData(new String[]{data.element("id").getText(),data.element("sql").getText(),data.element("param").getText(),data.element("status").getText(),data.element("time").getText(),data.element("isSyncCandidate").getText()});
						}
					}
				}
				// errorId is optional and stays unset when absent.
				if(root.element("syncTransactionData").element("errorId")!=null){
					message.setErrorId(root.element("syncTransactionData").element("errorId").getText());
				}
				result = message;
			}else if(messageType.equalsIgnoreCase("CHANGE_MASTER")){
				String ip = root.element("changeMaster").element("ip").getText();
				// A non-numeric port throws NumberFormatException.
				int port = Integer.parseInt(root.element("changeMaster").element("port").getText());
				NotityChangeMaster message = new NotityChangeMaster(ip,port);
				result = message;
			}else if(messageType.equalsIgnoreCase("UPDATE_CONFIG_TO_CANDIDATE") || messageType.equalsIgnoreCase("GET_CONFIG")){
				MasterConfigMessage message = new MasterConfigMessage();
				// The config section and each of its parts are optional here, so a bare GET_CONFIG
				// yields a MasterConfigMessage with nothing set.
				if(root.element("syncMasterConfig")!=null && root.element("syncMasterConfig").element("slaveMap")!=null){
					List<Element> slaveList = root.element("syncMasterConfig").element("slaveMap").elements("slave");
					if(slaveList!=null){
						Map<String,SlaveInfo> slaveMap = new HashMap<String,SlaveInfo>();
						for(Element slave:slaveList){
							// Slaves are keyed by their id attribute, so a repeated id keeps the
							// last slave read; status, dbConnectionInfo and failDateTime are
							// required for each slave.
							String id = slave.attribute("id").getText();
							int status = Integer.parseInt(slave.element("status").getText());
							DatabaseConnectionInfo dbInfo = new DatabaseConnectionInfo(slave.element("dbConnectionInfo"));
							SlaveInfo slaveInfo = new SlaveInfo(dbInfo,status);
							slaveInfo.setLastDateTime(slave.element("failDateTime").getText());
							slaveMap.put(id, slaveInfo);
						}
						message.setSlaveMap(slaveMap);
					}
				}
				if(root.element("syncMasterConfig")!=null && root.element("syncMasterConfig").element("serverList")!=null){
					List<Element> serverList = root.element("syncMasterConfig").element("serverList").elements("server");
					if(serverList!=null){
						List<String> sList = new ArrayList<String>();
						for(Element s:serverList){
							// Server entries keep document order as plain text.
							sList.add(s.getText());
						}
						message.setServerList(sList);
					}
				}
				if(root.element("syncMasterConfig")!=null){
					List<Element> dataList = root.element("syncMasterConfig").elements("data");
					if(dataList!=null){
						for(Element data:dataList){
							// Unlike the sync branch, isSyncCandidate is required here, so every
							// row has six entries.
							message.addData(new String[]{data.element("id").getText(),data.element("sql").getText(),data.element("param").getText(),data.element("status").getText(),data.element("time").getText(),data.element("isSyncCandidate").getText()});
						}
					}
				}
				result = message;
			}else if(messageType.equalsIgnoreCase("COPY_DATA")){
				CopyDataMessage message = new CopyDataMessage();
				// copyData with dbConnectionInfo, targetIp and a numeric targetPort are all
				// required.
				DatabaseConnectionInfo dbInfo = new DatabaseConnectionInfo(root.element("copyData").element("dbConnectionInfo"));
				message.setTargetDBInfo(dbInfo);
				message.setTargetIp(root.element("copyData").element("targetIp").getText());
				message.setTargetPort(Integer.parseInt(root.element("copyData").element("targetPort").getText()));
				result = message;
			}else{
				Message message = new Message();
				// Fallback for every other type: a single dbConnectionInfo and an availableDBList
				// are each optional, and list entries are added in document order.
				if(root.element("dbConnectionInfo")!=null){
					Element dbInfo = root.element("dbConnectionInfo");
					DatabaseConnectionInfo dbConnectionInfo = new DatabaseConnectionInfo(dbInfo);
					message.setDbConnectionInfo(dbConnectionInfo);
				}
				if(root.element("availableDBList")!=null){
					Element dbList = root.element("availableDBList");
					List<Element> list = dbList.elements("dbConnectionInfo");
					for(Element dbInfo:list){
						DatabaseConnectionInfo dbConnectionInfo = new DatabaseConnectionInfo(dbInfo);
						message.addAvailableDB(dbConnectionInfo);
					}
				}
				result = message;
			}
			result.setMessageType(messageType);
			// from is required for every message type.
			result.setFrom(root.element("from").getText());
		}
		
		return result;
	}
}
