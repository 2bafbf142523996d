/*
 * Stand-in for com.mullassery.imaging.util.Util (no registry serves it): the angle helper ImageUtil calls.
 */
package com.mullassery.imaging.util;

public class Util {

	public static double degrees2Radians(int degrees) {
		return Math.toRadians(degrees);
	}
}
