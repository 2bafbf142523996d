/*
 * Stand-in for the com.mullassery.imaging library (no registry serves it):
 * the image operations ImageUtil calls, done with java.awt and javax.imageio.
 */
package com.mullassery.imaging;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class Imaging {

	public BufferedImage read(File file) {
		try {
			BufferedImage image = ImageIO.read(file);
			if (image == null) {
				throw new IOException("not a readable image: " + file);
			}
			return image;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** type is "JPEG" or "PNG"; a quality above 0 sets the JPEG compression quality (0..1) */
	public void write(BufferedImage image, String path, String type, float quality) {
		boolean jpeg = "JPEG".equalsIgnoreCase(type);
		BufferedImage out = jpeg ? copy(image, BufferedImage.TYPE_INT_RGB) : image;
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(jpeg ? "jpeg" : "png");
		if (!writers.hasNext()) {
			throw new IllegalArgumentException("no writer for " + type);
		}
		ImageWriter writer = writers.next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(new File(path))) {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (jpeg && quality > 0) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(Math.min(quality, 1f));
			}
			writer.write(null, new IIOImage(out, null, null), param);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			writer.dispose();
		}
	}

	/** alpha 0 (clear) .. 255 (opaque) applied over the image's own alpha */
	public BufferedImage addTransparency(BufferedImage image, int alpha) {
		BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return out;
	}

	public BufferedImage overlay(BufferedImage base, BufferedImage top, int x, int y) {
		BufferedImage out = copy(base, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(top, x, y, null);
		g.dispose();
		return out;
	}

	/** draws text from (x, y), its top line at y, wrapping words before rightEdge */
	public BufferedImage textOverlay(BufferedImage image, String text, int x, int y, int rightEdge, Font font,
			Color color, boolean antialias) {
		BufferedImage out = copy(image, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		if (antialias) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		g.setFont(font);
		g.setColor(color);
		FontMetrics fm = g.getFontMetrics();
		int lineY = y + fm.getAscent();
		String line = "";
		for (String word : text.split(" ")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && x + fm.stringWidth(next) > rightEdge) {
				g.drawString(line, x, lineY);
				lineY += fm.getHeight();
				next = word;
			}
			line = next;
		}
		g.drawString(line, x, lineY);
		g.dispose();
		return out;
	}

	public BufferedImage scale(BufferedImage image, float xScale, float yScale) {
		return resize(image, Math.max(1, Math.round(image.getWidth() * xScale)),
				Math.max(1, Math.round(image.getHeight() * yScale)), false);
	}

	/** bestFit keeps the ratio inside width x height */
	public BufferedImage resize(BufferedImage image, int width, int height, boolean bestFit) {
		if (bestFit) {
			double ratio = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
			width = Math.max(1, (int) Math.round(image.getWidth() * ratio));
			height = Math.max(1, (int) Math.round(image.getHeight() * ratio));
		}
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return out;
	}

	public BufferedImage crop(BufferedImage image, int x, int y, int width, int height) {
		return copy(image.getSubimage(x, y, width, height), BufferedImage.TYPE_INT_ARGB);
	}

	/** amount 0 keeps the colours, 1 gives full gray */
	public BufferedImage grayscale(BufferedImage image, double amount) {
		BufferedImage out = copy(image, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < out.getHeight(); y++) {
			for (int x = 0; x < out.getWidth(); x++) {
				int argb = out.getRGB(x, y);
				int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
				double lum = 0.299 * r + 0.587 * g + 0.114 * b;
				r = (int) Math.round(r + (lum - r) * amount);
				g = (int) Math.round(g + (lum - g) * amount);
				b = (int) Math.round(b + (lum - b) * amount);
				out.setRGB(x, y, (argb & 0xff000000) | (r << 16) | (g << 8) | b);
			}
		}
		return out;
	}

	/** turns about the centre onto a canvas that holds the whole turned image */
	public BufferedImage rotate(BufferedImage image, double radians) {
		double sin = Math.abs(Math.sin(radians)), cos = Math.abs(Math.cos(radians));
		int w = image.getWidth(), h = image.getHeight();
		int nw = (int) Math.round(w * cos + h * sin), nh = (int) Math.round(h * cos + w * sin);
		BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		AffineTransform at = new AffineTransform();
		at.translate(nw / 2.0, nh / 2.0);
		at.rotate(radians);
		at.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, at, null);
		g.dispose();
		return out;
	}

	/** axis 0 mirrors left to right (ImageUtil.FLIP_HORIZONTAL), 1 top to bottom (FLIP_VERTICAL) */
	public BufferedImage flip(BufferedImage image, int axis) {
		int w = image.getWidth(), h = image.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		if (axis == 0) {
			g.drawImage(image, w, 0, -w, h, null);
		} else {
			g.drawImage(image, 0, h, w, -h, null);
		}
		g.dispose();
		return out;
	}

	static BufferedImage copy(Image image, int type) {
		BufferedImage out = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		Graphics2D g = out.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return out;
	}
}
