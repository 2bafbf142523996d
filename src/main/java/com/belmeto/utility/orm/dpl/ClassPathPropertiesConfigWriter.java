/*
 * Writes and deletes the configuration files read by ClassPathPropertiesConfReader under its root
 * path: a DataConfig goes to <root><id>/db-config.properties and a GroupConfig to
 * <root><groupId>.properties. Each write serializes the object's toProperties output as name=value
 * lines and replaces the whole file.
 */
package com.belmeto.utility.orm.dpl;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.GroupConfig;
import com.belmeto.utility.orm.dpl.module.IConfigWriter;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class ClassPathPropertiesConfigWriter implements IConfigWriter {

    @Override
    public void writeDataConfig(DataConfig dataConfig) throws Exception {
        String rootPath = ClassPathPropertiesConfReader.getRootPath();
        File configRoot = new File(rootPath + dataConfig.getId() + "/db-config.properties");
        File folder = new File(rootPath + dataConfig.getId());
        // forceMkdir creates the directory and any missing parents, so the write below has a
        // folder to go into.
        FileUtils.forceMkdir(folder);

        Properties p = dataConfig.toProperties();
        String pString = "";
        // Keys are written without escaping; only backslashes in values are doubled, e.g. C:\db is
        // written as C:\\db and reads back as C:\db.
        for(Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            String name = String.valueOf(e.nextElement());
            // a backslash is the escape of the properties format
            pString += name + "=" + String.valueOf(p.get(name)).replace("\\", "\\\\") + "\n";
        }

        // The two-argument writeStringToFile uses the platform default charset and replaces any
        // earlier content.
        FileUtils.writeStringToFile(configRoot,pString);
    }

    @Override
    public void writeGroupConfig(GroupConfig groupConfig) throws Exception {
        String rootPath = ClassPathPropertiesConfReader.getRootPath();
        // The group file sits directly in the root, where the reader looks for group files.
        File configRoot = new File(rootPath + groupConfig.getGroupId() + ".properties");

        Properties p = groupConfig.toProperties();
        String pString = "";
        for(Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            String name = String.valueOf(e.nextElement());
            // a backslash is the escape of the properties format
            pString += name + "=" + String.valueOf(p.get(name)).replace("\\", "\\\\") + "\n";
        }

        FileUtils.writeStringToFile(configRoot,pString);
    }

    @Override
    public void deleteDataConfig(String dataId) throws Exception {
        String rootPath = ClassPathPropertiesConfReader.getRootPath();
        File folder = new File(rootPath + dataId);
        // forceDelete removes the directory with all its contents and throws if it does not exist.
        FileUtils.forceDelete(folder);
    }

    @Override
    public void deleteGroupConfig(String groupId) throws Exception {
        String rootPath = ClassPathPropertiesConfReader.getRootPath();
        File configRoot = new File(rootPath + groupId + ".properties");
        FileUtils.forceDelete(configRoot);
    }
}
