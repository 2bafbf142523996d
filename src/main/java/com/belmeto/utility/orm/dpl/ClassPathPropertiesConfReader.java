/*
 * Reads ORM configuration from an orm-config directory found on the class path. Each subdirectory
 * holding a db-config.properties becomes a DataConfig named after the directory, and each
 * top-level file ending in properties becomes a GroupConfig named after the file. getRootPath
 * turns that directory into a file-system path ending in a slash, and the other methods, and the
 * config writer, build paths by appending to it. Keys known to each reader set typed fields, while
 * the remaining data-source keys are handed on as connection info.
 */
package com.belmeto.utility.orm.dpl;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.GroupConfig;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceFactory;
import com.belmeto.utility.orm.dpl.module.IConfReader;
import com.belmeto.utility.utils.PropertiesUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

public class ClassPathPropertiesConfReader implements IConfReader  {

    @Override
    public Collection<DataConfig> readAllDataConf(File configRoot) throws Exception {
        Collection<DataConfig> dataConfigList = new ArrayList<DataConfig>();
        System.out.println("configRoot = " + configRoot.getPath());
        File[] configs = configRoot.listFiles();
        for (File config : configs) {
            System.out.println("config =>"+config.getPath());
            DataConfig dataConfig = readDataConf(config);
            // Plain files in the root, such as group files, come back as null from readDataConf
            // and are skipped.
            if (dataConfig != null) {
                dataConfigList.add(dataConfig);
            }
        }
        return dataConfigList;
    }

    @Override
    public Collection<DataConfig> readAllDataConf() throws Exception {
        String rootPath = getRootPath();
        File configRoot = new File(rootPath);
        return readAllDataConf(configRoot);
    }

    public static String getDataConfigPath(String id) {
         return getRootPath() + id + "/db-config.properties";
    }

    public static String getRootPath() {
        // The leading slash makes the lookup absolute on the class path; null comes back when no
        // such resource exists.
        URL configURL = ClassPathPropertiesConfReader.class.getResource("/orm-config/");
        if (configURL == null) {
            return null;
        }
        String rootPath = configURL.getFile();
        // getFile returns the URL path still percent-encoded; only %20 is turned back into a
        // space, so other escapes stay as they are.
        rootPath = rootPath.replaceAll("%20"," ");
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        // On Windows a file URL path looks like /C:/app/orm-config/, so the leading slash is
        // dropped to give C:/app/orm-config/.
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            if (rootPath.startsWith("/")) {
                rootPath = rootPath.substring(1);
            }
        }
        return rootPath;
    }

    @Override
    public Collection<GroupConfig> readAllGroupConf() throws Exception {
        Collection<GroupConfig> groupConfigList = new ArrayList<GroupConfig>();
        String rootPath = getRootPath();
        // A missing root yields an empty collection instead of an exception.
        File[] configs = rootPath == null ? null : new File(rootPath).listFiles();
        if (configs != null) {
            for (File config : configs) {
                // Only the name is passed; readGroupConf rebuilds the path and returns null for
                // directories and for files not ending in properties.
                GroupConfig groupConfig = readGroupConf(config.getName());
                if (groupConfig != null) {
                    groupConfigList.add(groupConfig);
                }
            }
        }
        return groupConfigList;
    }

    @Override
    public DataConfig readDataConf(File config) throws Exception {
        if (!config.isDirectory()) {
            return null;
        }
        System.out.println("config path "+config.getPath());

        Properties properties = PropertiesUtil.loadPropertiesByFileName(new File(config, "db-config.properties"));

        // The directory name becomes the data id, e.g. orm-config/main/ gives id main.
        DataConfig dataConfig = new DataConfig(config.getName(),DataType.getType(properties.getProperty("type")));

        dataConfig.setCacheClassPath(properties.getProperty("cacheClassPath"));
        dataConfig.setConnectionProvider(properties.getProperty("connectionProvider"));

        if (properties.containsKey("canWrite")) {
            // Without the key DataConfig keeps its own default; the fallback given to getProperty
            // is not used, since the key is known to be present.
            dataConfig.setCanWrite(Boolean.parseBoolean(properties.getProperty("canWrite","true")));
        }

        if (properties.containsKey("cacheSize")) {
            // parseInt throws NumberFormatException for a value that is not an integer.
            dataConfig.setCacheSize(Integer.parseInt(properties.getProperty("cacheSize","-1")));
        }

        if (properties.containsKey("openCache")) {
            dataConfig.setOpenCache(Boolean.parseBoolean(properties.getProperty("openCache")));
        }

        // Every key other than the six handled above, compared ignoring case, is copied unchanged
        // as connection info, e.g. driver or cacheTableList.
        Enumeration keys = properties.propertyNames();
        while(keys.hasMoreElements()) {
            String propertyName = String.valueOf(keys.nextElement());
            if (!propertyName.equalsIgnoreCase("type") && !propertyName.equalsIgnoreCase("cacheClassPath")
                    &&! propertyName.equalsIgnoreCase("connectionProvider")
                    && !propertyName.equalsIgnoreCase("canWrite")
                    &&! propertyName.equalsIgnoreCase("cacheSize")
                    && !propertyName.equalsIgnoreCase("openCache")
                    ) {
                dataConfig.addConnectionInfo(propertyName,properties.getProperty(propertyName));
            }
        }

        return dataConfig;
    }

    @Override
    public GroupConfig readGroupConf(String name) throws Exception {

        String rootPath = getRootPath();
        File config = new File(rootPath + name);
        if (config.isDirectory() || !config.getName().endsWith("properties")) {
            return null;
        }
        // The group id is the file name without its last extension, e.g. cluster1.properties gives
        // cluster1.
        String groupId = config.getName().substring(0,config.getName().lastIndexOf("."));

        // The contents are loaded as a class-path resource, not from the File built above.
        Properties properties = PropertiesUtil.loadPropertiesByClassPath("/orm-config/"+config.getName());

        GroupConfig groupConfig = new GroupConfig();
        groupConfig.setGroupId(groupId);
        groupConfig.setMasterIP(properties.getProperty("masterIP"));
        // masterPort is required: when it is absent parseInt(null) throws NumberFormatException.
        groupConfig.setMasterPort(Integer.parseInt(properties.getProperty("masterPort")));
        // The value must name a class that has a public no-argument constructor and implements
        // ILoadBalanceFactory; otherwise the reflection call or the cast throws.
        groupConfig.setLoadBalanceFactory((ILoadBalanceFactory)Class.forName(properties.getProperty("loadbalanceFactory")).newInstance());

        Enumeration keys = properties.propertyNames();
        while(keys.hasMoreElements()) {
            String propertyName = String.valueOf(keys.nextElement());
            // Of the remaining keys only localIP and localPort are used, matched ignoring case;
            // the rest are ignored.
            if (!propertyName.equalsIgnoreCase("masterIP") && !propertyName.equalsIgnoreCase("masterPort")
                    &&! propertyName.equalsIgnoreCase("loadbalanceFactory")) {
                if (propertyName.equalsIgnoreCase("localIP")) groupConfig.setLocalIp(properties.getProperty(propertyName));
                if (propertyName.equalsIgnoreCase("localPort")) groupConfig.setLocalPort(Integer.parseInt(properties.getProperty(propertyName)));
            }
        }

        return groupConfig;
    }




}
