/*
 * Runs a whole load-balanced group end to end: start() launches each role as a child JVM on a free
 * port and feeds its output lines into a queue, and waitFor blocks on those queues so each step
 * starts only after the previous process has logged that it is ready. A write made through the
 * group is then checked directly in each database, and after the master's database is dropped the
 * same checks are repeated against the slave that takes over. @Before recreates the three schemas
 * with an empty item table, and @After kills every process before dropping them.
 */
package com.belmeto.utility.orm.hdl.loadbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.orm.MariaDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Master, two Slaves and a server, each in its own JVM as deployed, against their own MariaDB databases.
 */
public class ReplicationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Schemas for the master and the two slaves, recreated before and dropped after each test.
	 */
	private static final String[] DATABASES = { "lb_master", "lb_slave", "lb_slave2" };

	/**
	 * Every started process is recorded so stop() can kill it even when an assertion fails; the
	 * last entry is the server, whose stdin the test writes to.
	 */
	private final List<Process> processes = new ArrayList<Process>();

	/**
	 * Binding port 0 lets the OS choose a free port; the socket is closed so the child process can
	 * bind that number.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** starts a JVM on the test classpath (extra first) and hands its output lines to the queue */
	private BlockingQueue<String> start(String name, String extraClassPath, String main, String... args) throws Exception {
		// Uses the java binary of the running JVM; any extra folder is placed ahead of the test
		// classpath, so resources in it are found before the ones on the test classpath.
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				(extraClassPath == null ? "" : extraClassPath + File.pathSeparator) + System.getProperty("java.class.path"), main));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one reader see every line and keeps the child from
		// blocking on an unread error stream.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		processes.add(process);
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		final String prefix = "[" + name + "] ";
		// Echoes each line with the role prefix to the test output and queues it; the thread is a
		// daemon, and a read error after the process is destroyed simply ends it.
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						System.out.println(prefix + line);
						lines.add(line);
					}
				} catch (Exception ignore) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	/**
	 * Consumes lines up to the first one that contains part and discards the rest, so a later wait
	 * on the same queue only sees newer lines; each poll waits only for the time still left, e.g.
	 * 60 s gives a deadline 60000 ms ahead, and a timeout throws AssertionError.
	 */
	private static String waitFor(BlockingQueue<String> lines, String part, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (line != null && line.contains(part)) {
				return line;
			}
		}
		throw new AssertionError("no line with '" + part + "' within " + seconds + " s");
	}

	/** the value the query gives once it is the expected one, or after 20 s */
	private static String valueWithin(String database, String sql, String expected) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		String value = MariaDB.value(database, sql);
		while (!expected.equals(value) && System.currentTimeMillis() < end) {
			Thread.sleep(500);
			value = MariaDB.value(database, sql);
		}
		return value;
	}

	@Before
	public void databases() throws Exception {
		for (String db : DATABASES) {
			MariaDB.recreate(db, "CREATE TABLE item (item_id VARCHAR(20) PRIMARY KEY, name VARCHAR(50))");
		}
	}

	/**
	 * Each process gets up to 10 s to exit, so processes are gone before their databases are
	 * dropped.
	 */
	@After
	public void stop() throws Exception {
		for (Process p : processes) {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
		for (String db : DATABASES) {
			MariaDB.drop(db);
		}
	}

	@Test
	public void writeThroughTheGroupLandsOnMasterAndSlavesAndGoesOnAfterFailover() throws Exception {
		int masterPort = freePort();
		int slavePort = freePort();
		int slave2Port = freePort();
		int serverPort = freePort();

		// Slaves are started only after the master logs that it syncs to slaves, so they have a
		// running master to register with.
		BlockingQueue<String> master = start("master", null, Master.class.getName(), String.valueOf(masterPort), "mysql",
				"127.0.0.1", "lb_master", "", "root");
		waitFor(master, "Start sync transacation data to Slave", 60);

		// Waiting for the master to log each slave before starting the next fixes their order; the
		// failover steps wait on this first slave as the one that takes over.
		BlockingQueue<String> slave = start("slave", null, Slave.class.getName(), String.valueOf(slavePort), "mysql",
				"127.0.0.1", "lb_slave", "", "root", "127.0.0.1", String.valueOf(masterPort), "127.0.0.1");
		waitFor(master, "add Slave=>127.0.0.1:" + slavePort, 60);
		start("slave2", null, Slave.class.getName(), String.valueOf(slave2Port), "mysql",
				"127.0.0.1", "lb_slave2", "", "root", "127.0.0.1", String.valueOf(masterPort), "127.0.0.1");
		waitFor(master, "add Slave=>127.0.0.1:" + slave2Port, 60);

		// The group's config file shop.properties is written to orm-config under a temp root, and
		// that root is put first on the server's classpath; the group name shop is the file name
		// and the server's first argument.
		File root = tmp.newFolder("server");
		File config = new File(root, "orm-config");
		config.mkdirs();
		FileWriter group = new FileWriter(new File(config, "shop.properties"));
		group.write("masterIP=127.0.0.1\nmasterPort=" + masterPort
				+ "\nloadbalanceFactory=com.belmeto.utility.orm.dal.dao.loadbalance.Master2SlaveLoadBalanceFactory\n"
				+ "localIP=127.0.0.1\nlocalPort=" + serverPort + "\n");
		group.close();
		BlockingQueue<String> server = start("server", root.getPath(), GroupServer.class.getName(), "shop", "i1", "pen");
		waitFor(server, "WROTE i1", 60);
		// By the time WROTE is logged, the row is already in the master's database.
		assertEquals("pen", MariaDB.value("lb_master", "select name from item where item_id = 'i1'"));

		// GroupServer retries its read up to 60 times at 500 ms, about 30 s, so waiting 40 s
		// covers all its attempts.
		assertEquals("READ pen", waitFor(server, "READ ", 40));
		assertEquals("pen", valueWithin("lb_slave", "select name from item where item_id = 'i1'", "pen"));
		assertEquals("pen", valueWithin("lb_slave2", "select name from item where item_id = 'i1'", "pen"));
		// On the master, the OPERATION_SQL row for the write must reach status 1, and its param
		// column must hold the written value.
		assertEquals("1", valueWithin("lb_master", "select status from OPERATION_SQL", "1"));
		assertTrue(MariaDB.value("lb_master", "select param from OPERATION_SQL").contains("pen"));

		// failover: once the candidate knows the server, the master's database stops answering;
		// the candidate slave takes over and tells the server; the group then writes to it and reads from the other slave
		waitFor(slave, "Server size = 1", 40);
		// Dropping the master's schema is what makes the master fail.
		MariaDB.drop("lb_master");
		waitFor(slave, "Master is fail", 30);
		waitFor(server, "messageType = CHANGE_MASTER", 30);
		waitFor(server, "slave" + slavePort + " is master", 30);
		// The server was started last, so it is the last process in the list; each line written to
		// its stdin makes it write and read one more item, and flush is needed because the writer
		// buffers.
		Writer input = new OutputStreamWriter(processes.get(processes.size() - 1).getOutputStream(), "UTF-8");
		input.write("i2 ink\n");
		input.flush();
		waitFor(server, "WROTE i2", 30);
		// After failover the write lands in the first slave's database, and the read and the
		// second slave's copy confirm that replication goes on from there.
		assertEquals("ink", MariaDB.value("lb_slave", "select name from item where item_id = 'i2'"));
		assertEquals("READ ink", waitFor(server, "READ ", 40));
		assertEquals("ink", MariaDB.value("lb_slave2", "select name from item where item_id = 'i2'"));
	}
}
