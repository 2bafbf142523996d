/*
 * Checks string, file, zip, properties and map helpers against real files in a temp folder: text
 * written through StringUtil is copied, searched, zipped and unzipped through FileUtil's command
 * line and ZipUtility, damaged archives must fail with UncheckedIOException, and map merges are
 * checked in each of their modes.
 */
package com.belmeto.utility.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmeto.utility.utils.collection.CollectionUtils;
import com.belmeto.utility.utils.io.FileUtil;
import com.belmeto.utility.utils.string.StringUtil;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextAndFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stringHelpers() throws Exception {
		// The whole "||" string is the separator, and a trailing separator yields a final empty
		// token.
		assertEquals(Arrays.asList("a", "b", ""), StringUtil.StrGetTokenList("a||b||", "||"));
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", StringUtil.escapeXML("<a href=\"x\">&"));
		// Left-pads with zeros to the given width: 42 at width 4 gives 0042.
		assertEquals("0042", StringUtil.pendingKey(42, 4));
		assertEquals("name", StringUtil.get$FilterField("where $(name) = 1"));
		assertEquals("", StringUtil.parseNull(null));
		// Commas are put in every three digits from the right, and the minus sign stays in front.
		assertEquals("-123,456", StringUtil.ParseMoneyString("-123456"));
		assertEquals("1,234,567", StringUtil.ParseMoneyString("1234567"));
		// A bare file name has no parent folder to create, and this still counts as success.
		assertTrue(FileUtil.mkdirs("plain.txt"));
		File f = new File(tmp.getRoot(), "deep/dir/text.txt");
		// The parent folders deep/dir do not exist yet, so writing must create them.
		assertTrue(StringUtil.writeString2File("line one\u4e2d", f.getPath(), StringUtil.ENCODING_UTF8));
		assertEquals("line one\u4e2d", StringUtil.readFile2String(f, StringUtil.ENCODING_UTF8).trim());
	}

	@Test
	public void fileCommandLineCopiesAndZipsAFolder() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdirs();
		StringUtil.writeString2File("alpha", new File(src, "a.txt").getPath(), "UTF-8");
		StringUtil.writeString2File("beta", new File(src, "sub/b.log").getPath(), "UTF-8");
		File copy = new File(tmp.getRoot(), "copy");
		new File(copy, "sub").mkdirs();
		// The first argument names the command, and the rest are its source and target folders.
		FileUtil.main(new String[] { "DirCopy", src.getPath(), copy.getPath() });
		assertEquals("beta", StringUtil.readFile2String(new File(copy, "sub/b.log"), "UTF-8").trim());

		Vector found = new Vector();
		// Only the nested .log file matches, so the search goes into subfolders.
		FileUtil.FindExtFile(found, copy.getPath(), ".log");
		assertEquals(1, found.size());

		File zip = new File(tmp.getRoot(), "copy.zip");
		FileUtil.main(new String[] { "ZipFiles", zip.getPath(), copy.getPath() });
		File out = new File(tmp.getRoot(), "out");
		FileUtil.unzipFilesToDir(zip.getPath(), out.getPath());
		assertEquals("alpha", StringUtil.readFile2String(new File(out, "a.txt"), "UTF-8").trim());
		assertEquals("beta", StringUtil.readFile2String(new File(out, "sub/b.log"), "UTF-8").trim());

		// a damaged archive is reported by both unzippers
		byte[] bytes = FileUtils.readFileToByteArray(zip);
		// Flips bits in the bytes from offset 40 up to half the file, e.g. bytes 40 to 149 of a
		// 300-byte archive, and leaves the rest untouched.
		for (int i = 40; i < bytes.length / 2; i++) {
			bytes[i] ^= 0x55;
		}
		File damaged = new File(tmp.getRoot(), "damaged.zip");
		FileUtils.writeByteArrayToFile(damaged, bytes);
		// Both unzippers get the same damaged file and must throw UncheckedIOException; any other
		// exception fails the test.
		for (int unzipper = 0; unzipper < 2; unzipper++) {
			try {
				if (unzipper == 0) {
					FileUtil.unzipFilesToDir(damaged.getPath(), new File(tmp.getRoot(), "bad0").getPath());
				} else {
					ZipUtility.unzipFilesToDir(damaged.getPath(), new File(tmp.getRoot(), "bad1").getPath());
				}
				fail("a damaged archive fails");
			} catch (UncheckedIOException expected) {
			}
		}
	}

	@Test
	public void zipUtilityRoundTripKeepsChecksums() throws Exception {
		File src = tmp.newFolder("zsrc");
		StringUtil.writeString2File("payload", new File(src, "p.txt").getPath(), "UTF-8");
		File zip = new File(tmp.getRoot(), "z.zip");
		ZipUtility.zipDirToFile(src.getPath(), zip.getPath());
		// closeZip is called before the archive is read back.
		ZipUtility.closeZip();
		File out = tmp.newFolder("zout");
		ZipUtility.unzipFilesToDir(zip.getPath(), out.getPath());
		// Searched recursively, because the test does not fix where the entry lands under the
		// output folder.
		File back = findFile(out, "p.txt");
		assertEquals(ZipUtility.getCRC32Code(new File(src, "p.txt").getPath()), ZipUtility.getCRC32Code(back.getPath()));
		// A file that does not exist gives a CRC of 0.
		assertEquals(0, ZipUtility.getCRC32Code(new File(src, "missing").getPath()));
	}

	/**
	 * Depth-first search that returns the first file with that name, or null; it must be given a
	 * directory, since listFiles is not checked for null.
	 */
	private static File findFile(File dir, String name) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				File r = findFile(f, name);
				if (r != null) {
					return r;
				}
			} else if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void propertiesFromClassPathAndFile() throws Exception {
		// The leading slash names a resource at the root of the classpath.
		assertEquals("hello", PropertiesUtil.getValue("/utility-test.properties", "greeting"));
		File f = new File(tmp.getRoot(), "p.properties");
		StringUtil.writeString2File("k=v\n", f.getPath(), "UTF-8");
		assertEquals("v", PropertiesUtil.loadPropertiesByFileName(f).getProperty("k"));
		// A missing file gives empty Properties instead of an exception.
		Properties none = PropertiesUtil.loadPropertiesByFileName(new File(tmp.getRoot(), "none"));
		assertTrue(none.isEmpty());
	}

	@Test
	public void mergeMapKeepsOrConcatenates() {
		Map<String, String[]> ori = new LinkedHashMap<String, String[]>();
		ori.put("both", new String[] { "1" });
		Map<String, String[]> target = new LinkedHashMap<String, String[]>();
		target.put("both", new String[] { "2" });
		target.put("new", new String[] { "3" });
		// With true and no key list, keys already in ori keep their values and only new keys are
		// copied from target.
		CollectionUtils.mergeMap(ori, target, true, null);
		assertArrayEquals(new String[] { "1" }, ori.get("both"));
		assertArrayEquals(new String[] { "3" }, ori.get("new"));

		// The two-argument form appends target's values to a key that is already present, so both
		// becomes 1, 2.
		CollectionUtils.mergeMap(ori, target);
		assertArrayEquals(new String[] { "1", "2" }, ori.get("both"));
		// With false and a key list, the listed key's value is replaced by target's.
		CollectionUtils.mergeMap(ori, target, false, new String[] { "both" });
		assertArrayEquals(new String[] { "2" }, ori.get("both"));

		// Each entry element becomes a map entry of the given map class; keys that are not in the
		// XML stay absent.
		Map map = CollectionUtils.xml2Map("<r><prop><entry key=\"t\"><value>repair</value></entry></prop></r>", LinkedHashMap.class);
		assertEquals("repair", map.get("t"));
		assertFalse(map.containsKey("x"));
	}
}
