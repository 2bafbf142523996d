/*
 * Hands out master-to-master executors that know every alive database and start reading at a
 * rotating index.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance;

import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceExecutor;

import java.util.Set;

public class Master2MasterLoadBalanceFactory extends
		GenericLoadBalanceFactory {

	/**
	 * Example with three alive ids: successive executors start at 0, 1, 2, then 0 again. If the
	 * set shrinks to nextIndex or fewer ids, the rotation restarts at 0.
	 */
	private int nextIndex = 0;

	public Master2MasterLoadBalanceFactory() {

	}

	@Override
	public ILoadBalanceExecutor getExecutor() {
		Master2MasterLoadbalancerExecutor executor = new Master2MasterLoadbalancerExecutor();
		Set<String> idSet = this.getAliveDBSet();
		executor.setIdList(idSet.toArray(new String[idSet.size()]));
		if (nextIndex >= idSet.size()) {
			nextIndex = 0;
		}
		executor.setNextIndex(nextIndex++);
		if (nextIndex == idSet.size()) {
			nextIndex = 0;
		}
		return executor;
	}

}
