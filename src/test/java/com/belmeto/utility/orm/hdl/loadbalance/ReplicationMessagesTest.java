/*
 * Checks that every replication message kind written out by toString() comes back through
 * XMLParser with its fields intact, and that a SQL command's parameter list survives its own XML
 * form. roundTrip stamps a message type and sender, parses the text, and asserts both; each block
 * then casts the result to the concrete class and checks the fields that class carries. A single
 * message object is reused for several type names, so one object must serialise the same way under
 * each type.
 */
package com.belmeto.utility.orm.hdl.loadbalance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belmeto.utility.orm.dal.SQLCommand;
import com.belmeto.utility.orm.dal.dao.db.SQLValue;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.CopyDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.DatabaseConnectionInfo;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.IMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.MasterConfigMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.Message;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.NotityChangeMaster;
import com.belmeto.utility.orm.hdl.loadbalance.communication.bean.SyncDataMessage;
import com.belmeto.utility.orm.hdl.loadbalance.communication.parser.XMLParser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ReplicationMessagesTest {

	/**
	 * Shared connection info; its password holds angle brackets, an ampersand and a quote, so
	 * comparing it after a round trip proves that field values are escaped in the XML.
	 */
	private static final DatabaseConnectionInfo DB = new DatabaseConnectionInfo("slave", "mysql", "127.0.0.1", "lb_slave", "root", "p<w>&'d", "slave");

	/**
	 * Mutates the given message (type and sender are overwritten) and returns the parsed copy, so
	 * callers can reuse one object across a loop; the parser must choose the concrete class from
	 * the type, or the callers' casts fail.
	 */
	private static IMessage roundTrip(IMessage message, String type) throws Exception {
		message.setMessageType(type);
		message.setFrom("127.0.0.1:4000");
		IMessage back = new XMLParser().parser(message.toString());
		assertEquals(type, back.getMessageType());
		assertEquals("127.0.0.1:4000", back.getFrom());
		return back;
	}

	@Test
	public void everyMessageTypeSurvivesTheXml() throws Exception {
		Message register = new Message();
		register.setDbConnectionInfo(DB);
		register.addAvailableDB(new DatabaseConnectionInfo("master", "mysql", "127.0.0.1", "lb_master", "root", "", "master"));
		register.addAvailableDB(DB);
		// The same Message is sent under five type names, and each must parse back to a Message
		// with its connection info and both available databases.
		for (String type : new String[] { IMessage.REGISTER_TO_SLAVE, IMessage.SLAVE_IS_READY, IMessage.NOTITY_CANDIDATE,
				IMessage.REGISTER_TO_SERVER, IMessage.UPDATE_DB_LIST }) {
			Message back = (Message) roundTrip(register, type);
			assertEquals("lb_slave", back.getDbConnectionInfo().getSchema());
			assertEquals("slave", back.getDbConnectionInfo().getDataId());
			assertEquals("p<w>&'d", back.getDbConnectionInfo().getPassword());
			assertEquals(2, back.getAvailableDBList().size());
			// List order is kept: index 0 is the database added first, whose type is master.
			assertEquals("master", back.getAvailableDBList().get(0).getType());
		}

		SyncDataMessage sync = new SyncDataMessage();
		// The parameter XML is stored as a plain string field inside another XML message, so this
		// nested markup must be escaped and restored exactly.
		String param = new SQLCommand().toParamXML();
		// Rows are string arrays compared element by element after the trip; sync rows carry five
		// fields, and config rows below carry six.
		sync.addData(new String[] { "id1", "insert into item values (?, ?)", param, "0", "2024-01-02 03:04:05" });
		sync.setErrorId("2024-01-02 03:04:05");
		for (String type : new String[] { IMessage.SYNC_TRANSACTION_DATA, IMessage.SYNC_ALL_TRANSACTION_DATA,
				IMessage.SYNC_FAIL_TRANSACTION_DATA, IMessage.SYNC_TRANSACTION_DATA_ERROR }) {
			SyncDataMessage back = (SyncDataMessage) roundTrip(sync, type);
			assertArrayEquals(sync.getDataList().get(0), back.getDataList().get(0));
			assertEquals("2024-01-02 03:04:05", back.getErrorId());
		}

		// The port is an int field, so this also checks numeric parsing on the way back.
		NotityChangeMaster change = (NotityChangeMaster) roundTrip(new NotityChangeMaster("127.0.0.2", 5001), IMessage.CHANGE_MASTER);
		assertEquals("127.0.0.2", change.getMasterIP());
		assertEquals(5001, change.getMasterPort());

		MasterConfigMessage config = new MasterConfigMessage();
		// A LinkedHashMap keyed by host:port; the lookups below use that same key.
		Map<String, SlaveInfo> slaves = new LinkedHashMap<String, SlaveInfo>();
		SlaveInfo info = new SlaveInfo(DB, SlaveInfo.ALIVE);
		info.setLastDateTime("2024-01-02 03:04:05");
		slaves.put("127.0.0.1:4001", info);
		config.setSlaveMap(slaves);
		config.setServerList(new ArrayList<String>(Arrays.asList("127.0.0.1:4002")));
		config.addData(new String[] { "id1", "delete from item", param, "1", "2024-01-02 03:04:05", "0" });
		// Both config message types share one body, so the slave map, server list and data rows
		// must survive under each.
		for (String type : new String[] { IMessage.UPDATE_CONFIG_TO_CANDIDATE, IMessage.GET_CONFIG }) {
			MasterConfigMessage back = (MasterConfigMessage) roundTrip(config, type);
			assertEquals("lb_slave", back.getSlaveMap().get("127.0.0.1:4001").getDbInfo().getSchema());
			assertEquals("2024-01-02 03:04:05", back.getSlaveMap().get("127.0.0.1:4001").getLastDateTime());
			assertEquals(Arrays.asList("127.0.0.1:4002"), back.getServerList());
			assertArrayEquals(config.getDataList().get(0), back.getDataList().get(0));
		}

		CopyDataMessage copy = new CopyDataMessage();
		copy.setTargetDBInfo(DB);
		copy.setTargetIp("127.0.0.1");
		copy.setTargetPort(4003);
		CopyDataMessage back = (CopyDataMessage) roundTrip(copy, IMessage.COPY_DATA);
		assertEquals(4003, back.getTargetPort());
		assertEquals("lb_slave", back.getTargetDBInfo().getSchema());
	}

	/**
	 * Four parameters cover markup characters, a null Integer, an empty String and a DateTime, and
	 * null must come back as null, not as an empty string.
	 */
	@Test
	public void sqlParametersRoundTripThroughTheirXml() throws Exception {
		SQLCommand written = new SQLCommand("insert into item values (?, ?, ?, ?)");
		written.addParamValue(new SQLValue("a<b> & \"c\"", "String"));
		written.addParamValue(new SQLValue(null, "Integer"));
		written.addParamValue(new SQLValue("", "String"));
		written.addParamValue(new SQLValue("2024-01-02 03:04:05", "DateTime"));
		// The replayed command gets only the SQL text, so every parameter it has must come from
		// the XML.
		SQLCommand replayed = new SQLCommand(written.getSql());
		replayed.setParamValue(written.toParamXML());
		assertEquals(4, replayed.getParamVaueList().size());
		assertEquals("a<b> & \"c\"", replayed.getParamVaueList().get(0).getValue());
		assertNull(replayed.getParamVaueList().get(1).getValue());
		// The type name survives as well as the value: the null parameter still maps to the JDBC
		// INTEGER type.
		assertEquals(Types.INTEGER, replayed.getParamVaueList().get(1).toSQLType());
		assertEquals("", replayed.getParamVaueList().get(2).getValue());
		assertEquals("DateTime", replayed.getParamVaueList().get(3).getType());
		assertEquals("PREPARED", replayed.getStatementType());
	}
}
