/*
 * Loads the debug configuration file from the classpath root as a UTF-8 string and caches it in
 * static fields, re-reading it only when the file's modification time changes. The static
 * initializer loads it once at class load and only prints any failure, so the first real error can
 * surface on a later getConfig call. lastModify records the wall-clock time of the latest
 * successful read, which lets callers that saved getLastModify detect a reload through isModify.
 */
package com.belmeto.utility.debug;

import com.belmeto.utility.debug.exception.DebugConfigSettingException;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class DebugModeConfig {
	
	public static final String DEBUG_CONFIG = "config_debug.xml";
	public static final String DEBUG_VIEW_PATTERN_MASTER = "master";
	public static final String DEBUG_VIEW_PATTERN_SLAVE = "slave";
	
	private static String config;
	private static long timestamp;
	private static long lastModify = 0;
	
	static {
		try {
			getConfig();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getConfig() throws Exception {

		URL resource = DebugModeConfig.class.getResource("/" + DEBUG_CONFIG);
		if (resource == null) {
			throw new DebugConfigSettingException("debug config is not exist!! (" + DEBUG_CONFIG + ")");
		}
		String path = resource.getPath();
		// URL paths encode spaces as %20; only that escape is turned back so File can find paths
		// containing spaces, and other escapes stay as they are.
		path = path.replaceAll("%20", " ");
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File fConfig = new File(path);

		if (!fConfig.exists() || !fConfig.isFile()) {
			throw new DebugConfigSettingException("debug config is not exist!! ("
					+ fConfig.getAbsolutePath() + ")");
		}
		else if (StringUtils.isEmpty(config)
				|| fConfig.lastModified() != timestamp) {

			// Reached when nothing is cached yet or the file's timestamp differs from the one
			// stored at the last read; otherwise the cached string is returned without touching
			// the disk.
			timestamp = fConfig.lastModified();
			config = FileUtils.readFileToString(fConfig, DebugModeUtils.DEBUG_ENCODE);
			if (StringUtils.isEmpty(config)) {
				throw new DebugConfigSettingException("debug config is empty!!");
			}
			lastModify = System.currentTimeMillis();
		}
		return config;
	}
	
	public static long getLastModify() {
		return lastModify;
	}
	
	/**
	 * True when a reload has happened since the caller took its value from getLastModify.
	 */
	public static boolean isModify(long time) {
		return lastModify != time;
	}
	
}
