/*
 * Hands out master-to-slave executors that hold the master id and every other alive id as
 * read-only, with a start index rotating over the read-only ids.
 */
package com.belmeto.utility.orm.dal.dao.loadbalance;

import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceExecutor;

import java.util.Set;

public class Master2SlaveLoadBalanceFactory extends
		GenericLoadBalanceFactory {
	private int nextIndex = 0;

	public Master2SlaveLoadBalanceFactory() {

	}

	@Override
	public ILoadBalanceExecutor getExecutor() {
		Master2SlaveLoadbalancerExecutor executor = new Master2SlaveLoadbalancerExecutor();
		Set<String> idSet = this.getAliveDBSet();
		// i counts the read-only ids. Example with two of them: successive executors start at 0,
		// 1, then 0 again.
		int i = 0;
		for (String id : idSet) {
			if (id.equalsIgnoreCase(this.masterId)) {
				continue;
			}
			executor.addReadOnlyId(id);
			i++;
		}
		executor.setMasterId(masterId);
		if (nextIndex >= i) {
			nextIndex = 0;
		}
		executor.setNextIndex(nextIndex++);
		if (nextIndex > i) {
			nextIndex = 0;
		}
		return executor;
	}
}
