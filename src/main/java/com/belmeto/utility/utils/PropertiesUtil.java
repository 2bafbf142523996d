/*
 * Loads java.util.Properties from a classpath resource or a file, returning an empty or partly
 * filled set instead of failing.
 */
package com.belmeto.utility.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Title: 属性文件工具类
 * Description: 提供从classpath或者文件系统装入属性文件的能力
 * 
 */
public class PropertiesUtil {
    /**
     * Reloads the resource on every call; yields null when the key or the resource is missing.
     */
    public static String getValue(String path, String key){
        return loadPropertiesByClassPath(path).getProperty(key);
    }

    public static Properties loadPropertiesByClassPath(String path){
        Properties ret = new Properties();

        InputStream is = null;
        // Resolved against this class, so a path not starting with '/' is relative to its package;
        // a missing resource makes load fail, which is ignored, leaving ret empty.
        try{
            is = PropertiesUtil.class.getResourceAsStream(path);
            ret.load(is);
            is.close();
            is = null;
        }catch(Exception ignore){
        }finally{
            if(is != null){
                try{
                is.close();
                }catch(Exception ignore){}
            }
        }

        return ret;
    }

    public static Properties loadPropertiesByFileName(String fn){
        return loadPropertiesByFileName(new File(fn));
    }

    public static Properties loadPropertiesByFileName(File fn){
        Properties ret = new Properties();

        // A missing file gives empty Properties, and read errors are ignored.
        if(fn.exists()){
            FileInputStream fis = null;
            try{
                fis = new FileInputStream(fn);
            ret.load(fis);
            fis.close();
            fis = null;
            }catch(IOException ignore){
            }finally{
                if(fis != null){
                    try{
                    fis.close();
                    }catch(Exception ignore){}
                }
            }
        }

        return ret;
    }

    /**
     * Demo that prints one classpath load and one file load.
     */
    public static void main(String[] args){
        Properties p = PropertiesUtil.loadPropertiesByClassPath("/mofamail.properties");
        System.out.println(p);
        p = PropertiesUtil.loadPropertiesByFileName("d:/test.properties");
        System.out.println(p);
    }
}
