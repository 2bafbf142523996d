/*
 * Contract for objects set up from a GroupConfig by init that then hand out executors and group
 * data ids until close.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance.module;

import com.belmeto.utility.orm.GroupConfig;

import java.util.Set;

public interface ILoadBalanceFactory {
	public void init(GroupConfig group) throws Exception;
	public ILoadBalanceExecutor getExecutor();
	String getRandomId();
	public Set<String> getGroupDataIdSet();
	public void close() throws Exception;
}
