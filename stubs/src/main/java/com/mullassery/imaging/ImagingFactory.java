/*
 * Stand-in for the com.mullassery.imaging library (no registry serves it):
 * the factory ImageUtil calls, handing out the java.awt based Imaging below.
 */
package com.mullassery.imaging;

public class ImagingFactory {

	public static Imaging createImagingInstance() {
		return new Imaging();
	}
}
