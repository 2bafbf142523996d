/*
 * Converts column values to and from Base64 of their UTF-8 bytes, and locates the db-security.xml
 * file under the configured root path.
 */
package com.belmeto.utility.orm.security;

import com.belmeto.utility.orm.dpl.ClassPathPropertiesConfReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 栏位编码工具：编码可逆，设定文件位于orm-config目录
 */
public class SecurityUtils {
	public static final String DB_SECURITY_FILE = "db-security.xml";

	public static String encodeDBString(String value) {
		return value == null ? null : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeDBString(String value) {
		// Null and empty strings are returned unchanged.
		return value == null || value.isEmpty() ? value
				: new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}

	public static File getDBSecurityFile() {
		String rootPath = ClassPathPropertiesConfReader.getRootPath();
		// The file name is appended directly, so the root path must already end with a separator.
		return rootPath == null ? null : new File(rootPath + DB_SECURITY_FILE);
	}
}
