/*
 * Stand-in for the host application's configuration service: a context of a lookup, filled by the host.
 */
package com.seldevia.services.config.common;

import com.seldevia.services.config.IContext;

import java.util.HashMap;
import java.util.Map;

public class Context implements IContext
{
    private final Map<String, String> values = new HashMap<>();

    public String get(String key)
    {
        return values.get(key);
    }

    public void set(String key, String value)
    {
        values.put(key, value);
    }
}
