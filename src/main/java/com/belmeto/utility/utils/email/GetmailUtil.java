/*
 * Downloads INBOX messages over POP3 or IMAP with JavaMail and turns each new one into a MailInfo
 * holding addresses, subject, plain and HTML text, and attachment files saved under a per-message
 * temp directory. Callers set host, port, user name and password, optionally tempDir and delete,
 * then call getmail and read getMailInfos and getErrors. UIDs of processed messages are kept in a
 * text file named after the user and host inside tempDir, so later runs skip messages whose UID
 * was recorded. Fetched messages are marked seen, and also deleted on the server when delete is
 * true. The errors, mailInfos and UIDs lists live on the instance and carry over between calls.
 */
package com.belmeto.utility.utils.email;

import com.belmeto.utility.utils.ReleaseResource;
import com.belmeto.utility.utils.string.StringUtil;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.pop3.POP3Folder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

public class GetmailUtil {
    public static final String POP3 = "pop3";
    public static final String IMAP = "imap";

    private String mailHost = "";
    /**
     * Default POP3 port; getmail turns on SSL sockets only when the port is 995.
     */
    private int mailPort = 110;

    /**
     * Problem messages; checkErrors empties it at the start of each getmail, after which
     * connection and per-message failures are added.
     */
    private ArrayList errors = new ArrayList();

    private String userName = "";
    private String password = "";
    private boolean debug = false;

    /**
     * When true, getmail opens INBOX read-write, flags each fetched message deleted and expunges
     * when the folder closes.
     */
    private boolean delete = true;
    /**
     * Base directory for attachments and the UID file; defaults to the user.home system property,
     * or empty when that is unset.
     */
    private String tempDir = System.getProperty("user.home", "");
    /**
     * Results of getmail; every call appends to it and this class never removes entries.
     */
    private ArrayList mailInfos = new ArrayList();

    private File UIDFile = null;
    /**
     * UID strings already processed, loaded from and saved to UIDFile and kept in memory for the
     * object's lifetime.
     */
    private ArrayList UIDs = new ArrayList();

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

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        // Null or empty paths are ignored, and so is a path naming an existing file; otherwise the
        // directories are created as needed and the path is stored.
        if((tempDir!=null) && (!"".equals(tempDir))) {
            File f = new File(tempDir);
            if(f.exists()&&f.isFile()) {
            } else {
                f.mkdirs();
                this.tempDir = tempDir;
            }
        }
    }

    public ArrayList getErrors() {
        return errors;
    }

    /**
     * get the mail information
     * @return ArrayList
     */
    public ArrayList getMailInfos() {
        return mailInfos;
    }

    /**
     * Returns true when a setting is missing: it clears errors, then adds one message each for a
     * null or empty host, user name or password.
     */
    public boolean checkErrors() {

        errors.clear();

        boolean ret = false;

        if(mailHost==null||"".equals(mailHost)) {
            errors.add("\ufffd\u0433]\ufffdw mailHost!");
        }

        if(userName==null || "".equals(userName)) {
            errors.add("\ufffd\u0433]\ufffdw userName!");
        }

        if(password==null || "".equals(password)) {
            errors.add("\ufffd\u0433]\ufffdw password!");
        }

        if(errors.size()>0) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Joins the InternetAddress entries as name<address> separated by semicolons, decoding an
     * encoded personal name; without a personal name the address appears in both places, as
     * addr<addr>. Other Address types are skipped without adding a separator, and a null array
     * gives an empty string.
     */
    private String getAddress(Address[] address)  throws Exception {
        StringBuffer sb = new StringBuffer();

        if(address!=null) {
            int count = 0;
            for(int i=0; i<address.length; i++) {
                if(address[i] instanceof InternetAddress) {
                    if(count>0) {
                        sb.append(";");
                    }
                    InternetAddress ia = (InternetAddress) address[i];
                    String name = ia.getPersonal();
                    if(name!=null && !"".equals(name)) {
                        name = MimeUtility.decodeText(name);
                        sb.append(name);
                    } else {
                        sb.append(ia.getAddress());
                    }
                    sb.append("<");
                    sb.append(ia.getAddress());
                    sb.append(">");
                    count ++;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Walks nested multiparts depth first, so every leaf part reaches handlePart in document
     * order; when several text parts of one type exist, each is passed to the same MailInfo setter
     * in turn.
     */
    private void handleMultipart(Multipart multipart, MailInfo mailInfo) throws Exception {
        int n = multipart.getCount();
        for(int i=0; i<n; i++) {
            Part part = multipart.getBodyPart(i);
            Object content = part.getContent();
            if(content instanceof Multipart) {
                handleMultipart((Multipart)content, mailInfo);
            } else {
                handlePart(part, mailInfo);
            }
        }
    }

    /**
     * Pulls the charset parameter out of a Content-Type header, lowercased, falling back to the
     * file.encoding property or Big5. For text/plain; charset="UTF-8"; format=flowed the text
     * after charset= starts with a quote, so the value runs from index 1 to the next quote and
     * gives utf-8; for text/html; charset=iso-8859-1 there is no semicolon and the value runs to
     * the end.
     */
    private String getContentTypeEncoding(String contentType) {

        String encoding = System.getProperty("file.encoding", "Big5");

        if((contentType == null) || "".equals(contentType)) {
            return encoding;
        } else {
            String lower = contentType.toLowerCase();
            int idx = lower.indexOf("charset=");
            if(idx==-1) {
                return encoding;
            } else {
                lower = lower.substring(idx+8);
                String sep = "";
                if(lower.startsWith("\"")) {
                    sep = "\"";
                } else if(lower.startsWith("'")) {
                    sep = "'";
                } else {
                    sep = "";
                }
                int start = sep.length();
                // A quoted value ends at the matching quote, an unquoted one at the next
                // semicolon; with no terminator it takes the rest of the string.
                int end = lower.indexOf(sep.length() > 0 ? sep : ";", start);
                if(end == -1) end = lower.length();
                lower = lower.substring(start, end);
                return lower;
            }
        }
    }

    /**
     * Maps a Content-Type to 0 for plain text, 1 for HTML and -1 for anything else, by substring
     * match on the lowercased header, checking plain text first.
     */
    private int getType(String contentType) {
        int type = -1;

        if((contentType == null) || "".equals(contentType)) {
            return -1;
        }

        // 目前只取 text/plain 及 text/html 兩種
        String lower = contentType.toLowerCase();
        if(lower.indexOf("text/plain")!=-1) {
            type = 0;
        } else if(lower.indexOf("text/html")!=-1) {
            type = 1;
        } else {
            type = -1;
        }

        return type;
    }

    /**
     * Saves a named part to disk as an attachment, or reads a plain or HTML body part into the
     * matching MailInfo field. A part counts as an attachment when it has a non-empty file name or
     * any non-empty disposition; one with only a disposition is skipped without saving. I/O and
     * charset errors propagate to message2MailInfo.
     */
    private void handlePart(Part part, MailInfo mailInfo) throws Exception {

        String filename = part.getFileName();
        if(filename!=null) {
            filename = MimeUtility.decodeText(filename);
        }
        String disposition = part.getDisposition();
        String contentType = part.getContentType();

        if((filename!=null && !"".equals(filename)) || (disposition!=null && !"".equals(disposition))) { // is attach

            if(filename != null && !"".equals(filename)) {
                // keep only the last path segment so the attachment stays inside the temp dir
                String fullname = mailInfo.getRealTempDir() + File.separator + new File(filename).getName();
                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                // Copies in 512 KB chunks; a file of the same name already in the directory is
                // overwritten, and the attachment is registered only after the whole copy
                // succeeds.
                int buffsize = 512*1024;
                byte[] buff = new byte[buffsize];
                int readsize = -1;
                try {
                    bis = new BufferedInputStream(part.getInputStream());
                    bos = new BufferedOutputStream(new FileOutputStream(fullname));
                    while((readsize=bis.read(buff, 0, buffsize))!=-1) {
                        bos.write(buff, 0, readsize);
                    }
                    mailInfo.addAttachment(new File(fullname));
                } finally {
                    if(bis!=null) {
                        try {bis.close();} catch(Exception ignore) {}
                    }
                    if(bos!=null) {
                        try {bos.close();} catch(Exception ignore) {}
                    }
                }
            }

            return;
        } else {

            int type = getType(contentType);
            String encoding = getContentTypeEncoding(contentType);

            if(type==-1) {
                return;
            }

            BufferedReader br = null;
            StringBuffer sb = new StringBuffer();
            String linesep = System.getProperty("line.separator", "\n");
            String line = "";

            try {
                // Lines are rejoined with the platform line separator, so original line endings
                // are normalised and the text always ends with a separator; a charset Java does
                // not support makes the reader constructor throw.
                br = new BufferedReader(new InputStreamReader(part.getInputStream(), encoding));

                while((line=br.readLine())!=null) {
                    sb.append(line);
                    sb.append(linesep);
                }

            } finally {
                if(br!=null) {
                    try {br.close();} catch(Exception ignore) {}
                }
            }

            if(type==0) {
                mailInfo.setContent(sb.toString());
            } else if(type==1) {
                mailInfo.setHtmlContent(sb.toString());
            }
        }
    }

    /**
     * The temp dir and timestamp are set before getRealTempDir is read, and that directory is
     * created before any attachment is written into it. A message that is not multipart is itself
     * a Part and goes straight to handlePart. Any failure is appended to errors and rethrown so
     * getmail can skip that message.
     */
    private void message2MailInfo(Message msg, MailInfo mailInfo) throws Exception {

        try {
            mailInfo.setTempDir(tempDir);

            mailInfo.setTimestamp(new Date().getTime());

            File f = new File(mailInfo.getRealTempDir());
            f.mkdirs();

            mailInfo.setFromString(getAddress(msg.getFrom()));
            mailInfo.setTosString(getAddress(msg.getRecipients(Message.RecipientType.TO)));
            mailInfo.setCcsString(getAddress(msg.getRecipients(Message.RecipientType.CC)));
            mailInfo.setBccsString(getAddress(msg.getRecipients(Message.RecipientType.BCC)));
            mailInfo.setSubject(msg.getSubject());

            Object content = msg.getContent();
            if(content instanceof Multipart) {
                handleMultipart((Multipart)content, mailInfo);
            } else {
                handlePart(msg, mailInfo);
            }

        } catch(Exception e) {
            errors.add(e.getMessage());
            throw e;
        }

    }

    /**
     * Connects, reads every INBOX message whose UID is unknown or empty, fills mailInfos, saves
     * the UID file and returns true only when errors stays empty. A missing host, user name or
     * password returns false before any connection; a connection or folder failure adds its
     * message and returns false; folder and store are closed in every case.
     */
    public boolean getmail(String protocolType) {

        // Any value other than imap, compared case-insensitively, selects POP3.
        String realProtocolType = GetmailUtil.POP3;

        if(GetmailUtil.POP3.equalsIgnoreCase(protocolType)) {
            realProtocolType = GetmailUtil.POP3;
        } else if(GetmailUtil.IMAP.equalsIgnoreCase(protocolType)) {
            realProtocolType = GetmailUtil.IMAP;
        } else {
            realProtocolType = GetmailUtil.POP3;
        }

        boolean hasErrors = checkErrors();

        boolean ret = true;

        if(!hasErrors) {

            Session session = null;

            Properties setting = new Properties();
            // Starts from the JVM system properties so mail settings given there apply, then
            // overrides the auth, host and port keys for the chosen protocol.
            setting.putAll(System.getProperties());

            Authenticator auth = null;
            if(!"".equals(userName) && !"".equals(password)) {
                setting.put("mail." + realProtocolType + ".auth", "true");
                auth = new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(userName, password);
                    }
                };
            } else {
              setting.put("mail." + realProtocolType + ".auth", "false");
              auth = null;
            }

            setting.setProperty("mail." + realProtocolType + ".host", getMailHost());
            setting.setProperty("mail." + realProtocolType + ".port", String.valueOf(getMailPort()));

            // Port 995 switches on an SSL socket factory with no plain fallback, for either
            // protocol.
            if (getMailPort() == 995) {
                setting.setProperty("mail." + realProtocolType + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                setting.setProperty("mail." + realProtocolType + ".socketFactory.fallback", "false");
                setting.setProperty("mail." + realProtocolType + ".socketFactory.port", "995");
            }

            Store store = null;
            Folder folder = null;

            try {
                session = Session.getInstance(setting, auth);
                session.setDebug(isDebug());
                store = session.getStore(realProtocolType);

                store.connect(mailHost, userName, password);

                folder = store.getFolder("INBOX");

                // Write access is needed to set the DELETED flag; close(delete) below expunges
                // those messages.
                if(delete) {
                    folder.open(Folder.READ_WRITE);
                } else {
                    folder.open(Folder.READ_ONLY);
                }

                Message[] messages = folder.getMessages();

                // Loads UIDs from earlier runs before the loop so the contains check below sees
                // them.
                readUIDFile();

                int n = messages.length;
                for(int i=0; i<n; i++) {

                    // check UIDFile
                    String uid = "";
                    uid = getMessageUID(folder, messages, i);
                    // An empty UID, from a folder of another type or a failed fetch, is never
                    // recorded, so such a message is processed on every run unless it is deleted.
                    if(StringUtil.isEmpty(uid) || (!UIDs.contains(uid))) {
                        // check UID success
                        MailInfo mailInfo = new MailInfo();
                        try {
                            message2MailInfo(messages[i], mailInfo);
                        } catch(Exception e) {
                            // reported in errors; the message stays on the server
                            continue;
                        }
                        mailInfos.add(mailInfo);

                        // Only messages converted without error reach this point, so a failed one
                        // is not flagged, its UID is not recorded, and it is tried again next run.
                        if(delete) {
                            messages[i].setFlag(Flags.Flag.DELETED, true);
                            messages[i].setFlag(Flags.Flag.SEEN, true);
                        } else {
                            messages[i].setFlag(Flags.Flag.SEEN, true);
                        }

                        if(!StringUtil.isEmpty(uid)) {
                            UIDs.add(uid);
                        }
                    }
                }

                // Rewrites the file with every UID in the list, including those read at the start.
                writeUIDFile();

                // Per-message errors also make the result false even when other messages were
                // fetched.
                ret = errors.size() == 0;

            } catch(Exception e) {
                errors.add(e.getMessage());
                ret = false;
            } finally {
                if(folder!=null) {
                    try {folder.close(delete);} catch(Exception ignore) {}
                }
                if(store!=null) {
                    try {store.close();} catch(Exception ignore) {}
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * clear receive mail information
     *
     */
    public void clear() {
        // Calls clear on each MailInfo but leaves them in the list, so getMailInfos still returns
        // them.
        if(mailInfos!=null) {
            for(int i=0; i<mailInfos.size(); i++) {
                MailInfo mailInfo = (MailInfo)mailInfos.get(i);
                mailInfo.clear();
            }
        }
    }

    /**
     * @param args - mailHost mailPort userName password delete [tempDir]
     */
    public static void main(String[] args) {

        // Expects host, port, user, password and a delete flag, with an optional temp dir; a port
        // that does not parse falls back to 110, and only "true" in any letter case enables
        // delete. It always fetches over POP3.
        if(args.length < 5) {
            System.out.println("java com.belmeto.utility.utils.email.GetmailUtil mailHost mailPort userName password delete [tempDir]");
            System.out.println("    delete:true|flase");
            System.exit(-1);
        }

        GetmailUtil getmail = new GetmailUtil();
        getmail.setMailHost(args[0]);
        int port = 110;
        try{
            port = Integer.parseInt(args[1]);
        } catch (Exception ignore){
            port = 110;
        }
        getmail.setMailPort(port);
        getmail.setUserName(args[2]);
        getmail.setPassword(args[3]);
        if("true".equalsIgnoreCase(args[4])) {
            getmail.setDelete(true);
        } else {
            getmail.setDelete(false);
        }
        getmail.setDebug(false);
        if(args.length > 5) {
            getmail.setTempDir(args[5]);
        }

        System.out.println(getmail.getmail(POP3));


        ArrayList errors = getmail.getErrors();
        for(int i=0; i<errors.size(); i++) {
            System.out.println(errors.get(i));
        }
        ArrayList mailInfos = getmail.getMailInfos();
        for(int i=0; i<mailInfos.size(); i++) {
            MailInfo mailInfo = (MailInfo)mailInfos.get(i);
            System.out.println(mailInfo);
        }
        getmail.clear();
    }

    /**
     * Recomputed before each use so the file follows the current tempDir, userName and mailHost,
     * as tempDir/userName_mailHost.uid; if any of the three is empty it stays null.
     */
    private void setUIDFile() {
        if(StringUtil.isEmpty(tempDir) ||
                StringUtil.isEmpty(userName) ||
                StringUtil.isEmpty(mailHost)) {
            UIDFile = null;
        } else {
            UIDFile = new File(tempDir + File.separator + userName + "_" + mailHost + ".uid");
        }
    }

    /**
     * Adds each line of the UID file not already in the list; any read error is swallowed and
     * lines read so far are kept. It picks the charset the same way writeUIDFile does, so the two
     * agree.
     */
    private void readUIDFile() {
        setUIDFile();
        if(UIDFile.exists() && UIDFile.isFile()) {
            String encoding = System.getProperty("file.encoding", "Big5");
            BufferedReader br = null;
            String uid = "";
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(UIDFile), encoding));
                while((uid=br.readLine())!=null) {
                    if(!UIDs.contains(uid)) {
                        UIDs.add(uid);
                    }
                }
            } catch(Exception e) {
                // ignore
            } finally {
                ReleaseResource.releaseIO(br);
            }
        }
    }

    /**
     * Replaces the whole file, one UID per line in list order; write errors are swallowed.
     */
    private void writeUIDFile() {
        setUIDFile();
        String encoding = System.getProperty("file.encoding", "Big5");
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(UIDFile), encoding));
            for(int i=0; i<UIDs.size(); i++) {
                bw.write(UIDs.get(i).toString());
                bw.newLine();
            }
        } catch(Exception e) {
            // ignore
        } finally {
            ReleaseResource.releaseIO(bw);
        }
    }

    /**
     * Asks the folder to fetch UIDs for all messages, then returns this message's POP3 UID string
     * or its IMAP UID as a decimal number; other folder types and any failure give an empty
     * string.
     */
    private String getMessageUID(Folder folder, Message[] messages, int idx) {
        String uid = "";
        if(folder instanceof POP3Folder) {
            try {
                FetchProfile fp = new FetchProfile();
                fp.add(UIDFolder.FetchProfileItem.UID);
                folder.fetch(messages, fp);
                uid = ((POP3Folder)folder).getUID(messages[idx]);
            } catch(Exception ignore) {
                uid = "";
            }
        } else if(folder instanceof IMAPFolder) {
            try {
                FetchProfile fp = new FetchProfile();
                fp.add(UIDFolder.FetchProfileItem.UID);
                folder.fetch(messages, fp);
                long l = ((IMAPFolder)folder).getUID(messages[idx]);
                uid = l + "";
            } catch(Exception ignore) {
                uid = "";
            }
        }
        return uid;
    }

    /**
     * Removes the file only when it is a regular file; UIDs already in memory stay, so a later
     * getmail on this object still skips those messages and writes the UIDs back.
     */
    public void deleteUIDFile() {
        setUIDFile();
        if((UIDFile!=null)&&(UIDFile.isFile())) {
            UIDFile.delete();
        }
    }

}
