/*
 * Closes any Closeable, skipping null and swallowing any exception that close throws.
 */
package com.belmeto.utility.utils;

import java.io.Closeable;

/**
 * Title: 资源释放工具类<br>
 * 安静地关闭读写器或流，null亦可
 * 
 */
public class ReleaseResource {

	public static void releaseIO(Closeable io) {
		if (io != null) {
			try {
				io.close();
			} catch (Exception ignore) {
			}
		}
	}
}
