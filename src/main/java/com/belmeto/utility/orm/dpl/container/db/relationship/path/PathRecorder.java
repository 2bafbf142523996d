/*
 * Records an ordered chain of path strings under a name, plus a lowercase set for case-insensitive
 * "already visited" checks. addPath writes to both collections. reversePath and the setters
 * replace only the collection they touch, so the list and set can drift apart if used carelessly.
 * clone copies both collections, so a copy can be extended without changing the original.
 */
package com.belmeto.utility.orm.dpl.container.db.relationship.path;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class PathRecorder implements Cloneable {

	private String recordName = null;

	private List<String> pathList = new ArrayList<String>();

	private Set<String> alreadyRunPath = new HashSet<String>();

	public String getRecordName() {
		return this.recordName;
	}

	public void setPathList(List<String> pathList) {
		this.pathList = pathList;
	}

	public void setAlreadyRunPath(Set<String> alreadyRunPath) {
		this.alreadyRunPath = alreadyRunPath;
	}

	public PathRecorder(String recordName) {
		this.recordName = recordName;
	}

	public void addPath(String path) {
		// Lowercasing the set entry makes lookups ignore case: after addPath("Order"),
		// isAlreadyRun("ORDER") is true, while the list keeps "Order" as given.
		this.alreadyRunPath.add(path.toLowerCase());
		this.pathList.add(path);
	}

	public List<String> getPathList() {
		return this.pathList;
	}

	public int getPathSize() {
		return this.pathList.size();
	}

	public boolean isAlreadyRun(String path) {
		return this.alreadyRunPath.contains(path.toLowerCase());
	}

	@SuppressWarnings("unchecked")
	public void reversePath() {
		List<String> reverseList = new ArrayList<String>();
		Object[] objs = this.pathList.toArray();
		// reverseArray reverses the array in place, so [a, b, c] becomes [c, b, a]; the visited
		// set is unchanged.
		CollectionUtils.reverseArray(objs);
		for (Object obj : objs) {
			reverseList.add(String.valueOf(obj));
		}
		this.setPathList(reverseList);
	}

	public String toPath() {
		String ret = "";
		for (String path : this.pathList) {
			// Joins entries with "=>": [a, b, c] gives "a=>b=>c", and an empty list gives "".
			if (ret.equals("")) {
				ret = path;
			} else {
				ret += "=>" + path;
			}
		}
		return ret;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies only the field references, so fresh collections are built below;
		// otherwise both recorders would add into the same list and set.
		PathRecorder newRecorder = (PathRecorder) super.clone();
		List<String> pathList = new ArrayList<String>();
		for (String path : this.pathList) {
			pathList.add(path);
		}
		newRecorder.setPathList(pathList);

		Set<String> alreadyRunPath = new HashSet<String>();
		for (String path : this.alreadyRunPath) {
			alreadyRunPath.add(path);
		}
		newRecorder.setAlreadyRunPath(alreadyRunPath);
		return newRecorder;
	}

}
