/*
 * Runs an in-process GreenMail server with SMTP, POP3 and IMAP on free loopback ports and two
 * accounts, then drives SendmailUtil and GetmailUtil through their command lines and through
 * setters. Mail is sent by SMTP or delivered straight into a mailbox, then fetched and checked
 * field by field, including attachments, charsets, a failed message, and error lists for bad
 * settings.
 */
package com.belmeto.utility.utils.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeto.utility.utils.string.StringUtil;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new server is built for each test, so every mailbox starts empty.
	 */
	private GreenMail greenMail;
	private int smtp;
	private int pop3;
	private int imap;
	/**
	 * Handle of the second account, used to put messages straight into its mailbox without going
	 * through SMTP.
	 */
	private GreenMailUser carol;

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Before
	public void startServer() throws Exception {
		smtp = freePort();
		pop3 = freePort();
		imap = freePort();
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
				new ServerSetup(imap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
		greenMail.start();
		greenMail.setUser("bob@localhost", "bob", "secret");
		// Only the second account's handle is kept; the first account is used through its login.
		carol = greenMail.setUser("carol@localhost", "carol", "secret");
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	/**
	 * Each account saves attachments under its own temp folder, named after the user.
	 */
	private GetmailUtil getmail(String user, String password, int port, boolean delete) {
		GetmailUtil getmail = new GetmailUtil();
		getmail.setMailHost("127.0.0.1");
		getmail.setMailPort(port);
		getmail.setUserName(user);
		getmail.setPassword(password);
		getmail.setDelete(delete);
		getmail.setTempDir(new File(tmp.getRoot(), "inbox-" + user).getPath());
		return getmail;
	}

	@Test
	public void commandLinesSendAndPrintAMail() throws Exception {
		// Thirteen positional arguments; the empty strings are fields this test leaves unused.
		SendmailUtil.main(new String[] { "127.0.0.1", String.valueOf(smtp), "UTF-8", "false", "Sender<sender@localhost>",
				"Bob<bob@localhost>", "", "", "Hello from the command line", "<b>hi</b>", "", "", "" });
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		// GetmailUtil.main prints its result, so stdout is captured and restored in finally, so
		// that a failure does not leave it redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			GetmailUtil.main(new String[] { "127.0.0.1", String.valueOf(pop3), "bob", "secret", "true",
					tmp.newFolder("cli").getPath() });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// The output starts with the success flag and then holds the subject and the HTML body.
		assertTrue(text, text.startsWith("true"));
		assertTrue(text, text.contains("subject:Hello from the command line"));
		assertTrue(text, text.contains("<b>hi</b>"));
	}

	@Test
	public void sendWithCcAttachmentAndLoginThenFetchOverPop3Once() throws Exception {
		File attachment = new File(tmp.getRoot(), "report.txt");
		StringUtil.writeString2File("attached text", attachment.getPath(), "UTF-8");
		SendmailUtil send = new SendmailUtil();
		send.setMailHost("127.0.0.1");
		send.setMailPort(smtp);
		send.setEncoding("UTF-8");
		send.setFromString("Sender<sender@localhost>");
		// Addresses use Name<address> form and are separated by ";"; two To addresses and one Cc
		// make three deliveries, which is why the test waits for 3 messages.
		send.setTosString("Alice<alice@localhost>;Bob<bob@localhost>");
		send.setCcsString("Carol<carol@localhost>");
		send.setSubject("Quarterly \u5831\u544a");
		send.setContent("<p>see attachment</p>");
		send.addAttachment(attachment);
		// The sender logs in with an existing account and its password.
		send.setUserName("bob");
		send.setPassword("secret");
		assertTrue(String.valueOf(send.getErrors()), send.sendmail());
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));

		GetmailUtil getmail = getmail("bob", "secret", pop3, false);
		// Only one of the three messages is in this mailbox, and its sender splits into a display
		// name and an address.
		assertTrue(String.valueOf(getmail.getErrors()), getmail.getmail(GetmailUtil.POP3));
		assertEquals(1, getmail.getMailInfos().size());
		MailInfo mail = (MailInfo) getmail.getMailInfos().get(0);
		assertEquals("sender@localhost", mail.getFrom().getEmail());
		assertEquals("Sender", mail.getFrom().getName());
		assertEquals(2, mail.getTos().size());
		// To addresses keep their order, so index 1 is the account being read.
		assertEquals("bob@localhost", ((EmailAddress) mail.getTos().get(1)).getEmail());
		assertEquals(1, mail.getCcs().size());
		assertEquals("Carol", ((EmailAddress) mail.getCcs().get(0)).getName());
		// The non-ASCII subject must survive encoding on send and decoding on fetch.
		assertEquals("Quarterly \u5831\u544a", mail.getSubject());
		assertTrue(mail.getHtmlContent(), mail.getHtmlContent().contains("<p>see attachment</p>"));
		assertEquals(1, mail.getAttachments().size());
		File saved = (File) mail.getAttachments().get(0);
		// The attachment is saved in the temp folder under its original file name.
		assertEquals("report.txt", saved.getName());
		assertEquals("attached text", StringUtil.readFile2String(saved, "UTF-8").trim());

		GetmailUtil again = getmail("bob", "secret", pop3, false);
		assertTrue(again.getmail(GetmailUtil.POP3));
		// A second fetch finds nothing even though delete is off, so each mail is returned only
		// once.
		assertEquals(0, again.getMailInfos().size());
	}

	@Test
	public void fetchOverImapReadsAFlowedPlainText() throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
		msg.setFrom(new InternetAddress("sender@localhost"));
		msg.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("carol@localhost"));
		msg.setSubject("plain");
		msg.setText("caf\u00e9 au lait", "utf-8");
		// The header is set after setText so the part is marked as flowed plain text, which the
		// fetch must turn back into the original line.
		msg.setHeader("Content-Type", "text/plain; charset=utf-8; format=flowed");
		msg.saveChanges();
		carol.deliver(msg);
		// A copy with an unknown charset must give exactly one error while the readable mail is
		// still returned, and getmail then reports false.
		MimeMessage unreadable = new MimeMessage(msg);
		unreadable.setSubject("unknown charset");
		unreadable.setHeader("Content-Type", "text/plain; charset=x-no-such-charset");
		unreadable.saveChanges();
		carol.deliver(unreadable);

		GetmailUtil getmail = getmail("carol", "secret", imap, true);
		assertFalse(getmail.getmail(GetmailUtil.IMAP));
		assertEquals(1, getmail.getErrors().size());
		assertEquals(1, getmail.getMailInfos().size());
		MailInfo mail = (MailInfo) getmail.getMailInfos().get(0);
		assertEquals("plain", mail.getSubject());
		assertEquals("caf\u00e9 au lait", mail.getContent().trim());
		// With delete on, the readable message is removed after it is fetched, so the one left on
		// the server is the one that failed.
		assertEquals("unknown charset", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void missingSettingsAndWrongPasswordFail() {
		// With no host, sending fails with exactly one error.
		SendmailUtil noHost = new SendmailUtil();
		noHost.setFromString("Sender<sender@localhost>");
		noHost.setTosString("Bob<bob@localhost>");
		assertFalse(noHost.sendmail());
		assertEquals(1, noHost.getErrors().size());

		SendmailUtil noFrom = new SendmailUtil();
		noFrom.setMailHost("127.0.0.1");
		noFrom.setMailPort(smtp);
		noFrom.setTosString("Bob<bob@localhost>");
		// With no sender, sending fails with at least one error.
		assertFalse(noFrom.sendmail());
		assertFalse(noFrom.getErrors().isEmpty());

		GetmailUtil wrong = getmail("bob", "wrong", pop3, false);
		// A wrong password makes the fetch fail with exactly one error.
		assertFalse(wrong.getmail(GetmailUtil.POP3));
		assertEquals(1, wrong.getErrors().size());
	}
}
