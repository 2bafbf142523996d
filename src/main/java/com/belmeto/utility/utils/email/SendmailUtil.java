/*
 * Builds and sends one SMTP message through JavaMail from settings held in instance fields.
 * Callers fill the host, port, encoding, sender, recipient lists, subject, content and attachment
 * files through setters or through the string parsers for the "name<email>;..." and "path|path"
 * forms, then call sendmail. sendmail first runs checkErrors, which refills the shared errors
 * list, and only when that list is empty does it build the session, message and multipart body and
 * hand them to Transport. Any exception while building or sending is logged and its message
 * appended to the same errors list, so callers read getErrors after a false return.
 */
package com.belmeto.utility.utils.email;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

public class SendmailUtil {

	/**
	 * Shared by all instances; sendmail writes the failure stack trace here.
	 */
	private static Logger log = Logger.getLogger(SendmailUtil.class);

	private String       mailHost = "";
	/**
	 * Port 25 is used unless set; sendmail passes it to mail.smtp.port as a string.
	 */
	private int          mailPort = 25;
	/**
	 * Empty means unresolved; getEncoding fills it on first use.
	 */
	private String       encoding = "";
	private boolean      debug = false;
	private EmailAddress from = null;
	private ArrayList	 tos = new ArrayList();
	private ArrayList    ccs = new ArrayList();
	private ArrayList    bccs = new ArrayList();
	private String       subject = "";
    private String       content = "";
	private ArrayList    attachments = new ArrayList();
	/**
	 * Holds messages from the last checkErrors plus any send exception; the getter returns this
	 * live list.
	 */
	private ArrayList    errors = new ArrayList();
	/**
	 * When userName or password is empty, sendmail turns SMTP authentication off.
	 */
	private String       userName = "";
	private String       password = "";

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public String getEncoding() {
		// Resolves lazily to the file.encoding system property, or UTF-8 when that property is
		// absent, and stores it so later calls return the same value.
		if (encoding == null || "".equals(encoding))
			encoding = System.getProperty("file.encoding", "UTF-8");
		return encoding;
	}

	/**
	 * falls back to the platform encoding if the given one is unsupported
	 * @param encoding
	 */
	public void setEncoding(String encoding) {
		try {
			"".getBytes(encoding);
			this.encoding = encoding;
		} catch (UnsupportedEncodingException ignore) {
			this.encoding = System.getProperty("file.encoding", "UTF-8");
		}
	}

	/**
	 * get from
	 * @return EmailAddress
	 */
	public EmailAddress getFrom() {
	    return from;
	}

	/**
	 * set from
	 * @param str -> "name<email>" string, first entry is used
	 */	
	public void setFromString(String str) {
		ArrayList al = parseEmailString(str);
		// An input with no parsable entry leaves the previous sender unchanged.
		if (al.size() > 0) from = (EmailAddress)al.get(0);
	}

	/**
	 * set from
	 * @param from -> EmailAddress
	 */
	public void setFrom(EmailAddress from) {
		this.from = from;
	}

	/**
     * get subject
     */
    public String getSubject() {
        return subject;
    }
    /**
     * set subject
     * @param subject -> 標題
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * get content
     */
    public String getContent() {
        return content;
    }
    /**
     * set content
     * @param content -> 文字內容
     */
    public void setContent(String content) {
        this.content = content;
    }

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
    
	/*
	 * parse email string to list
	 * @param String str
	 * @return ArrayList
	 */
	private ArrayList parseEmailString(String str) {
		ArrayList ret = new ArrayList();
		if (str != null) {
			// StringTokenizer skips empty pieces, so "a<x@y>;;b<z@w>" yields two entries; a token
			// with no '<' is dropped without any error.
			StringTokenizer st = new StringTokenizer(str, ";");
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
			        int idx = token.indexOf("<");
        			if (idx != -1) {
	        			String name = token.substring(0, idx);
	        			String email = token.substring(idx + 1, token.length() - 1);
	        			if ("".equals(name)) name = email;
	        			EmailAddress ea = new EmailAddress();
	        			ea.setName(name);
	        			ea.setEmail(email);
	        			ret.add(ea);
			        }
			}
		}
		return ret;
	}

    
    /**
     * add to EmailAddress
     * @param ea 
     */
    public void addTo(EmailAddress ea) {
		// Entries with an empty email are ignored; a blank name is overwritten with the email on
		// the caller's own object.
		if (ea != null && !"".equals(ea.getEmail())) {
			if ("".equals(ea.getName())) ea.setName(ea.getEmail());
			tos.add(ea);		    
		}
    }
    /**
     * set to EmailAddress
     * @param str 
     */
    public void setTosString(String str) {
    	// Clearing first also empties any list a caller got earlier from getTos; the field then
    	// points to a new list, empty when str is null.
    	tos.clear();
    	tos = parseEmailString(str);
    }
    /**
     * get tos
     * @return to as EmailAddress ArrayList
     */
    public ArrayList getTos() {
        return tos;
    }

    /**
     * add cc EmailAddress
     * @param ea
     */
    public void addCc(EmailAddress ea) {
		if (ea != null && !"".equals(ea.getEmail())) {
			if ("".equals(ea.getName())) ea.setName(ea.getEmail());
			ccs.add(ea);		    
		}
    }
    /**
     * set cc EmailAddress
     * @param str 
     */
    public void setCcsString(String str) {
    	// Same replacement rule as setTosString: the old list is emptied, then swapped for the
    	// parsed one.
    	ccs.clear();
    	ccs = parseEmailString(str);
    }
    /**
     * get ccs
     * @return cc as EmailAddress ArrayList
     */
    public ArrayList getCcs() {
        return ccs;
    }

    /**
     * add bcc EmailAddress
     * @param ea 
     */
    public void addBcc(EmailAddress ea) {
		if (ea != null && !"".equals(ea.getEmail())) {
			if ("".equals(ea.getName())) ea.setName(ea.getEmail());
			bccs.add(ea);		    
		}
    }
    /**
     * set bcc EmailAddress
     * @param str 
     */
    public void setBccsString(String str) {
    	// Same replacement rule as setTosString, applied to the bcc list.
    	bccs.clear();
    	bccs = parseEmailString(str);
    }
    /**
     * get bccs
     * @return bccs as EmailAddress ArrayList
     */
    public ArrayList getBccs() {
        return bccs;
    }

    /*
     * parse attachment string to list by '|'
     * @param String str
     * @return ArrayList
     */
    private ArrayList parseAttachmentString(String str) {
		ArrayList ret = new ArrayList();
		if (str != null) {
			// Paths are split on '|'; a path that does not exist or names a directory is skipped
			// without an error.
			StringTokenizer st = new StringTokenizer(str, "|");
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
				File file = new File(token);
				if (file.exists() && file.isFile()) {
					ret.add(file);
				}
		     }
		}
		return ret;
    }
    
    /**
     * set attachment files by '|' string
     * @param str fullpath filenames concat by '|'
     */
    public void setAttachmentsString(String str) {
    	// The old list is emptied before being replaced, so references from getAttachments see no
    	// files.
    	attachments.clear();
    	attachments = parseAttachmentString(str);
    }
    
    /**
     * add attachment
     * @param f
     */
    public void addAttachment(File f) {
		// Only existing regular files are kept, matching the filter in parseAttachmentString.
		if (f != null && f.exists() && f.isFile()) {
		    attachments.add(f);
		}
    }
    /**
     * get attachments
     * @return attachment files
     */
    public ArrayList getAttachments() {
        return attachments;
    }

	public ArrayList getErrors() {
		return errors;
	}
    
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * check required
	 * @return true if any error was found
	 */
	public boolean checkErrors() {
		// Clearing first means the list reflects only this check; messages from a previous send
		// are dropped.
		errors.clear();
		boolean ret = false;
		if (mailHost == null || "".equals(mailHost)) 
			errors.add("\ufffd\u0433]\ufffdw email server!");
		// A null sender and a sender with an empty email add the same message.
		if (from == null) {
			errors.add("\ufffd\u0433]\ufffdw\ufffdH\ufffd\ufffd\ufffd!");
		}else {
		    String tmp = from.getEmail();
		    if (tmp == null || "".equals(tmp)) errors.add("\ufffd\u0433]\ufffdw\ufffdH\ufffd\ufffd\ufffd!");
		}
		// One recipient in any of to, cc or bcc is enough; a message with only bcc recipients
		// passes.
		if ((tos.size() == 0 && bccs.size() == 0 && ccs.size() == 0))
			errors.add("\ufffd\u0433]\ufffdw\ufffd\ufffd\ufffd\ufffd\ufffd!");
		if (errors.size() > 0) ret = true;
		else ret = false;
		return ret;
	}

	public boolean sendmail() {
	    
		boolean hasErrors = checkErrors();
		boolean ret = true;
		if (!hasErrors) {
		    Session session = null;
            Properties setting = new Properties();
		    // Copying the system properties lets JVM-level mail settings apply unless overwritten
		    // below.
		    setting.putAll( System.getProperties() );
		    Authenticator auth = null;
		    // Authentication is used only when both userName and password are non-empty.
		    if  ("".equals(userName) || "".equals(password)) {
	            setting.put("mail.smtp.auth", "false");
	            auth = null;
		    }else {
	            setting.put("mail.smtp.auth", "true");
	            // The callback reads the userName and password fields when the session asks for
	            // credentials.
	            auth = new Authenticator(){
		            protected PasswordAuthentication getPasswordAuthentication(){
        		        return new PasswordAuthentication(userName, password);
		            }
		        };
		    }
            setting.setProperty( "mail.smtp.host", getMailHost() );
            setting.setProperty( "mail.smtp.port", String.valueOf(getMailPort()) );
		    // This local shadows the field; the getter fills the field first if it was empty.
		    String encoding = getEncoding();
            setting.setProperty( "mail.mime.charset", encoding );
            try {
                // getInstance builds a new session on each call instead of the shared default one.
                session = Session.getInstance( setting, auth );
                session.setDebug(isDebug());
                MimeMessage msg = new MimeMessage( session );
                
                // checkErrors has already ensured from is set with a non-empty email; the display
                // name is encoded in the chosen charset.
                InternetAddress ia = new InternetAddress(getFrom().getEmail(), getFrom().getName(), encoding);
                msg.setFrom(ia);
                
                // An empty recipient list yields a zero-length array, so the TO header gets no
                // addresses.
                InternetAddress[] ias = new InternetAddress[tos.size()];
                for (int i=0; i<tos.size(); i++) {
                	EmailAddress ea = (EmailAddress)tos.get(i);
                	ias[i] = new InternetAddress(ea.getEmail(), ea.getName(), encoding);
                }
                msg.setRecipients(Message.RecipientType.TO, ias);
                
                ias = new InternetAddress[ccs.size()];
                for (int i=0; i<ccs.size(); i++) {
                	EmailAddress ea = (EmailAddress)ccs.get(i);
                	ias[i] = new InternetAddress(ea.getEmail(), ea.getName(), encoding);
                }
                msg.setRecipients(Message.RecipientType.CC, ias);

        		ias = new InternetAddress[bccs.size()];
                for (int i=0; i<bccs.size(); i++) {
                	EmailAddress ea = (EmailAddress)bccs.get(i);
                	ias[i] = new InternetAddress(ea.getEmail(), ea.getName(), encoding);
                }
                msg.setRecipients(Message.RecipientType.BCC, ias);
                
                msg.setSubject(getSubject(), encoding);
                msg.setSentDate(new Date());
                
                MimeMultipart parts = new MimeMultipart();
                
                // content
		        MimeBodyPart contentpart = new MimeBodyPart();
		        // The body is always sent as text/html, even for plain text, with the same charset
		        // as the headers.
		        contentpart.setContent(content, "text/html; charset="+encoding);
		        parts.addBodyPart(contentpart);
		        
		        // attachments
		        for (int i=0; i<attachments.size(); i++) {
		        	File f = (File)attachments.get(i);
		        	MimeBodyPart attachmentpart = new MimeBodyPart();
		        	FileDataSource fds = new FileDataSource(f);
		        	attachmentpart.setDataHandler(new DataHandler(fds));
		        	// The file name is B-encoded so names outside ASCII survive in the MIME
		        	// header.
		        	attachmentpart.setFileName(MimeUtility.encodeText(fds.getName(), encoding, "B"));
		        	parts.addBodyPart(attachmentpart);
		        }

		        msg.setContent(parts);
		        
                // Transport.send connects to the host and port set above, sends, and closes the
                // connection.
                Transport.send( msg );
                ret = true;
            }catch(Exception e) {
				log.error("sendmail", e);
				// The exception message is appended to errors, where checkErrors put its messages,
				// so callers read one list either way.
				errors.add(e.getMessage());
				ret = false;
				
            }
		}else ret = false;
		return ret;
	}

	public static void main(String[] args) {
		// Exactly thirteen arguments are required, in the order printed below; any other count
		// prints this usage and exits with status 1.
		if (args.length != 13) {
			System.out.println("java com.belmeto.utility.utils.email.SendmailUtil");
			System.out.println("        mailHost");
			System.out.println("        mailPort");
			System.out.println("        encoding");
			System.out.println("        debug");
			System.out.println("        from");
			System.out.println("        tos");
			System.out.println("        ccs");
			System.out.println("        bccs");
			System.out.println("        subject");
			System.out.println("        content");
			System.out.println("        attachments");
			System.out.println("        username");
			System.out.println("        password");
			System.out.println("from, tos, ccs, bccs format is \"name1<email1>;name2<email2>...\"");
			System.out.println("attachments format is \"fullfilename1|fullfilename2...\"");
			System.exit(1);
		}
	    SendmailUtil test = new SendmailUtil();
	    test.setMailHost(args[0]);
	    test.setMailPort(Integer.parseInt(args[1]));
	    test.setEncoding(args[2]);
	    boolean debug = false;
	    // Any value other than "true", in any letter case, leaves debug off.
	    if ("true".equalsIgnoreCase(args[3])) debug = true; else debug = false;
	    test.setDebug(debug);
	    test.setFromString(args[4]);
	    test.setTosString(args[5]);
	    test.setCcsString(args[6]);
	    test.setBccsString(args[7]);
	    test.setSubject(args[8]);
	    test.setContent(args[9]);
	    test.setAttachmentsString(args[10]);
	    test.setUserName(args[11]);
	    test.setPassword(args[12]);
        // The boolean result is ignored; errors are printed instead, so a successful send prints
        // nothing.
        test.sendmail();
        ArrayList al = test.getErrors();
        for (int i=0; i<al.size(); i++) System.out.println(al.get(i));
	}
}
