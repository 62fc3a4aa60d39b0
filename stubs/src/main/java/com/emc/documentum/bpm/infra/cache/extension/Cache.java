/*
 * Stand-in for the platform's BPM cache extension: one cache, in memory. A value missing for the
 * current docbase (ClientContext) is loaded once and kept.
 */
package com.emc.documentum.bpm.infra.cache.extension;

import com.seldevia.fc.common.DfException;

import java.util.HashMap;
import java.util.Map;

public class Cache
{
    /** Loads the value of a key for the current docbase. */
    interface Loader
    {
        Object load(String key) throws DfException;
    }

    private final Loader loader;
    private final Map<String, ICacheValue> values = new HashMap<>();

    Cache(Loader loader)
    {
        this.loader = loader;
    }

    public synchronized ICacheValue getNonSerializedValue(String key) throws DfException
    {
        String docbase = ClientContext.getDocbase();
        if (docbase == null)
            throw new DfException("DM_BPM_E_NO_CONTEXT: no docbase set in the client context");
        String k = docbase.toLowerCase() + "\u0000" + key;
        ICacheValue value = values.get(k);
        if (value == null) {
            Object loaded = loader.load(key);
            value = () -> loaded;
            values.put(k, value);
        }
        return value;
    }
}
