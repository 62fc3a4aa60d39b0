/*
 * Stand-in for the platform's BPM cache extension: hands out the one cache manager.
 */
package com.emc.documentum.bpm.infra.cache.extension;

public final class CacheManagerFactory
{
    private static final CacheManager MANAGER = new CacheManager();

    private CacheManagerFactory() { }

    public static CacheManager getCacheManager()
    {
        return MANAGER;
    }
}
