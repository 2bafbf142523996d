/*
 * Computes CRC32 and Adler32 checksums of files, extracts zip archives and builds them from a file
 * or a directory tree. The static zipDirToFile keeps its stream, root and progress flag in static
 * fields, so one archive is built at a time and each build must end with closeZip, which closes
 * the stream and resets those fields. zipDirToFile2 does the same work with local state and closes
 * its own stream. Extraction skips entries that would land outside the target directory.
 */
package com.belmeto.utility.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtility {

  static String linesep = System.getProperty("line.separator");

  /**
   * Used to end the target directory with a separator and to cut a zip path back to its parent
   * directory.
   */
  static String filesep = System.getProperty("file.separator");

  /**
   * True until zipDirToFile has opened the stream for a directory; recursive calls then see false
   * and skip setup, and closeZip sets it back.
   */
  static boolean first = true;

  /**
   * Open from the first zipDirToFile call until closeZip.
   */
  static ZipOutputStream zos;

  /**
   * Root whose canonical path is cut from each entry name.
   */
  static File dirName;

  /**
   * 获取文件的CRC32校验码,每次最多读取10M的数据
   *
   * 如果文件不存在,则返回0
   *
   * @param fn
   *            文件名
   * @return CRC32校验码
   */
  public static long getCRC32Code(String fn){
    // Lets callers pass '/' paths on any platform.
    fn = fn.replace('/', File.separatorChar);

    long ret = 0;

    File f = new File(fn);
    // A missing path or a directory returns 0; read errors also leave 0, since the exception is
    // swallowed.
    if(f.exists() && !f.isDirectory()){
      try{
        CRC32 crc32 = new CRC32();
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
            f));

        int buffsize = 0;
        // The buffer is the file length capped at 10485760 bytes, or 1024 for an empty file; e.g.
        // a 3000-byte file is read in one 3000-byte pass.
        if(f.length() > 10485760){
          buffsize = 10485760;
        }else{
          buffsize = (int)f.length();
        }
        if(buffsize == 0)
          buffsize = 1024;

        byte[] buff = new byte[buffsize];
        int len = 0;
        while((len = bis.read(buff)) != -1){
          crc32.update(buff, 0, len);
        }
        bis.close();

        ret = crc32.getValue();
      }catch(Exception e){
        // just ignore it
      }
    }else{
      ret = 0;
    }

    return ret;
  }

  /**
   * 获取文件的ADLER32校验码,每次最多读取10M的数据
   *
   * 如果文件不存在,则返回0
   *
   * @param fn
   *            文件名
   * @return ADLER32校验码
   */
  public static long getAdler32Code(String fn){
    // Same path handling, buffer sizing and zero results as getCRC32Code, but with Adler32.
    fn = fn.replace('/', File.separatorChar);

    long ret = 0;

    File f = new File(fn);
    if(f.exists() && !f.isDirectory()){
      try{
        Adler32 adler32 = new Adler32();
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
            f));

        int buffsize = 0;
        if(f.length() > 10485760){
          buffsize = 10485760;
        }else{
          buffsize = (int)f.length();
        }
        if(buffsize == 0)
          buffsize = 1024;

        byte[] buff = new byte[buffsize];
        int len = 0;
        while((len = bis.read(buff)) != -1){
          adler32.update(buff, 0, len);
        }
        bis.close();

        ret = adler32.getValue();
      }catch(Exception e){
        // just ignore it
      }
    }else{
      ret = 0;
    }

    return ret;
  }

  /**
   * 把一个zip文件解开到指定目录
   *
   * @param zipfile
   *            zip文件名
   * @param dir
   *            目标目录
   */
  public static void unzipFilesToDir(String zipfile, String dir){
    zipfile = zipfile.replace('/', File.separatorChar);
    dir = dir.replace('/', File.separatorChar);

    File f = new File(zipfile);
    // A missing archive, or a directory given as one, does nothing.
    if(f.exists() && !f.isDirectory()){
      // The trailing separator makes dir + entry name a child path.
      if(!dir.endsWith(filesep))
        dir += filesep;

      File d = new File(dir);
      if(!d.exists())
        d.mkdirs();

      try(ZipFile zf = new ZipFile(f)){

        Enumeration e = zf.entries();
        while(e.hasMoreElements()){
          ZipEntry ze = (ZipEntry)e.nextElement();
          // Entries whose resolved path leaves the target, such as "../x", are skipped.
          if(!isInsideDir(d, new File(dir + ze.getName())))
            continue;
          if(ze.isDirectory()){
            File subdir = new File(dir + ze.getName());
            if(!subdir.exists())
              subdir.mkdirs();
          }else{
            // Creates parent folders for file entries listed without their directory entry, e.g.
            // "a/b/c.txt" makes dir + "a/b".
            if(ze.getName().lastIndexOf('/') != -1){
              String subdirs = ze.getName().substring(0,
                  ze.getName().lastIndexOf('/'));
              new File(dir + subdirs).mkdirs();
            }

            File subfile = new File(dir + ze.getName());

            try(BufferedInputStream bis = new BufferedInputStream(zf
                .getInputStream(ze));
                BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(subfile), 4096)){

              int buffsize = 0;
              // The buffer is sized from the archive's length, not the entry's, capped at
              // 104857600 bytes; a 2 MB archive uses a 2 MB buffer for every entry.
              if(f.length() > 104857600){
                buffsize = 104857600;
              }else{
                buffsize = (int)f.length();
              }

              byte[] buff = new byte[buffsize];
              int len = 0;
              while((len = bis.read(buff)) != -1){
                bos.write(buff, 0, len);
              }
            }
          }
        }
      }catch(IOException ioe){
        // I/O failures reach the caller as UncheckedIOException.
        throw new UncheckedIOException(ioe);
      }
    }
  }

  /**
   * Canonical paths resolve ".." and links before comparing; the appended separator stops
   * "/out/data2" from passing as inside "/out/data".
   */
  private static boolean isInsideDir(File base, File target) throws IOException{
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    if(targetPath.equals(basePath))
      return true;
    if(!basePath.endsWith(File.separator))
      basePath += File.separator;
    return targetPath.startsWith(basePath);
  }

  /**
   * 创建一个zip文件,并把文件夹中的所有文件加入zip文件中
   *
   * @param dir
   *            文件夹名
   * @param zipfile
   *            到生成的zip文件名
   */
  public static void zipDirToFile(String dir, String zipfile){
    zipfile = zipfile.replace('/', File.separatorChar);
    dir = dir.replace('/', File.separatorChar);

    File d = new File(dir);
    // Setup runs only on the outermost call; recursive calls go straight to the listing loop.
    if(first){
      if(!d.exists())
        return;

      try{
        File f = new File(zipfile);
        String str = f.getCanonicalPath();
        // Creates the archive's parent directory from its canonical path.
        String destdir = str.substring(0, str.lastIndexOf(filesep));
        File dd = new File(destdir);
        dd.mkdirs();
        dd = null;
        zos = new ZipOutputStream(new FileOutputStream(zipfile));
        // A single file is stored under its bare name with its parent as root, e.g. "/tmp/a.txt"
        // becomes entry "a.txt"; first stays true.
        if(d.isFile()){
          String tempstr = dir.substring(0, dir.lastIndexOf(filesep) + 1);
          dirName = new File(tempstr);
          zipOneFile(d, true);
          return;
        }else{
          dirName = d;
          first = false;
        }
      }catch(Exception e){
        return;
      }
    }
    File[] list = d.listFiles();
    // Each child gets its own entry, then directories are descended with the same zipfile, which
    // the nested call ignores since first is false.
    for(int i = 0; i < list.length; i++){
      zipOneFile(list[i], false);

      if(list[i].isDirectory())
        zipDirToFile(list[i].toString(), zipfile);
    }
  }

  /**
   * Entry names are relative to dirName and, except for a single root file (flag true), prefixed
   * with dirName's last segment; e.g. root "/data/site" and file "/data/site/css/a.css" give
   * "site/css/a.css", while directory "/data/site/css" gives "site/css/".
   */
  protected static void zipOneFile(File f, boolean flag){
    try{
      String root = dirName.getCanonicalPath();
      String pname = f.getCanonicalPath();
      String rootname = root
          .substring(root.lastIndexOf(File.separatorChar) + 1);

      // rootname is empty when the root is a filesystem root such as "/", whose path already ends
      // with the separator, so only its length is cut.
      if(rootname.length() != 0){
        pname = pname.substring(root.length() + 1);
      }else{
        pname = pname.substring(root.length());
      }

      pname = pname.replace(File.separatorChar, '/');

      if(f.isFile()){
        if(!flag)
          pname = rootname + "/" + pname;
      }else{
        pname = rootname + "/" + pname + "/";
      }

      ZipEntry ze = new ZipEntry(pname);
      ze.setTime(f.lastModified());
      ze.setMethod(ZipEntry.DEFLATED);
      zos.putNextEntry(ze);

      if(f.isFile()){
        // Same buffer sizing as getCRC32Code.
        int buffsize = 0;
        if(f.length() > 10485760){
          buffsize = 10485760;
        }else{
          buffsize = (int)f.length();
        }
        if(buffsize == 0)
          buffsize = 1024;

        byte[] buff = new byte[buffsize];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
            f));
        int len = 0;
        while((len = bis.read(buff)) != -1){
          zos.write(buff, 0, len);
        }
        bis.close();
      }
      zos.closeEntry();
    }catch(IOException e){
      // Errors reach the caller unchecked, ending the walk with the stream still open until
      // closeZip.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * 关闭生成zip文件的流
   */
  public static void closeZip(){
    try{
      // Resets the shared fields so the next zipDirToFile starts fresh; if no stream was opened,
      // the NullPointerException is swallowed before the reset runs.
      zos.close();
      zos = null;
      dirName = null;
      first = true;
    }catch(Exception e){

    }
  }

  /**
   * Demo that archives one directory and closes the archive.
   */
  public static void main(String[] args){
	  zipDirToFile("D:\\Tomcat_Deploy\\tomcatf6670612-5d0b-48cc-be2d-4412ffaf7670\\webapps\\test_test_ap", "D:\\aaa.zip");
	  closeZip();
  }

  /**
   * The locals zos and dirName shadow the static fields, so this path leaves the static build
   * state untouched.
   */
  public void zipDirToFile2(String dir, String zipfile){
    zipfile = zipfile.replace('/', File.separatorChar);
    dir = dir.replace('/', File.separatorChar);

    File d = new File(dir);
    if(!d.exists())
      return;
    ZipOutputStream zos = null;
    File dirName = null;
    File f = new File(zipfile);
    try{
      String str = f.getCanonicalPath();
      String destdir = str.substring(0, str.lastIndexOf(filesep));
      File dd = new File(destdir);
      dd.mkdirs();
      dd = null;
      zos = new ZipOutputStream(new FileOutputStream(zipfile));
      // A single file is stored under its bare name and the stream is closed here.
      if(d.isFile()){
        String tempstr = dir.substring(0, dir.lastIndexOf(filesep) + 1);
        dirName = new File(tempstr);
        zipOneFile2(d, true, dirName, zos);
        try{
          zos.close();
        }catch(Exception e){
          e.printStackTrace();
        }
        return;
      }
    }catch(Exception e){
      return;
    }
    dirName = d;
    // The directory itself becomes the root, so entry names start with its last segment.
    File[] list = d.listFiles();

    zipDirToFile2(list, dirName, zos);
    try{
      zos.close();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Depth first: each item's entry is written before its children's.
   */
  private void zipDirToFile2(File[] list, File dirName, ZipOutputStream zos){
    for(int i = 0; i < list.length; i++){
      System.out.println("start zip file = " + list[i].getPath());
      zipOneFile2(list[i], false, dirName, zos);

      if(list[i].isDirectory()){
        zipDirToFile2(list[i].listFiles(), dirName, zos);
      }
    }
  }

  private void zipOneFile2(File f, boolean flag, File dirName,
      ZipOutputStream zos){
    // Names entries exactly as zipOneFile does, but errors are printed and the walk goes on with
    // the next item.
    try{
      String root = dirName.getCanonicalPath();
      String pname = f.getCanonicalPath();
      String rootname = root
          .substring(root.lastIndexOf(File.separatorChar) + 1);

      if(rootname.length() != 0){
        pname = pname.substring(root.length() + 1);
      }else{
        pname = pname.substring(root.length());
      }

      pname = pname.replace(File.separatorChar, '/');

      if(f.isFile()){
        if(!flag)
          pname = rootname + "/" + pname;
      }else{
        pname = rootname + "/" + pname + "/";
      }

      ZipEntry ze = new ZipEntry(pname);
      ze.setTime(f.lastModified());
      ze.setMethod(ZipEntry.DEFLATED);
      zos.putNextEntry(ze);

      if(f.isFile()){
        int buffsize = 0;
        if(f.length() > 10485760){
          buffsize = 10485760;
        }else{
          buffsize = (int)f.length();
        }
        if(buffsize == 0)
          buffsize = 1024;

        byte[] buff = new byte[buffsize];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
            f));
        int len = 0;
        while((len = bis.read(buff)) != -1){
          zos.write(buff, 0, len);
        }
        bis.close();
      }
      zos.closeEntry();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
}
