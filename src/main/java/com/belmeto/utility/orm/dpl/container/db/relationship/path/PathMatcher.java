/*
 * Returns true only when the recorder reports every listed table as already visited. An empty list
 * matches.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship.path;

/**
 * 判断一条路径是否经过所有指定的表(不区分大小写)
 */
public class PathMatcher {

	public boolean isMatch(PathRecorder recorder, String[] tableNames) {
		for (String tableName : tableNames) {
			if (!recorder.isAlreadyRun(tableName)) {
				return false;
			}
		}
		return true;
	}
}
