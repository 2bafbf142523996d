/*
 * Keeps a single registry of containers by id, plus an optional write flag per id. Ids with no
 * flag count as writable, and removeContainer clears both entries.
 */
package com.belmeto.utility.orm.dpl.container;

import com.belmeto.utility.orm.dpl.container.module.IContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContainerManager {
	private static ContainerManager manager=new ContainerManager();
	private ContainerManager(){}
	public static ContainerManager getInstance(){
		return manager;
	}
	private Map<String,IContainer>containerMap=new HashMap<String, IContainer>();
	/**
	 * Only ids given a flag through setCanWrite appear here.
	 */
	private Map<String,Boolean>canWriteMap=new HashMap<String, Boolean>();
	public void setCanWrite(String id,boolean canWrite){
		canWriteMap.put(id, canWrite);
		System.out.println("ContainerManager setCanWriter");
	}
	public void addContainer(String id, IContainer generateContainer) {
		System.out.println("ContainerManager addContainer id = "+id);
		containerMap.put(id, generateContainer);
	}
	public IContainer getContainer(String id){
		return containerMap.get(id); 
	}
	public Set<String> listContainerNames(){
		// A HashMap keySet is a live view, so later adds and removes show through it.
		return containerMap.keySet();
	}
	public boolean isCanWrite(String id){
		// A missing flag means writable, so a container never passed to setCanWrite is treated as
		// writable.
		if(!canWriteMap.containsKey(id))
			return true;
		boolean ret=canWriteMap.get(id);
		return ret;
	}
	public void removeContainer(String id) {
		containerMap.remove(id);
		canWriteMap.remove(id);
	}
}
