package com.belmeto.utility.utils.email;

import com.belmeto.utility.utils.date.DateUtil;
import com.belmeto.utility.utils.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * 信件資訊
*/
public class MailInfo {
	private EmailAddress from = null;
	private ArrayList	 tos = new ArrayList();
	private ArrayList    ccs = new ArrayList();
	private ArrayList    bccs = new ArrayList();
	private String       subject = "";
    private String       content = "";
    private String       htmlContent = "";
	private ArrayList    attachments = new ArrayList();
	private String       tempDir = "";
	private String       dateString = "";
	private long         timestamp = -1;

	/**
	 * dateString is today's yyyyMMdd, fixed at construction, and picks the date folders in
	 * getRealTempDir.
	 */
	public MailInfo() {
		dateString = DateUtil.getShortTodayString().substring(0, 8);
	}
	/**
	 * get from
	 * @return EmailAddress
	 */
	public EmailAddress getFrom() {
	    return from;
	}

	/*
	 * parse email string to list
	 * @param String str
	 * @return ArrayList
	 */
	private ArrayList parseEmailString(String str) {
		// Reads "name<email>" tokens split on ';'. The last character is dropped as the closing
		// '>', tokens without '<' are skipped, and an empty name becomes the email, so "<e>" gives
		// name and email "e".
		ArrayList ret = new ArrayList();
		if (str != null) {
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
	 * set from
	 * @param str -> "name<email>" string, first entry is used
	 */	
	public void setFromString(String str) {
		ArrayList al = parseEmailString(str);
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

    /**
     * add to EmailAddress
     * @param ea 
     */
    public void addTo(EmailAddress ea) {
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
    	// The old list is emptied before it is replaced, so a list taken earlier from getTos
    	// becomes empty rather than stale.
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

    /**
     * get htmlContent
     */
    public String getHtmlContent() {
        return htmlContent;
    }
    /**
     * set htmlContent
     * @param htmlContent
     */
    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * get attachments (files)
     */
    public ArrayList getAttachments() {
        return attachments;
    }
    /**
     * add attachment
     * @param attachment
     */
    public void addAttachment(File attachment) {
		// Missing files are silently not added.
		if (attachment != null && attachment.exists()) {
		    attachments.add(attachment);
		}
    }
    /**
     * set attachments (files)
     * @param attachments
     */
    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

	public String getTempDir() {
		return tempDir;
	}

	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getRealTempDir() {
		// The layout is tempDir/yyyy/MM/dd/timestamp. While the timestamp is unset, the last
		// segment is -1.
		StringBuffer sb = new StringBuffer();
	    sb.append(tempDir);
	    sb.append(File.separator);
	    sb.append(dateString.substring(0, 4));
	    sb.append(File.separator);
	    sb.append(dateString.substring(4, 6));
	    sb.append(File.separator);
	    sb.append(dateString.substring(6, 8));
	    sb.append(File.separator);
	    sb.append(timestamp);
		return sb.toString();
	}
	/**
	 * clear temp file
	 */
	public void clear() {
		// Removes the whole per-message directory, including the saved attachments.
		String dir = getRealTempDir();
		FileUtil.deleteDir(dir);
	}
 
	protected void finalize() {
		// This runs when the object is collected, so saved attachments disappear once the MailInfo
		// is unreachable. Keep a reference while the files are in use.
		clear();
		try { super.finalize(); } catch (Throwable ignore) {}
	} 

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[MailInfo: ");
		sb.append(" from:" + from);
		sb.append(" tos:" + tos);
		sb.append(" ccs:" + ccs);
		sb.append(" bccs:" + bccs);
		sb.append(" subject:" + subject);
		sb.append(" content:" + content);
		sb.append(" htmlContent:" + htmlContent);
		sb.append(" tempDir:" + tempDir);
		sb.append(" timestamp:" + timestamp);
		sb.append(" realTempDir:" + getRealTempDir());
		sb.append(" attachments:" + attachments);
		sb.append("]");
		return sb.toString();
	}
}
