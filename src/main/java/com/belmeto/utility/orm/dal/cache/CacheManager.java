/*
 * Keeps one process-wide registry of caches keyed by data source id, in a ConcurrentHashMap,
 * reached through the eagerly created getInstance singleton.
 */
package com.belmeto.utility.orm.dal.cache;

import com.belmeto.utility.orm.dal.cache.module.ICache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各数据源的缓存(ICache由cacheClassPath指定)
 */
public class CacheManager {
	private static CacheManager instance = new CacheManager();
	private Map<String, ICache> cacheMap = new ConcurrentHashMap<String, ICache>();

	public static CacheManager getInstance() {
		return instance;
	}

	public void addCache(String id, ICache cache) {
		cacheMap.put(id, cache);
	}

	public ICache getCache(String id) {
		// A null id returns null directly because ConcurrentHashMap rejects null keys.
		return id == null ? null : cacheMap.get(id);
	}

	public void removeCache(String id) {
		cacheMap.remove(id);
	}

	public Set<String> getCacheIdSet() {
		// Returns a live view of the map's keys.
		return cacheMap.keySet();
	}
}
