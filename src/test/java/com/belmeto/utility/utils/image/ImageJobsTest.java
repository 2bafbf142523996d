/*
 * Tests ImageUtil's file-to-file image jobs: resizing, cropping, rotating, flipping, graying,
 * watermarking, format conversion, thumbnails and a whole-folder run. Before each test, setUp
 * draws a fresh 40x20 source PNG into a JUnit temporary folder. Each test runs a job into an
 * output file, reads it back with ImageIO, and checks its size and chosen pixel colours.
 */
package com.belmeto.utility.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File src;

	/** a 40x20 white PNG with a blue pixel at (0,0) and a red left half */
	private File draw(String name, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.dispose();
		// The blue pixel is set after the red fill so that it overrides red at (0,0); the flip
		// test looks for it at (39,0).
		image.setRGB(0, 0, Color.BLUE.getRGB());
		File f = new File(tmp.getRoot(), name);
		ImageIO.write(image, "png", f);
		return f;
	}

	private static BufferedImage read(File f) throws Exception {
		return ImageIO.read(f);
	}

	private static int rgb(BufferedImage image, int x, int y) {
		// Masking drops the alpha byte so RGB and ARGB outputs compare alike, e.g. 0xffff0000
		// becomes 0xff0000.
		return image.getRGB(x, y) & 0xffffff;
	}

	@Before
	public void setUp() throws Exception {
		src = draw("src.png", 40, 20);
	}

	@Test
	public void resizeAndBestFit() throws Exception {
		// The folder "r" does not exist yet, so this relies on resize creating the output's parent
		// folders.
		File out = new File(tmp.getRoot(), "r/resized.png");
		ImageUtil.resize(src, out, 20, 10, false);
		assertEquals(20, read(out).getWidth());
		assertEquals(10, read(out).getHeight());
		// Best fit into 30x30 takes the ratio min(30/40, 30/20) = 0.75, so 40x20 becomes 30x15.
		ImageUtil.resize(src, out, 30, 30, true);
		assertEquals(30, read(out).getWidth());
		assertEquals(15, read(out).getHeight());
		// A relative name with no parent folder lands in the working directory; nanoTime keeps the
		// name unique and the finally block removes the file.
		File bare = new File("resized-" + System.nanoTime() + ".png");
		try {
			ImageUtil.resize(src, bare, 20, 10, false);
			assertEquals(20, read(bare).getWidth());
		} finally {
			bare.delete();
		}
	}

	@Test
	public void cropRotateFlipGrayscale() throws Exception {
		File out = new File(tmp.getRoot(), "c.png");
		// The 10x8 crop from (15,5) spans source x 15..24, so crop x 0 is red (source x < 20) and
		// crop x 9 is white.
		ImageUtil.crop(src, out, 15, 5, 10, 8);
		BufferedImage crop = read(out);
		assertEquals(10, crop.getWidth());
		assertEquals(8, crop.getHeight());
		assertEquals(0xff0000, rgb(crop, 0, 0));
		assertEquals(0xffffff, rgb(crop, 9, 0));

		ImageUtil.rotate(src, out, 90);
		assertEquals(20, read(out).getWidth());
		assertEquals(40, read(out).getHeight());

		// A horizontal mirror moves the blue (0,0) pixel to (39,0), and (0,10) now holds the white
		// pixel from (39,10).
		ImageUtil.flip(src, out, ImageUtil.FLIP_HORIZONTAL);
		BufferedImage flipped = read(out);
		assertEquals(0x0000ff, rgb(flipped, 39, 0));
		assertEquals(0xffffff, rgb(flipped, 0, 10));

		ImageUtil.grayscale(src, out);
		int gray = rgb(read(out), 5, 5);
		// Equal channels show the pixel is gray, and it is no longer the source's red.
		assertEquals(gray >> 16, (gray >> 8) & 0xff);
		assertEquals(gray >> 16, gray & 0xff);
		assertNotEquals(0xff0000, gray);
	}

	@Test
	public void watermarksChangeTheirPixelsOnly() throws Exception {
		BufferedImage mark = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = mark.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 5, 5);
		g.dispose();
		File markFile = new File(tmp.getRoot(), "mark.png");
		ImageIO.write(mark, "png", markFile);
		File out = new File(tmp.getRoot(), "w.png");
		// With the position right-bottom and these arguments, the 5x5 green mark is expected to
		// cover x 35..39, y 15..19; (30,5) and (5,19) must keep their white and red.
		ImageUtil.imageWatermark(src, markFile, out, ImageUtil.POS_RIGHTBOTTOM, 0, 0, 0, 0, 255);
		BufferedImage marked = read(out);
		assertEquals(0x00ff00, rgb(marked, 39, 19));
		assertEquals(0xffffff, rgb(marked, 30, 5));
		assertEquals(0xff0000, rgb(marked, 5, 19));

		File text = new File(tmp.getRoot(), "t.png");
		// Text starts at x 21 in the white half; at least one pixel there must change, while the
		// red half at (5,10) stays red.
		ImageUtil.textWatermark(src, "TEXT", text, 21, 0, 0, new Font("Dialog", Font.BOLD, 14), Color.BLACK);
		BufferedImage written = read(text);
		int changed = 0;
		for (int x = 21; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				changed += rgb(written, x, y) != 0xffffff ? 1 : 0;
			}
		}
		assertTrue(changed > 0);
		assertEquals(0xff0000, rgb(written, 5, 10));
	}

	@Test
	public void convertAndThumbnail() throws Exception {
		// Both calls name out.png, yet out.bmp and out.jpg are read back, so the target format's
		// extension replaces the given one.
		ImageUtil.convertImage(src, new File(tmp.getRoot(), "conv/out.png"), ImageUtil.TO_BMP);
		ImageUtil.convertImage(src, new File(tmp.getRoot(), "conv/out.png"), ImageUtil.TO_JPG);
		for (String name : new String[] { "out.bmp", "out.jpg" }) {
			BufferedImage back = read(new File(tmp.getRoot(), "conv/" + name));
			assertEquals(40, back.getWidth());
			assertEquals(20, back.getHeight());
		}
		// No out.pcx may be written for the PCX target.
		ImageUtil.convertImage(src, new File(tmp.getRoot(), "conv/out.png"), ImageUtil.TO_PCX);
		assertTrue(!new File(tmp.getRoot(), "conv/out.pcx").exists());

		// The output folder is listed rather than the name read, since only one file is expected
		// there; 40x20 fitted into 10x10 gives width 10.
		ImageUtil.thumbnailImage(src, new File(tmp.getRoot(), "thumb/t.png"), 10, 10, ImageUtil.TO_PNG);
		File[] thumbs = new File(tmp.getRoot(), "thumb").listFiles();
		assertEquals(1, thumbs.length);
		BufferedImage thumb = read(thumbs[0]);
		assertTrue(thumb.getWidth() <= 10 && thumb.getHeight() <= 10);
		assertEquals(10, thumb.getWidth());
	}

	@Test
	public void dirJobRunsOverAFolder() throws Exception {
		File dir = tmp.newFolder("in");
		// The folder then holds two images, the 40x20 a.png and the 20x20 b.png; without best fit
		// both come out 10x10 under their own names.
		assertTrue(src.renameTo(new File(dir, "a.png")));
		draw("in/b.png", 20, 20);
		File out = new File(tmp.getRoot(), "resized");
		ImageUtil.resizeDir(dir, out, 10, 10, false);
		assertEquals(10, read(new File(out, "a.png")).getWidth());
		assertEquals(10, read(new File(out, "b.png")).getHeight());
		try {
			ImageUtil.resize(new File(tmp.getRoot(), "missing.png"), out, 10, 10, false);
			fail("a missing source is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
