/*
 * Stand-in for Sun's Jimi JimiReader (no registry serves it): the frames of one image file, read with javax.imageio.
 */
package com.sun.jimi.core;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JimiReader {

	private ImageInputStream input;
	private ImageReader reader;

	JimiReader(File file) throws IOException {
		input = ImageIO.createImageInputStream(file);
		if (input == null) {
			throw new IOException("cannot open " + file);
		}
		Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
		if (!readers.hasNext()) {
			close();
			throw new IOException("no decoder for " + file);
		}
		reader = readers.next();
		reader.setInput(input);
	}

	public Enumeration getImageEnumeration() throws IOException {
		Vector frames = new Vector();
		int count = reader.getNumImages(true);
		for (int i = 0; i < count; i++) {
			frames.add(reader.read(i));
		}
		return frames.elements();
	}

	public void close() throws IOException {
		if (reader != null) {
			reader.dispose();
		}
		input.close();
	}
}
