/*
 * Stand-in for the platform's BPM cache extension: a value held in a cache.
 */
package com.emc.documentum.bpm.infra.cache.extension;

public interface ICacheValue
{
    Object getObject();
}
