/*
 * Builds and tears down the runtime objects of each configured data source and group. init reads
 * configs through ClassPathPropertiesConfReader and, for each DataConfig, loads its driver,
 * creates its connection provider, container and optional cache, and registers them in
 * ConnectionProxy, ContainerManager and CacheManager under the data id; it then registers groups
 * and loads the security XML. One shared instance keeps the loaded DataConfigs in dataConfigMap
 * and remembers each init root, so reload can close everything and read again. The write and cache
 * switches change the live objects and persist the changed DataConfig through
 * ClassPathPropertiesConfigWriter.
 */
package com.belmeto.utility.orm.dpl;

import com.belmeto.utility.orm.DataConfig;
import com.belmeto.utility.orm.DataType;
import com.belmeto.utility.orm.GroupConfig;
import com.belmeto.utility.orm.dal.cache.CacheManager;
import com.belmeto.utility.orm.dal.cache.module.ICache;
import com.belmeto.utility.orm.dal.dao.loadbalance.module.ILoadBalanceFactory;
import com.belmeto.utility.orm.dpl.connectionprovider.ConnectionProxy;
import com.belmeto.utility.orm.dpl.container.ContainerManager;
import com.belmeto.utility.orm.dpl.container.GroupContainer;
import com.belmeto.utility.orm.dpl.container.module.IContainer;
import com.belmeto.utility.orm.dpl.module.IConfReader;
import com.belmeto.utility.orm.dpl.module.IConfigWriter;
import com.belmeto.utility.orm.hdl.InstanceFactory;
import com.belmeto.utility.orm.hdl.connection.module.IConnectionProvider;
import com.belmeto.utility.orm.security.SecurityMgr;
import com.belmeto.utility.orm.security.SecurityUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class InitManager implements Serializable {


	private IConfReader reader = new ClassPathPropertiesConfReader();


	private static InitManager instance = new InitManager();

	private InitManager() {
	}

	public static InitManager getInstance() {
		return instance;
	}

	/**
	 * Filled as the last step of initDataSource, so a source whose setup threw partway is absent
	 * here even if some of its parts are already registered.
	 */
	private Map<String, DataConfig> dataConfigMap = new HashMap<String, DataConfig>();

	/**
	 * Each distinct root passed to init, with null standing for the default class-path root;
	 * reload replays them in order.
	 */
	private List<File> configRoots = new ArrayList<File>();


	public DataConfig getDataConfig(String dataId) {
		return dataConfigMap.get(dataId);
	}

	/**
	 * Each part is released only if registered, so an id that is partly set up or unknown can be
	 * closed without error.
	 */
	public void closeDataSource(String id)
			throws Exception {
		IConnectionProvider connectionProvider = ConnectionProxy
				.getInstance().getConnectionProvider(id);

		if (connectionProvider != null) {
			connectionProvider.close();
		}

		IContainer container = ContainerManager.getInstance().getContainer(id);
		if (container != null) {
			container.close();
			ContainerManager.getInstance().removeContainer(id);
		}

		ICache cache = CacheManager.getInstance().getCache(id);
		if (cache != null) {
			cache.destory();
			CacheManager.getInstance().removeCache(id);
		}

		dataConfigMap.remove(id);
	}

	public void closeGroup(String groupId) throws Exception {
		GroupContainer groupContainer = GroupContainer.getInstance();
		ILoadBalanceFactory factory = groupContainer
				.getLoadBalanceFactory(groupId);
		if (factory != null) {
			factory.close();
		}
		// The group is removed whether or not a load-balance factory was found.
		groupContainer.removeGroup(groupId);
	}

	public void initDataSource(DataConfig config)
			throws Exception {

		ConnectionProxy connectionProxy = ConnectionProxy
				.getInstance();

		String dataId = config.getId();
		DataType type = config.getDataType();
		System.out.println("Init DataSource =>"+dataId);
		System.out.println("load driver=>"+config.getConnectionInfo("driver"));
		// Loading the driver class by name runs its static initializer; a missing driver key makes
		// this throw.
		Class.forName(config.getConnectionInfo("driver"));
		// The connectionProvider value must name an IConnectionProvider class with a public
		// no-argument constructor.
		IConnectionProvider connectionProvider = (IConnectionProvider)Class.forName(config.getConnectionProvider()).newInstance();
		connectionProvider.init(config);
		System.out.println("connectionProvider init="+config);
		connectionProxy.addConnectionProvider(dataId, connectionProvider);


		// The container is registered before initContainer runs, and its write flag is set only
		// after that.
		IContainer container = InstanceFactory.getContainer(type);
		ContainerManager.getInstance().addContainer(dataId, container);
		System.out.println("init container");
		container.initContainer(config);
		ContainerManager.getInstance().setCanWrite(dataId,config.isCanWrite());

		// A cache is built only when cacheClassPath is set, loading the class through
		// InitManager's class loader.
		if (config.getCacheClassPath() != null) {
			Class cacheClass = InitManager.class.getClassLoader().loadClass(
					config.getCacheClassPath());
			ICache cache = (ICache) cacheClass.newInstance();
			cache.init(config);
			CacheManager.getInstance().addCache(dataId, cache);
		}

		System.out.println("dataConfigMap put dataId = "+dataId);

		// Put last, so getDataConfig and the switches below see only sources whose setup finished.
		dataConfigMap.put(dataId,config);


	}

	/**
	 * Does nothing for ids not in dataConfigMap; rewriting db-config.properties keeps the new flag
	 * after reload, and the containing group is set writable too.
	 */
	public void openWrite(String id) throws Exception {
		if (dataConfigMap.containsKey(id)) {
			DataConfig config = dataConfigMap.get(id);
			config.setCanWrite(true);
			System.out.println("openWrite id = "+id);
			ContainerManager.getInstance().setCanWrite(id,true);
			IConfigWriter configWriter = new ClassPathPropertiesConfigWriter();
			configWriter.writeDataConfig(config);
			String groupId = GroupContainer.getInstance().includeGroup(id);
			if (groupId != null) {
				GroupContainer.getInstance().setGroupCanWrite(groupId,true);
			}
		}
	}

	/**
	 * One read-only member makes its whole group read-only, the same rule initGroup applies.
	 */
	public void closeWrite(String id) throws Exception {
		if (dataConfigMap.containsKey(id)) {
			DataConfig config = dataConfigMap.get(id);
			config.setCanWrite(false);
			System.out.println("closeWrite id = "+id);
			ContainerManager.getInstance().setCanWrite(id,false);
			IConfigWriter configWriter = new ClassPathPropertiesConfigWriter();
			configWriter.writeDataConfig(config);
			String groupId = GroupContainer.getInstance().includeGroup(id);
			if (groupId != null) {
				GroupContainer.getInstance().setGroupCanWrite(groupId,false);
			}
		}
	}

	public void openDataCache() throws Exception {
		Set<String> cacheIdSet = CacheManager.getInstance().getCacheIdSet();
		for (String id : cacheIdSet) {
			openDataCache(id);
		}
	}

	/**
	 * Acts only when a cache is registered; the config is updated and saved only if the id is also
	 * in dataConfigMap, but the cache opens either way.
	 */
	public void openDataCache(String id) throws Exception {
		ICache cache = CacheManager.getInstance().getCache(id);
		if (cache != null) {
			if (dataConfigMap.containsKey(id)) {
				DataConfig config = dataConfigMap.get(id);
				config.setOpenCache(true);
				IConfigWriter configWriter = new ClassPathPropertiesConfigWriter();
				configWriter.writeDataConfig(config);
			}
			cache.open();
		}
	}

	public void closeDataCache() throws Exception {
		Set<String> cacheIdSet = CacheManager.getInstance().getCacheIdSet();
		for (String id : cacheIdSet) {
			closeDataCache(id);
		}
	}

	public void closeDataCache(String id) throws Exception {
		ICache cache = CacheManager.getInstance().getCache(id);
		if (cache != null) {
			if (dataConfigMap.containsKey(id)) {
				DataConfig config = dataConfigMap.get(id);
				config.setOpenCache(false);
				IConfigWriter configWriter = new ClassPathPropertiesConfigWriter();
				configWriter.writeDataConfig(config);
			}
			cache.close();
		}
	}

	/**
	 * Same pattern as openDataCache: the saved cacheSize changes only for ids in dataConfigMap,
	 * while the live cache is resized whenever registered.
	 */
	public void setDataCacheSize(String id,int size) throws Exception {
		ICache cache = CacheManager.getInstance().getCache(id);
		if (cache != null) {
			if (dataConfigMap.containsKey(id)) {
				DataConfig config = dataConfigMap.get(id);
				config.setCacheSize(size);
				IConfigWriter configWriter = new ClassPathPropertiesConfigWriter();
				configWriter.writeDataConfig(config);
			}
			cache.setCacheSize(size);
		}
	}

	public void setDataCacheTable(String id,String[] tables) throws Exception {
		ICache cache = CacheManager.getInstance().getCache(id);
		if (cache != null) {
			if (dataConfigMap.containsKey(id)) {
				DataConfig config = dataConfigMap.get(id);
				String tableList = "";
				// Joins names with commas, e.g. {a, b, c} gives a,b,c; an empty first entry is
				// dropped, as {"", b} gives b. A null array throws.
				for (String table : tables) {
					if (tableList.equals("")) {
						tableList = table;
					} else {
						tableList = tableList + "," + table;
					}
				}
				// Stored as connection info, which the reader passes back as connection info on
				// the next load.
				config.addConnectionInfo("cacheTableList",tableList);
				IConfigWriter configWriter = new ClassPathPropertiesConfigWriter();
				configWriter.writeDataConfig(config);
			}
			cache.addCacheTableList(id,tables);
		}
	}


	/**
	 * A group starts writable and turns read-only if any member with a loaded config has canWrite
	 * false; members without a config are ignored, so data sources must be initialized first, as
	 * init does.
	 */
	public void initGroup(GroupConfig groupConfig) throws Exception {
		GroupContainer groupContainer = GroupContainer.getInstance();
		groupContainer.addGroup(groupConfig.getGroupId(),
				groupConfig);
		groupContainer.setGroupCanWrite(groupConfig.getGroupId(),true);
		Set<String> dataIdSet = groupContainer.getGroupDataIdSet(groupConfig.getGroupId());
		for (String dataId : dataIdSet) {
			DataConfig dataConfig = dataConfigMap.get(dataId);
			if (dataConfig != null && !dataConfig.isCanWrite()) {
				groupContainer.setGroupCanWrite(groupConfig.getGroupId(),false);
				break;
			}
		}
	}

	public void reload() throws Exception {
		// closeDataSource removes entries from dataConfigMap, so iterate over a copy
		for (String id : new ArrayList<String>(dataConfigMap.keySet())) {
				closeDataSource(id);
		}

		Set<String> groupIds = GroupContainer.getInstance().getGroupIds();
		// Iterating over a copy keeps removeGroup from changing the set being looped over.
		for (String groupId : new ArrayList<String>(groupIds)) {
			closeGroup(groupId);
		}
		// Each root is already in configRoots, so init adds nothing and the list is not changed
		// during this loop.
		for (File root : configRoots) {
			init(root);
		}
	}

	public void init() throws Exception {
		// A null root makes the reader use the default class-path root.
		init(null);
	}

	public void init(File file) throws Exception {
		System.out.println("Start Init InitManager");
		if (!configRoots.contains(file)) {
			configRoots.add(file);
		}
		System.out.println("Start Read Data Config");
		try {
			// Only data configs honour the given root; readAllGroupConf below always reads the
			// default class-path root.
			Collection<DataConfig> configs = file == null ? reader
					.readAllDataConf() : reader.readAllDataConf(file);

			for (DataConfig config : configs) {
				System.out.println("InitDataSource id = " + config.getId());
				initDataSource(config);
			}

			System.out.println("Start Read Group Config");
			Collection<GroupConfig> groupConfigs = reader.readAllGroupConf();
			for (GroupConfig groupConfig : groupConfigs) {
				initGroup(groupConfig);
			}

			// The security file is optional: null skips it and a missing file is only logged.
			File securityFile = SecurityUtils.getDBSecurityFile();
			if (securityFile != null) {
				if (securityFile.exists()) {
					System.out.println("Start load security xml");
					String securityXML = FileUtils.readFileToString(securityFile,"utf-8");
					SecurityMgr.parser(securityXML);
				} else {
					System.out.println("securityFile is not exist->" + securityFile.getPath());
				}
			}
		} catch (Exception e) {
			// The trace goes to standard output before rethrowing; data sources initialized before
			// the failure stay registered.
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			for (StackTraceElement element : stackTraceElements) {
				System.out.println(element.toString());
			}
			throw e;
		}

	}
}
