package com.belmeto.utility.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	public static String getValue(String path, String key) {
		Properties props = loadPropertiesByClassPath(path);
		return props.getProperty(key);
	}

	public static Properties loadPropertiesByClassPath(String path) {
		Properties props = new Properties();
		InputStream is = null;
		try {
			is = PropertiesUtil.class.getResourceAsStream(path);
			props.load(is);
			is.close();
			is = null;
		} catch (Exception ignore) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		} 
		return props;
	}

	public static Properties loadPropertiesByFileName(String fileName){
		return loadPropertiesByFileName(new File(fileName));
	}

	public static Properties loadPropertiesByFileName(File file) {
		Properties props = new Properties();
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				props.load(fis);
				fis.close();
				fis = null;
			} catch (IOException ignore) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignore) {
					}
				}
			} 
		}
		return props;
	}
	public static void main(String[] args) {
		Properties p = PropertiesUtil.loadPropertiesByClassPath("/mofamail.properties");
		System.out.println(p);
		p = PropertiesUtil.loadPropertiesByFileName("d:/test.properties");
		System.out.println(p);
	}

}
