/*
 * Stand-in for Sun's Jimi library (no registry serves it): reading and writing images
 * with javax.imageio, in the format that the file name's extension names.
 */
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Jimi {

	public static JimiReader createJimiReader(String path) throws IOException {
		return new JimiReader(new File(path));
	}

	/** throws where javax.imageio has no encoder for the extension, as a missing encoder would */
	public static void putImage(Image image, String path) throws IOException {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		boolean alpha = "png".equals(ext);
		BufferedImage out = new BufferedImage(image.getWidth(null), image.getHeight(null),
				alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(out, ext, new File(path))) {
			throw new IOException("no encoder for " + ext);
		}
	}
}
