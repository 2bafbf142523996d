/*
 * Stand-in for Sun's Jimi JimiUtils (no registry serves it): thumbnails made with java.awt.
 */
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JimiUtils {

	/** the image at path scaled to fit width x height, keeping its ratio; hints as for Image.getScaledInstance */
	public static Image getThumbnail(String path, int width, int height, int hints) throws IOException {
		BufferedImage image = ImageIO.read(new File(path));
		if (image == null) {
			throw new IOException("not a readable image: " + path);
		}
		double ratio = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		int w = Math.max(1, (int) (image.getWidth() * ratio)), h = Math.max(1, (int) (image.getHeight() * ratio));
		BufferedImage thumbnail = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumbnail.createGraphics();
		g.drawImage(image.getScaledInstance(w, h, hints), 0, 0, null);
		g.dispose();
		return thumbnail;
	}
}
