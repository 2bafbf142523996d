package com.belmeto.utility.orm.hdl.loadbalance;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;

/**
 * Test helper: a server that uses the ORM through the load-balanced group named by args[0].
 * It writes one item (args[1], args[2]) through the group's DAO, reads it back through it, and stays up.
 */
public class GroupServer {

	public static void main(String[] args) throws Exception {
		String group = args[0];
		ORMAPI.setOpenLoadBalance(true);
		ORMAPI.openORM();
		DataObject item = ORMAPI.getDataObject(group, "item");
		item.setValue("item_id", args[1]);
		item.setValue("name", args[2]);
		ORMAPI.createDao(group).insert(item);
		System.out.println("WROTE " + args[1]);
		for (int i = 0; i < 60; i++) {
			DataObject read = ORMAPI.getDataObject(group, "item");
			read.setValue("item_id", args[1]);
			if (ORMAPI.createDao(group).querySingle(read, null)) {
				System.out.println("READ " + read.getValue("name"));
				Thread.sleep(Long.MAX_VALUE);
			}
			Thread.sleep(500);
		}
		System.out.println("NOT READ");
		System.exit(1);
	}
}
