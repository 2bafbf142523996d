package com.belmeto.utility.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 封装zip操作的静态方法
 *
 */
public class ZipUtility{
    /**行分隔符*/
    static String linesep = System.getProperty("line.separator");
    /**文件目录分隔符*/
    static String filesep = System.getProperty("file.separator");
    static boolean                         first      = true;
    /**压缩流*/
    static ZipOutputStream                 zos;
    static File                            dirName;

    /**
     * 解压zip文件
     *
     * @param zipfile zip文件源
     * @param dir 目标目录 假如目录不存在, 它将被建立
     */
    public static void unzipFilesToDir(String zipfile, String dir){
        // 统一路径分隔符
        zipfile = zipfile.replace('/', File.separatorChar);
        dir = dir.replace('/', File.separatorChar);
        
        File zip = new File(zipfile);
        if (!(zip.exists() && !zip.isDirectory())) {
            return;
        }
        if (!dir.endsWith(filesep)) {
            dir += filesep;
        }
        File outDir = new File(dir);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);// 读取zip文件
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    File subdir = new File(dir + entry.getName());// 创建zip文件子目录
                    if (!isInsideDir(outDir, subdir)) {
                        continue;
                    }
                    if (!subdir.exists()) {
                        subdir.mkdirs();
                    }
                    continue;
                }
                // 解压zip文件中的文件
                File subfile = new File(dir + entry.getName());
                if (!isInsideDir(outDir, subfile)) {
                    continue;
                }
                if (entry.getName().lastIndexOf('/') != -1) {
                    String subdirs = entry.getName().substring(0,entry.getName().lastIndexOf('/'));
                    new File(dir + subdirs).mkdirs();
                }
                bis = new BufferedInputStream(zipFile.getInputStream(entry));// 读取zip文件流
                bos = new BufferedOutputStream(new FileOutputStream(subfile),4096);// 写到磁盘文件中
                int buffsize = 0;
                if (zip.length() > 100 * 1024 * 1024) {
                    buffsize = 1024 * 1024 * 100;
                } else {
                    buffsize = (int) zip.length();
                }
                byte[] buff = new byte[buffsize];
                int len = 0;
                while ((len = bis.read(buff)) != -1) {
                    bos.write(buff,0,len);
                }
                // 每个条目写完后关闭流, 确保数据写入磁盘
                bos.close();
                bos = null;
                bis.close();
                bis = null;
            }
            zipFile.close();
        } catch (IOException ioe) {
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * 压缩目录中的文件为zip文件
     *
     * @param dir 目录
     * @param zipfile zip文件名,如果zip文件的父目录不存在 它将被创建
     */
    public static void zipDirToFile(String dir, String zipfile) {
        // 清空错误的符号
        zipfile = zipfile.replace('/', File.separatorChar);
        dir = dir.replace('/', File.separatorChar);
        File dirFile = new File(dir);
        if (first) {
            // zip压缩文件中的名字为压缩数据的主目录
            // 目录不存在 --- 则不能重新创建
            if (!dirFile.exists()) {
                return;
            }
            // 创建zipfile
            File zipOutFile = new File(zipfile);
            try {
                String canonicalPath = zipOutFile.getCanonicalPath();
                String destdir = canonicalPath.substring(0, canonicalPath.lastIndexOf(filesep));
                File destDirFile = new File(destdir);
                destDirFile.mkdirs();
                zos = new ZipOutputStream(new FileOutputStream(zipfile));
                if (dirFile.isFile()) {
                    String tempstr = dir.substring(0, dir.lastIndexOf(filesep)+ 1);
                    dirName = new File(tempstr);
                    zipOneFile(dirFile, true);
                    return;
                }
                dirName = dirFile;
                first = false;
            } catch (Exception exp) {
                return;
            }
        }

        // 主目录下所有的子目录进行压缩
        File[] list = dirFile.listFiles();
        for (int i = 0; i < list.length; i++) {
            // 压缩本目录下的所有文件
            zipOneFile(list[i], false);
            // 找到子目录进行 递归
            if (list[i].isDirectory()) {
                zipDirToFile(list[i].toString(), zipfile);
            }
        }
    }

    protected static void zipOneFile(File file, boolean isRootFile) {
        BufferedInputStream bis = null;
        try {
            String root = dirName.getCanonicalPath();
            String pname = file.getCanonicalPath();// 获得规范的路径
            // 此处处理目录名
            String rootname = root.substring(root.lastIndexOf(File.separatorChar) + 1);
            if (rootname.length() != 0) {
                pname = pname.substring((root.length() + 1));
            } else {
                // rootname为空表示根路径以分隔符结尾, 直接按长度截取
                pname = pname.substring((root.length()));
            }
            pname = pname.replace(File.separatorChar, '/');

            // 建立zip实体
            if (file.isFile()) {
                if (!isRootFile) {
                    pname = rootname + "/" + pname;
                }
            } else {
                pname = rootname + "/" + pname + "/";
            }
            ZipEntry entry = new ZipEntry(pname);
            entry.setTime(file.lastModified());
            entry.setMethod(ZipEntry.DEFLATED);
            zos.putNextEntry(entry);

            if (file.isFile()) {
                int buffsize = 0;
                if (file.length() > 10 * 1024 * 1024) {// 文件大于10 mb
                    buffsize = 10 * 1024 * 1024;
                } else {
                    buffsize = (int) file.length();
                }
                if (buffsize == 0) {
                    buffsize = 1024;
                }
                byte[] buff = new byte[buffsize];
                bis = new BufferedInputStream(new FileInputStream(file));
                int len = 0;
                while ((len = bis.read(buff)) != -1) {
                    zos.write(buff, 0, len);
                }
            }
            zos.closeEntry();
        } catch (Exception exp) {
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**关闭zip压缩文件*/
    public static void closeZip(){
        try {
            zos.close();
            zos = null;
            dirName = null;
            first = true;
        } catch (Exception ex) {
        }
    }
  //不使用静态状态的版本, 可重复调用
  //如果需要调用以上方法,格式为 zipDirToFile( 文件路径, 下载文件名 )  
  public void zipDirToFile2(String dir, String zipfile) {
	  System.out.println("====zipDirToFile2=====");
      // 清空错误的符号
      zipfile = zipfile.replace('/', File.separatorChar);
      dir = dir.replace('/', File.separatorChar);
      File dirFile = new File(dir);
      // zip压缩文件中的名字为压缩数据的主目录
      // 目录不存在 --- 则不能重新创建
      if (!dirFile.exists()) {
          return;
      }
      
      ZipOutputStream zos = null;
      File dirName = null;
      
      // 创建zipfile
      File zipOutFile = new File(zipfile);
      try {
          String canonicalPath = zipOutFile.getCanonicalPath();
          String destdir = canonicalPath.substring(0, canonicalPath.lastIndexOf(filesep));
          File destDirFile = new File(destdir);
          destDirFile.mkdirs();
          zos = new ZipOutputStream(new FileOutputStream(zipfile));
          System.out.println("isFile = " + dirFile.isFile());
          if (dirFile.isFile()) {
              String tempstr = dir.substring(0, dir.lastIndexOf(filesep)+ 1);
              dirName = new File(tempstr);
              zipOneFile2(dirFile, true, dirName, zos);
              //关闭资源
              try {
					if (zos != null) {
						zos.close();
					}
				} catch (Exception e) {
						e.printStackTrace();
				}
              System.out.println("return....");
              return;
          }
          dirName = dirFile;
      } catch (Exception exp) {
          exp.printStackTrace();
      }
      
      // 主目录下所有的子目录进行压缩
      System.out.println("scan child files");
      File[] list = dirFile.listFiles();
      zipDirToFile2(list, dirName, zos);
      //关闭资源
      try {
			System.out.println("close ZipOutputStream");
			if (zos != null) {
					zos.close();
			}
		} catch (Exception e) {
					e.printStackTrace();
		}
  }

  private void zipDirToFile2(File[] list,
			File dirName, ZipOutputStream zos) {
	  if(list!=null){
      for (int i = 0; i < list.length; i++) {
          // 压缩本目录下的所有文件
          System.out.println("start zip file = " + list[i].getPath());
          zipOneFile2(list[i], false, dirName , zos);
          // 找到子目录进行 递归
          if (list[i].isDirectory()) {
              zipDirToFile2(list[i].listFiles(), dirName, zos);
          }
      }
	  }
	  
  }

	private void zipOneFile2(File file, boolean isRootFile, File dirName , ZipOutputStream zos) {
		BufferedInputStream bis = null;
		try {
				String root = dirName.getCanonicalPath();
				String pname = file.getCanonicalPath();// 获得规范的路径
				// 此处处理目录名
				String rootname = root.substring(root.lastIndexOf(File.separatorChar) + 1);
				if (rootname.length() != 0) {
						pname = pname.substring((root.length() + 1));
				} else {
						// rootname为空表示根路径以分隔符结尾, 直接按长度截取
						pname = pname.substring((root.length()));
				}
				pname = pname.replace(File.separatorChar, '/');
		
				// 建立zip实体
				if (file.isFile()) {
						if (!isRootFile) {
								pname = rootname + "/" + pname;
						}
				} else {
						pname = rootname + "/" + pname + "/";
				}
				ZipEntry entry = new ZipEntry(pname);
				entry.setTime(file.lastModified());
				entry.setMethod(ZipEntry.DEFLATED);
				zos.putNextEntry(entry);
		
				if (file.isFile()) {
						int buffsize = 0;
						if (file.length() > 10 * 1024 * 1024) {// 文件大于10 mb
								buffsize = 10 * 1024 * 1024;
						} else {
								buffsize = (int) file.length();
						}
						if (buffsize == 0) {
								buffsize = 1024;
						}
						byte[] buff = new byte[buffsize];
						bis = new BufferedInputStream(new FileInputStream(file));
						int len = 0;
						while ((len = bis.read(buff)) != -1) {
								zos.write(buff, 0, len);
						}
				}
				zos.closeEntry();
		} catch (Exception exp) {
				exp.printStackTrace();
		} finally {
				try {
						if (bis != null) {
								bis.close();
						}
				} catch (Exception ex) {
				}
		}
	}
	
}
