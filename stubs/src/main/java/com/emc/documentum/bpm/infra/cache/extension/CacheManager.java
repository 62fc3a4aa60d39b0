/*
 * Stand-in for the platform's BPM cache extension: the caches by name. The stand-in knows the
 * docbase type cache (BPMDocbaseTypeInfoCache: is a type lightweight).
 */
package com.emc.documentum.bpm.infra.cache.extension;

import com.seldevia.bpm.utils.TypeInfo;

import java.util.HashMap;
import java.util.Map;

public class CacheManager
{
    public static final String DOCBASE_TYPE_INFO_CACHE = "BPMDocbaseTypeInfoCache";

    private final Map<String, Cache> caches = new HashMap<>();

    CacheManager() { }

    public synchronized Cache getCache(String name)
    {
        Cache cache = caches.get(name);
        if (cache == null) {
            if (!DOCBASE_TYPE_INFO_CACHE.equals(name))
                throw new IllegalArgumentException("No cache named " + name);
            cache = new Cache(key -> TypeInfo.isLWSOType(ClientContext.getSessionManager(), ClientContext.getDocbase(),
                                                         key));
            caches.put(name, cache);
        }
        return cache;
    }
}
