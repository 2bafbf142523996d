/*
 * Static helpers that turn null or empty strings into defaults, reshape strings, read and write
 * whole text files in a named encoding, build classpath strings from directories of jars, and turn
 * text into HTML links for a search URL. Apart from the static fields read from system properties
 * when the class loads, no state is kept between calls. The file methods fall back to
 * defaultEncoding when an encoding name is rejected, and they report I/O failures as an empty
 * string or false instead of throwing. StrCutTail calls StrCopy, which clamps its bounds and calls
 * StrCpyFromTo. The token formatters are built on StrGetAt, StrSetAt and StrReplace.
 */
package com.belmeto.utility.utils.string;

import com.belmeto.utility.utils.ReleaseResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	/**
	 * Default encoding of this computer.
	 */
	public final static String defaultEncoding = System.getProperty("file.encoding");

	/**
	 * For current OperationSystem.
	 */
	public static String linesep = System.getProperty("line.separator");
	/**
	 * Default Path separator of this computer.
	 */
	public static String pathsep = System.getProperty("path.separator");

	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String ENCODING_BIG5 = "Big5";

	/**
	 * Ampersands are replaced first so the ampersands of the entities added afterwards are not
	 * escaped again. Example: a<b becomes a&lt;b. A null input is returned as null.
	 */
	public static String escapeXML(String originalValue){
		if(originalValue != null){
			originalValue = originalValue.replaceAll("&", "&amp;");
			originalValue = originalValue.replaceAll("<", "&lt;");
			originalValue = originalValue.replaceAll(">", "&gt;");
			originalValue = originalValue.replaceAll("\"", "&quot;");
			originalValue = originalValue.replaceAll("'", "&apos;");
		}
		return originalValue;
	}
	
	/**
	 * Returns the text between the first "$(" and the next ")", so x=$(user) gives user. A missing
	 * closing parenthesis or an empty pair leaves endIdx at or below startIdx, and the method
	 * throws.
	 */
	public static String get$FilterField(String originalValue) throws Exception{
		String requestField = null;
		int startIdx = StringUtils.indexOf(originalValue, "$(") + 2;
		int endIdx = StringUtils.indexOf(originalValue.substring(startIdx), ")") + startIdx;
		if(endIdx > startIdx){
			requestField = StringUtils.substring(originalValue, startIdx, endIdx);
		}else{
			throw new Exception("do$Filter endIdx < startIdx ... Exception");
		}
		return requestField;
	}
	
	/**
	 * Maps null to the empty string and returns any other value unchanged.
	 */
	public static String parseNull(String s) {
		String ret;
		ret = "";
		if (s != null)
			ret = s;
		return ret;

	}

	/**
	 * The reverse of parseNull: the empty string becomes null, and any other value is returned
	 * unchanged.
	 */
	public static String parseNullSpace(String s) {
		String ret;
		ret = null;
		if (s != null && s.length() != 0)
			ret = s;
		return ret;

	}

	/**
	 * Null or unparsable input yields 0, so the result alone cannot tell a failure from a real
	 * "0".
	 */
	public static int parseInt(String s) {
		int ret;
		ret = 0;
		try {
			ret = Integer.parseInt(s);
		} catch (NumberFormatException ignore) {
		}
		return ret;
	}

	/**
	 * Only null and "" count as empty. A string of spaces does not.
	 */
	public static boolean isEmpty(String s) {
		if (s != null && !"".equals(s))
			return false;
		return true;
	}

	/**
	 * True only for values in int range, so "12345678901" is false even though it is all digits.
	 */
	public static boolean isNumeric(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException ignore) {
			return false;
		}
	}

	/**
	 * Left-pads with zeros to ten characters. Example: 42 gives 0000000042. Values already ten or
	 * more characters long are returned unchanged.
	 */
	public static String pendingKey(int value) {
		String ret = value + "";
		int len = 10 - ret.length();
		for (int i = 0; i < len; i++)
			ret = "0" + ret;
		return ret;

	}

	public static String pendingKey(int value, int length) {
		String ret = value + "";
		int len = length - ret.length();
		for (int i = 0; i < len; i++)
			ret = "0" + ret;
		return ret;

	}

	/**
	 * True only for strings of exactly ten ASCII digits, the form pendingKey(int) gives for
	 * non-negative values.
	 */
	public static boolean isKey(String key) {
		boolean ret;
		if (isEmpty(key))
			return false;

		if (key.length() != 10)
			return false;

		ret = true;
		for (int i = 0; i < 10; i++) {
			if (key.charAt(i) < '0' || key.charAt(i) > '9') {
				ret = false;
				break;
			}
		}

		return ret;
	}

	public static String readFile2String(String fn, String encoding) {
		if (fn == null || "".equals(fn))
			return "";
		return readFile2String(new File(fn), encoding);
	}

	/**
	 * A missing file gives "". Each line is appended with linesep, so line endings become the
	 * platform's, and a separator ends the text even if the file had none. An IOException during
	 * reading discards the partial text and returns "".
	 */
	public static String readFile2String(File fn, String encoding) {
		if (fn == null || !fn.exists())
			return "";

		// Test encoding is valid or not.
		try {
			"".getBytes(encoding);
		} catch (UnsupportedEncodingException ignore) {
			encoding = defaultEncoding;
		}

		StringBuffer sb = new StringBuffer(5 * 1024);

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fn), encoding));

			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append(linesep);
			}
		} catch (UnsupportedEncodingException ignore) {
		} catch (FileNotFoundException ignore) {
		} catch (IOException ioe) {
			sb = new StringBuffer();
		} finally {
			ReleaseResource.releaseIO(br);
		}

		return sb.toString();
	}

	/**
	 * Creates the parent directories of a file path, not the path itself. Example: a/b/c.txt
	 * creates a/b. A path with no separator returns true without creating anything.
	 */
	public static boolean mkdirs(String fn) {
		boolean ret = false;
		if (fn == null || "".equalsIgnoreCase(fn))
			return false;

		// Forward slashes are converted first so lastIndexOf(File.separator) also finds them on
		// platforms that use a backslash.
		fn = fn.replace('/', File.separatorChar);
		int sepIdx = fn.lastIndexOf(File.separator);
		// No directory part, nothing to create
		if (sepIdx < 0)
			return true;
		String dir = fn.substring(0, sepIdx);
		File fdir = new File(dir);

		if (fdir.exists())
			ret = true;
		else
			ret = fdir.mkdirs();

		return ret;
	}

	public static boolean writeString2File(String str, String fn, String encoding) {
		if (fn == null || "".equals(fn))
			return false;
		return writeString2File(str, new File(fn), encoding);
	}

	/**
	 * Replaces the file's contents with str. Returns false if the parent directories cannot be
	 * made, and true only after close, which flushes the buffered text, succeeds.
	 */
	public static boolean writeString2File(String str, File fn, String encoding) {
		boolean ret = false;
		BufferedWriter bw = null;

		if (fn == null)
			return ret;

		if (mkdirs(fn.toString()) == false)
			return ret;

		// Test encoding is valid or not.
		try {
			"".getBytes(encoding);
		} catch (UnsupportedEncodingException ignore) {
			encoding = defaultEncoding;
		}

		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fn), encoding));
			bw.write(str);
			bw.close();
			ret = true;
		} catch (UnsupportedEncodingException ignore) {
		} catch (FileNotFoundException ignore) {
		} catch (IOException ioe) {
			ret = false;
		} finally {
			ReleaseResource.releaseIO(bw);
		}

		return ret;
	}

	/**
	 * Parse String s into Vector.
	 * 
	 * @param s -
	 *            String which includes token list.
	 * @param c -
	 *            Delimiter.
	 * @return Vector with tokens of String.
	 */
	public static Vector StrGetTokenList(String s, String c) {
		// Empty tokens are kept, and a non-null input always yields at least one element. Example:
		// "a,,b" split on "," gives a, "", b, and "a," gives a, "".
		String token;

		int iBegin = 0;
		int iEnd = 0;

		Vector vRet = new Vector();
		if (s == null)
			return vRet;

		while ((iEnd = s.indexOf(c, iBegin)) != -1) {
			token = s.substring(iBegin, iEnd);
			vRet.add(token);
			iBegin = iEnd + c.length();
		}

		token = s.substring(iBegin, s.length());
		vRet.add(token);
		return vRet;
	}

	/**
	 * Trim all the white and empty.
	 * 
	 * @parameter String s.
	 * @return String without white/tab/new line and carrage return.
	 */
	public static String trimAll(String s) {
		// Removes the four characters wherever they occur, not only at the ends, so "a b\n"
		// becomes "ab".
		char c;
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c != ' ' && c != '\n' && c != '\r' && c != '\t')
				sb.append(c);

		}
		return sb.toString();
	}

	/**
	 * Trim all the white and empty except space.
	 * 
	 * @parameter String s.
	 * @return String without tab/new line and carrage return.
	 */
	public static String trimAll2(String s) {
		char c;
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c != '\n' && c != '\r' && c != '\t')
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Get Classpath from a dir which is a directory contain all *.jar files.
	 * 
	 * @parameter String dir.
	 * @return String which sa classpath.
	 */
	public static String getJarClassPath(String dir) {
		return getJarClassPath(new File(dir));
	}

	/**
	 * Get Classpath from a directory contain *.jar files.
	 * 
	 * @parameter String dir.
	 * @return String which is classpath from dir.
	 */
	public static String getJarClassPath(File dir) {
		StringBuffer sb = new StringBuffer();
		if (dir.exists() == false || dir.isDirectory() == false)
			sb.append("");
		else {
			// Adds only regular files whose lower-cased name ends in .jar, in the order listFiles
			// returns them. They are joined by pathsep with no leading separator.
			File[] files = dir.listFiles();
			boolean isFirst = true;
			for (int i = 0; i < files.length; i++) {
				String fn = files[i].toString().toLowerCase();
				if ((files[i].isFile()) && (fn.endsWith(".jar"))) {
					if (isFirst) {
						sb.append(files[i].toString());
						isFirst = false;
					} else {
						sb.append(pathsep);
						sb.append(files[i].toString());
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the jvm classpath of a web application.
	 * 
	 * @parameter String webappDir - Absolutly path of web application, such as
	 *            "c:/ts/webapps/kb"
	 * @return String relatively jvm classpath. It's fully jvm classpath in your
	 *         computer.
	 */

	public static String getClassPath(String webappDir) {
		return getClassPath(new File(webappDir));
	}

	/**
	 * Builds the jvm classpath of a web application.
	 * 
	 * @parameter File webappDir - Absolutly path of web application, such as
	 *            new File("c:/ts/webapps/kb")
	 * @return String relatively jvm classpath. It's fully jvm classpath in your
	 *         computer.
	 */
	public static String getClassPath(File webappDir) {
		// Entries are appended in this order: ".", java.class.path, sun.boot.class.path,
		// WEB-INF/classes, then the jars in WEB-INF/lib. Empty properties and missing WEB-INF
		// folders are skipped.
		File ftmp = null;
		if (!webappDir.isDirectory())
			return "";
		StringBuffer sb = new StringBuffer();
		String jcp = System.getProperty("java.class.path", "");
		String sbcp = System.getProperty("sun.boot.class.path", "");
		sb.append(".");
		if (!"".equals(jcp)) {
			sb.append(pathsep);
			sb.append(jcp);
		}
		if (!"".equals(sbcp)) {
			sb.append(pathsep);
			sb.append(sbcp);
		}

		String tmp = webappDir + "/WEB-INF/classes";
		ftmp = new File(tmp);
		if (ftmp.exists()) {
			sb.append(pathsep);
			sb.append(ftmp.toString());
		}

		tmp = webappDir + "/WEB-INF/lib";
		ftmp = new File(tmp);
		if (ftmp.exists()) {
			sb.append(pathsep);
			sb.append(getJarClassPath(ftmp));
		}

		return sb.toString();
	}

	/**
	 * Both indexes are inclusive and are clamped to the string. Example: ("hello", 1, 3) gives
	 * "ell".
	 */
	public static String StrCpyFromTo(String s, int nFrom, int nTo) {
		String Result = "";
		if (isEmpty(s))
			return Result;
		int nBeg = nFrom;
		int nEnd = nTo + 1; // 因为结束时不包括当前字符
		if (nBeg < 0)
			nBeg = 0;
		if (nEnd > s.length())
			nEnd = s.length();
		return s.substring(nBeg, nEnd);
	}

	/**
	 * Copies nCount characters starting at nFrom by turning them into an inclusive end index.
	 * Example: ("hello", 1, 3) gives an end of 3 and returns "ell".
	 */
	public static String StrCopy(String s, int nFrom, int nCount) {
		String Result = "";
		if (isEmpty(s))
			return Result;
		int nBeg = nFrom;
		int nEnd = nFrom + nCount - 1;
		if (nBeg < 0)
			nBeg = 0;
		if (nEnd >= s.length())
			nEnd = s.length() - 1;
		return StrCpyFromTo(s, nBeg, nEnd);
	}

	public static int Length(String s) {
		if (s == null)
			return 0;
		return s.length();
	}

	/**
	 * 截去字符串 s 尾部 nNum 个字符，返回截去后的字符串。
	 */
	public static String StrCutTail(String s, int nNum) {
		String Result = "";
		if (s == null)
			return Result;
		if (nNum <= 0) {
			Result = s;
		} else {
			// Example: ("hello", 2) copies 3 characters, giving "hel". When nNum is at least the
			// length, the count is 0, so the end index is -1 and StrCpyFromTo returns "".
			Result = StrCopy(s, 0, Math.max(0, Length(s) - nNum));
		}
		return Result;
	}

	/**
	 * 返回字符串 s 中的最后一个字符。
	 */
	public static String StrLastChar(String s) {
		if (Length(s) == 0) {
			// Returns a string holding the NUL character rather than "", so callers such as
			// StrDelDot can compare the result without a null check.
			return "\000";
		} else {
			return s.charAt((s.length() - 1)) + "";
		}
	}

	/**
	 * Removes one trailing dot only, so "a.." becomes "a.".
	 */
	public static String StrDelDot(String sPath) {
		// 删除最后面的.
		if (StrLastChar(sPath).equals(".")) {
			sPath = StrCutTail(sPath, 1);
		}
		return sPath;
	}

	/**
	 * 返回某指定位置的字符，从 0 起算。
	 */
	public static char StrGetAt(String s, int i) {
		// A null string or an out-of-range index prints the stack trace and returns the char value
		// 0.
		try {
			return s.charAt(i);

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 设置指定位置的字符。
	 */
	public static String StrSetAt(String s, int i, char Value) {
		// If the index is out of range, the exception is printed and s is returned unchanged.
		try {
			StringBuffer sb = new StringBuffer(s);
			sb.setCharAt(i, Value);
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return s;
		}
	}

	/*
	 * Removes the single character at the first position of c.
	 */
	public static String StrReplace(String s, String c) {
		if (s == null)
			return "";
		int i = s.indexOf(c);
		String sLeft = s.substring(0, i);
		String sRight = s.substring(i + 1, s.length());
		return sLeft + sRight;
	}

	/**
	 * Lowercases s, then up to three times upper-cases the character after the first delimiter and
	 * removes that delimiter, and finally capitalises the first character. Example:
	 * USER_FIRST_NAME gives UserFirstName. A fourth delimiter would be left in place.
	 */
	public static String TokenCapitalFormat(String s, String c) {
		if (s == null)
			return "";
		s = s.toLowerCase();
		for (int time = 0; time < 3; time++) {
			int i = s.indexOf(c);
			if (i < 0) {
				break;
			} else {
				char ch = StrGetAt(s, i + 1);
				ch = Character.toUpperCase(ch);
				s = StrSetAt(s, i + 1, ch);
				s = StrReplace(s, c);
			}
		}
		char ch = StrGetAt(s, 0);
		ch = Character.toUpperCase(ch);
		s = StrSetAt(s, 0, ch);
		return s;
	}

	public static String TokenCapitalFormat(String s) {
		return TokenCapitalFormat(s, "_");
	}

	/**
	 * Same steps as TokenCapitalFormat but without capitalising the first character, so user_name
	 * gives userName.
	 */
	public static String TokenFormat(String s, String c) {
		if (s == null)
			return "";
		s = s.toLowerCase();
		for (int time = 0; time < 3; time++) {
			int i = s.indexOf(c);
			if (i < 0) {
				break;
			} else {
				char ch = StrGetAt(s, i + 1);
				ch = Character.toUpperCase(ch);
				s = StrSetAt(s, i + 1, ch);
				s = StrReplace(s, c);
			}
		}

		return s;
	}

	public static String TokenFormat(String s) {
		return TokenFormat(s, "_");
	}

	/**
	 * Each non-empty token between separators becomes an anchor whose href is url followed by the
	 * URL-encoded token. The separators are kept as plain text. Example: url /s?q= with "a,b"
	 * gives <a href="/s?q=a">a</a>,<a href="/s?q=b">b</a>.
	 */
	public static String ParseSearchString(String url, String srcString, String encoding) {
		String tmpString = "";
		String ret = "";

		srcString = srcString.trim();
		// Splits on ASCII punctuation plus the extra characters listed in the class. Consecutive
		// separators produce empty tokens, which the loop skips.
		String[] token = srcString.split("[\\p{Punct}\ufffdA\ufffdC\ufffdB\ufffdF\ufffdG\ufffdE\ufffd@\ufffd\ufffd]");
		tmpString = srcString;

		for (int i = 0; i < token.length; i++) {
			if (token[i].length() == 0)
				continue;
			try {
				ret = ret + tmpString.substring(0, tmpString.indexOf(token[i])) + "<a href=\"" + url + URLEncoder.encode(token[i], encoding) + "\">" + token[i] + "</a>";
				// Dropping everything up to the end of the matched token makes the next indexOf
				// search start after it, so a repeated word is matched at its next occurrence.
				tmpString = tmpString.substring(tmpString.indexOf(token[i]) + token[i].length());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret + tmpString;
	}

	/**
	 * Walks the text one character at a time. Occurrences of markStart and markEnd are counted and
	 * left out of tokenString, so the href is built from the word without its marks while the link
	 * text is the raw slice. Each branch compares the two counts and places the marks around the
	 * anchor.
	 */
	public static String ParseSearchString2(String url, String srcString, String encoding, String markStart, String markEnd) {
		String tokenString;
		int idxStart;
		String tmpString = "";
		String ret = "";

		idxStart = 0;

		// Searched with indexOf as a plain list of characters, not used as a regex, so its own
		// bracket and backslash characters also count as separators.
		String splitString = "[!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~\ufffdA\ufffdC\ufffdB\ufffdF\ufffdG\ufffdE\ufffd@\ufffd\ufffd]";
		String thisWord = "";
		tokenString = "";

		int startCount = 0;
		int endCount = 0;

		for (int i = 0; i < srcString.length(); i++) {

			// 先判斷有沒有markstring
			if (srcString.length() - i >= markStart.length() && srcString.substring(i, i + markStart.length()).equals(markStart)) {
				i = i + markStart.length();
				// Moving i back one undoes the loop's i++, so scanning resumes right after the
				// mark.
				i--;
				startCount++;
			} else if (srcString.length() - i >= markEnd.length() && srcString.substring(i, i + markEnd.length()).equals(markEnd)) {
				i = i + markEnd.length();
				i--;
				endCount++;
			} else {
				// 找出在一般範圍
				thisWord = srcString.substring(i, i + 1);

				// A separator ends the current word, which is the slice from idxStart up to this
				// character.
				if (splitString.indexOf(thisWord) >= 0) {
					tmpString = srcString.substring(idxStart, i);
					if (tmpString.length() > 0) {
						try {
							// 開始 > 結束 而且 這一次的 還包含開頭符號
							if (startCount > endCount && tmpString.indexOf(markStart) >= 0) {
								ret = ret + "<a href=\"" + url + URLEncoder.encode(tokenString, encoding) + "\">" + tmpString + markEnd + "</a>" + markStart + thisWord;
							}
							// 開始 > 結束 但是 這次沒有
							else if (startCount > endCount) {
								ret = ret + markEnd + "<a href=\"" + url + URLEncoder.encode(tokenString, encoding) + "\">" + markStart + tmpString + markEnd + "</a>" + markStart + thisWord;
							}
							// 開始 == 結束 這次的包函開頭符號 與 結尾符號
							else if (startCount == endCount && tmpString.indexOf(markStart) >= 0 && tmpString.indexOf(markEnd) >= 0) {
								ret = ret + "<a href=\"" + url + URLEncoder.encode(tokenString, encoding) + "\">" + tmpString + "</a>" + thisWord;
							}
							// 開始 == 結束 這次的是結束
							else if (startCount == endCount && tmpString.indexOf(markEnd) >= 0) {
								ret = ret + markEnd + "<a href=\"" + url + URLEncoder.encode(tokenString, encoding) + "\">" + markStart + tmpString + "</a>" + thisWord;
							}
							// 這次的 都沒有
							else {
								ret = ret + "<a href=\"" + url + URLEncoder.encode(tokenString, encoding) + "\">" + tmpString + "</a>" + thisWord;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tokenString = "";
					} else {
						// Consecutive separators produce an empty slice and are copied through as
						// plain text.
						ret = ret + thisWord;
					}
					idxStart = i + 1;
				} else {
					// Only ordinary characters reach tokenString, and tokenString is reset after
					// each link.
					tokenString = tokenString + thisWord;
				}
			}

		}
		// 剩下的字串
		tmpString = srcString.substring(idxStart, srcString.length());

		if (tmpString.length() > 0) {
			try {
				ret = ret + "<a href=\"" + url + URLEncoder.encode(tokenString, encoding) + "\">" + tmpString + "</a>";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;

	}

	public static String ParseSearchString(String url, String srcString) {
		return ParseSearchString(url, srcString, ENCODING_UTF8);
	}

	/**
	 * Strips commas, parses the rest as a long and regroups it in threes. Example: 1234567 gives
	 * ",567", then ",234,567", then prefixes "1" for 1,234,567. For -1234 the loop bound is 4,
	 * giving -1,234. Input that does not parse, such as 12.5, is returned as given, and leading
	 * zeros are dropped, so 001000 gives 1,000.
	 */
	public static String ParseMoneyString(String srcString) {
		String ret = "";
		int i;
		ret = srcString.replaceAll(",", "");
		try {
			String tempString = Long.toString(Long.parseLong(ret));
			ret = "";
			// a minus sign is no digit
			for (i = tempString.length(); i > (tempString.startsWith("-") ? 4 : 3); i = i - 3) {
				ret = "," + tempString.substring(i - 3, i) + ret;
			}
			if (i > 0)
				ret = tempString.substring(0, i) + ret;
		} catch (Exception ex) {
			ret = srcString;
		}
		return ret;

	}

	public static void main(String[] args) {

		String tmp = "1324";

		ParseMoneyString(tmp);

	}
}
