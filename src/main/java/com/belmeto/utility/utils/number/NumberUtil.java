/*
 * Provides an equality check across an int array.
 */
package com.belmeto.utility.utils.number;

/**
 * Title: 数字工具类<br>
 * 
 */
public class NumberUtil {

	/**
	 * 所有值都相等时返回true
	 */
	public static boolean equals(int[] values) {
		// Each entry is compared with the first, so arrays of length 0 or 1 give true.
		for (int i = 1; i < values.length; i++) {
			if (values[i] != values[0]) {
				return false;
			}
		}
		return true;
	}
}
