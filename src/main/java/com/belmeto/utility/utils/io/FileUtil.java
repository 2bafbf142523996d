/*
 * Static helpers for local file-system work: copying single files and whole directory trees,
 * finding, listing or deleting files and directories by name or extension, writing and reading zip
 * archives, creating parent directories, and computing CRC32 or Adler32 checksums. The tree
 * operations list a directory and call themselves for each subdirectory, and DirCopy and ZipFolder
 * reuse the single-item methods FileCopy and ZipFile for each file they meet. The zip writers are
 * layered: a path-name overload opens an output file, an OutputStream overload wraps it in a
 * ZipOutputStream, and every recursive call then writes into that one stream. No state is kept
 * between calls, and main maps command-line verbs onto the same methods.
 */
package com.belmeto.utility.utils.io;

import com.belmeto.utility.utils.ReleaseResource;
import com.belmeto.utility.utils.string.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * FileUtil
 * <p>
 * File Utility：
 * 1、Get Current Path
 * 2、FileCopy
 * 3、FindExtFile
 * 4、DeleteFindFile/DeleteFindDir
 * 5、DirCopy
 * 6、GenFileList
 * 7、ZipFiles：
 * 7.1、ZipFolder(OutputStream out, File zipPath, String rootPath)
 * 7.2、ZipFolder(String zipFile, String srcDir, String rootPath) call 7.1
 * 8、mkdirs
 * 9、deleteDir
 * 10、unzipFilesToDir
 *
 */
public class FileUtil {

    // 取得当前路径
    public static String GetCurrentPath() {
        // "." resolves against the JVM's working directory and is not normalized, so the returned
        // path ends in "." (for example /home/app/.).
        File f = new File(".");
        String path = f.getAbsolutePath();
        return path;
    }

    // 文件拷贝
    public static void FileCopy(String sSrc, String sDest) throws IOException {
        // Both streams are declared outside the try so the finally block can release whichever of
        // them was opened, even when opening the destination fails.
        FileInputStream in = null;
        FileOutputStream out = null;

        byte buf[] = new byte[4096];
        try {
            File inFile = new File(sSrc);
            in = new FileInputStream(inFile);
            out = new FileOutputStream(sDest);

            // totalLen counts every byte read so the copy can be checked against the source size
            // afterwards; for a 10000-byte file the reads return 4096, 4096 and 1808, then -1 ends
            // the loop with totalLen at 10000.
            long totalLen = 0;

            int len;
            while ((len = in.read(buf)) >= 0) {
                totalLen += len;

                // A zero-byte read writes nothing, and each chunk is flushed at once so the
                // destination holds everything read so far.
                if (len > 0) {
                    out.write(buf, 0, len);
                    out.flush();
                }
            }

            // The length is taken after copying, so a source that grows or shrinks during the copy
            // causes the size mismatch below, and the partial destination file stays on disk.
            long lFileSize = inFile.length();

            if (totalLen != lFileSize) {
                throw new IOException(
                        "FileUtil.FileCopy error: copy file size not equal source file size!");
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            ReleaseResource.releaseIO(in);
            ReleaseResource.releaseIO(out);
        }
    }

    // 在指定目录查找文件(返回所有查找的文件全路径名)
    public static void FindExtFile(Vector vRet, String sDir, String sMatchExtName) {

        File file = null;
        // Matches accumulate in the caller's Vector as absolute paths, so one vector collects
        // results from every recursion level.
        String[] dir_list = new File(sDir).list();

        for (int i = 0; i < dir_list.length; i++) {
            file = new File(sDir, dir_list[i]);

            if (file.isDirectory()) {
                FindExtFile(vRet, file.getAbsolutePath(), sMatchExtName);
            } else {
                // The name's tail from position length-4 to length, as cut by
                // StringUtil.StrCpyFromTo, is compared case-insensitively with sMatchExtName.
                String sFileExt = StringUtil
                        .StrCpyFromTo(file.getName(), file.getName().length()
                                - 4, file.getName().length());

                if (sFileExt.equalsIgnoreCase(sMatchExtName)) {
                    vRet.addElement(file.getAbsolutePath());
                }
            }
        }
    }

    // delete指定目录下的所有指定fileName的文件
    public static void DeleteFindFile(String dir, String fileName) {
        // Matching uses the exact, case-sensitive file name and descends into every subdirectory.
        // The result of delete() is ignored, so a file that cannot be removed is skipped without
        // notice.
        String[] dirList = new File(dir).list();
        for (int i = 0; i < dirList.length; i++) {
            File file = new File(dir, dirList[i]);
            if (file.isDirectory()) {
                DeleteFindFile(file.getAbsolutePath(), fileName);
            } else {
                if (file.getName().equals(fileName)) {
                    file.delete();
                }
            }
        }
    }

    // delete指定目录下的所有指定dirName的目录
    public static void DeleteFindDir(String dir, String dirName) {
        String[] dirList = new File(dir).list();
        for (int i = 0; i < dirList.length; i++) {
            File file = new File(dir, dirList[i]);
            if (file.isDirectory()) {
                // A matching directory is removed whole through deleteDir and not searched
                // further. Any other directory is searched recursively, and plain files at every
                // level are left alone.
                if (file.getName().equals(dirName)) {
                    deleteDir(file.getAbsolutePath());
                } else {
                    DeleteFindDir(file.getAbsolutePath(), dirName);
                }
            }
        }
    }

    // 拷贝指定目录下的所有文件到目标目录（包括子目录下的文件）
    public static void DirCopy(String srcDir, String destDir) {
        File source = new File(srcDir);
        File dest = new File(destDir);
        try {
            // The destination is created on demand, so each recursive call makes its own
            // subdirectory before copying into it.
            if (!dest.exists()) {
                dest.mkdirs();
            }
            File[] files = source.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // Target paths are dest plus separator plus the source name, so the source
                    // layout is mirrored. An exception, including a size mismatch from FileCopy,
                    // is printed and ends the copy at this directory level only, because each
                    // recursive call has its own catch.
                    FileCopy(files[i].getPath(), dest + File.separator + files[i].getName());
                } else if (files[i].isDirectory()) {
                    DirCopy(files[i].getPath(), dest + File.separator + files[i].getName());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 把目录下的所有指定扩展名的文件的全路径写入一个文件（包括子目录）
    public static void GenFileList(String dir, String sMatchExtName,
                                   BufferedWriter listFileBr) {
        try {
            File srcDir = new File(dir);

            File[] files = srcDir.listFiles();

            for (int i = 0; i < files.length; i++) {

                // Both names are lowercased, and the last occurrence of the extension must sit
                // exactly at the end: for "Main.JAVA" and ".java", lastIndexOf gives 4 and 9 minus
                // 5 is also 4, so the path is written.
                if (files[i].isFile()
                        && files[i].getName().toLowerCase().lastIndexOf(
                        sMatchExtName.toLowerCase()) == files[i].getName()
                        .length()
                        - sMatchExtName.length()) {
                    // Paths are written one per line in listFiles order, which the platform does
                    // not guarantee to be sorted.
                    listFileBr.write(files[i].getPath());
                    listFileBr.newLine();
                } else if (files[i].isDirectory()) {
                    GenFileList(files[i].getPath(), sMatchExtName, listFileBr);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 把目录下的所有指定扩展名的文件的全路径写入一个文件（包括子目录）
    public static void GenFileList(String dir, String sMatchExtName,
                                   String listFileName) {
        try {

            // The list file is created or overwritten. The buffered writer is closed first so its
            // contents are flushed before the FileWriter closes. Errors are only printed, so a
            // caller cannot tell a failed listing from an empty one.
            FileWriter out = new FileWriter(new File(listFileName));
            BufferedWriter br = new BufferedWriter(out);

            GenFileList(dir, sMatchExtName, br);

            br.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Add a single file to the zip stream under rootPath
    public static void ZipFile(ZipOutputStream zipOut, File zipFile,
                               String rootPath) throws IOException {
        if (!zipFile.exists()) {
            throw new IOException("FileUtil.ZipFiles() \ufffd\u4923\ufffd\ufffd\ufffd\u026e\u05e1G" + zipFile);
        }

        if (!zipFile.isFile()) {
            throw new IOException("FileUtil.ZipFiles() \ufffd\ufffd\ufffdO\ufffd\u026e\u05e1G" + zipFile);
        }

        // A non-empty rootPath gets a trailing slash, so rootPath "docs" with file "a.txt" gives
        // the entry "docs/a.txt", while an empty rootPath puts the file at the archive root.
        if (rootPath.length() > 0 && !rootPath.endsWith("/")) {
            rootPath += "/";
        }

        FileInputStream in = new FileInputStream(zipFile);
        // Bytes written after putNextEntry belong to this entry until closeEntry, which must run
        // before the next file is added to the same stream.
        zipOut.putNextEntry(new ZipEntry(rootPath + zipFile.getName()));

        byte buf[] = new byte[1024];

        int len;

        while ((len = in.read(buf)) > 0) {
            zipOut.write(buf, 0, len);
            zipOut.flush();
        }

        zipOut.closeEntry();
        in.close();

    }

    /**
     * Adds every regular file under zipPath to zipOut and appends each subdirectory's name to
     * rootPath. Directories get no entries of their own, so an empty directory does not appear in
     * the archive.
     */
    public static void ZipFolder(ZipOutputStream zipOut, File zipPath,
                                 String rootPath) throws IOException {
        if (!zipPath.exists()) {
            throw new IOException("FileUtil.ZipFiles() \ufffd\u4923\ufffd\ufffd\u063f\ufffdG" + zipPath);
        }

        if (!zipPath.isDirectory()) {
            throw new IOException("FileUtil.ZipFiles() \ufffd\ufffd\ufffdO\ufffd\u063f\ufffdG" + zipPath);
        }

        if (rootPath.length() > 0 && !rootPath.endsWith("/")) {
            rootPath += "/";
        }
        File[] fileList = zipPath.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                // The child prefix already ends in "/", so the normalization at the top of the
                // recursive call leaves it unchanged; root "" and folder "img" give the prefix
                // "img/".
                ZipFolder(zipOut, fileList[i], rootPath
                        + fileList[i].getName() + "/");
            } else {
                ZipFile(zipOut, fileList[i], rootPath);
            }
        }
    }

    // Zip All File In Folder to a Zip OutputStream
    public static void ZipFolder(OutputStream out, File zipPath, String rootPath)
            throws IOException {
        // Closing the ZipOutputStream writes the archive's central directory and also closes out,
        // so the caller's stream cannot be written to afterwards.
        ZipOutputStream zipOut = new ZipOutputStream(out);
        ZipFolder(zipOut, zipPath, rootPath);
        zipOut.close();
    }

    // Zip
    public static void ZipFolder(String zipFile, String srcDir, String rootPath)
            throws IOException {
        // The archive file is created or overwritten. The close after ZipFolder follows the close
        // that the ZipOutputStream has already performed on this same stream.
        FileOutputStream out = new FileOutputStream(zipFile);

        File zipPath = new File(srcDir);

        ZipFolder(out, zipPath, rootPath);

        out.close();
    }

    /**
     * Each verb is checked against args[0] on its own. DirCopy needs at least three arguments and
     * GenFileList at least four. ZipFiles takes exactly three, putting entries at the root, or
     * exactly four, with a root path. The two delete verbs take exactly three.
     */
    public static void main(String[] args) {
        if (args != null && args.length > 2 && "DirCopy".equals(args[0])) {
            String srcDir = args[1];
            String destDir = args[2];
            DirCopy(srcDir, destDir);
        }

        if (args != null && args.length > 3 && "GenFileList".equals(args[0])) {
            String srcDir = args[1];
            String matchExt = args[2];
            String filelistFn = args[3];

            GenFileList(srcDir, matchExt, filelistFn);
        }

        // With three arguments the root path is empty, so entries start at the archive root.
        if (args != null && args.length == 3 && "ZipFiles".equals(args[0])) {
            String zipFile = args[1];
            String srcDir = args[2];

            try {
                ZipFolder(zipFile, srcDir, "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (args != null && args.length == 4 && "ZipFiles".equals(args[0])) {
            String zipFile = args[1];
            String srcDir = args[2];
            String rootPath = args[3];

            try {
                ZipFolder(zipFile, srcDir, rootPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (args != null && args.length == 3 && "DeleteFindDir".equals(args[0])) {
            String zipFile = args[1];
            String dirName = args[2];

            DeleteFindDir(zipFile, dirName);
        }

        if (args != null && args.length == 3 && "DeleteFindFile".equals(args[0])) {
            String zipFile = args[1];
            String dirName = args[2];

            DeleteFindFile(zipFile, dirName);
        }
    }

    /**
     * Treats fn as a file path and creates only its parent directory: "out/log/a.txt" creates
     * "out/log". Returns true when that directory exists or was made, and false for null or empty
     * input or when creation fails.
     */
    public static boolean mkdirs(String fn) {
        boolean ret = false;

        if (null == fn || "".equalsIgnoreCase(fn)) {
            return false;
        }

        // Forward slashes become the platform separator first, so the separator search below works
        // on either style of path.
        fn = fn.replace('/', File.separatorChar);
        // A name with no separator has no parent to create, so success is reported without
        // touching the disk.
        if (fn.lastIndexOf(File.separator) == -1) {
            // a plain file name lives in the current directory
            return true;
        }

        String dir = fn.substring(0, fn.lastIndexOf(File.separator));
        File fdir = new File(dir);

        if (fdir.exists()) {
            ret = true;
        } else {
            ret = fdir.mkdirs();
        }

        return ret;
    }

    public static boolean mkdirs(File f) {
        // The string form is treated as a file path, so passing a directory "a/b" creates only "a"
        // and not "a/b" itself.
        return mkdirs(f.toString());
    }

    /**
     * Removes fn recursively and returns true only when every deletion succeeded. Null, empty and
     * nonexistent paths count as already deleted and return true, and a plain file is deleted
     * directly.
     */
    public static boolean deleteDir(String fn) {
        boolean ret = false;

        if (null == fn || "".equalsIgnoreCase(fn)) {
            return true;
        }

        File dir = new File(fn);

        if (!dir.exists()) {
            return true;
        }

        if (dir.isFile()) {
            return dir.delete();
        }

        File[] files = dir.listFiles();
        ret = true;

        // A failure does not stop the loop: ret is cleared and the remaining entries are still
        // tried, so as much as possible is removed.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                if (!deleteDir(files[i])) {
                    ret = false;
                }

                // The recursive call has already deleted the subdirectory itself, so this second
                // delete normally finds nothing to remove, and its result is ignored.
                files[i].delete();
            } else if (files[i].isFile()) {
                if (!deleteDir(files[i])) {
                    ret = false;
                }
            }
        }

        // The directory can be removed only after its contents, so this step comes last.
        if (!dir.delete()) {
            ret = false;
        }

        return ret;
    }

    public static boolean deleteDir(File f) {
        return deleteDir(f.toString());
    }

    /**
     * Returns the CRC32 of the file's contents, or 0 when the path is missing, is a directory or
     * any exception occurs. An empty file also gives 0, CRC32's initial value, so a result of 0
     * does not show whether the file was read.
     */
    public static long getCRC32Code(String fn) {
        // to platform dependent
        fn = fn.replace('/', File.separatorChar);

        long ret = 0;
        File f = new File(fn);

        if (f.exists() && !f.isDirectory()) {
            BufferedInputStream bis = null;
            try {
                CRC32 crc32 = new CRC32();

                bis = new BufferedInputStream(new FileInputStream(f));

                int buffsize = 0;

                // The buffer is the file length capped at 512 KiB: a 100-byte file gets 100 bytes,
                // and a 2 MiB file gets 524288 bytes and is read in four passes.
                if (f.length() > 512 * 1024) {
                    buffsize = 512 * 1024;
                } else {
                    // a zero-length buffer would make read() return 0 forever
                    buffsize = Math.max((int) f.length(), 1);
                }

                byte[] buff = new byte[buffsize];
                int len = 0;

                while ((len = bis.read(buff)) != -1) {
                    crc32.update(buff, 0, len);
                }

                // A second close in finally has no effect on an already closed buffered stream;
                // the finally close covers the paths where an exception skips this one.
                bis.close();
                ret = crc32.getValue();
            } catch (Exception ignore) {
            } finally {
                if (null != bis) {
                    try {
                        bis.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * Works like getCRC32Code but with Adler32. A readable empty file returns 1, Adler32's initial
     * value, which sets it apart from the 0 returned for a missing file or a failure.
     */
    public static long getAdler32Code(String fn) {
        // to platform dependent
        fn = fn.replace('/', File.separatorChar);

        long ret = 0;
        File f = new File(fn);

        if (f.exists() && !f.isDirectory()) {
            BufferedInputStream bis = null;
            try {
                Adler32 adler32 = new Adler32();

                bis = new BufferedInputStream(new FileInputStream(f));

                int buffsize = 0;

                if (f.length() > 512 * 1024) {
                    buffsize = 512 * 1024;
                } else {
                    // a zero-length buffer would make read() return 0 forever
                    buffsize = Math.max((int) f.length(), 1);
                }

                byte[] buff = new byte[buffsize];
                int len = 0;

                while ((len = bis.read(buff)) != -1) {
                    adler32.update(buff, 0, len);
                }

                bis.close();
                ret = adler32.getValue();
            } catch (Exception ignore) {
            } finally {
                if (null != bis) {
                    try {
                        bis.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * unzipFilesToDir
     * @param zipfile
     * @param dir
     */
    public static void unzipFilesToDir(String zipfile, String dir) {
        // platform dependent
        zipfile = zipfile.replace('/', File.separatorChar);
        // Separators in both paths are normalized first. A missing archive, or a directory given
        // as the archive, makes the method return without doing anything.
        dir = dir.replace('/', File.separatorChar);

        File f = new File(zipfile);
        if (!f.exists() || f.isDirectory()) {
            return;
        }

        ZipFile zf = null;

        // dir must end with a separator because each target path below is built by plain
        // concatenation of dir and the entry name.
        if (!dir.endsWith("" + File.separatorChar)) // dir end with File.separatorChar
        {
            dir += File.separatorChar;
        }

        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }

        try {
            zf = new ZipFile(f);
            Enumeration e = zf.entries();
            // The canonical root carries a trailing separator so that a sibling such as /tmp/out2
            // cannot pass a prefix test against /tmp/out.
            String rootCanonical = d.getCanonicalPath() + File.separator;

            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();

                // skip entries that resolve outside the target directory
                if (!new File(dir + ze.getName()).getCanonicalPath().startsWith(rootCanonical)) {
                    // An entry whose resolved path leaves the target is skipped without error:
                    // "../a.txt" under /tmp/out/ resolves to /tmp/a.txt and is left out, while the
                    // other entries are still extracted.
                    continue;
                }

                if (ze.isDirectory()) {
                    // create directory
                    File subdir = new File(dir + ze.getName());
                    if (!subdir.exists()) {
                        subdir.mkdirs();
                    }
                    continue;
                }
                // Zip entry names use '/', so the part before the last '/' names the parent
                // directories, which are created before the file is opened. This handles archives
                // with no separate directory entries, such as those ZipFolder writes.
                if (ze.getName().lastIndexOf('/') != -1) // auto create subdirectory
                {
                    String subdirs = ze.getName().substring(0, ze.getName().lastIndexOf('/'));
                    new File(dir + subdirs).mkdirs();
                }
                File subfile = new File(dir + ze.getName());

                // try-with-resources closes both streams for each entry, which flushes the
                // 4096-byte output buffer even when a copy fails.
                try (BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(ze));
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(subfile), 4096)) {

                    int buffsize = 0;
                    // The copy buffer is sized from the archive file's length, capped at 512 KiB,
                    // not from the entry's size.
                    if (f.length() > 512 * 1024) {
                        buffsize = 512 * 1024;
                    } else {
                        buffsize = (int) f.length();
                    }

                    byte[] buff = new byte[buffsize];
                    int len = 0;

                    while ((len = bis.read(buff)) != -1) {
                        bos.write(buff, 0, len);
                    }
                }
            }

            zf.close();

        } catch (IOException ioe) {
            // An IOException is rethrown unchecked, so callers need no throws clause. Extraction
            // stops at the failing entry, and files already written stay on disk.
            throw new UncheckedIOException(ioe);
        } finally {
            // The close in finally also runs when an exception escapes; repeating ZipFile.close
            // after the normal close has no effect.
            if (null != zf) {
                try {
                    zf.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
