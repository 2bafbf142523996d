/*
 * Keeps a single registry of load-balance factories by group id, each initialised from its
 * GroupConfig, plus write flags that default to true. getLoadBalanceExecutor and getRandomId need
 * the group to be registered. getGroupDataIdSet and getLoadBalanceFactory return null for an
 * unknown group. includeGroup scans groups for the first one that lists a data id.
 */
package com.belmeto.utility.orm.dpl.container;

import com.belmeto.utility.orm.GroupConfig;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceExecutor;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GroupContainer {
	private static GroupContainer instance=new GroupContainer();
	private GroupContainer(){}
	public static GroupContainer getInstance(){
		return instance;
	}
	
	private Map<String,ILoadBalanceFactory> groupMap=new HashMap<String, ILoadBalanceFactory>();
	private Map<String,Boolean> groupCanWriteMap=new HashMap<String, Boolean>();
	
	
	public void addGroup(String groupId,GroupConfig config) throws Exception{
		ILoadBalanceFactory factory=config.getLoadBalanceFactory();
		// init runs before the put, so if init throws the group is never registered.
		factory.init(config);
		System.out.println("GroupContainer addGroup groupId = "+groupId);
		groupMap.put(groupId, config.getLoadBalanceFactory());
	}
	public void setGroupCanWrite(String groupId,boolean canWrite){
		System.out.println("GroupContainer setGroupCanWriter groupId = "+groupId);
		groupCanWriteMap.put(groupId,canWrite);
	}
	public ILoadBalanceExecutor getLoadBalanceExecutor(String id){
		// An unknown group id makes get return null, and the call then throws
		// NullPointerException.
		return groupMap.get(id).getExecutor();
	}
	public String getRandomId(String groupId){
		return groupMap.get(groupId).getRandomId();
	}
	public Set<String> getGroupDataIdSet(String groupId){
		if(groupMap.containsKey(groupId)){
			return groupMap.get(groupId).getGroupDataIdSet();
		}else{
			return null;
		}
	}
	public ILoadBalanceFactory getLoadBalanceFactory(String groupId) {
		if(groupMap.containsKey(groupId)){
			return groupMap.get(groupId);
		}else{
			return null;
		}
	}
	public void removeGroup(String groupId) {
		groupMap.remove(groupId);
		groupCanWriteMap.remove(groupId);
	}
	public boolean isCanWrite(String groupId) {
		// As in ContainerManager, a group with no flag counts as writable.
		if(!groupCanWriteMap.containsKey(groupId))
			return true;
		return groupCanWriteMap.get(groupId);
	}
	public Set<String> getGroupIds() {
		return groupMap.keySet();
	}
	public String includeGroup(String dataId) {
		// HashMap iteration order is unspecified, so if a data id belongs to several groups, which
		// group id comes back is not fixed.
		for(String gId:groupMap.keySet()){
			Set<String> dataIdSet=groupMap.get(gId).getGroupDataIdSet();
			if(dataIdSet.contains(dataId)){
				return gId;
			}
		}
		// null means the data id is in no registered group.
		return null;
	}
	

}
