package com.belmeto.utility.orm.hdl.loadbalance;

import com.belmeto.utility.orm.ORMAPI;
import com.belmeto.utility.orm.bean.DataObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Test helper: a server that uses the ORM through the load-balanced group named by args[0].
 * It writes one item (args[1], args[2]) through the group's DAO and reads it back through it,
 * then does the same for each "id name" line on its input, and stays up.
 */
public class GroupServer {

	public static void main(String[] args) throws Exception {
		ORMAPI.setOpenLoadBalance(true);
		ORMAPI.openORM();
		writeAndRead(args[0], args[1], args[2]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			// Each line needs at least two space-separated words. Otherwise item[1] throws and the
			// server stops.
			String[] item = line.split(" ");
			writeAndRead(args[0], item[0], item[1]);
		}
		// Keeps the JVM running until the test destroys the process.
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void writeAndRead(String group, String id, String name) throws Exception {
		DataObject item = ORMAPI.getDataObject(group, "item");
		item.setValue("item_id", id);
		item.setValue("name", name);
		ORMAPI.createDao(group).insert(item);
		System.out.println("WROTE " + id);
		// Polls up to 60 x 500 ms = 30 s, because the read may go to a slave that has not yet
		// received the row.
		for (int i = 0; i < 60; i++) {
			DataObject read = ORMAPI.getDataObject(group, "item");
			read.setValue("item_id", id);
			if (ORMAPI.createDao(group).querySingle(read, null)) {
				System.out.println("READ " + read.getValue("name"));
				return;
			}
			Thread.sleep(500);
		}
		System.out.println("NOT READ");
	}
}
